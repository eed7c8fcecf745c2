package app.skin;

import app.prefs.store.WallpaperTheme;

/**
 * Implemented by the widget settings screens; the skin, text size and alpha panels report to it.
 */
public interface SkinChangeListener {
    void onSkinChanged(WallpaperTheme skin);

    void onAlphaChanged(float alpha);

    /**
     * Tells the host whether a panel's seek bar is being dragged, so the host stops scrolling.
     */
    void requestDisallowInterceptTouchEvent(boolean disallowIntercept);

    /**
     * Only screens with a text size panel need this.
     */
    default void onTextSizeChanged(int size) {
    }
}
