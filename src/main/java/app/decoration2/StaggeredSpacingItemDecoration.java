/*
 * Computes item offsets for a StaggeredGridLayoutManager grid using the same column math as the
 * fixed grid decoration. It takes each item's column from the span index the layout assigned, not
 * from its adapter position. The first spanCount positions get a top inset and every item gets the
 * row gap below it. Only the final adapter item swaps that gap for lastBottomSpacing.
 */
package app.decoration2;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class StaggeredSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private StaggeredGridLayoutManager layoutManager;
    private int spacing;
    private int bottomSpacing;
    private int sideSpacing;
    private int topSpacing;
    private int lastBottomSpacing;

    public StaggeredSpacingItemDecoration(StaggeredGridLayoutManager layoutManager,
                                          int spacingAll,
                                          int sideSpacing,
                                          int topSpacing,
                                          int lastBottomSpacing) {
        // Single-gap form: spacingAll is used as both the column gap and the row gap.
        this(layoutManager,
                spacingAll,
                spacingAll,//rowSpacing
                sideSpacing,
                topSpacing,
                lastBottomSpacing);
    }

    public StaggeredSpacingItemDecoration(StaggeredGridLayoutManager layoutManager,
                                          int columnSpacing,
                                          int rowSpacing,
                                          int sideSpacing,
                                          int topSpacing,
                                          int lastBottomSpacing) {
        this.layoutManager = layoutManager;
        this.spacing = columnSpacing;
        this.bottomSpacing = rowSpacing;
        this.sideSpacing = sideSpacing;
        this.topSpacing = topSpacing;
        this.lastBottomSpacing = lastBottomSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Views without staggered layout params keep super's offsets, since their span index
        // cannot be read.
        if (!(layoutParams instanceof StaggeredGridLayoutManager.LayoutParams)) {
            return;
        }
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) layoutParams;

        int spanCount = layoutManager.getSpanCount();
        // 获取 view 在 adapter 中的 position
        int position = parent.getChildAdapterPosition(view);
        // 获取 view 的列
        int column = lp.getSpanIndex();

        // 第一行设置顶部间距
        outRect.top = 0;
        if (position >= 0 && position < spanCount) {
            outRect.top = topSpacing;
        }
        outRect.bottom = bottomSpacing;
        // Only the single last item gets lastBottomSpacing; other items at the bottom of their
        // columns keep the row gap.
        if (position == state.getItemCount() - 1) {
            outRect.bottom = lastBottomSpacing;
        }

        float itemWidth = parent.getWidth() / (float) spanCount;
        float itemInnerWidth =
                (parent.getWidth() - sideSpacing * 2 - (spanCount - 1) * spacing) / (float) spanCount;
        // Example with width 1000, 2 spans, side 20 and gap 20: itemWidth is 500 and
        // itemInnerWidth is 470, so column 0 gets left 20 and right 10, and column 1 gets left 10
        // and right 20. The inner sides add up to the 20 gap.
        float columnLeftMargin = sideSpacing + (itemInnerWidth + spacing - itemWidth) * column;
        float columnRightMargin = itemWidth - itemInnerWidth - columnLeftMargin;

        outRect.left = (int) columnLeftMargin;
        outRect.right = (int) columnRightMargin;
    }

}
