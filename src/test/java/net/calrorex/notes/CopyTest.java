/*
 * Seeds one note titled Plan under a new Work label, then makes a copy from the main list by
 * long-pressing its row and choosing "make a copy" in the bottom "more" menu. Once the success
 * toast shows, the copy is taken as the note with the highest id and must match the original's
 * title, text and single label.
 */
package net.calrorex.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.prisario.richeditorlibrary.editor.EditorContentFactory;
import com.prisario.richeditorlibrary.editor.NoteRawJsonUtil;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.task.notes.R;

import net.calrorex.notes.activity.MainActivity;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import app.dao.LabelDao;
import app.dao.NoteDao;
import app.prefs.store.LabelFactory;
import app.prefs.store.NoteUtils;

/** A19: "make a copy" from the list's selection menu adds a new row with the original's content and labels. */
@RunWith(RobolectricTestRunner.class)
public class CopyTest {

    @Test
    public void copyKeepsContentAndLabels() throws Exception {
        Label work = LabelFactory.createNamedLabel("Work");
        assertTrue(LabelDao.getInstance().createLabel(work));
        Note original = NoteUtils.createNote();
        original.setTitle("Plan");
        List<DataEntity> content = EditorContentFactory.createTextList("ship the release");
        // The first block's text is set to Plan, so that block carries the title along with "ship
        // the release".
        content.get(0).setText("Plan");
        original.setData(NoteRawJsonUtil.toJson(content));
        NoteDao.getInstance().createNote(original, Collections.singletonList(work.getId()));
        // The count is taken before the copy so that exactly one added row can be checked.
        int before = NoteDao.getInstance().queryNotesByLabel(Label.ALL_NOTE).size();

        MainActivity main = ProgramStart.startMain();
        ListSteps.longClickRow(main, "Plan");
        ListSteps.menu(main, R.id.bottom_menu_more, R.string.make_a_copy);
        // The copy is done when its toast shows.
        String done = main.getString(R.string.copy_successfully);
        // The toast text is compared each time the condition is checked, and the latest toast must
        // be the copy message.
        ProgramStart.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));

        List<Note> notes = NoteDao.getInstance().queryNotesByLabel(Label.ALL_NOTE);
        assertEquals(before + 1, notes.size());
        Note copy = null;
        for (Note note : notes) {
            // The copy is taken to be the note with the largest id, which relies on a new row
            // getting a larger id than every existing one.
            if (copy == null || note.getId() > copy.getId()) copy = note;
        }
        assertNotEquals(original.getId(), copy.getId());
        assertEquals("Plan", copy.getTitle());
        assertTrue(copy.getData().contains("ship the release"));
        // The copy must have exactly one label id, the Work label's, and not just contain it.
        assertEquals(Collections.singletonList(work.getId()), LabelDao.getInstance().getLabelIdsByNote(copy.getId()));
    }
}
