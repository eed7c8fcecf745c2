package app.print;

import android.content.Context;
import android.graphics.Paint;

import androidx.core.content.res.ResourcesCompat;

import com.task.notes.R;

/**
 * Style for file attachment rows in the PDF export.
 *
 * <p>Extends {@link TextStyle} with the row geometry and the paint setup
 * for the title, body and caption texts of the row.
 */
public class TitleStyle extends TextStyle {
    public int paddingStart;
    public int paddingTop;
    public int rowHeight;
    public int iconSize;

    public int gapWidth;
    public int dividerHeight;
    public int labelWidth;
    public int spacing;
    public float strokeWidth;

    public int titleColor;
    public float titleSize;
    public int backgroundColor;
    public int captionColor;
    public float captionSize;
    public int bodyColor;
    public float bodySize;

    public TitleStyle(TextStyle parent) {
        super(parent);
    }

    /**
     * Setup {@link Paint} for drawing title text.
     */
    public void applyTitlePaint(Paint paint) {
        // Title and body paints differ only in colour and size; both use the inherited typeface
        // and left alignment.
        paint.setColor(titleColor);
        paint.setTextSize(titleSize);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Setup {@link Paint} for drawing body text.
     */
    public void applyBodyPaint(Paint paint) {
        paint.setColor(bodyColor);
        paint.setTextSize(bodySize);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Setup {@link Paint} for drawing caption text.
     */
    public void applyCaptionPaint(Context context, Paint paint) {
        paint.setColor(captionColor);
        paint.setTextSize(captionSize);
        // Captions ignore the inherited typeface and load the medium font resource on every call.
        paint.setTypeface(ResourcesCompat.getFont(context, R.font.system_medium));
        // Centre alignment means the x passed to drawText is the middle of the label, not its left
        // edge.
        paint.setTextAlign(Paint.Align.CENTER);
    }
}
