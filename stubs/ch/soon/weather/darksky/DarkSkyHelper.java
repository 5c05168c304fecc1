// Stand-in for the ch.soon.weather library's Dark Sky client, which no registry serves.
// It makes the real request: GET {base}/forecast/{key}/{lat},{lon}?units, parsed with Gson, the
// callback called on the main looper (onFailure on any error). The base URL is the system
// property weather.darksky.url, by default the service's own host.
package ch.soon.weather.darksky;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import ch.soon.weather.JsonRequest;
import ch.soon.weather.darksky.callbacks.DSAllWeatherCallback;
import ch.soon.weather.darksky.constant.DsUnits;
import ch.soon.weather.darksky.models.WeatherForecast;

public class DarkSkyHelper {

    public static final String BASE_URL_PROPERTY = "weather.darksky.url";
    private static final String DEFAULT_BASE_URL = "https://api.darksky.net";

    private final String apiKey;
    private DsUnits units = DsUnits.METRIC;

    public DarkSkyHelper(String apiKey) {
        this.apiKey = apiKey;
    }

    public DsUnits getUnits() {
        return units;
    }

    public void setUnits(DsUnits units) {
        this.units = units;
    }

    public void getAllWeather(double latitude, double longitude, DSAllWeatherCallback callback) {
        String url;
        try {
            url = JsonRequest.baseUrl(BASE_URL_PROPERTY, DEFAULT_BASE_URL)
                    + "/forecast/" + URLEncoder.encode(apiKey, "UTF-8") + "/" + latitude + "," + longitude
                    + "?units=" + units.getValue();
        } catch (UnsupportedEncodingException e) {
            callback.onFailure(e);
            return;
        }
        JsonRequest.get(url, WeatherForecast.class, new JsonRequest.Callback<WeatherForecast>() {
            @Override
            public void onSuccess(WeatherForecast value) {
                callback.onSuccess(value);
            }

            @Override
            public void onFailure(Throwable throwable) {
                callback.onFailure(throwable);
            }
        });
    }
}
