/*
 * Inserts the photo found at the URI from AppUtils.getPhotoUri into the editor. The image is
 * copied asynchronously, and the callback wraps the copied path in an ImageEntity and inserts it.
 */
package note.edit.task;

import android.net.Uri;

import com.prisario.richeditorlibrary.editor.entity.ImageEntity;
import com.prisario.richeditorlibrary.editor.RichTextEditor;

import app.common.AppUtils;

import net.calrorex.notes.activity.NoteEditActivity;

import file.importer.UriImageCopier;

public class CameraTask extends NoteEditTask {
    public CameraTask(NoteEditActivity activity, RichTextEditor editor) {
        super(activity, editor);
    }

    public void insertImage(Uri uri) {
        UriImageCopier.copyImageUriAsync(activity, uri, false,
                path -> editor.insertImage(new ImageEntity(path)));
    }

    @Override
    public void run() {
        insertImage(AppUtils.getPhotoUri(activity));
    }
}
