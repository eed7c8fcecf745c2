/*
 * Places a popup list above its anchor. computeCount records how many items there are, and
 * computeLocation multiplies that count by the row height to know how far to move up. If
 * computeLocation runs before computeCount, itemCount is still 0 and only the top padding is
 * subtracted.
 */
package ui.dialog;

import android.view.View;

import java.util.List;

import app.message.MessageSpec;

import net.calrorex.notes.activity.base.BaseActivity;

public abstract class InsetListAdapter extends ListAdapterBase<BaseActivity> {

    private int itemCount;

    public InsetListAdapter(BaseActivity activity, boolean isInvertedLuminance) {
        super(activity, isInvertedLuminance);
    }

    @Override
    protected int computeCount(List<MessageSpec> items) {
        itemCount = items.size();
        return super.computeCount(items);
    }


    protected boolean usesTopInset() {
        return true;
    }

    // Places the list above the anchor, one row height per item.
    @Override
    protected int[] computeLocation(View anchor) {
        // Example: with 86px rows, 3 items and a 16px top padding, i becomes 274, so an anchor at
        // y 1000 puts the list at y 726.
        int i = getIconSize(context) * itemCount;
        if (usesTopInset()) i += padding.top;
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // The x coordinate is forced to the screen's left edge, whatever the anchor's position.
        location[0] = 0;
        location[1] = location[1] - i;
        return location;
    }
}
