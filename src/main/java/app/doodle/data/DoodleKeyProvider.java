/*
 * Builds doodle cache keys by appending the string's hashCode to the doodle background directory,
 * which is read once at construction.
 */
package app.doodle.data;

import download.DoodleKeySource;

import app.common.AppStorage;

public class DoodleKeyProvider implements DoodleKeySource {

    private final String prefix;

    public DoodleKeyProvider() {
        prefix = AppStorage.getDoodleBgDir();
    }

    @Override
    public String computeKey(String str) {
        return prefix + str.hashCode();
    }
}
