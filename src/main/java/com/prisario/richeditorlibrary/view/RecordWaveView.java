/*
 * Draws a recording level display of up to 60 vertical bars with rounded ends, one bar per float
 * sample, with the newest sample in the rightmost slot. setWaveData appends one sample and drops
 * the oldest once 60 are held. setWaveDataList replaces the whole list. Both then invalidate so
 * onDraw repaints. onMeasure works out the gap between bars from the measured width, and onDraw
 * walks the list backwards from its end, placing bars from slot 59 leftwards and scaling each one
 * by the padded height.
 */
package com.prisario.richeditorlibrary.view;

import app.resource2.StyleableIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.task.notes.R;

import utils.DensityUtils;

import java.util.LinkedList;
import java.util.ListIterator;

public class RecordWaveView extends View {

    private final float strokeWidth;
    private final int lineColor;
    private Paint paint;
    /**
     * Oldest sample first, newest last. getDataList returns this same list object, so a caller
     * that changes it changes what the next draw shows.
     */
    private final LinkedList<Float> dataList = new LinkedList<>();
    /**
     * Set by onMeasure, so it stays 0 until the first measure pass.
     */
    private float barGap = 0f;

    public LinkedList<Float> getDataList() {
        return dataList;
    }

    public RecordWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without attributes the stroke defaults to 2dp and the colour to the theme colour
        // resource.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.RecordWaveView, defStyleAttr, 0);
        strokeWidth = a.getDimension(StyleableIds.RecordWaveView_waveWidth, DensityUtils.dpToPx(context, 2.0F));
        lineColor = a.getColor(StyleableIds.RecordWaveView_waveColor, context.getResources().getColor(R.color.color_theme));
        a.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A disabled view draws only what super.onDraw draws, and no bars.
        if (!isEnabled()) {
            return;
        }
        // The centre uses the full height, while bar length uses only the padded height.
        int centerY = getHeight() >> 1;
        int topPadding = getPaddingTop();
        int bottomPadding = getPaddingBottom();
        int centerLineLength = (getHeight() - topPadding - bottomPadding) >> 1;
        // Slot 59 is the rightmost of the 60 slots. Iterating backwards puts the newest sample
        // there and each older one a slot further left.
        int index = 59;
        float lineLength;
        ListIterator<Float> iterator = dataList.listIterator(dataList.size());
        while (iterator.hasPrevious()) {
            float data = iterator.previous();
            // Bar centre. For example, with strokeWidth 4 and barGap 2, slot 59 gives 59*6 + 2 =
            // 356.
            float xPos = index * (strokeWidth + barGap) + strokeWidth / 2f;
            // This is half the bar length. For example, with a padded height of 100 and data 0.3
            // it is 15, so the bar spans centerY-15 to centerY+15. The floor of 2 keeps a silent
            // sample visible as a short dash. The cap of 50 keeps data above 1 inside the padding.
            lineLength = (getHeight() - topPadding - bottomPadding) * data / 2f;
            lineLength = Math.max(2f, lineLength);
            lineLength = Math.min(centerLineLength, lineLength);
            canvas.drawLine(xPos, centerY - lineLength, xPos, centerY + lineLength, paint);
            index--;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // 60 bars share the width, leaving 59 equal gaps between them
        float totalStrokeWidth = strokeWidth * 60;
        // For example, with width 600 and stroke 4 the gap is (600-240)/59, about 6.1.
        barGap = (width - totalStrokeWidth) / 59f;
    }

    public void setWaveData(float data) {
        // Keeps at most 60 entries for samples added through this method.
        if (dataList.size() >= 60) {
            dataList.removeFirst();
        }
        dataList.add(data);
        invalidate();
    }

    public void setWaveDataList(LinkedList<Float> list) {
        dataList.clear();
        dataList.addAll(list);
        invalidate();
    }
}
