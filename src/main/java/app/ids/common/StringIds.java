/*
 * Holds four fixed integer constants, grouped together in one final class.
 */
package app.ids.common;

public final class StringIds {
    public static final int firstId = 2131951859;
    public static final int secondId = 2131951876;
    public static final int thirdId = 2131951885;
    public static final int fourthId = 2131951930;
}
