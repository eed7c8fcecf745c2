package net.calrorex.notes.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.LinearLayout;

import ui.insets.NavigationBarColorListener;

/**
 * Root of a screen drawn behind translucent system bars. It keeps the window's top and bottom
 * insets, pads its content above the navigation bar and paints that strip in its own colour
 * (the window's navigation bar colour is ignored when drawing edge to edge).
 */
public class EditTranslucentBarLinearLayout extends LinearLayout implements NavigationBarColorListener {

    private final Paint barPaint = new Paint();
    private int topInset;
    private int bottomInset;

    public EditTranslucentBarLinearLayout(Context context) {
        this(context, null);
    }

    public EditTranslucentBarLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditTranslucentBarLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        barPaint.setColor(0);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        topInset = insets.getSystemWindowInsetTop();
        bottomInset = insets.getSystemWindowInsetBottom();
        // The window does not resize for the keyboard (KeyboardPopup measures it), so the bottom
        // inset is the navigation bar.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), bottomInset);
        return insets;
    }

    public int getTopInset() {
        return topInset;
    }

    public int getBottomInset() {
        return bottomInset;
    }

    @Override
    public void setNavigationBarColor(int color) {
        if (barPaint.getColor() != color) {
            barPaint.setColor(color);
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int bottom = getPaddingBottom();
        if (bottom > 0 && barPaint.getColor() != 0) {
            canvas.drawRect(0, getHeight() - bottom, getWidth(), getHeight(), barPaint);
        }
    }
}
