/*
 * Updates an existing image after a doodle edit. When both doodle_src and doodle_data are present,
 * the delete flag decides whether the source image is removed by its path or replaced with the new
 * entity.
 */
package note.edit.task;

import android.content.Intent;

import com.prisario.richeditorlibrary.editor.entity.ImageEntity;
import com.prisario.richeditorlibrary.editor.RichTextEditor;

import net.calrorex.notes.activity.NoteEditActivity;

public class ImageReplaceTask extends NoteEditTask {
    private final Intent intent;

    public ImageReplaceTask(NoteEditActivity activity, RichTextEditor editor, Intent intent) {
        super(activity, editor);
        this.intent = new Intent(intent);

    }

    @Override
    public void run() {
        ImageEntity src = intent.getParcelableExtra("doodle_src");
        ImageEntity data = intent.getParcelableExtra("doodle_data");
        // If either entity is missing, nothing happens, even when delete is set.
        if (src != null && data != null) {
            // delete defaults to false, so an Intent without this extra leads to a replace.
            if (intent.getBooleanExtra("delete", false)) {
                editor.removeImage(src.path);
            } else {
                editor.replaceImage(src, data);
            }
        }
    }
}
