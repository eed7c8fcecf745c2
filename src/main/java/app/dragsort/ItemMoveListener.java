/*
 * Receives bottom-edge arrival, item moves and drag on/off from DragCallback.
 */
package app.dragsort;

public interface ItemMoveListener {
    void onDragStart();

    boolean onItemMove(int fromPosition, int toPosition);

    void setDragEnabled(boolean enabled);
}
