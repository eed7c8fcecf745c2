/*
 * Hooks DragCallback calls when a holder is picked up, released or cleared.
 */
package app.dragsort;

public interface DragViewHolder {
    void onItemSelected();
    void onItemReleased();
    void onItemClear();
}
