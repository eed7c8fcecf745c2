/*
 * Draws a pill-shaped button whose look depends on an int state and a progress value. setState and
 * setProgress store their values and call invalidate, and onDraw picks what to draw from the state
 * on the next pass. One RectF, one Path and three Paints are reused on every draw; markPaint is
 * switched to fill style only while the percentage text is drawn. onMeasure asks for 64×28 dp
 * unless the parent fixes the size.
 */
package com.prisario.photoeditor.model.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The download button of a store font. States: 0 can download (an arrow), 1 downloading (the
 * button fills with the progress, 0 to 100), 2 downloaded (a check mark). Progress that reaches
 * 100 turns the button to state 2.
 */
public class ButtonProgressView extends View {

    /**
     * markPaint draws the arrow and the check as round-capped strokes, and also draws the centred
     * percentage text.
     */
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Path path = new Path();
    /**
     * Pixels per dp. It scales the stroke widths, the text size and the default measured size.
     */
    private final float density;
    /**
     * Starts at 0. Any value other than 1 or 2 is drawn as the arrow.
     */
    private int state;
    private float progress;

    public ButtonProgressView(Context context) {
        this(context, null);
    }

    public ButtonProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(density);
        framePaint.setColor(0xFF2196F3);
        fillPaint.setColor(0xFF2196F3);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(2 * density);
        markPaint.setStrokeCap(Paint.Cap.ROUND);
        markPaint.setStrokeJoin(Paint.Join.ROUND);
        markPaint.setTextAlign(Paint.Align.CENTER);
        markPaint.setTextSize(11 * density);
    }

    public int getState() {
        return state;
    }

    /**
     * Does no range check and leaves progress unchanged. If state is set back to 1, the old
     * progress is shown.
     */
    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    /**
     * Clamps progress to 0..100 and sets the state from it. For example, 120 becomes 100 and state
     * 2, while -5 becomes 0 and state 1. After this call the state is therefore 1 or 2, never 0.
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(100f, progress));
        state = this.progress >= 100f ? 2 : 1;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps an exact size from the parent and caps the default at an at-most
        // limit. With density 2 the default size is 128×56 px.
        setMeasuredDimension(resolveSize((int) (64 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets by half the stroke width so the border is not clipped at the view edges. A radius
        // of half the height gives the pill semicircular ends.
        float half = framePaint.getStrokeWidth() / 2;
        rect.set(half, half, getWidth() - half, getHeight() - half);
        float radius = rect.height() / 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Sets the icon half-extent to a quarter of the shorter side. For a 128×56 view this is 14
        // px.
        float size = Math.min(getWidth(), getHeight()) / 4f;
        if (state == 1) {
            canvas.drawRoundRect(rect, radius, radius, framePaint);
            canvas.save();
            // Clips to the filled fraction of the width. For example, progress 40 on a rect 127 px
            // wide fills up to left + 50.8.
            canvas.clipRect(rect.left, rect.top, rect.left + rect.width() * progress / 100f, rect.bottom);
            canvas.drawRoundRect(rect, radius, radius, fillPaint);
            canvas.restore();
            markPaint.setStyle(Paint.Style.FILL);
            // Draws the text white once more than half the button is filled, because the centred
            // text then sits on the fill.
            markPaint.setColor(progress > 50f ? 0xFFFFFFFF : 0xFF2196F3);
            // Subtracting half of (descent + ascent) moves the baseline down so that the glyphs
            // are centred vertically on cy.
            canvas.drawText((int) progress + "%", cx, cy - (markPaint.descent() + markPaint.ascent()) / 2, markPaint);
            // Restores stroke style before the next arrow or check draw. The return skips the path
            // drawing below.
            markPaint.setStyle(Paint.Style.STROKE);
            return;
        }
        path.reset();
        if (state == 2) {
            canvas.drawRoundRect(rect, radius, radius, fillPaint);
            markPaint.setColor(0xFFFFFFFF);
            // Check mark: from the left middle down to a low point, then up toward the upper
            // right.
            path.moveTo(cx - size, cy);
            path.lineTo(cx - size / 3, cy + size * 2 / 3);
            path.lineTo(cx + size, cy - size * 2 / 3);
        } else {
            canvas.drawRoundRect(rect, radius, radius, framePaint);
            markPaint.setColor(0xFF2196F3);
            // Arrow: a vertical shaft, then a chevron whose two arms meet at the bottom of the
            // shaft.
            path.moveTo(cx, cy - size);
            path.lineTo(cx, cy + size);
            path.moveTo(cx - size * 2 / 3, cy + size / 3);
            path.lineTo(cx, cy + size);
            path.lineTo(cx + size * 2 / 3, cy + size / 3);
        }
        canvas.drawPath(path, markPaint);
    }
}
