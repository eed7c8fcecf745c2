package app.print;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Style for the image and video grid in the PDF export.
 */
public class ImageStyle {
    public Rect padding;
    public int columns;
    public int cellSize;
    public int sidePadding;
    public int columnGap;
    public int rowGap;
    /**
     * Drawn in a cell whose image can't be loaded.
     */
    public Drawable placeholder;
    /**
     * Drawn centred over video cells.
     */
    public Drawable badge;
    public int badgeSize;
}
