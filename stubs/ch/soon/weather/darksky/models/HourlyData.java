// Stand-in for the ch.soon.weather library's Dark Sky model (the library is served by no
// registry), filled by Gson from the forecast JSON; field names follow the public API.
// One hour of "hourly.data" (time in unix seconds, icon as in "currently").
package ch.soon.weather.darksky.models;

public class HourlyData {
    private long time;
    private String icon;
    private double temperature;

    public long getTime() {
        return time;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperature() {
        return temperature;
    }
}
