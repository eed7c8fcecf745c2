/*
 * Draws a ring that shows a download's state over a cell. setState and setProgress store their
 * value and call invalidate, and onDraw reads both. It centres a square in the view and draws a
 * faint full ring as the track. In state 2 it adds an arc that starts at the top and sweeps
 * clockwise in proportion to the progress.
 */
package com.prisario.richeditorlibrary.model.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download state of a material cell. States: 0 not downloaded, 1 waiting, 2 downloading (a ring
 * fills with the progress, 0 to 1), 3 downloaded. Only states 1 and 2 draw anything.
 */
public class DownloadProgressView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int state;
    private float progress;

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 3 dp converted to pixels, and the track and the arc share it so the two
        // rings line up.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x66FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFFFFFFFF);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public void setProgress(float progress) {
        // Clamped to 0..1, so 1.3 becomes 1 and -0.2 becomes 0, and the sweep stays within 0 to
        // 360 degrees.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state != 1 && state != 2) {
            return;
        }
        // The stroke is centred on the oval's edge, so the oval is inset by half of it to keep it
        // from being clipped. In a 100 x 60 view with a 6 px stroke, size is 60, left is 23, and
        // the oval spans 23..77 across and 3..57 down.
        float half = progressPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        oval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawOval(oval, trackPaint);
        if (state == 2) {
            // -90 starts the arc at twelve o'clock; a progress of 0.25 sweeps 90 degrees, to three
            // o'clock.
            canvas.drawArc(oval, -90, 360 * progress, false, progressPaint);
        }
    }
}
