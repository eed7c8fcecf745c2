/*
 * Keeps two int constants whose values are consecutive.
 */
package app.resource2;

public final class DrawableIds {

    public static final int drawableIdFirst = 2131230968;
    public static final int drawableIdSecond = 2131230969;

}
