/*
 * Lets the user reorder RecyclerView items by drag through ItemTouchHelper, sending moves to an
 * ItemMoveListener and pick-up, release and clear events to holders that implement DragViewHolder.
 * Long-press drag is off, so a drag has to be started outside this callback. The dragging flag is
 * cleared on pick-up and set when the helper asks for an animation duration, and onChildDraw
 * checks it once the item reaches the bottom of the list.
 */
package app.dragsort;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DragCallback extends ItemTouchHelper.Callback {


    private ItemMoveListener listener;// 拖动状态监听
    /**
     * Lets a bottom-edge draw tell whether a settle animation has already been requested.
     */
    private boolean dragging = false;
    /**
     * Makes onDragStart fire once each time the item reaches the bottom edge, not on every frame.
     */
    private boolean atBottom = false;

    public DragCallback(ItemMoveListener listener) {
        this.listener = listener; // 构造注入监听
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only a real pick-up resets the flag and re-enables dragging; the idle call on release
        // leaves both as getAnimationDuration set them.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            dragging = false;
            listener.setDragEnabled(true);
            if (viewHolder instanceof DragViewHolder) {
                ((DragViewHolder) viewHolder).onItemSelected();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof DragViewHolder) {
            ((DragViewHolder) viewHolder).onItemReleased();
        }
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
        // The helper asks for this when the released item animates back, so the drag is marked as
        // ending and the listener disables dragging until the next pick-up.
        dragging = true;
        listener.setDragEnabled(false);
        return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The first adapter position gets no flags, so it can never be picked up.
        if (viewHolder.getAdapterPosition() == 0) {
            return 0;
        }
        final RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        int dragFlags = 0;
        // Grids move in all four directions and linear lists only along their axis; other layout
        // managers get no flags, and swipe flags are always zero.
        if (lm instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else if (lm instanceof LinearLayoutManager) {
            final int orientation = ((LinearLayoutManager) lm).getOrientation();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else if (orientation == LinearLayoutManager.VERTICAL) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
        }
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // The threshold is the space below the item: in a 1000 px list with the item bottom at
        // 800, a dY of 200 or more counts as reaching the bottom.
        if (dY >= recyclerView.getHeight() - viewHolder.itemView.getBottom()) {
            if (!atBottom) {
                atBottom = true;
                listener.onDragStart();
            }
            // Once an animation is pending, the holder is cleared and default drawing is skipped
            // for this one frame.
            if (dragging) {
                dragging = false;
                if (viewHolder instanceof DragViewHolder) {
                    ((DragViewHolder) viewHolder).onItemClear();
                }
                return;
            }
        } else {
            atBottom = false;
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // The move is accepted only when the listener reports that it reordered the items.
        return listener != null
                && listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }
}
