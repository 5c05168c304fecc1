// Stand-in for the ch.soon.weather library's OpenWeatherMap model (the library is served by no
// registry), filled by Gson from the current-weather JSON; field names follow the public API.
// The whole answer of /data/2.5/weather.
package ch.soon.weather.openweather.models.currentweather;

import java.util.List;

public class CurrentForecast {
    private List<Weather> weather;
    private Main main;
    private Wind wind;
    private Sys sys;
    /** City name. */
    private String name;

    public List<Weather> getWeather() {
        return weather;
    }

    public Main getMain() {
        return main;
    }

    public Wind getWind() {
        return wind;
    }

    public Sys getSys() {
        return sys;
    }

    public String getName() {
        return name;
    }
}
