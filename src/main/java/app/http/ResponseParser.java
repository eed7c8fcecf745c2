/*
 * Turns a response body stream and its content encoding into a typed result.
 */
package app.http;

import java.io.IOException;
import java.io.InputStream;

public interface ResponseParser<T> {
    T parse(InputStream inputStream, String contentEncoding) throws IOException;
}
