/*
 * Callback for a click on a list item, giving the item's data, its view and its position.
 */
package ui.listener;

import android.view.View;

public interface ItemClickListener<T> {
    void onItemClick(T data, View itemView, int position);
}
