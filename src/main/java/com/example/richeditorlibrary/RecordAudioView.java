/*
 * Draws a row of ten round-capped vertical bars that pulse like a sound level meter. An endless
 * 800 ms linear animator sweeps a phase from 0 to 2π; each update stores the phase and invalidates
 * the view. onDraw then scales each bar's base height by a sine of that phase, offset per bar.
 * start() resumes the pulsing, while stop() cancels the animator and sets a flag so the bars are
 * drawn at a fixed height. The view height comes only from onSizeChanged, so bars are centred on
 * it once layout has run.
 */
package com.example.richeditorlibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import utils.DensityUtils;

public class RecordAudioView extends View {

    private Paint paint;
    private int color = Color.WHITE;
    private float strokeWidth;
    private float phase;
    private ValueAnimator animator;

    /**
     * Horizontal step in px between bars: bar i is drawn at x = barSpacing * (i + 1), so the first
     * bar sits one step in from the left edge.
     */
    int barSpacing;
    private int[] barHeights = new int[10];
    private int height;
    private boolean stopped;

    public RecordAudioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordAudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        barSpacing = DensityUtils.dp2px(getContext(), 6);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        strokeWidth = DensityUtils.dp2px(context, 2.2f);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        animator = ValueAnimator.ofFloat(0, (float) (Math.PI * 2));
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(800);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        // Base heights by index are 4, 8, 12, 8, 4, 4, 8, 12, 8, 4 dp, which gives two peaks at
        // indexes 2 and 7.
        barHeights[9] = barHeights[5] = barHeights[4] = barHeights[0] = DensityUtils.dp2px
                (context, 4);
        barHeights[8] = barHeights[6] = barHeights[3] = barHeights[1] = DensityUtils.dp2px
                (context, 8);
        barHeights[7] = barHeights[2] = DensityUtils.dp2px(context, 12);
    }

    public void start() {
        stopped = false;
        // The guard keeps repeated start() calls from starting the animator again while it is
        // already going.
        if (!animator.isStarted() && !animator.isRunning()) {
            animator.start();
        }
    }

    public void stop() {
        animator.cancel();
        // Setting the phase to 0 together with the stopped flag makes onDraw use an amplitude of 1
        // for every bar.
        phase = 0;
        stopped = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < barHeights.length; i++) {
            // Neighbouring bars are π/4 apart in phase, so bars 0 and 8 (8·π/4 = 2π) always move
            // in step.
            double amplitude = Math.sin(phase + (Math.PI * i / 4));
            amplitude = stopped ? 1 : amplitude;
            // The half height uses integer division, so an odd base height is rounded down. For
            // example, a 12 px base varies between 6 and 18 px, and a stopped bar is 18 px.
            double h = barHeights[i] + barHeights[i] / 2 * amplitude;
            float sX = barSpacing * (i + 1);
            // sY and eY lie symmetrically around height / 2, so each bar is centred vertically.
            // The round caps extend past both ends by half the stroke width.
            double sY = (height - h) / 2;
            double eX = sX;
            double eY = (height + h) / 2;
            canvas.drawLine(sX, (float) sY, (float) eX, (float) eY, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.height = h;

    }

    public void setViewColor(int viewColor) {
        this.color = viewColor;
        // Storing the colour first means it is kept even if the paint is not created yet.
        if (paint != null) {
            paint.setColor(color);
        }
        invalidate();
    }
}
