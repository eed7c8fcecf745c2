/*
 * Shows a delete confirmation for a video and, only on the positive button, dismisses it, posts a
 * removal event, shows a toast and calls notifyStart on the event bus.
 */
package app.background;

import android.content.DialogInterface;

import com.prisario.base.activity.BActivity;
import com.prisario.richeditorlibrary.activity.VideoPlayActivity;
import com.prisario.richeditorlibrary.entity.Video;
import com.task.notes.R;

import utils.ToastUtils;

import app.common.DialogHelper;
import app.common.EventBus;

import dialog.DialogUtils;

import events.VideoRemovedEvent;

import net.calrorex.notes.activity.base.BaseActivity;

/**
 * 删除视频
 */
public class VideoDeleteHelper {
    /**
     * Asks for confirmation first. On confirm, the deletion is only announced here as a
     * VideoRemovedEvent carrying the video's path. Then the data is marked changed, and a calling
     * VideoPlayActivity is closed.
     */
    public static void deleteVideo(BaseActivity baseActivity, Video video) {
        DialogUtils.DialogBuilder builder = DialogHelper.createDefaultTipBuilder(baseActivity);
        builder.title = baseActivity.getString(R.string.delete);
        builder.message = baseActivity.getString(R.string.dialog_delete_video_msg);
        builder.positiveText = baseActivity.getString(R.string.delete);
        builder.negativeText = baseActivity.getString(R.string.cancel);
        // The listener captures both builder and video, and it runs only when the delete button is
        // pressed.
        builder.positiveListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before any event or toast, so it is already gone if the
                // activity then finishes.
                DialogUtils.dismiss(baseActivity, builder);

                String path = video.getPath();
                EventBus.getInstance().post(new VideoRemovedEvent(path));
                ToastUtils.show(baseActivity, R.string.delete_success);
                EventBus.getInstance().notifyStart();
                // The widened BActivity reference is tested against VideoPlayActivity, so any
                // other screen stays open.
                BActivity activity = baseActivity;
                if (activity instanceof VideoPlayActivity) {
                    activity.finish();
                }
            }
        };
        DialogUtils.show(baseActivity, builder);
    }
}
