/*
 * List adapter that enforces a 220dp minimum width and raises its popup by the list background's
 * top padding, on top of the base location. It also holds an optional item touch listener, set
 * fluently and left for subclasses to call.
 */
package ui.dialog;

import android.view.View;

import utils.DensityUtils;

import java.util.List;

import app.message.MessageSpec;

import net.calrorex.notes.activity.base.BaseActivity;

public abstract class TouchListAdapter<T extends BaseActivity> extends ListAdapterBase<T> {
    
    /**
     * Null until setTouchListener is called; nothing in this class invokes it.
     */
    protected OnItemTouchListener touchListener;

    public interface OnItemTouchListener {
        boolean onTouch(int position, View view);
    }

    public TouchListAdapter(T activity, boolean isInvertedLuminance) {
        super(activity, isInvertedLuminance);
    }

    @Override
    protected int computeWidth(List<MessageSpec> items) {
        // Example: if the base width is 300px and 220dp converts to 440px, the popup is 440px
        // wide; a 500px base width stays 500px.
        return Math.max(super.computeWidth(items), getMinWidth());
    }

    protected int getMinWidth() {
        return DensityUtils.dpToPx(context, 220f);
    }

    protected boolean isTopInsetApplied() {
        return true;
    }

    /**
     * Returns this so the call can be chained right after construction.
     */
    public TouchListAdapter setTouchListener(OnItemTouchListener touchListener) {
        this.touchListener = touchListener;
        return this;
    }

    @Override
    protected int[] computeLocation(View anchor) {
        int[] location = super.computeLocation(anchor);
        // The top padding is subtracted from whatever y the base class computed, lifting the popup
        // by the background's inset.
        if (isTopInsetApplied()) location[1] = location[1] - padding.top;
        return location;
    }

}
