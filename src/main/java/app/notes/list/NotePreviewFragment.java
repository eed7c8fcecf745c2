/*
 * Loads one note by id and shows it in a rich text editor with an info bar above it. newInstance
 * stores the id. initViews builds the header and editor and passes the id to loadDataAsync.
 * processInBackground fetches the note, and its result reaches onBackgroundResult. The editor
 * reports back through the RichEditorCallback methods, and of these only the word count is used.
 * The editor is released in onDestroyView.
 */
package app.notes.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.richeditorlibrary.editor.EditorAction;
import com.prisario.richeditorlibrary.editor.RichEditorCallback;
import com.prisario.richeditorlibrary.editor.RichTextEditor;
import com.prisario.richeditorlibrary.editor.entity.WordInfo;
import com.prisario.richeditorlibrary.editor.view.RichTextEditorLayout;
import com.task.notes.R;

import app.dao.NoteDao;
import app.notes.ui.NoteInfoBar;
import app.prefs.store.NoteUtils;
import net.calrorex.notes.entity.Note;
import ui.dialog.ThemedListFragment;

public class NotePreviewFragment extends ThemedListFragment implements RichEditorCallback {

    private NoteInfoBar headerView;
    private RichTextEditor editor;

    public static NotePreviewFragment newInstance(long noteId) {
        NotePreviewFragment fragment = new NotePreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("noteId", noteId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_note_preview;
    }

    @Override
    protected Object processInBackground(Object args) {
        // args is the id passed to loadDataAsync by initViews, or 0 when the fragment has no
        // arguments.
        return NoteDao.getInstance().getNote((Long) args);
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Each lookup is scoped to the view found before it, so richTextEditorLayout is resolved
        // inside editor_layout, which is inside editor_root.
        RichTextEditorLayout richTextEditorLayout = rootView.findViewById(R.id.editor_root).findViewById(R.id.editor_layout).findViewById(R.id.richTextEditorLayout);
        headerView = new NoteInfoBar(activity, rootView.findViewById(R.id.note_edit_head));
        editor = new RichTextEditor(activity, richTextEditorLayout);
        // Registering this fragment sends editor callbacks such as onWordInfoChanged to the
        // header.
        editor.setStateListener(this);
        Bundle arguments = getArguments();
        loadDataAsync(arguments != null ? arguments.getLong("noteId", 0L) : 0L);
    }

    @Override
    protected boolean isThemeApplied() {
        return false;
    }

    @Override
    protected void onBackgroundResult(Object args, Object result) {
        Note note = (Note) result;
        // A null result is replaced by the note from NoteUtils.createAllNotesNote, so the header
        // and editor still get data.
        if (note == null) {
            note = NoteUtils.createAllNotesNote();
        }
        headerView.updateCreateTime(note);
        // The header count starts at zero; onWordInfoChanged later passes the editor's word count
        // through the same method.
        headerView.onStyleChanged(0);
        headerView.updateLockFlag(note);
        headerView.updatePinFlag(note);
        editor.setText(note.getData(), true);
    }

    /**
     * Style, selection, focus, editable and action callbacks are ignored by this preview.
     */
    @Override
    public void onStyleChanged(boolean bold, boolean italic, boolean underline) {
    }

    @Override
    public void onSelectionChanged(int selectionStart, int selectionEnd) {
    }

    @Override
    public void onWordInfoChanged(WordInfo wordInfo) {
        headerView.onStyleChanged(wordInfo.getWordCount());
    }

    @Override
    public void onDestroyView() {
        // Releases the editor before the base class tears down the view; the null check covers a
        // view destroyed before initViews created the editor.
        if (editor != null) {
            editor.release();
        }
        super.onDestroyView();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    @Override
    public void onEditableChanged(boolean editable) {
    }

    @Override
    public void onActionSelected(EditorAction action) {
    }

}
