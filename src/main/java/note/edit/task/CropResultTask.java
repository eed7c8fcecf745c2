/*
 * Applies a crop result by swapping the editor image at the CROP_PATH path for the one at
 * CROP_OUT_PATH.
 */
package note.edit.task;

import android.content.Intent;

import com.prisario.richeditorlibrary.editor.RichTextEditor;

import utils.StringUtils;

import net.calrorex.notes.activity.NoteEditActivity;

public class CropResultTask extends NoteEditTask {
    private final Intent intent;

    public CropResultTask(NoteEditActivity activity, RichTextEditor editor, Intent data) {
        super(activity, editor);
        // Copying the Intent means later changes to the caller's Intent do not reach run.
        this.intent = new Intent(data);
    }

    @Override
    public void run() {
        String oldPath = intent.getStringExtra("CROP_PATH");
        String newPath = intent.getStringExtra("CROP_OUT_PATH");
        // If either extra is missing or empty, the editor is left as it is.
        if (!StringUtils.isEmpty(oldPath) && !StringUtils.isEmpty(newPath)) {
            editor.replaceImagePath(oldPath, newPath);
        }
    }


}
