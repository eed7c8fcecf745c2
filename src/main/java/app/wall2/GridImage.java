package app.wall2;

/**
 * Told when the app wall is switched on or off.
 */
public interface GridImage {
    void onEnabledChanged(boolean enabled);
}
