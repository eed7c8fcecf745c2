// Stand-in for the maker's release-build start-up SDK task (not served); it starts nothing.
package app.common;

import android.content.Context;

public final class StartupTask {

    private static final StartupTask INSTANCE = new StartupTask();

    public static StartupTask getInstance() {
        return INSTANCE;
    }

    public void start(Context context) {
    }
}
