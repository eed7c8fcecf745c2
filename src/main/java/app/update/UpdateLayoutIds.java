/*
 * Holds one fixed int constant, assigned once in a static initializer.
 */
package app.update;

public final class UpdateLayoutIds {

    public static final int updateLayout;

    static {
        updateLayout = 2131558828;
    }
}
