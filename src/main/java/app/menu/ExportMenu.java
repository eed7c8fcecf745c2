/*
 * Builds the note editor's export popup as a hidden header entry followed by PDF, text and picture
 * entries, each keyed by a view id. A click closes the popup and passes that id and the anchor to
 * the activity's handleMenuAction.
 */
package app.menu;

import com.task.notes.R;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.activity.NoteEditActivity;

import app.message.MessageSpec;
import ui.dialog.TouchListAdapter;

public class ExportMenu extends TouchListAdapter<NoteEditActivity> {

    public ExportMenu(NoteEditActivity activity) {
        super(activity, true);
    }

    @Override
    protected List<MessageSpec> createMenuItems() {
        ArrayList<MessageSpec> items = new ArrayList<MessageSpec>();
        // The header is built with fromResIdHidden from a string id. The three export entries
        // below it use view ids, with their text set separately and a drawable resource passed to
        // withPriority.
        items.add(MessageSpec.fromResIdHidden(R.string.export_as));
        items.add(MessageSpec.fromResId(R.id.menu_export_pdf).withText(getText(R.string.pdf)).withPriority(R.drawable.vector_menu_export_as_pdf));
        items.add(MessageSpec.fromResId(R.id.menu_export_txt).withText(getText(R.string.text)).withPriority(R.drawable.vector_menu_export_as_text));
        items.add(MessageSpec.fromResId(R.id.menu_export_image).withText(getText(R.string.picture)).withPriority(R.drawable.vector_menu_export_as_picture));
        return items;
    }

    @Override
    protected void onMenuItemClick(MessageSpec item) {
        dismiss();
        // The view id becomes the action code, so these ids must match what handleMenuAction
        // switches on.
        activity.handleMenuAction(item.getResId(), anchor);
    }
}
