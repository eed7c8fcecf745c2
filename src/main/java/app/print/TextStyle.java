/*
 * Holds mutable text styling for the PDF renderers. apply copies colour, size and typeface onto a
 * Paint, while padding and lineSpacing stay for the layout code that reads them directly.
 */
package app.print;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class TextStyle {

    public Rect padding;
    public int color;
    public float textSize;
    public float lineSpacing;
    public Typeface typeface;


    public void apply(Paint paint) {
        // Each property is set only when it differs, and the typeface is compared by reference.
        if (paint.getColor() != color) {
            paint.setColor(color);
        }
        if (paint.getTextSize() != textSize) {
            paint.setTextSize(textSize);
        }
        if (paint.getTypeface() != typeface) {
            paint.setTypeface(typeface);
        }
    }

    /**
     * The padding Rect is copied so edits to the copy leave the source alone, while the typeface
     * object is shared.
     */
    public TextStyle(TextStyle style) {
        this.padding = new Rect(style.padding);
        this.color = style.color;
        this.textSize = style.textSize;
        this.lineSpacing = style.lineSpacing;
        this.typeface = style.typeface;
    }

    public TextStyle() {
    }
}
