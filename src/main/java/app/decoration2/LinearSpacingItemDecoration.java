/*
 * Sets RecyclerView item offsets for a list laid out in a single line. The first item gets an edge
 * inset on its leading side, every other item gets a uniform gap there, and the last item gets a
 * separate inset on its trailing side. Vertical lists use top and bottom; horizontal lists use
 * left and right, and setReverse swaps those two sides for horizontal lists only.
 */
package app.decoration2;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LinearSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int edgeSpacing;
    private int lastSpacing;
    /**
     * Chosen at construction; the three-argument constructor makes the list vertical.
     */
    private boolean vertical;
    /**
     * Read only in the horizontal branch; a vertical list ignores it.
     */
    private boolean reverse;

    public LinearSpacingItemDecoration(int spacing,
                                       int edgeSpacing,
                                       int lastSpacing) {
        this(spacing, edgeSpacing, lastSpacing, true);
    }

    public LinearSpacingItemDecoration(int spacing,
                                       int edgeSpacing,
                                       int lastSpacing,
                                       boolean vertical) {
        this.spacing = spacing;
        this.edgeSpacing = edgeSpacing;
        this.lastSpacing = lastSpacing;
        this.vertical = vertical;
    }

    // 设置是否反向布局
    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    @Override
    public void getItemOffsets(Rect outRect,
                               View view,
                               RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // 获取 view 在 adapter 中的 position
        int position = parent.getChildAdapterPosition(view);
        // Only the sides on the list's axis are written here; the cross-axis sides keep whatever
        // super put in outRect.
        if (vertical) {
            outRect.top = 0;
            if (position == 0) {
                outRect.top = edgeSpacing;
            }
            outRect.bottom = spacing;
            final int itemCount = state.getItemCount();
            // The itemCount > 0 check stops an empty state from treating position -1 as the last
            // item. A single item (position 0, count 1) gets both the edge inset and lastSpacing.
            if (itemCount > 0 && position == itemCount - 1) {
                outRect.bottom = lastSpacing;
            }
        } else {
            // Reverse mirrors the forward branch: the edge inset and the gap go on the right, and
            // lastSpacing goes on the left.
            if (reverse) {
                if (position == 0) {
                    outRect.right = edgeSpacing;
                } else {
                    outRect.right = spacing;
                }
                outRect.left = 0;
                final int itemCount = state.getItemCount();
                if (itemCount > 0 && position == itemCount - 1) {
                    outRect.left = lastSpacing;
                }
            } else {
                if (position == 0) {
                    outRect.left = edgeSpacing;
                } else {
                    outRect.left = spacing;
                }
                outRect.right = 0;
                final int itemCount = state.getItemCount();
                if (itemCount > 0 && position == itemCount - 1) {
                    outRect.right = lastSpacing;
                }
            }
        }
    }

}
