/*
 * Context popup for a file attachment in the rich text editor, offering view, share and delete.
 * The constructor captures the background's padding before building items, and getLocation uses
 * that padding to place the menu under the anchor's right edge. A click dismisses the popup and
 * then acts on the entity's media path. Delete first asks for confirmation and, on accept, removes
 * the entity from the editor.
 */
package menu;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import app.common.DialogHelper;
import app.common.ShareUtil;
import message.ContextMenuBase;
import app.message.MessageSpec;

import com.prisario.richeditorlibrary.editor.RichTextEditor;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.task.notes.R;

import utils.DensityUtils;

import dialog.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.activity.base.BaseActivity;

import holder.FileItemHolder;

public class AttachmentMenu extends ContextMenuBase<BaseActivity> {

    private DataEntity entity;
    private RichTextEditor editor;

    private final Rect padding;

    public AttachmentMenu(BaseActivity activity, RichTextEditor editor, DataEntity entity) {
        super(activity, false);
        this.editor = editor;
        this.entity = entity;
        // Stays all zeros when there is no background, so placement then ignores padding.
        padding = new Rect();
        Drawable drawable = getBackground();
        if (drawable != null) {
            drawable.getPadding(padding);
        }
        buildItems();
        // The popup does not interact with the soft keyboard and may be placed over it.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
    }

    @Override
    protected List<MessageSpec> createItems() {
        List<MessageSpec> items = new ArrayList<>();
        items.add(MessageSpec.fromResId(R.string.view));
        items.add(MessageSpec.fromResId(R.string.share));
        items.add(MessageSpec.fromResId(R.string.delete));
        return items;
    }

    @Override
    protected void onItemClick(MessageSpec spec) {
        dismiss();
        switch (spec.getResId()) {
            case R.string.view: {
                FileItemHolder.openFile(activity, entity.getMediaPath());
                break;
            }
            case R.string.share: {
                ShareUtil.shareFile(activity, entity.getMediaPath());
                break;
            }
            case R.string.delete: {
                showDeleteDialog(activity, entity);
                break;
            }
        }
    }

    private void showDeleteDialog(BaseActivity context, DataEntity entity) {
        DialogUtils.DialogBuilder dialog = DialogHelper.createDefaultTipBuilder(context);
        dialog.title = context.getString(R.string.delete);
        dialog.message = context.getString(R.string.dialog_delete_file_msg);
        dialog.positiveText = context.getString(R.string.delete);
        dialog.negativeText = context.getString(R.string.cancel);
        // Only the positive button is wired here. Accepting closes the dialog and then removes the
        // entity from the editor this menu was given.
        dialog.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                DialogHelper.dismiss(context, dialog);
                editor.removeEntity(entity);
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
        // Right-aligns the menu with the anchor, shifted by the left padding and 16 dp. Example:
        // anchor x 100, width 300, menu width 200, padding.left 10 and 16 dp = 32 px give 100 +
        // 300 - 200 + 10 + 32 = 242.
        int xOffset = location[0] + anchorView.getWidth() - getMenuWidth() + padding.left
                + DensityUtils.dpToPx(activity, 16);
        location[0] = xOffset;
        // Puts the top just below the anchor, raised by the top padding: y 500, height 80 and
        // padding.top 10 give 570.
        location[1] += anchorView.getHeight() - padding.top;
        return location;
    }

}
