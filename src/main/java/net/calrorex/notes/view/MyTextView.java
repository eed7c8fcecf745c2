/*
 * Text view that sets its line count to the number of whole lines that fit in its measured height
 * whenever its size changes.
 */
package net.calrorex.notes.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MyTextView extends AppCompatTextView {
    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    private void setLinesDynamical(){
        int height = getMeasuredHeight();
        // Integer division drops partial lines, so a 100-pixel height with 30-pixel lines gives 3.
        int lines = height / getLineHeight();
        setLines(lines);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        setLinesDynamical();
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
