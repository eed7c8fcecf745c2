/*
 * Holds two fixed integer constants, grouped in one final class.
 */
package app.ids.common;

public final class DrawableIds {
    public static final int firstId = 2131230873;
    public static final int secondId = 2131230879;
}
