package message;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.prisario.base.activity.BActivity;

import app.message.MessageAdapter;

/**
 * Popup menu for an item inside the editor. Subclasses name the background and the position with
 * getBackground and getLocation.
 */
public abstract class ContextMenuBase<T extends BActivity> extends MessageAdapter<T> {

    public ContextMenuBase(T activity, boolean isInvertedLuminance) {
        super(activity, isInvertedLuminance);
    }

    protected Drawable getBackground() {
        return super.getListBackground();
    }

    @Override
    protected Drawable getListBackground() {
        return getBackground();
    }

    protected int[] getLocation(View anchor) {
        return super.computeLocation(anchor);
    }

    @Override
    protected int[] computeLocation(View anchor) {
        return getLocation(anchor);
    }

    /**
     * The popup width, known once the menu is built.
     */
    protected int getMenuWidth() {
        return menuWidth;
    }
}
