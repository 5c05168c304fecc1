// Stand-in for the ch.soon.weather library's Dark Sky callback (the library is served by no
// registry); DarkSkyHelper calls it on the main looper.
package ch.soon.weather.darksky.callbacks;

import ch.soon.weather.darksky.models.WeatherForecast;

public interface DSAllWeatherCallback {
    void onSuccess(WeatherForecast forecast);

    void onFailure(Throwable throwable);
}
