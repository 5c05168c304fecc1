// Stand-in for the ch.soon.weather library's Dark Sky model (the library is served by no
// registry), filled by Gson from the forecast JSON; field names follow the public API.
// "hourly": the next 48 hours.
package ch.soon.weather.darksky.models;

import java.util.List;

public class Hourly {
    private List<HourlyData> data;

    public List<HourlyData> getData() {
        return data;
    }
}
