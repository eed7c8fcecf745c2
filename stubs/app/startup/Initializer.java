// Stand-in for the maker's start-up SDK initializer (not served); there is nothing of it to set up here.
package app.startup;

public final class Initializer {

    private Initializer() {
    }

    public static void init() {
    }
}
