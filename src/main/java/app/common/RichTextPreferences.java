/*
 * A singleton preference store for the rich-text line spacing, which is clamped when read and can
 * be converted to pixels.
 */
package app.common;

import android.content.Context;

import utils.DensityUtils;
import app.prefs.PreferenceStore;

public class RichTextPreferences extends PreferenceStore{
    private static volatile RichTextPreferences instance;

    private RichTextPreferences() {
        super("richtext_preference");
    }

    public static RichTextPreferences getInstance() {
        if (instance == null) {
            synchronized (RichTextPreferences.class) {
                if (instance == null) {
                    instance = new RichTextPreferences();
                }
            }
        }
        return instance;
    }

    public float getTextSpace() {
        // The spacing defaults to 6 and is clamped to 1..15 on read, so a stored 0.5 reads as 1
        // and a stored 20 reads as 15.
        float space = getFloat("key_text_space", 6.0f);
        if (space < 1.0f) {
            space = 1.0f;
        }
        if (space > 15.0f) {
            return 15.0f;
        }
        return space;
    }

    public float getTextSpacePx(Context context) {
        return DensityUtils.toPixels(context, getTextSpace());
    }

    public void setTextSpace(float space) {
        // The value is stored as given; the limits apply only when it is read.
        putFloat("key_text_space", space);
    }
}
