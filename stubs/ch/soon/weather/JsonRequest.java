// Stand-in for the HTTP layer of the ch.soon.weather client library, which no registry serves.
// It does the library's real work: an HTTP GET on a background thread, the JSON body parsed with
// Gson, and the answer (or any error) handed back on the main looper.
package ch.soon.weather;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class JsonRequest {

    public interface Callback<T> {
        void onSuccess(T value);

        void onFailure(Throwable throwable);
    }

    private static final int TIMEOUT_MS = 15000;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "weather-request");
        thread.setDaemon(true);
        return thread;
    });

    private JsonRequest() {
    }

    /** The base URL set in the system property, else the service's own. */
    public static String baseUrl(String property, String defaultUrl) {
        String url = System.getProperty(property, defaultUrl);
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static <T> void get(String url, Class<T> type, Callback<T> callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                T value = fetch(url, type);
                mainHandler.post(() -> callback.onSuccess(value));
            } catch (Throwable error) {
                mainHandler.post(() -> callback.onFailure(error));
            }
        });
    }

    private static <T> T fetch(String url, Class<T> type) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + connection.getURL().getHost());
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                T value = new Gson().fromJson(reader, type);
                if (value == null) {
                    throw new IOException("empty answer from " + connection.getURL().getHost());
                }
                return value;
            }
        } finally {
            connection.disconnect();
        }
    }
}
