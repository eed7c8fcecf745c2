package app.callback;

/**
 * Told whether a permission is granted once a check has finished.
 */
public interface PermissionCallback {
    void onResult(boolean granted);
}
