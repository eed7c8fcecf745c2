/*
 * Drives NoteEditActivity as a person would through its block RecyclerView: position 0 holds the
 * title, and later positions hold the body or checklist items. Notes are made from the main list's
 * create menu, saved with the save button and reopened by id to check text, style spans and check
 * states. The second test opens an editor on a deleted note's id. press first waits out
 * ClickThrottle's interval, and waitFor polls for up to ten seconds while advancing the main
 * looper; CalendarTest uses press.
 */
package net.calrorex.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.richeditorlibrary.editor.span.BoldStyleSpan;
import com.prisario.richeditorlibrary.editor.span.ItalicStyleSpan;
import com.prisario.richeditorlibrary.editor.view.RichEditText;
import com.task.notes.R;

import net.calrorex.notes.activity.MainActivity;
import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.BooleanSupplier;

import app.dao.NoteDao;

/** A3/A4: create a text note and a checklist, type with two styles, leave, reopen; an emptied note is deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    @Test
    public void createEditSaveReopen() throws Exception {
        MainActivity main = ProgramStart.startMain();

        // A text note from the list's create menu: title, then a body with a bold word and an italic word.
        NoteEditActivity editor = open(createFromMenu(main, 2));
        textAt(editor, 0).setText("Groceries");
        RichEditText body = textAt(editor, 1);
        body.requestFocus();
        body.setText("milk and bread");
        // In "milk and bread", range 0 to 4 is "milk" and range 9 to 14 is "bread", and the style
        // buttons act on the current selection.
        body.setSelection(0, 4);
        styleButton(editor, R.id.bold).performClick();
        body.setSelection(9, 14);
        styleButton(editor, R.id.italics).performClick();
        ProgramStart.screenshot(editor, "editor-typed");
        // leave returns only once the row titled Groceries exists and the editor is finishing.
        Note saved = leave(editor, "Groceries");

        editor = open(NoteEditActivity.getEditIntent(RuntimeEnvironment.getApplication(), saved.getId()));
        assertEquals("Groceries", textAt(editor, 0).getText().toString());
        Spanned text = textAt(editor, 1).getText();
        assertEquals("milk and bread", text.toString());
        // Each style must be exactly one span covering exactly its word.
        assertSpan(text, BoldStyleSpan.class, 0, 4);
        assertSpan(text, ItalicStyleSpan.class, 9, 14);
        ProgramStart.screenshot(editor, "editor-reopened");

        // Emptied and left: the row is gone.
        textAt(editor, 0).setText("");
        textAt(editor, 1).setText("");
        // With title and body both empty, saving must delete the row, and the wait ends once
        // getNote returns null.
        press(editor.findViewById(R.id.menu_save));
        waitFor(() -> NoteDao.getInstance().getNote(saved.getId()) == null);
        assertNull(NoteDao.getInstance().getNote(saved.getId()));

        // A checklist: two items, the first checked.
        NoteEditActivity checklist = open(createFromMenu(main, 1));
        editor = checklist;
        textAt(editor, 0).setText("Trip");
        RichEditText item = textAt(editor, 1);
        item.requestFocus();
        item.setText("passport");
        item.setSelection(item.length());
        // A newline at the end of an item splits off a new item at position 2, and the wait needs
        // its holder bound and its checkbox shown.
        item.getText().append("\n");
        waitFor(() -> holderAt(checklist, 2) != null && checkBoxAt(checklist, 2).isShown());
        textAt(editor, 2).setText("tickets");
        // Clicking item 1's checkbox_layout checks it, and the reopened editor must show that
        // check.
        holderAt(editor, 1).itemView.findViewById(R.id.checkbox_layout).performClick();
        ProgramStart.idle();
        ProgramStart.screenshot(editor, "editor-checklist");
        Note list = leave(editor, "Trip");

        editor = open(NoteEditActivity.getEditIntent(RuntimeEnvironment.getApplication(), list.getId()));
        assertEquals("passport", textAt(editor, 1).getText().toString());
        assertTrue(checkBoxAt(editor, 1).isChecked());
        assertEquals("tickets", textAt(editor, 2).getText().toString());
        assertTrue(!checkBoxAt(editor, 2).isChecked());
        ProgramStart.screenshot(editor, "editor-checklist-reopened");
    }

    /** A note opened by an id no longer in use (a shortcut to a deleted note) is saved under that id, later edits too; the other notes stay as they were. */
    @Test
    public void noteOpenedByFreedIdKeepsItsEdits() throws Exception {
        ProgramStart.startMain();
        Note gone = SyncRulesTest.newNote("Gone");
        Note kept = SyncRulesTest.newNote("Kept");
        // Deleting the note frees its id, and the editor is then opened by that id.
        NoteDao.getInstance().deleteNote(gone);

        // Typed, saved by the auto-save, typed on and left.
        NoteEditActivity editor = open(NoteEditActivity.getEditIntent(RuntimeEnvironment.getApplication(), gone.getId()));
        textAt(editor, 0).setText("Fresh");
        textAt(editor, 1).setText("first draft");
        // The auto-save must bring back a row under the freed id before more is typed, and the
        // second draft must then replace the first.
        waitFor(() -> NoteDao.getInstance().getNote(gone.getId()) != null);
        textAt(editor, 1).setText("second draft");
        Note saved = leave(editor, "Fresh");

        // The saved note keeps the freed id, and the other note's title stays as it was.
        assertEquals(gone.getId(), saved.getId());
        assertTrue(saved.getData(), saved.getData().contains("second draft"));
        assertEquals("Kept", NoteDao.getInstance().getNote(kept.getId()).getTitle());
    }

    /** Opens the list's create menu and taps item 1 (checklist) or 2 (text); returns the editor intent. */
    private static Intent createFromMenu(MainActivity main, int item) {
        // The menu's last child is the toggle that opens it, and item picks the entry: 1 for a
        // checklist or 2 for a text note.
        ViewGroup menu = main.findViewById(R.id.satellite_menu);
        press(menu.getChildAt(menu.getChildCount() - 1));
        press(menu.getChildAt(item));
        // peek checks for a started activity without taking it; getNextStartedActivity then takes
        // it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NoteEditActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static NoteEditActivity open(Intent intent) {
        // setup runs the activity through create, start and resume, and the wait needs more than
        // one bound child: the title and at least one block.
        NoteEditActivity editor = Robolectric.buildActivity(NoteEditActivity.class, intent).setup().get();
        waitFor(() -> {
            RecyclerView list = editor.findViewById(R.id.recyclerView);
            return list.getChildCount() > 1;
        });
        return editor;
    }

    /** Presses the save button and waits for the note with this title to be in the database. */
    static Note leave(NoteEditActivity editor, String title) {
        press(editor.findViewById(R.id.menu_save));
        // A one-slot array lets the lambda hand out the note it found.
        Note[] found = new Note[1];
        waitFor(() -> {
            for (Note note : NoteDao.getInstance().queryNotesByLabel(Label.ALL_NOTE)) {
                if (title.equals(note.getTitle())) {
                    found[0] = note;
                    // A note with the title is not enough: the poll goes on until the editor is
                    // also finishing, so both the save and the close have happened.
                    return editor.isFinishing();
                }
            }
            return false;
        });
        assertNotNull("no saved note titled " + title, found[0]);
        return found[0];
    }

    static RecyclerView.ViewHolder holderAt(NoteEditActivity editor, int position) {
        RecyclerView list = editor.findViewById(R.id.recyclerView);
        // Returns null for a position with no bound view, which is why callers lay out or wait
        // first.
        return list.findViewHolderForAdapterPosition(position);
    }

    static RichEditText textAt(NoteEditActivity editor, int position) {
        return holderAt(editor, position).itemView.findViewById(R.id.edit_text);
    }

    private static CheckBox checkBoxAt(NoteEditActivity editor, int position) {
        return holderAt(editor, position).itemView.findViewById(R.id.checkbox);
    }

    private static View styleButton(NoteEditActivity editor, int id) {
        return editor.findViewById(R.id.editor_banner_child_text_style).findViewById(id);
    }

    private static void assertSpan(Spanned text, Class<?> type, int start, int end) {
        // getSpans returns spans of the type that touch the range, and exactly one must match,
        // with its exact start and end.
        Object[] spans = text.getSpans(start, end, type);
        assertEquals(type.getSimpleName() + " count", 1, spans.length);
        assertEquals(start, text.getSpanStart(spans[0]));
        assertEquals(end, text.getSpanEnd(spans[0]));
    }

    /**
     * Clicks as a person would: not within the app's double-tap guard (ClickThrottle) after the
     * last tap. The guard's time is static, so it may come from an earlier test in this JVM.
     */
    static void press(View view) {
        long wait = 700;
        try {
            java.lang.reflect.Field last = app.common.ClickThrottle.class.getDeclaredField("lastTickTime");
            last.setAccessible(true);
            // The wait is the larger of 700 ms and the time left in the throttle window. With
            // lastTickTime at 10500 and elapsedRealtime at 10200, that is 10500 + 700 - 10200 =
            // 1000 ms.
            wait = Math.max(wait, last.getLong(null) + 700 - android.os.SystemClock.elapsedRealtime());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // idleFor moves Robolectric's main-looper clock forward and runs the tasks that fall due,
        // so no real time passes.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(wait));
        view.performClick();
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round advances the looper clock by 50 ms and then sleeps 10 ms of real time, so
            // background threads can progress between checks.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait at once, without the final assertion.
                return;
            }
        }
        // The condition is checked once more after the loop, so a condition that becomes true on
        // the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
