/*
 * Holds two fixed integer constants, grouped in one final class.
 */
package app.ids.dimens;

public final class DimenIds {
    public static final int firstId = 2131166318;
    public static final int secondId = 2131166319;
}
