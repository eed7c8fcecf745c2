package net.calrorex.notes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The editor's bottom bar (style banner and input style panel). Tells a listener when its size
 * changes, so the editor can keep the focused line above it.
 */
public class EditBottomLinearLayout extends LinearLayout {

    public interface OnSizeChangedListener {
        void onSizeChanged(EditBottomLinearLayout layout);
    }

    private OnSizeChangedListener onSizeChangedListener;

    public EditBottomLinearLayout(Context context) {
        super(context);
    }

    public EditBottomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditBottomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.onSizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangedListener != null) {
            onSizeChangedListener.onSizeChanged(this);
        }
    }
}
