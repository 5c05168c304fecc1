// Stand-in for the ch.soon.weather library's OpenWeatherMap model (the library is served by no
// registry), filled by Gson from the current-weather JSON; field names follow the public API.
// "main": temperature (in the requested units), pressure (hPa), humidity (%).
package ch.soon.weather.openweather.models.currentweather;

public class Main {
    private double temp;
    private Double pressure;
    private Integer humidity;

    public double getTemp() {
        return temp;
    }

    public Double getPressure() {
        return pressure;
    }

    public Integer getHumidity() {
        return humidity;
    }
}
