package drag;

/**
 * Optional hooks for a view holder that can be dragged. DragCallback calls them only for holders
 * implementing this; each one does nothing unless overridden.
 */
public interface DragEventListener {
    /**
     * Called when a drag of this holder begins, before onDragStart, so state left from an earlier
     * drag can be dropped.
     */
    default void onDragReset() {
    }

    default void onDragStart() {
    }

    default void onItemSelected() {
    }

    /**
     * Called when the holder is released, after the move (if any) was applied.
     */
    default void onDragEnd() {
    }

    default void onItemClear() {
    }

    default void onClearDrag() {
    }
}
