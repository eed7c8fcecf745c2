/*
 * Imports the file at the result Intent's data URI. A loading indicator is shown, and the file is
 * copied asynchronously. The callback then hides the indicator and inserts the file unless the
 * copy gave null.
 */
package note.edit.task;

import android.content.Intent;

import com.prisario.richeditorlibrary.editor.RichTextEditor;

import net.calrorex.notes.activity.NoteEditActivity;

import file.importer.FileImporter;

public class FileResultTask extends NoteEditTask {
    private final Intent intent;

    public FileResultTask(NoteEditActivity activity, RichTextEditor editor, Intent data) {
        super(activity, editor);
        this.intent = new Intent(data);
    }

    @Override
    public void run() {
        activity.showLoading(true);
        FileImporter.copyFileAsync(activity, intent.getData(), file -> {
            // Loading is hidden before the null check, so a copy that returns null still clears
            // it.
            activity.showLoading(false);
            if (file != null) {
                editor.insertFile(file);
            }
        });
    }
}
