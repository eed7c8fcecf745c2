/*
 * Saves two notes through NoteDao, then drives search from the main screen. The keyword field
 * filters the result list, and a tapped result starts NoteEditActivity with the keyword and the
 * note id. The editor's body row then carries SearchBackgroundColorSpan marks over each match.
 * Every started intent is taken from the shadow and built by hand. EditorTest.waitFor polls
 * wherever the list or the editor fills in later, and highlighted reads the marks from adapter
 * position 1.
 */
package net.calrorex.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.richeditorlibrary.editor.EditorContentFactory;
import com.prisario.richeditorlibrary.editor.NoteRawJsonUtil;
import com.prisario.richeditorlibrary.editor.span.SearchBackgroundColorSpan;
import com.task.notes.R;

import net.calrorex.notes.activity.MainActivity;
import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.activity.SearchNoteActivity;
import net.calrorex.notes.entity.Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import app.dao.NoteDao;
import app.prefs.store.NoteUtils;

/** A9: search finds a note by a word in its body and not one without it; the result opens highlighted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

    @Test
    public void keywordFindsNoteAndOpensItHighlighted() throws Exception {
        MainActivity main = ProgramStart.startMain();
        // Only the first body holds "apples". The second note is a control that must never show in
        // the results.
        Note apples = saveNote("Market", "buy fresh apples and pears");
        saveNote("Home", "call the plumber");

        EditorTest.press(main.findViewById(R.id.menu_search));
        EditorTest.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchNoteActivity.class.getName(), start.getComponent().getClassName());
        SearchNoteActivity search = Robolectric.buildActivity(SearchNoteActivity.class, start).setup().get();
        RecyclerView results = search.findViewById(R.id.recyclerView);
        EditText keyword = search.findViewById(R.id.search_edit_text);
        keyword.setText("apples");
        // Waits for both the adapter count and a laid-out child, so the screenshot has a drawn
        // row.
        EditorTest.waitFor(() -> results.getAdapter().getItemCount() == 1 && results.getChildCount() == 1);
        assertEquals(1, results.getAdapter().getItemCount());
        ProgramStart.screenshot(search, "search-apples");

        // "zebra" is in neither note, so the count drops to zero.
        keyword.setText("zebra");
        ProgramStart.idle();
        assertEquals(0, results.getAdapter().getItemCount());

        // An upper-case keyword still matches the lower-case body, so matching ignores case. The
        // intent carries the keyword exactly as typed.
        keyword.setText("APPLES");
        EditorTest.waitFor(() -> results.getChildCount() == 1);
        EditorTest.press(results.getChildAt(0).findViewById(R.id.foreground));
        EditorTest.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertNotNull(open);
        assertEquals("APPLES", open.getStringExtra("searchKeyWord"));
        // The default of -1 cannot equal a saved id, because saveNote asserts every id is above 0.
        assertEquals(apples.getId(), open.getLongExtra("noteId", -1));

        NoteEditActivity editor = Robolectric.buildActivity(NoteEditActivity.class, open).setup().get();
        RecyclerView rows = editor.findViewById(R.id.recyclerView);
        // Waits until the editor has bound past its first row and at least one mark exists, so the
        // loop below checks something.
        EditorTest.waitFor(() -> rows.getChildCount() > 1 && highlighted(rows).length > 0);
        // Every mark covers the keyword's place in the body, whatever its case.
        Spanned text = ((EditText) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.edit_text)).getText();
        for (Object mark : highlighted(rows)) {
            // Each mark's range, cut from the body, reads "apples" in the body's own case, even
            // though the keyword was "APPLES".
            assertEquals("apples", text.subSequence(text.getSpanStart(mark), text.getSpanEnd(mark)).toString());
        }
        ProgramStart.screenshot(editor, "search-opened");
    }

    /**
     * Returns an empty array while position 1 is unbound, so waitFor can poll this before the
     * editor's rows exist.
     */
    private static Object[] highlighted(RecyclerView rows) {
        RecyclerView.ViewHolder body = rows.findViewHolderForAdapterPosition(1);
        if (body == null) {
            return new Object[0];
        }
        Spanned text = ((EditText) body.itemView.findViewById(R.id.edit_text)).getText();
        return text.getSpans(0, text.length(), SearchBackgroundColorSpan.class);
    }

    /**
     * Builds a one-text body with EditorContentFactory and stores its JSON form. The id check
     * confirms that createNote wrote an id back into the same Note object.
     */
    private static Note saveNote(String title, String body) {
        Note note = NoteUtils.createNote();
        note.setTitle(title);
        note.setData(NoteRawJsonUtil.toJson(EditorContentFactory.createTextList(body)));
        NoteDao.getInstance().createNote(note, new ArrayList<>());
        assertTrue(note.getId() > 0);
        return note;
    }
}
