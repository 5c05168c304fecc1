// Stand-in for the ch.soon.weather library's OpenWeatherMap client, which no registry serves.
// It makes the real request: GET {base}/data/2.5/weather?lat&lon&units&appid, parsed with Gson,
// the callback called on the main looper (onFailure on any error). The base URL is the system
// property weather.openweathermap.url, by default the service's own host.
package ch.soon.weather.openweather;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import ch.soon.weather.JsonRequest;
import ch.soon.weather.openweather.callbacks.CurrentWeatherCallback;
import ch.soon.weather.openweather.constant.Units;
import ch.soon.weather.openweather.models.currentweather.CurrentForecast;

public class OpenWeatherMapHelper {

    public static final String BASE_URL_PROPERTY = "weather.openweathermap.url";
    private static final String DEFAULT_BASE_URL = "https://api.openweathermap.org";

    private final String apiKey;
    private Units units = Units.METRIC;

    public OpenWeatherMapHelper(String apiKey) {
        this.apiKey = apiKey;
    }

    public Units getUnits() {
        return units;
    }

    public void setUnits(Units units) {
        this.units = units;
    }

    public void getCurrentWeatherByGeoCoordinates(double latitude, double longitude, CurrentWeatherCallback callback) {
        String url;
        try {
            url = JsonRequest.baseUrl(BASE_URL_PROPERTY, DEFAULT_BASE_URL) + "/data/2.5/weather"
                    + "?lat=" + latitude + "&lon=" + longitude
                    + "&units=" + units.getValue()
                    + "&appid=" + URLEncoder.encode(apiKey, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            callback.onFailure(e);
            return;
        }
        JsonRequest.get(url, CurrentForecast.class, new JsonRequest.Callback<CurrentForecast>() {
            @Override
            public void onSuccess(CurrentForecast value) {
                callback.onSuccess(value);
            }

            @Override
            public void onFailure(Throwable throwable) {
                callback.onFailure(throwable);
            }
        });
    }
}
