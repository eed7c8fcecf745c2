/*
 * Unchecked sync failure carrying a numeric code for callers.
 */
package app.cloudsync;

public class SyncException extends RuntimeException {
    public int code;

    public SyncException(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
