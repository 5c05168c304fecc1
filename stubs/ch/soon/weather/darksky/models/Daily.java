// Stand-in for the ch.soon.weather library's Dark Sky model (the library is served by no
// registry), filled by Gson from the forecast JSON; field names follow the public API.
// "daily": the next 8 days.
package ch.soon.weather.darksky.models;

import java.util.List;

public class Daily {
    private List<DailyData> data;

    public List<DailyData> getData() {
        return data;
    }
}
