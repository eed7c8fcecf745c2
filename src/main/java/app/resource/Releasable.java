/*
 * Narrows Closeable so that close() declares no checked IOException.
 */
package app.resource;

import java.io.Closeable;

public interface Releasable extends Closeable {
    @Override
    void close();
}
