/*
 * Draws an emoji drawable as a square the height of the paint's font, vertically centred on the
 * text line.
 */
package app.emoji;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class EmojiImageSpan extends ImageSpan {
    private int emojiResId;
    private final Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();

    // 构造函数
    public EmojiImageSpan(Drawable drawable, int emojiResId) {
        super(drawable);
        this.emojiResId = emojiResId;
    }

    public int getEmojiResId() {
        return emojiResId;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        try {
            Drawable d = getDrawable();
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // Centres the drawable on the midpoint between ascent and descent. With baseline y
            // 100, ascent -40, descent 10 and bounds bottom 48, transY is 85 - 24 = 61. The bounds
            // read here are the ones getSize set.
            int transY = (y + fm.descent + y + fm.ascent) / 2 - d.getBounds().bottom / 2;

            canvas.save();
            canvas.translate(x, transY);
            d.draw(canvas);
            canvas.restore();
        } catch (Exception e) {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // 重用FontMetricsInt而不是每次创建新对象
        paint.getFontMetricsInt(fontMetrics);
        // The square side is bottom - top. With a height of 48, the fm values below give ascent
        // -36 and descent 12, so the line reserves 48 pixels and the image sits mostly above the
        // baseline.
        int fontHeight = fontMetrics.bottom - fontMetrics.top;
        int drawableHeight = fontHeight;
        Drawable d = getDrawable();
        d.setBounds(0, 0, drawableHeight, drawableHeight);
        Rect rect = d.getBounds();

        if (fm != null) {
            int halfDrawableHeight = (rect.bottom - rect.top) / 2;
            int quarterFontHeight = fontHeight / 4;
            int descent = halfDrawableHeight - quarterFontHeight;
            fm.ascent = -(halfDrawableHeight + quarterFontHeight);
            fm.descent = descent;
            fm.top = fm.ascent;
            fm.bottom = descent;
        }
        return rect.right;
    }
}
