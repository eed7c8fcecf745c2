/*
 * A relative layout whose height is forced to 1.25 times its width, an 8:10 ratio, with its
 * children laid out inside that box.
 */
package net.calrorex.notes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 自定义的封面视图
 */
public class CoverRelativeLayout  extends RelativeLayout {
    public CoverRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoverRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a default of 0, getDefaultSize takes the spec size for AT_MOST and EXACTLY, and 0
        // for UNSPECIFIED.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),getDefaultSize(0, heightMeasureSpec));
        int childWidth = getMeasuredWidth();
        //宽高比为8:10，也就是高度为宽度的1.25倍
        int childHeight = (int)(getMeasuredWidth()*1.25);
        int childWidthSize = View.MeasureSpec.makeMeasureSpec(childWidth, View.MeasureSpec.EXACTLY);
        int childHeightSize = View.MeasureSpec.makeMeasureSpec(childHeight, View.MeasureSpec.EXACTLY);
        // Exact specs are passed to the parent class, so children are measured against the 8:10
        // box.
        super.onMeasure(childWidthSize, childHeightSize);
    }
}
