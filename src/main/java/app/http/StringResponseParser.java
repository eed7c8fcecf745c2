/*
 * Reads the whole response body as a string, passing the content encoding to IoUtils.
 */
package app.http;

import app.common.IoUtils;

import java.io.InputStream;

public class StringResponseParser implements ResponseParser<String> {
    @Override
    public String parse(InputStream inputStream, String contentEncoding) {
        return IoUtils.readString(inputStream, contentEncoding);
    }
}
