/*
 * A NestedScrollView that inflates the editor layout into itself and adds three behaviors. In read
 * mode it intercepts every touch so its children never receive one. Outside read mode, a short tap
 * with little movement reaches the outside-click listener. After a size change or a child's focus
 * request, the next automatic scroll to bring a child on screen is skipped.
 */
package com.prisario.richeditorlibrary.editor.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.widget.NestedScrollView;

import com.task.notes.R;

import app.util.Logger2;

/**
 * 富文本编辑器的滚动容器：阅读模式下拦截触摸事件，并在轻点空白处时回调。
 */
public class RichTextEditorLayout extends NestedScrollView {
    private OnOutSideClickListener outSideClickListener;
    private float touchDownX;
    private float touchDownY;
    private long touchDownTime;
    /**
     * Movement in pixels beyond which a touch counts as a drag.
     */
    private int touchSlop;
    /**
     * One-shot flags: the size-change and focus-request handlers set them, and
     * computeScrollDeltaToGetChildRectOnScreen clears them.
     */
    private boolean sizeChangedFlag;
    private boolean childFocusRequested;
    private boolean readMode;

    public RichTextEditorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public RichTextEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        View.inflate(context, R.layout.layout_rich_text_editor, this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {

        // Returning 0 cancels the scroll that would bring the child rect on screen. Both flags are
        // cleared, so only the next call after a resize or focus request is skipped.
        if (sizeChangedFlag || childFocusRequested) {
            sizeChangedFlag = false;
            childFocusRequested = false;
            return 0;
        }
        return super.computeScrollDeltaToGetChildRectOnScreen(rect);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (readMode) {
            Logger2.debug("myout", "In Read Mode!");
            // Returning true takes every event away from the children while in read mode.
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    /**
     * 忽略父类onSizeChanged中抛出的异常。
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Set before super so a scroll request made during the resize is already skipped.
        sizeChangedFlag = true;
        try {
            super.onSizeChanged(w, h, oldw, oldh);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!readMode) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchDownTime = System.currentTimeMillis();
                touchDownX = event.getX();
                touchDownY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                float deltaX = Math.abs(event.getX() - touchDownX);
                float deltaY = Math.abs(event.getY() - touchDownY);
                boolean move = deltaX > touchSlop || deltaY > touchSlop;
                // A tap must stay within the slop on both axes and last under 230 ms. For example,
                // down at (100,100) and up at (104,103) after 150 ms with a slop of 8 counts as a
                // click.
                boolean click = System.currentTimeMillis() - touchDownTime < 230 && !move;

                if (outSideClickListener != null && click) {
                    outSideClickListener.onOutSideClick(this);
                }
            }
        }
        // super still handles the event, so scrolling works whether or not a tap was reported.
        return super.onTouchEvent(event);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        childFocusRequested = true;
        super.requestChildFocus(child, focused);
    }

    public void setOnOutSideClickListener(OnOutSideClickListener listener) {
        this.outSideClickListener = listener;
    }

    public void setReadMode(boolean readMode) {
        this.readMode = readMode;
    }

    public interface OnOutSideClickListener {
        void onOutSideClick(RichTextEditorLayout fragmentEditor);
    }

}
