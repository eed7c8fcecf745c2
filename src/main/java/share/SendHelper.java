package share;

import com.prisario.richeditorlibrary.editor.EntityQueries;
import com.prisario.richeditorlibrary.editor.NoteExporter;
import com.prisario.richeditorlibrary.editor.RichTextEditor;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.task.notes.R;

import app.common.AppStorage;
import app.common.AppUtils;
import app.common.ShareUtil;
import app.executor.ThreadPools;
import app.print.NotePrinter;
import utils.ToastUtils;

import java.util.List;

import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.entity.Note;

/**
 * The editor's send-as choices: the note as text, its images, videos or audios, a picture of the
 * whole note, or a PDF through the print service.
 */
public class SendHelper {

    public static void sendAsText(NoteEditActivity activity, List<DataEntity> entities) {
        ShareUtil.shareText(activity, EntityQueries.joinText(entities));
    }

    public static void sendAsImage(NoteEditActivity activity, List<DataEntity> entities) {
        List<String> paths = EntityQueries.getImagePaths(entities);
        // An empty list shows a toast instead of starting an empty share.
        if (paths.isEmpty()) {
            ToastUtils.show(activity, R.string.toast_no_image);
        } else {
            ShareUtil.shareImages(activity, paths);
        }
    }

    public static void sendAsVideo(NoteEditActivity activity, List<DataEntity> entities) {
        List<String> paths = EntityQueries.getVideoPaths(entities);
        if (paths.isEmpty()) {
            ToastUtils.show(activity, R.string.video_not_found_tips);
        } else {
            ShareUtil.shareVideos(activity, paths);
        }
    }

    public static void sendAsAudio(NoteEditActivity activity, List<DataEntity> entities) {
        List<String> paths = EntityQueries.getAudioPaths(entities);
        if (paths.isEmpty()) {
            ToastUtils.show(activity, R.string.toast_no_audio);
        } else {
            ShareUtil.shareAudios(activity, paths);
        }
    }

    /**
     * The note is drawn into the fixed share picture on the IO executor, then shared from the main
     * thread.
     */
    public static void sendAsPicture(NoteEditActivity activity, RichTextEditor editor, Note note) {
        activity.showLoading(true);
        editor.setEnabled(false);
        final String path = AppStorage.getSharePicPath();
        ThreadPools.getIoExecutor().execute(() -> {
            final boolean saved = NoteExporter.savePictureFile(activity, note, path);
            activity.runOnUiThread(() -> {
                editor.setEnabled(true);
                activity.showLoading(false);
                if (saved) {
                    ShareUtil.shareImage(activity, path);
                } else {
                    ToastUtils.show(activity, R.string.share_failed);
                }
            });
        });
    }

    public static void sendAsPdf(NoteEditActivity activity, Note note) {
        NotePrinter.print(activity, note, "QuickNotes_" + AppUtils.createTimestampName() + ".pdf");
    }
}
