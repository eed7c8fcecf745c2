/*
 * Draws a sample stroke along a cosine wave so the current brush colour, size and type can be
 * previewed. Setters store the new value, rebuild either the brush or the wave points, then
 * invalidate. onDraw strokes the cached points with the cached brush through BrushUtils.
 */
package com.prisario.richeditorlibrary.doodle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import utils.DensityUtils;

import java.util.LinkedList;

import app.drawing.Brush;
import app.drawing.BrushType;
import app.drawing.BrushUtils;
import app.drawing.ShapeType;

public class PreviewView extends View {
    private Brush brush;
    private BrushType brushType;
    private int brushColor, brushSize;
    private int wavePeaksCount;        // 预览波峰数量
    private int pointSpacing;            // 绘制点间距
    private LinkedList<PointF> points;

    public PreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        brushType = BrushType.LINE;
        brushColor = Color.BLACK;
        brushSize = 16;
        wavePeaksCount = 3;
        pointSpacing = 2;

        points = new LinkedList<>();

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The default spacing of 2 is treated as dp and converted to pixels here, so the wave
        // points sit about 2dp apart on any screen density.
        pointSpacing = DensityUtils.dpToPx(context, pointSpacing);
        refreshBrush();
    }

    private void refreshBrush() {
        // A brush is only created when none exists, which is why setBrushType clears it first. An
        // eraser is created as a LINE brush and coloured black, so its preview looks like a black
        // line.
        if (brush == null) {
            BrushType type = brushType;
            if (type == BrushType.ERASER) type = BrushType.LINE;
            brush = BrushUtils.create(getContext(), type);
        }
        if (brushType == BrushType.ERASER) brush.setColor(Color.BLACK);
        else brush.setColor(brushColor);
        brush.setWidth(brushSize);
        brush.setShape(ShapeType.CURVE);
    }

    private void layoutWavePoints() {
        points.clear();

        int left = getPaddingLeft(), top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();

        int halfHeight = height >> 1;
        // For example, a 300px content width with 3 peaks gives valueW 100 and a phase step of
        // 2π/100. At x = 0, y is halfHeight and the point sits at the top. At x = 50, cos π is -1
        // and the point sits at the bottom. The pattern repeats every 100px.
        int valueW = width / wavePeaksCount;
        double valueWRat = Math.PI * 2 / valueW;

        float x = 0;
        while (x <= width) {
            float y = (float) (halfHeight * Math.cos(x % valueW * valueWRat));
            points.add(new PointF(left + x, top + halfHeight - y));
            x = x + pointSpacing;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Mark strokes are shifted down by half the brush size. The translation is undone after
        // drawing so the canvas is left as it was.
        int offset = 0;
        if (brushType == BrushType.MARK) {
            offset = brushSize / 2;
        }
        canvas.translate(0, offset);
        BrushUtils.drawStroke(canvas, brush, points);
        canvas.translate(0, -offset);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The wave depends on the view size and padding, so the points are rebuilt whenever the
        // size changes.
        layoutWavePoints();
    }

    /**
     * 设置画笔颜色
     *
     * @param brushColor 颜色
     */
    public void setBrushColor(int brushColor) {
        this.brushColor = brushColor;
        refreshBrush();
        invalidate();
    }

    /**
     * 设置画笔大小
     *
     * @param brushSize 画笔大小
     */
    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
        refreshBrush();
        invalidate();
    }

    /**
     * 设置画笔笔刷
     *
     * @param brushType 笔刷对象
     */
    public void setBrushType(BrushType brushType) {
        if (this.brushType != brushType) {
            this.brushType = brushType;
            brush = null;
            refreshBrush();
            invalidate();
        }
    }

    /**
     * 设置波形峰数量
     *
     * @param wavePeaksCount 波形峰数量
     */
    public void setWavePeaksCount(int wavePeaksCount) {
        // Counts below one are raised to one so the division by the peak count in layoutWavePoints
        // never divides by zero.
        if (wavePeaksCount <= 0) wavePeaksCount = 1;
        if (this.wavePeaksCount != wavePeaksCount) {
            this.wavePeaksCount = wavePeaksCount;
            layoutWavePoints();
            invalidate();
        }
    }
}
