package app.ads;

import app.util.AppHolder;

public class AppLockEventListener implements AppHolder.EventListener {
    @Override
    public void onEvent(AppHolder.Event event) {
        // Only event types 2 and 5 reach the lock manager. Their state passes through unchanged.
        if (event.getType() == 2 || event.getType() == 5) {
            AppLockManager.getInstance().onAppStateChanged(event.getState());
        }
    }
}
