// Stand-in for the ch.soon.weather library's Dark Sky model (the library is served by no
// registry), filled by Gson from the forecast JSON; field names follow the public API.
// One day of "daily.data": its start (time), sunrise and sunset (unix seconds; none on a polar
// day or night), icon, and the day's high temperature.
package ch.soon.weather.darksky.models;

public class DailyData {
    private long time;
    private String icon;
    private Long sunriseTime;
    private Long sunsetTime;
    private double temperatureHigh;

    public long getTime() {
        return time;
    }

    public String getIcon() {
        return icon;
    }

    public Long getSunriseTime() {
        return sunriseTime;
    }

    public Long getSunsetTime() {
        return sunsetTime;
    }

    public double getTemperatureHigh() {
        return temperatureHigh;
    }
}
