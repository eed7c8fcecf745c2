/*
 * RecyclerView decoration that adds spacing on both sides of each item along every enabled axis.
 * It adds extra startOffset before the first item and extra endOffset after the last one.
 */
package app.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private boolean horizontal; // 是否水平
    private boolean vertical; // 是否垂直
    private int startOffset;
    private int endOffset;

    public SpacingItemDecoration(int spacing, boolean horizontal, boolean vertical, int startOffset, int endOffset) {
        this.spacing = spacing;
        this.horizontal = horizontal;
        this.vertical = vertical;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Uses the layout position, which identifies the item as it is currently laid out.
        int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        int itemCount = parent.getAdapter().getItemCount();
        if (horizontal) {
            // Adjacent items each add spacing, so the gap between two items is twice spacing.
            // Example: spacing 8 and startOffset 16 give the first item 24 on the left and 8 on
            // the right, and the next item 8 on its left, so 16 lies between them.
            outRect.left = spacing;
            outRect.right = spacing;
            // 第一个
            if (itemPosition == 0) outRect.left = spacing + startOffset;
            // 最后一个
            if (itemPosition == itemCount - 1) outRect.right = spacing + endOffset;
        }
        if (vertical) {
            outRect.top = spacing;
            outRect.bottom = spacing;
            // A single-item list gets both offsets, since position 0 is also itemCount - 1. With
            // both axes enabled, the same offsets apply to left and top, and to right and bottom.
            if (itemPosition == 0) outRect.top = spacing + startOffset;
            if (itemPosition == itemCount - 1) outRect.bottom = spacing + endOffset;
        }
    }
}
