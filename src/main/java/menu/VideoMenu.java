/*
 * Context popup for a video in a note. It offers share only when the media path is a local file,
 * and delete always. Share passes the media path to ShareUtil, while delete goes through a
 * confirmation dialog. The constructor reads the background padding before building items, and
 * getLocation uses it to place the menu beside the anchor.
 */
package menu;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

import app.common.DialogHelper;
import app.common.ShareUtil;
import events.VideoRemovedEvent;
import message.ContextMenuBase;
import app.message.MessageSpec;

import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.task.notes.R;

import utils.DensityUtils;
import util.FileUtils;

import dialog.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.activity.base.BaseActivity;

public class VideoMenu extends ContextMenuBase<BaseActivity> {

    private boolean shareable;
    private DataEntity entity;

    private final Rect padding;

    public VideoMenu(BaseActivity activity, DataEntity entity) {
        super(activity, false);
        this.entity = entity;
        // Computed before buildItems() because createItems() reads it. A remote video ends up with
        // delete as its only entry.
        shareable = FileUtils.isLocalFile(entity.getMediaPath());
        padding = new Rect();
        Drawable drawable = getBackground();
        // Without a background, the padding stays zero and does not affect placement.
        if (drawable != null) {
            drawable.getPadding(padding);
        }
        buildItems();
    }

    @Override
    protected List<MessageSpec> createItems() {
        List<MessageSpec> items = new ArrayList<>();
        if (shareable) {
            items.add(MessageSpec.fromResId(R.string.share));
        }
        items.add(MessageSpec.fromResId(R.string.delete));
        return items;
    }

    @Override
    protected void onItemClick(MessageSpec spec) {
        // Dismissing first means the popup is gone before any dialog or share screen opens.
        dismiss();
        // Ids other than share and delete are ignored.
        switch (spec.getResId()) {
            case R.string.share: {
                ShareUtil.shareVideo(activity, entity.getMediaPath());
                break;
            }
            case R.string.delete: {
                confirmDelete(activity, entity);
                break;
            }
        }
    }

    /**
     * The video is not deleted here. Confirming posts a VideoRemovedEvent with the media path, only
     * when shown from NoteEditActivity. Otherwise the dialog just closes.
     */
    private static void confirmDelete(BaseActivity context, DataEntity entity) {
        DialogUtils.DialogBuilder dialog = DialogHelper.createDefaultTipBuilder(context);
        dialog.title = context.getString(R.string.delete);
        dialog.message = context.getString(R.string.dialog_delete_video_msg);
        dialog.positiveText = context.getString(R.string.delete);
        dialog.negativeText = context.getString(R.string.cancel);
        dialog.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The dialog is closed before the event is posted.
                DialogHelper.dismiss(context, dialog);
                if (context instanceof NoteEditActivity) {
                    context.postEvent(new VideoRemovedEvent(entity.getMediaPath()));
                }
            }
        };
        DialogUtils.show(context, dialog);
    }

    @Override
    protected int getGravity() {
        return Gravity.TOP | Gravity.START;
    }

    @Override
    protected int[] getLocation(View anchorView) {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // Example: anchor x 40, width 600, menu width 240, padding.left 8 and 16 dp = 48 px at
        // density 3 give 40 + 600 - 240 + 8 + 48 = 456.
        int xOffset = location[0] + anchorView.getWidth() - getMenuWidth() + padding.left
                + DensityUtils.dpToPx(activity, 16);
        location[0] = xOffset;
        // The vertical start is the anchor's midpoint minus the top padding: y 300, height 120 and
        // padding.top 8 give 300 + 60 - 8 = 352.
        location[1] += anchorView.getHeight() / 2 - padding.top;
        return location;
    }

}
