/*
 * Default HttpTask for a single GET request. It returns its URL, sets the method and timeouts on
 * the connection, and passes the body of a 200 response to the ResponseParser together with the
 * content encoding. Its hooks do nothing, it never retries, it offers no cached result and it
 * turns every error into null, so a subclass overrides only the steps it needs.
 */
package app.http;

import app.common.IoUtils;
import app.util.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

public class HttpRequest<T> implements HttpTask<T> {
    protected String url;

    /**
     * Timeouts are in milliseconds; the two-argument constructor passes these same 15 s and 30 s
     * values again.
     */
    protected int connectTimeout = 15000;

    protected int readTimeout = 30000;

    protected final ResponseParser<T> parser;

    public HttpRequest(String url, ResponseParser<T> parser) {
        this(url, 15000, 30000, parser);
    }

    public HttpRequest(String url, int connectTimeout, int readTimeout, ResponseParser<T> parser) {
        this.url = url;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.parser = parser;
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void configure(HttpURLConnection connection) throws ProtocolException {
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
    }

    @Override
    public T parseResponse(String url, HttpURLConnection connection) throws IOException {
        // Any status other than 200, or an IOException that is logged below, gives null; the close
        // runs in finally, so it also runs when the parser throws.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            InputStream inputStream = null;
            try {
                inputStream = connection.getInputStream();
                return parser.parse(inputStream, connection.getContentEncoding());
            } catch (IOException e) {
                Logger2.error("DefaultHttpConnectionHandler", e);
            } finally {
                IoUtils.close(inputStream);
            }
        }
        return null;
    }

    @Override
    public boolean shouldRetry() {
        return false;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public T getCachedResult() {
        return null;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public T onError(Exception e) {
        return null;
    }
}
