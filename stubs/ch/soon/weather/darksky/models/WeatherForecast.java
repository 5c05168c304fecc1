// Stand-in for the ch.soon.weather library's Dark Sky model (the library is served by no
// registry), filled by Gson from the forecast JSON; field names follow the public API.
// The whole answer of /forecast: current conditions and the hourly and daily blocks.
package ch.soon.weather.darksky.models;

public class WeatherForecast {
    private Currently currently;
    private Hourly hourly;
    private Daily daily;

    public Currently getCurrently() {
        return currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }
}
