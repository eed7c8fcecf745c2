package app.print;

import android.graphics.Bitmap;

/**
 * Style for the page header: the note's modified date and the note bitmap,
 * drawn on every page.
 */
public class HeaderStyle extends TextStyle {
    /**
     * Pixel position where the header date is drawn on each page.
     */
    public int headerX;
    public int headerY;
    public String date;
    public Bitmap bitmap;

    public HeaderStyle(TextStyle parent) {
        super(parent);
    }
}
