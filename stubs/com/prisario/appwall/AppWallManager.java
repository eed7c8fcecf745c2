// Stands in for the older version's in-house app-wall SDK entry, not served here: no gifts, count 0, the wall shows nothing.
package com.prisario.appwall;

import android.app.Activity;

import com.prisario.appwall.count.AppWallCounter;
import com.prisario.appwall.data.listener.AppWallListener;

/**
 * The count never changes, so listeners are not kept.
 */
public class AppWallManager {
    private static final AppWallManager instance = new AppWallManager();

    public static AppWallManager getInstance() {
        return instance;
    }

    public int getNewCount() {
        return 0;
    }

    public void addListener(AppWallCounter.OnCountChangedListener listener) {
    }

    public void addListener(AppWallListener listener) {
    }

    public void showAppWall(Activity activity) {
    }

    public void openGift(Activity activity) {
    }

    public void openHotApps(Activity activity) {
    }
}
