package net.calrorex.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.prisario.richeditorlibrary.editor.EditorContentFactory;
import com.prisario.richeditorlibrary.editor.NoteRawJsonUtil;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.task.notes.R;

import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import app.dao.LabelDao;
import app.dao.NoteDao;
import app.prefs.store.LabelFactory;
import app.prefs.store.NoteUtils;

/** A19: the editor's "make a copy" adds a new row with the original's content and labels. */
@RunWith(RobolectricTestRunner.class)
public class CopyTest {

    @Test
    public void copyKeepsContentAndLabels() {
        ProgramStart.initWorkManager(RuntimeEnvironment.getApplication());
        Label work = LabelFactory.createNamedLabel("Work");
        assertTrue(LabelDao.getInstance().createLabel(work));
        Note original = NoteUtils.createNote();
        original.setTitle("Plan");
        List<DataEntity> content = EditorContentFactory.createTextList("ship the release");
        content.get(0).setText("Plan");
        original.setData(NoteRawJsonUtil.toJson(content));
        NoteDao.getInstance().createNote(original, Collections.singletonList(work.getId()));
        int before = NoteDao.getInstance().queryNotesByLabel(Label.ALL_NOTE).size();

        NoteEditActivity editor = Robolectric.buildActivity(NoteEditActivity.class,
                NoteEditActivity.getEditIntent(RuntimeEnvironment.getApplication(), original.getId())).setup().get();
        EditorTest.waitFor(() -> editor.findViewById(R.id.loading).getVisibility() != android.view.View.VISIBLE);
        editor.handleMenuAction(R.id.copy_note, null);
        // The copy is done when its toast shows.
        String done = editor.getString(R.string.copy_successfully);
        EditorTest.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));

        List<Note> notes = NoteDao.getInstance().queryNotesByLabel(Label.ALL_NOTE);
        assertEquals(before + 1, notes.size());
        Note copy = null;
        for (Note note : notes) {
            if (copy == null || note.getId() > copy.getId()) copy = note;
        }
        assertNotEquals(original.getId(), copy.getId());
        assertEquals("Plan", copy.getTitle());
        assertTrue(copy.getData().contains("ship the release"));
        assertEquals(Collections.singletonList(work.getId()), LabelDao.getInstance().getLabelIdsByNote(copy.getId()));
    }
}
