/*
 * Callback for code that must be told which navigation bar color to set.
 */
package ui.insets;

public interface NavigationBarColorListener {

    void setNavigationBarColor(int color);
}
