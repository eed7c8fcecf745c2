/*
 * Shows a two-entry popup, rename and delete, for one label held from construction. A click closes
 * the popup and then either opens a RenameLabelDialog through the activity's fragment manager or
 * shows the delete-label dialog for the same label.
 */
package app.menu;

import com.task.notes.R;

import utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.activity.base.BaseActivity;
import net.calrorex.notes.entity.Label;

import app.dialog.NoteDialogs;
import app.dialog.RenameLabelDialog;

import app.message.MessageSpec;
import ui.dialog.TouchListAdapter;

public class LabelMenu extends TouchListAdapter<BaseActivity> {

    /**
     * Set once in the constructor and passed unchanged to whichever dialog the click opens.
     */
    private Label label;

    public LabelMenu(BaseActivity activity, Label label) {
        super(activity, true);
        this.label = label;
    }

    @Override
    protected List<MessageSpec> createMenuItems() {
        ArrayList<MessageSpec> items = new ArrayList<MessageSpec>();
        items.add(MessageSpec.fromResId(R.string.rename).withPriority(R.drawable.vector_menu_label_rename));
        items.add(MessageSpec.fromResId(R.string.delete).withPriority(R.drawable.vector_menu_label_delete));
        return items;
    }

    @Override
    protected void onMenuItemClick(MessageSpec item) {
        dismiss();
        // Entries are keyed by their string ids, so the case labels must use the same ids as
        // createMenuItems. Any other id does nothing.
        switch (item.getResId()) {
            case R.string.rename:
                RenameLabelDialog dialog = RenameLabelDialog.newInstance(label);
                dialog.show(activity.getSupportFragmentManager(), null);
                break;

            case R.string.delete:
                NoteDialogs.showDeleteLabelDialog(activity, label);
                break;
        }
    }

    @Override
    protected int getMinWidth() {
        // Keeps the popup at least 168dp wide, converted to pixels for the activity's screen
        // density.
        return DensityUtils.dp2px(activity, 168);
    }
}
