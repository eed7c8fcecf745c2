package net.calrorex.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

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
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.common.AppStorage;
import app.dao.NoteDao;

/** A5: a shared text and a shared image each become a note when the editor is left. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareIntoNoteTest {

    @Test
    public void sharedTextAndImageBecomeNotes() throws Exception {
        ProgramStart.initWorkManager(RuntimeEnvironment.getApplication());

        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "shared from the browser");
        Note textNote = shareAndLeave(text);
        assertTrue(textNote.getData().contains("shared from the browser"));

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent image = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
        Note imageNote = shareAndLeave(image);
        String copy = null;
        for (DataEntity entity : NoteRawJsonUtil.flatten(NoteRawJsonUtil.parse(imageNote.getData()))) {
            if (entity.isImage() && entity.getMediaPath() != null) {
                copy = entity.getMediaPath();
            }
        }
        assertNotNull("no image in " + imageNote.getData(), copy);
        assertTrue(copy.startsWith(AppStorage.getImagesDir()));
        assertEquals(picture.length(), new File(copy).length());
    }

    /** Starts the editor with a share intent, waits for its content, presses save, returns the new row. */
    private static Note shareAndLeave(Intent share) throws Exception {
        int before = NoteDao.getInstance().queryNotesByLabel(Label.ALL_NOTE).size();
        NoteEditActivity editor = Robolectric.buildActivity(NoteEditActivity.class, share).setup().get();
        EditorTest.waitFor(() -> ((androidx.recyclerview.widget.RecyclerView) editor.findViewById(R.id.recyclerView)).getChildCount() > 1
                && editor.findViewById(R.id.loading).getVisibility() != android.view.View.VISIBLE);
        ProgramStart.screenshot(editor, "share-" + share.getType().replace('/', '-'));
        EditorTest.press(editor.findViewById(R.id.menu_save));
        EditorTest.waitFor(() -> NoteDao.getInstance().queryNotesByLabel(Label.ALL_NOTE).size() > before);
        java.util.List<Note> notes = NoteDao.getInstance().queryNotesByLabel(Label.ALL_NOTE);
        assertEquals(before + 1, notes.size());
        Note newest = notes.get(0);
        for (Note note : notes) {
            if (note.getId() > newest.getId()) newest = note;
        }
        return newest;
    }
}
