/*
 * Context popup for a picture in a note. Whether the media path is a local file decides the
 * entries: local pictures get edit (for doodles) or crop, plus share, and every picture gets
 * delete. Edit, crop and the confirmed delete only take effect when the host activity is a
 * NoteEditActivity. Delete then posts a StringHolder carrying the media path rather than removing
 * anything itself.
 */
package menu;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

import app.common.DialogHelper;
import app.common.ShareUtil;
import app.events.StringHolder;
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

public class PictureMenu extends ContextMenuBase<BaseActivity> {

    private boolean editable;
    private DataEntity entity;

    private final Rect padding;

    public PictureMenu(BaseActivity activity, DataEntity entity) {
        super(activity, false);
        this.entity = entity;
        // editable and entity, which createItems() reads, are assigned before buildItems() runs.
        editable = FileUtils.isLocalFile(entity.getMediaPath());
        padding = new Rect();
        Drawable drawable = getBackground();
        if (drawable != null) {
            drawable.getPadding(padding);
        }
        buildItems();
    }

    @Override
    protected List<MessageSpec> createItems() {
        List<MessageSpec> items = new ArrayList<>();
        // A non-local picture therefore shows only delete.
        if (editable) {
            // Doodles get an edit entry that reopens them for drawing; other images get cropping
            // instead.
            if (entity.isDoodle()) {
                items.add(MessageSpec.fromResId(R.string.edit));
            } else {
                items.add(MessageSpec.fromResId(R.string.p_crop));
            }
            items.add(MessageSpec.fromResId(R.string.share));
        }
        items.add(MessageSpec.fromResId(R.string.delete));
        return items;
    }

    @Override
    protected void onItemClick(MessageSpec spec) {
        dismiss();
        switch (spec.getResId()) {
            case R.string.edit: {
                // Outside NoteEditActivity this entry closes the popup and does nothing else.
                if (activity instanceof NoteEditActivity) {
                    ((NoteEditActivity) activity).openDoodle(entity);
                }
                break;
            }
            case R.string.p_crop: {
                if (activity instanceof NoteEditActivity) {
                    ((NoteEditActivity) activity).cropImage(entity);
                }
                break;
            }
            case R.string.share: {
                ShareUtil.shareImage(activity, entity.getMediaPath());
                break;
            }
            case R.string.delete: {
                confirmDelete(activity, entity);
                break;
            }
        }
    }

    /**
     * Static, so the listener works only with the passed context and entity.
     */
    private static void confirmDelete(BaseActivity context, DataEntity entity) {
        DialogUtils.DialogBuilder dialog = DialogHelper.createDefaultTipBuilder(context);
        dialog.title = context.getString(R.string.delete);
        dialog.message = context.getString(R.string.dialog_delete_picture_msg);
        dialog.positiveText = context.getString(R.string.delete);
        dialog.negativeText = context.getString(R.string.cancel);
        dialog.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                DialogHelper.dismiss(context, dialog);
                // The confirmed delete is only reported as an event. Other activities just see the
                // dialog close.
                if (context instanceof NoteEditActivity) {
                    context.postEvent(new StringHolder(entity.getMediaPath()));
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
        // Aligns the menu's right edge near the anchor's right edge, offset by the left padding
        // plus 16 dp converted to pixels.
        int xOffset = location[0] + anchorView.getWidth() - getMenuWidth() + padding.left
                + DensityUtils.dpToPx(activity, 16);
        location[0] = xOffset;
        // The top sits at the anchor's vertical middle, less the top padding. Integer halving
        // rounds an odd height down: y 500, height 81 and padding.top 10 give 500 + 40 - 10 = 530.
        location[1] += anchorView.getHeight() / 2 - padding.top;
        return location;
    }

}
