/*
 * Base for editor actions run as Runnables. Each subclass uses the activity and editor given here
 * and does its work in run.
 */
package note.edit.task;

import com.prisario.richeditorlibrary.editor.RichTextEditor;

import net.calrorex.notes.activity.NoteEditActivity;

public abstract class NoteEditTask implements Runnable {
    protected final RichTextEditor editor;
    protected final NoteEditActivity activity;

    public NoteEditTask(NoteEditActivity activity, RichTextEditor editor) {
        this.activity = activity;
        this.editor = editor;
    }


}
