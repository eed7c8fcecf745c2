/*
 * Holds three fixed integer constants, grouped in one final class.
 */
package app.ids.common;

public final class LayoutIds {
    public static final int firstId = 2131558524;
    public static final int secondId = 2131558525;
    public static final int thirdId = 2131558526;
}
