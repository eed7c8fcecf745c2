package app.ads;

import app.util.AppHolder;

public class AppLockEventListener implements AppHolder.EventListener {
    @Override
    public void onEvent(AppHolder.Event event) {
        // Only start and stop events reach the lock manager. Their state passes through unchanged.
        if (event.getType() == AppHolder.EVENT_STARTED || event.getType() == AppHolder.EVENT_STOPPED) {
            AppLockManager.getInstance().onAppStateChanged(event.getState());
        }
    }
}
