/*
 * Gives ThemeManager the current Theme and the fallback ViewThemer for tagged views.
 */
package app.event;

public interface ThemeProvider {
    ViewThemer getViewThemer();

    Theme getTheme();
}
