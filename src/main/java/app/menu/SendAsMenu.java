/*
 * Builds the "send as" popup for the note editor: a hidden header, then PDF, picture and text
 * entries that always appear, and image, video and audio entries added only when the matching flag
 * given to the constructor is true. A click closes the popup and forwards the entry's view id and
 * the anchor to the activity's handleMenuAction.
 */
package app.menu;

import com.task.notes.R;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.activity.NoteEditActivity;

import app.message.MessageSpec;
import ui.dialog.TouchListAdapter;

public class SendAsMenu extends TouchListAdapter<NoteEditActivity> {

    /**
     * The three flags are final and set before initContent runs, because createMenuItems reads
     * them while the items are built.
     */
    private final boolean canSendVideo;
    private final boolean canSendImage;
    private final boolean canSendAudio;

    public SendAsMenu(NoteEditActivity activity, boolean canSendImage, boolean canSendVideo, boolean canSendAudio) {
        super(activity, false);
        this.canSendImage = canSendImage;
        this.canSendVideo = canSendVideo;
        this.canSendAudio = canSendAudio;
        // Called only after the flags are assigned, so the item list sees the caller's values and
        // not the default false.
        initContent();
    }

    @Override
    protected List<MessageSpec> createMenuItems() {
        ArrayList<MessageSpec> items = new ArrayList<MessageSpec>();
        // The header uses a string id and fromResIdHidden, while the send entries use view ids
        // with text set separately.
        items.add(MessageSpec.fromResIdHidden(R.string.send_as));
        items.add(MessageSpec.fromResId(R.id.menu_send_as_pdf).withText(getText(R.string.pdf)).withPriority(R.drawable.vector_menu_send_as_pdf));
        items.add(MessageSpec.fromResId(R.id.menu_send_as_picture).withText(getText(R.string.picture)).withPriority(R.drawable.vector_menu_send_as_picture));
        items.add(MessageSpec.fromResId(R.id.menu_send_as_text).withText(getText(R.string.send_text)).withPriority(R.drawable.vector_menu_send_text));
        // With all three flags false, the menu holds only the header and the three fixed entries.
        if (canSendImage) {
            items.add(MessageSpec.fromResId(R.id.menu_send_as_image).withText(getText(R.string.send_image)).withPriority(R.drawable.vector_menu_send_picture));
        }
        if (canSendVideo) {
            items.add(MessageSpec.fromResId(R.id.menu_send_as_video).withText(getText(R.string.send_video)).withPriority(R.drawable.vector_menu_send_video));
        }
        if (canSendAudio) {
            items.add(MessageSpec.fromResId(R.id.menu_send_as_audio).withText(getText(R.string.send_audio)).withPriority(R.drawable.vector_menu_send_audio));
        }
        return items;
    }

    @Override
    protected void onMenuItemClick(MessageSpec item) {
        dismiss();
        // The view id is the action code, so each id added above needs a case in handleMenuAction.
        activity.handleMenuAction(item.getResId(), anchor);
    }
}
