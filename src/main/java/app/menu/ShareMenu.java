/*
 * Builds a "send as" menu for one note and runs the chosen share action. The note's raw data is
 * parsed once into entities. Those entities decide which optional items appear and supply the text
 * and media paths that sendAs shares. For a locked note that the caller has not already unlocked,
 * a click stores the chosen id in pendingAction, registers this menu as the activity's result
 * listener and starts lock verification with request code 80001. The action then runs from
 * onActivityResult only when the result is OK.
 */
package app.menu;

import android.app.Activity;
import android.content.Intent;

import app.print.NotePrinter;

import com.prisario.richeditorlibrary.editor.NoteRawJsonUtil;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.prisario.richeditorlibrary.editor.EntityQueries;
import com.task.notes.R;

import utils.DensityUtils;
import utils.ToastUtils;

import app.common.AppUtils;
import app.common.ShareUtil;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.activity.LockVerifyActivity;
import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.activity.base.BaseActivity;
import net.calrorex.notes.entity.Note;

import app.message.MessageSpec;
import ui.dialog.InsetListAdapter;

public class ShareMenu extends InsetListAdapter implements BaseActivity.ActivityResultListener {
    private Note note;
    private final List<DataEntity> dataEntities;
    /**
     * Set by the caller. When true, the lock check is skipped even if the note has a lock date.
     */
    private boolean unlocked;
    /**
     * Holds the string resource id of the action waiting on lock verification. 0 means nothing is
     * waiting.
     */
    private int pendingAction;

    public ShareMenu(BaseActivity activity, Note note, boolean unlocked) {
        super(activity, false);
        this.note = note;
        this.unlocked = unlocked;
        // Parsed once here, so the menu items and the shared content reflect the note's data as it
        // was at construction.
        this.dataEntities = NoteRawJsonUtil.parse(note.getData());
        initMenu();
    }

    /**
     * Dispatches on the clicked item's string resource id. Ids with no case do nothing.
     */
    private void sendAs(int sendId) {
        switch (sendId) {
            case R.string.send_text:
                ShareUtil.shareText(activity, EntityQueries.joinText(dataEntities));
                break;
            case R.string.picture:
                // The picture option does not render anything here. It reopens the note in the
                // editor with the send_as_picture extra set.
                Intent intent = NoteEditActivity.getNoteIntent(activity, note);
                intent.putExtra("send_as_picture", true);
                NoteEditActivity.startEditor(activity, intent, true);
                break;
            case R.string.pdf:
                // Name example: "QuickNotes_" + AppUtils.createTimestampName() + ".pdf".
                String pdfPath = "QuickNotes_" + AppUtils.createTimestampName() + ".pdf";
                NotePrinter.print(activity, note, pdfPath);
                break;
            case R.string.send_image:
                List imagePaths = EntityQueries.getImagePaths(dataEntities);
                // If no image paths are found, a toast is shown instead of opening the share
                // sheet. The video and audio branches follow the same pattern.
                if (imagePaths.isEmpty()) {
                    ToastUtils.show(activity, R.string.toast_no_image);
                    break;
                } else {
                    ShareUtil.shareImages(activity, imagePaths);
                    break;
                }
            case R.string.send_video:
                List videoPaths = EntityQueries.getVideoPaths(dataEntities);
                if (videoPaths.isEmpty()) {
                    ToastUtils.show(activity, R.string.video_not_found_tips);
                    break;
                } else {
                    ShareUtil.shareVideos(activity, videoPaths);
                    break;
                }
            case R.string.send_audio:
                List audioPaths = EntityQueries.getAudioPaths(dataEntities);
                if (audioPaths.isEmpty()) {
                    ToastUtils.show(activity, R.string.toast_no_audio);
                    break;
                } else {
                    ShareUtil.shareAudios(activity, audioPaths);
                    break;
                }
        }
    }

    @Override
    protected List<MessageSpec> buildItems() {
        List<MessageSpec> list = new ArrayList<>();
        // A hidden first entry built from the send_as title, unlike the clickable fromResId
        // entries that follow.
        list.add(MessageSpec.fromResIdHidden(R.string.send_as));
        list.add(MessageSpec.fromResId(R.string.pdf).withPriority(R.drawable.vector_menu_send_as_pdf));
        list.add(MessageSpec.fromResId(R.string.picture).withPriority(R.drawable.vector_menu_send_as_picture));
        list.add(MessageSpec.fromResId(R.string.send_text).withPriority(R.drawable.vector_menu_send_text));
        // The image, video and audio items are added only when the parsed entities contain that
        // kind of content.
        if (EntityQueries.hasImage(dataEntities, true)) {
            list.add(MessageSpec.fromResId(R.string.send_image).withPriority(R.drawable.vector_menu_send_picture));
        }
        if (EntityQueries.hasVideoFile(dataEntities)) {
            list.add(MessageSpec.fromResId(R.string.send_video).withPriority(R.drawable.vector_menu_send_video));
        }
        if (EntityQueries.hasAudioFile(dataEntities)) {
            list.add(MessageSpec.fromResId(R.string.send_audio).withPriority(R.drawable.vector_menu_send_audio));
        }
        return list;
    }

    @Override
    protected int measureWidth(List<MessageSpec> infoList) {
        // Enforces a minimum width of 240dp. For example, if the measured content is 180dp wide,
        // 240dp is used instead.
        return Math.max(super.measureWidth(infoList), DensityUtils.dp2px(activity, 240));
    }

    @Override
    protected void onItemClick(MessageSpec item) {
        dismiss();
        // 加锁的笔记需先验证密码，验证通过后再执行分享
        if (!unlocked && note.getLockDate() > 0) {
            pendingAction = item.getResId();
            activity.setActivityResultListener(this);
            LockVerifyActivity.start(activity, 80001);
        } else {
            // Clears any id left over from an earlier verification that was cancelled, so it
            // cannot run later.
            pendingAction = 0;
            sendAs(item.getResId());
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 80001) {
            // Shares only on RESULT_OK with an id pending, then resets the id so a repeated result
            // cannot share twice. Any 80001 result is consumed by returning true, and other
            // request codes fall through with false.
            if (resultCode == Activity.RESULT_OK && pendingAction != 0) {
                sendAs(pendingAction);
                pendingAction = 0;
            }
            return true;
        }
        return false;
    }
}
