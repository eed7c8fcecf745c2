/*
 * The steps of one HTTP load: prepare, offer a cached result, configure and parse a connection,
 * map errors to a result, finish, and decide whether to repeat.
 */
package app.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

public interface HttpTask<T> {
    void onPrepare();

    void configure(HttpURLConnection connection) throws ProtocolException;

    T parseResponse(String url, HttpURLConnection connection) throws IOException;

    boolean shouldRetry();

    void onFinish();

    T getCachedResult();

    String getUrl();

    T onError(Exception e);

}
