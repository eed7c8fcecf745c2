/*
 * Draws a live bar waveform. Callers push one sample at a time through setWaveData, which keeps
 * the newest 60. onMeasure spreads 60 bar slots across the width, and onDraw fills the rightmost
 * slots with the buffered samples, oldest on the left, as vertical strokes centred on the middle
 * line.
 */
package net.calrorex.notes.recorder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import lib.ui.square.Styleable;

import utils.DensityUtils;
import com.task.notes.R;

import java.util.ArrayList;
import java.util.List;

public class RecordWaveView extends View {

    private final int themeColor;
    private Paint paint;

    private int measuredHeight;
    private float centerY;

    private final float strokeWidth;
    private float barGap = 0;

    private final List<Float> waveData = new ArrayList<>();

    private static final int DATA_VALUE_MAX = 60;
    /**
     * A value of -1 hides the wave. A value of 1 also makes each new sample trigger a redraw. Any
     * other value still draws the bars but does not redraw when new data arrives.
     */
    private int recordingState = -1;

    public RecordWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The bar color, and the stroke width, which defaults to 2dp.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.RECORD_WAVE_VIEW, defStyleAttr, 0);
        strokeWidth = typedArray.getDimension(Styleable.RecordWaveView_waveWidth, DensityUtils.dpToPx(context, 2.0F));
        themeColor = typedArray.getColor(Styleable.RecordWaveView_waveColor, context.getResources().getColor(R.color.color_theme));
        typedArray.recycle();

        initPaint();
    }

    public void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(themeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (recordingState == -1) {
            return;
        }
        // Right-aligns the samples. With 10 samples the offset is 50, so slots 50 to 59 draw
        // samples 0 to 9 and slots 0 to 49 stay blank.
        int offset = DATA_VALUE_MAX - waveData.size();
        for (int i = 0; i < DATA_VALUE_MAX; i++) {
            if (i >= offset) {
                float lineX = (barGap + strokeWidth) * i + strokeWidth / 2;
                // sample values are scaled against a maximum of 120
                float lineHeight = (measuredHeight / 2f - 2) * (waveData.get(i - offset) / 120f) + 2;
                // Half-height runs from 2px at sample 0 to half the view height at 120. In a
                // 100px-tall view, a sample of 60 gives (50 − 2) × 0.5 + 2 = 26, a stroke from y
                // 24 to y 76.
                canvas.drawLine(lineX, centerY - lineHeight, lineX, centerY + lineHeight, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Chosen so that 60 strokes fill the width. The last centre sits at (barGap + strokeWidth)
        // × 59 + strokeWidth / 2 = width − strokeWidth / 2, which puts its edge on the right
        // border.
        barGap = (getMeasuredWidth() - strokeWidth * DATA_VALUE_MAX) / (float) (DATA_VALUE_MAX - 1);
        measuredHeight = getMeasuredHeight();
        centerY = measuredHeight / 2f;
    }

    public void setRecording(int recording) {
        this.recordingState = recording;
    }

    public void setWaveData(float data) {
        if (waveData.size() >= DATA_VALUE_MAX) {
            waveData.remove(0);
        }
        // limit how far the wave may drop between two samples
        if (waveData.size() != 0) {
            float last = waveData.get(waveData.size() - 1);
            // Only falls are limited, to 25 per sample: a last value of 80 and a new value of 40
            // store 55. Rises are kept as given.
            if (last - data >= 25) {
                data = last - 25;
            }
        }
        waveData.add(data);
        if (recordingState == 1) {
            invalidate();
        }
    }
}
