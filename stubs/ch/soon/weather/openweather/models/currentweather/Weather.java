// Stand-in for the ch.soon.weather library's OpenWeatherMap model (the library is served by no
// registry), filled by Gson from the current-weather JSON; field names follow the public API.
// One entry of "weather": the condition code.
package ch.soon.weather.openweather.models.currentweather;

public class Weather {
    /** Condition code, e.g. 800 clear, 5xx rain. */
    private int id;

    public int getId() {
        return id;
    }
}
