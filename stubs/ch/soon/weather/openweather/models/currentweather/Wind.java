// Stand-in for the ch.soon.weather library's OpenWeatherMap model (the library is served by no
// registry), filled by Gson from the current-weather JSON; field names follow the public API.
// "wind": speed (m/s metric, mph imperial) and direction (degrees).
package ch.soon.weather.openweather.models.currentweather;

public class Wind {
    private Double speed;
    private Double deg;

    public Double getSpeed() {
        return speed;
    }

    public Double getDeg() {
        return deg;
    }
}
