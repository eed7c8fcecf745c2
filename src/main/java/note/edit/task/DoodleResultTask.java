/*
 * Inserts the ImageEntity carried under doodle_data in the result Intent; if that entity is
 * missing, the editor is left unchanged.
 */
package note.edit.task;

import android.content.Intent;

import com.prisario.richeditorlibrary.editor.entity.ImageEntity;
import com.prisario.richeditorlibrary.editor.RichTextEditor;

import net.calrorex.notes.activity.NoteEditActivity;

public class DoodleResultTask extends NoteEditTask {
    private final Intent intent;

    public DoodleResultTask(NoteEditActivity activity, RichTextEditor editor, Intent data) {
        super(activity, editor);
        // Copied so that run reads the extras as they were at construction.
        intent = new Intent(data);
    }

    @Override
    public void run() {
        ImageEntity entity = intent.getParcelableExtra("doodle_data");
        if (entity != null) {
            editor.insertImage(entity);
        }
    }
}
