/*
 * Converts between HTML strings and styled Android text using HtmlCompat.
 */
package app.html;

import android.text.Spanned;
import android.text.SpannedString;

import androidx.core.text.HtmlCompat;

public class HtmlUtils {
    /**
     * Uses flag 0, the legacy parsing mode, with no image getter and no tag handler. Any exception
     * yields an empty SpannedString, so callers never receive null.
     */
    public static Spanned fromHtml(String html) {
        Spanned result = null;
        try {
            result = HtmlCompat.fromHtml(html, 0, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result !=null ? result : new SpannedString("");
    }

    public static String toHtml(Spanned text) {
        return HtmlCompat.toHtml(text, 0);
    }

}
