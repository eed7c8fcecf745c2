/*
 * Hosts a doodle surface that passes drawing, size changes and touches on to an attached
 * DrawingBoard. Before setPainter is called it draws nothing and touches go to the default View
 * handling.
 */
package com.prisario.richeditorlibrary.doodle;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.drawing.DrawingBoard;

public class DoodleView extends View {
    private DrawingBoard painter;

    public DoodleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoodleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        /**关闭硬件加速*/
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override protected void onDraw(Canvas canvas) {
        if (painter != null)
            painter.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (painter != null)
            painter.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false, so the gesture is not consumed and nothing reaches the
        // board.
        if (!isEnabled()) { return false; }
        if (painter != null) {
            return painter.onTouchEvent(getContext(), event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * 设置画笔对象
     *
     * @param painter 画笔对象
     */
    public void setPainter(DrawingBoard painter) {
        this.painter = painter;
        // setView gives the board this view so it can refer back to it. painter is dereferenced
        // here, so it must not be null.
        painter.setView(this);
    }
}
