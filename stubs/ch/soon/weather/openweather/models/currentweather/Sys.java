// Stand-in for the ch.soon.weather library's OpenWeatherMap model (the library is served by no
// registry), filled by Gson from the current-weather JSON; field names follow the public API.
// "sys": the day's sunrise and sunset (unix seconds UTC).
package ch.soon.weather.openweather.models.currentweather;

public class Sys {
    private long sunrise;
    private long sunset;

    public long getSunrise() {
        return sunrise;
    }

    public long getSunset() {
        return sunset;
    }
}
