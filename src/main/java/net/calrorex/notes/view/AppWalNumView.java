/*
 * A small square View that draws a short white string centred in itself, showing "7" until setText
 * is called. onMeasure sizes the view from the text height at the base size plus 3dp. onDraw
 * shrinks the text to 72% of that size when the string has more than one character, and setText
 * swaps the string and redraws.
 */
package net.calrorex.notes.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 快捷应用记事--显示记录数量
 */
public class AppWalNumView extends View {
    //画笔
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shown until setText replaces it; when it is null, onDraw draws nothing.
     */
    private String text = "7";
    private float baseTextSize;

    public AppWalNumView(Context ctx, AttributeSet set) {
        super(ctx, set);
        //文字的画笔，白色居中
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // 13dp is converted to whole pixels once here; onMeasure and onDraw both scale from this
        // value.
        baseTextSize = dpToPx(getContext(), 13);
    }

    /**
     * dp转换成px的工具方法
     *
     * @param context 上下文
     * @param dpValue dp值
     * @return px
     */
    public static int dpToPx(Context context, float dpValue) {
        // applyDimension multiplies by the screen density and the cast truncates, so 13dp at
        // density 2.625 gives 34.125, returned as 34.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, context.getResources().getDisplayMetrics());
    }

    public static float getTextBaseline(Paint paint, float centerY) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Adds half the top-to-bottom font span and subtracts the descent, so the drawn line of
        // glyphs is centred on centerY rather than sitting above it.
        return centerY - fontMetrics.descent + (fontMetrics.bottom - fontMetrics.top) / 2;
    }

    /**
     * 计算文字的高度
     *
     * @param paint 画笔
     * @return 文字高度
     */
    public static int getTextHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // ascent is negative, so descent minus ascent is the full glyph span, rounded up to whole
        // pixels.
        return (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For two or more characters the text is drawn at 72% of the base size, so a string such
        // as "12" fits the square sized for one character.
        if (text != null && text.length() > 1) {
            paint.setTextSize(baseTextSize * 0.72f);
            //绘制文字
            //默认绘制的baseline是在父控件的baseline开始绘制的，需要调整为在自身中心进行绘制
            canvas.drawText(this.text.toString(), getWidth() / 2f, getTextBaseline(paint, getHeight() / 2f) - 0.5f, paint);
        } else if (text != null) {
            // A single character, or an empty string, is drawn at full base size, nudged 0.5px
            // left and 2px up.
            paint.setTextSize(baseTextSize);
            //绘制文字
            //默认绘制的baseline是在父控件的baseline开始绘制的，需要调整为在自身中心进行绘制
            canvas.drawText(this.text.toString(), getWidth() / 2f - 0.5f, getTextBaseline(paint, getHeight() / 2f) - 2, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is reset to the base here because onDraw may have left the paint at 72%.
        paint.setTextSize(baseTextSize);
        int size = getTextHeight(paint);
        //测量大小：宽高都为文字高度加3dp
        int measureSize = MeasureSpec.makeMeasureSpec(size + dpToPx(getContext(), 3), MeasureSpec.EXACTLY);
        super.onMeasure(measureSize, measureSize);
    }

    /**
     * 设置消息数量
     *
     * @param text 消息数量
     */
    public void setText(String text) {
        this.text = text;
        // Only a redraw is requested, because the measured size does not depend on the text.
        invalidate();
    }
}
