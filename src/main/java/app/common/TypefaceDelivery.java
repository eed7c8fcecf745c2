/*
 * Runnable that hands a loaded Typeface, which may be null, to a FontManager2.FontCallback;
 * loadTypefaceAsync posts it to the main thread, so onLoaded runs there.
 */
package app.common;

import android.graphics.Typeface;

class TypefaceDelivery implements Runnable {
    final FontManager2 fontManager;
    final FontManager2.FontCallback callback;
    final Typeface typeface;

    TypefaceDelivery(FontManager2 fontManager2, FontManager2.FontCallback fontCallback, Typeface typeface) {
        this.fontManager = fontManager2;
        this.callback = fontCallback;
        this.typeface = typeface;
    }

    @Override
    public void run() {
        this.callback.onLoaded(this.typeface);
    }
}
