// Stands in for the older version's in-house app-wall SDK counter, not served here: only its listener type is used.
package com.prisario.appwall.count;

public class AppWallCounter {

    public interface OnCountChangedListener {
        void updateAppWallCount();
    }
}
