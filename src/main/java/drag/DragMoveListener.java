package drag;

/**
 * Implemented by an adapter whose items can be reordered. DragCallback calls onItemMove after the
 * target passed the filter, then notifies the adapter of the move.
 */
public interface DragMoveListener {
    void onItemMove(int fromPosition, int toPosition);
}
