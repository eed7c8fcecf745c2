/*
 * Popup menu for the doodle screen. It lists an optional delete entry, followed by download, share
 * and erase-all entries, and hands the chosen entry's string id and the anchor to the registered
 * touch listener.
 */
package menu;

import app.message.MessageSpec;
import com.prisario.richeditorlibrary.activity.DoodleActivity;
import com.task.notes.R;

import ui.dialog.TouchListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 涂鸦菜单
 */
public class DoodleMenu extends TouchListAdapter<DoodleActivity> {

    private boolean showDelete;

    public DoodleMenu(DoodleActivity activity, boolean showDelete) {
        super(activity, false);
        this.showDelete = showDelete;
        buildItems();
    }

    @Override
    protected List<MessageSpec> createItems() {
        List<MessageSpec> list = new ArrayList<>();
        if (showDelete) list.add(MessageSpec.fromResId(R.string.delete));
        list.add(MessageSpec.fromResId(R.string.draw_download));
        list.add(MessageSpec.fromResId(R.string.share));
        list.add(MessageSpec.fromResId(R.string.eraser_all));
        return list;
    }

    @Override
    protected void onItemClick(MessageSpec spec) {
        dismiss();
        // The popup is dismissed before the listener runs. With no listener set, a click has no
        // further effect.
        TouchListAdapter.OnItemTouchListener listener = this.touchListener;
        if (listener != null) {
            listener.onTouch(spec.getResId(), anchor);
        }
    }

}
