/*
 * Computes RecyclerView item offsets for a GridLayoutManager so that each column keeps the same
 * content width while the gaps between columns and the outer side margins come out exactly as
 * configured. Each call derives the item's column and row from its adapter position and the layout
 * manager's span count. The first row gets a top inset, every row gets the row gap below it, and
 * the last row gets its own bottom inset.
 */
package app.decoration2;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Supplies the span count, which is read again on every offset call, so a later change to the
     * span count is picked up.
     */
    private GridLayoutManager layoutManager;
    /**
     * Horizontal gap between neighbouring columns; bottomSpacing below holds the gap between rows.
     */
    private int spacing;
    private int bottomSpacing;
    private int sideSpacing;
    private int topSpacing;
    /**
     * Bottom inset for items in the final row, used in place of the row gap.
     */
    private int lastBottomSpacing;

    public GridSpacingItemDecoration(GridLayoutManager layoutManager,
                                     int spacingAll,
                                     int sideSpacing,
                                     int topSpacing) {
        // Uses one value for both the column gap and the row gap, and reuses topSpacing as the
        // bottom inset of the last row.
        this(layoutManager,
                spacingAll,
                spacingAll,
                sideSpacing,
                topSpacing,
                topSpacing);
    }

    public GridSpacingItemDecoration(GridLayoutManager layoutManager,
                                     int spacingAll,
                                     int sideSpacing,
                                     int topSpacing,
                                     int lastBottomSpacing) {
        // Same single-gap form, but with its own bottom inset for the last row.
        this(layoutManager,
                spacingAll,
                spacingAll,
                sideSpacing,
                topSpacing,
                lastBottomSpacing);
    }

    public GridSpacingItemDecoration(GridLayoutManager layoutManager,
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
    public void getItemOffsets(Rect outRect,
                               View view,
                               RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // 获取列数
        int spanCount = layoutManager.getSpanCount();
        // 获取 view 在 adapter 中的 position
        int position = parent.getChildAdapterPosition(view);
        // 获取 view 的列
        int column = position % spanCount;
        // 第一行设置顶部间距
        outRect.top = 0;
        // Only the first spanCount adapter positions count as the top row; a negative position
        // gets no top inset.
        if (position >= 0 && position < spanCount) {
            outRect.top = topSpacing;
        }
        outRect.bottom = bottomSpacing;
        final RecyclerView.Adapter itemCount = parent.getAdapter();
        if (itemCount != null) {
            // Row numbers here start at 1: with 7 items and 3 spans, totalRow = (7+2)/3 = 3 and
            // position 6 gives row (6+3)/3 = 3, so only it takes lastBottomSpacing, while
            // positions 3 to 5 fall in row 2.
            int totalRow = (itemCount.getItemCount() + spanCount - 1) / spanCount;
            int row = (position + spanCount) / spanCount;
            if (row == totalRow) {
                outRect.bottom = lastBottomSpacing;
            }
        } else {
            // Without an adapter, only the final position reported by the layout state gets the
            // last-row inset, not the whole row.
            if (position == state.getItemCount() - 1) {
                outRect.bottom = lastBottomSpacing;
            }
        }
        float itemWidth = parent.getWidth() / (float) spanCount;
        float itemSpaceWidth =
                (parent.getWidth() - sideSpacing * 2 - (spanCount - 1) * this.spacing) / (float) spanCount;

        // Each cell gives up itemWidth - itemSpaceWidth in total insets, which keeps every cell's
        // content the same width. With width 1080, 3 spans, side 30 and gap 15, itemWidth 360 and
        // itemSpaceWidth 330 give left/right values of 30/0, 15/15 and 0/30, so neighbouring
        // insets add up to the 15 gap and the outer edges get 30.
        float columnLeftMargin = sideSpacing + (itemSpaceWidth + this.spacing - itemWidth) * column;
        float columnRightMargin = itemWidth - itemSpaceWidth - columnLeftMargin;

        // The int casts truncate any fractional margin toward zero.
        outRect.left = (int) columnLeftMargin;
        outRect.right = (int) columnRightMargin;
    }

}
