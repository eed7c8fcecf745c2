/*
 * Layout ids for the lock view, one for each orientation.
 */
package lib.ui.password;

import com.task.notes.R;

public final class LayoutRes {
    public static final int lockView = R.layout.lock_view;
    /**
     * Used in landscape.
     */
    public static final int lockViewAlternate = R.layout.lock_view_land;
}
