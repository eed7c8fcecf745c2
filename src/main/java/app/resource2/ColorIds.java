/*
 * Keeps one int constant, colorId, available as a compile-time value.
 */
package app.resource2;

public final class ColorIds {
    public static final int colorId = 2131099834;
}
