package app.http;

import android.util.Log;

import app.util.Logger2;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs HttpTask attempts, with no shared state between calls.
 */
public class HttpLoader {
    /**
     * Retrieves data from a specified URL.
     *
     * @param urlStr The URL from which to retrieve data.
     * @return The parsed data, or null if retrieval failed.
     */
    public static <T> T load(String urlStr, int connectTimeout, int readTimeout, ResponseParser<T> parser) {
        return load(new HttpRequest<>(urlStr, connectTimeout, readTimeout, parser));
    }

    /**
     * Loads data from the specified URL using the provided HttpTask.
     *
     * @param <T>  The type of data returned by the task.
     * @param task The HttpTask object specifying the URL to load data from.
     * @return The data loaded from the URL.
     */
    public static <T> T load(HttpTask<T> task) {
        T value;
        // The whole attempt repeats while shouldRetry is true. Only the last attempt's value is
        // returned.
        do {
            HttpURLConnection connection = null;
            try {
                task.onPrepare();
                String url = task.getUrl();
                if (Logger2.enabled) {
                    Log.i("GiftHttpManager", "loadDataFromUrl:" + url);
                }
                // Get cached result if available
                value = task.getCachedResult();
                if (value != null) {
                    // In a do-while, continue jumps to the loop test, so onFinish and shouldRetry
                    // still run. If no retry follows, the cached value is returned.
                    continue;
                }
                // Create a URL object and open a connection
                final URL httpUrl = new URL(url);
                connection = (HttpURLConnection) httpUrl.openConnection();
                task.configure(connection);
                connection.connect();

                // Read and parse the response
                value = task.parseResponse(url, connection);
            } catch (Exception e) {
                Logger2.error("GiftHttpManager", e);
                value = task.onError(e);
            } finally {
                // Disconnect the connection
                if (connection != null) {
                    connection.disconnect();
                }
                // Runs after every attempt, including cache hits and failures.
                task.onFinish();
            }
        } while (task.shouldRetry());
        return value;
    }

    public static String loadString(String urlStr) {
        return load(new HttpRequest<>(urlStr, new StringResponseParser()));
    }

}
