/*
 * Lets a RecyclerView reorder items by dragging, never by swiping. ItemTouchHelper asks
 * getMovementFlags where a held item may move, calls onMove each time it passes another item, and
 * brackets the drag with onSelectedChanged and clearView. The adapter hears each move through
 * DragMoveListener, and the held view holder hears start and end through DragEventListener. The
 * optional filter is checked for the item picked up and for each position it moves onto.
 */
package drag;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Drag-only callback: items never swipe. The adapter is told about moves through DragMoveListener
 * and the holder about the drag through DragEventListener. An optional filter decides which
 * positions may be dragged and which may be dropped on; without one every position may.
 */
public class DragCallback extends ItemTouchHelper.Callback {
    private Filter filter;
    private boolean longPressDragEnabled = true;

    public DragCallback(Filter filter) {
        this.filter = filter;
    }

    public void setDragFilter(Filter filter) {
        this.filter = filter;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        this.longPressDragEnabled = enabled;
    }

    private boolean canDrag(int position) {
        // NO_POSITION means the holder is not bound to an adapter item, so it cannot be dragged or
        // dropped on.
        return position != RecyclerView.NO_POSITION && (filter == null || filter.canDrag(position));
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!canDrag(viewHolder.getAdapterPosition())) {
            return 0;
        }
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        int dragFlags;
        // Grids allow all four directions, horizontal lists left and right, and any other layout
        // only up and down.
        if (lm instanceof GridLayoutManager || lm instanceof StaggeredGridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else if (lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).getOrientation() == RecyclerView.HORIZONTAL) {
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        // Zero swipe flags, so no item can be swiped.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // A target the filter refuses blocks the move, so fixed items also stay put when a dragged
        // item passes over them.
        if (from == RecyclerView.NO_POSITION || !canDrag(to)) {
            return false;
        }
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        // The adapter moves its data first so notifyItemMoved matches the new order; returning
        // true lets ItemTouchHelper go on from the new position.
        if (adapter instanceof DragMoveListener) {
            ((DragMoveListener) adapter).onItemMove(from, to);
        }
        if (adapter != null) {
            adapter.notifyItemMoved(from, to);
        }
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // viewHolder is null when the state goes back to idle, and the instanceof check also skips
        // that case.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof DragEventListener) {
            DragEventListener listener = (DragEventListener) viewHolder;
            listener.onDragReset();
            listener.onDragStart();
            listener.onItemSelected();
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof DragEventListener) {
            DragEventListener listener = (DragEventListener) viewHolder;
            // Runs once the user lets go and the item has settled, ending what onSelectedChanged
            // started.
            listener.onDragEnd();
            listener.onItemClear();
            listener.onClearDrag();
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    public interface Filter {
        boolean canDrag(int adapterPosition);
    }
}
