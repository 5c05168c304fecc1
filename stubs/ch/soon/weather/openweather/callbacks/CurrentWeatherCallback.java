// Stand-in for the ch.soon.weather library's OpenWeatherMap callback (the library is served by no
// registry); OpenWeatherMapHelper calls it on the main looper.
package ch.soon.weather.openweather.callbacks;

import ch.soon.weather.openweather.models.currentweather.CurrentForecast;

public interface CurrentWeatherCallback {
    void onSuccess(CurrentForecast currentForecast);

    void onFailure(Throwable throwable);
}
