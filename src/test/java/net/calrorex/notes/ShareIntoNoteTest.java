/*
 * Feeds NoteEditActivity share intents: plain text, one PNG, and two PNGs through
 * ACTION_SEND_MULTIPLE. It checks that saving creates exactly one new note each time.
 * shareAndLeave is the common path: count notes, build the editor, wait for content, press save,
 * return the new note. picture writes test PNGs into the cache dir, and imagePaths pulls the image
 * paths from a saved note's JSON. Together they check that the copies live under AppStorage's
 * images dir with the source bytes.
 */
package net.calrorex.notes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import app.common.AppStorage;
import app.dao.NoteDao;

/** A5: a shared text, a shared image and two images shared at once each become a note when the editor is left. */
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

        File picture = picture("shared.png", Color.RED, 40, 30);
        Intent image = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
        // One image entity whose path lies under the images dir and whose length equals the source
        // file's. So the shared picture was copied into app storage, not kept at its original
        // path.
        List<String> copies = imagePaths(shareAndLeave(image));
        assertEquals(1, copies.size());
        assertTrue(copies.get(0).startsWith(AppStorage.getImagesDir()));
        assertEquals(picture.length(), new File(copies.get(0)).length());

        // Two pictures at once: each keeps a file of its own with its own bytes.
        File second = picture("second.png", Color.BLUE, 30, 50);
        Intent images = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(List.of(Uri.fromFile(picture), Uri.fromFile(second))));
        copies = imagePaths(shareAndLeave(images));
        assertEquals(2, copies.size());
        // The copies are compared with the sources in list order. The two pictures differ in
        // colour and size (40×30 red, 30×50 blue), so swapped or shared copies fail.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(Paths.get(copies.get(0))));
        assertArrayEquals(Files.readAllBytes(second.toPath()), Files.readAllBytes(Paths.get(copies.get(1))));
    }

    /**
     * PNG is lossless, so the quality of 100 has no effect. The file sits in the cache dir and is
     * overwritten when the same name is used again.
     */
    private static File picture(String name, int color, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static List<String> imagePaths(Note note) {
        List<String> paths = new ArrayList<>();
        // Parses the stored JSON, flattens it, and keeps only image entities that have a media
        // path, in document order.
        for (DataEntity entity : NoteRawJsonUtil.flatten(NoteRawJsonUtil.parse(note.getData()))) {
            if (entity.isImage() && entity.getMediaPath() != null) {
                paths.add(entity.getMediaPath());
            }
        }
        return paths;
    }

    /** Starts the editor with a share intent, waits for its content, presses save, returns the new row. */
    private static Note shareAndLeave(Intent share) throws Exception {
        // The count is taken before the editor is built, so the wait below knows when save has
        // added a row.
        int before = NoteDao.getInstance().queryNotesByLabel(Label.ALL_NOTE).size();
        NoteEditActivity editor = Robolectric.buildActivity(NoteEditActivity.class, share).setup().get();
        // More than one bound row and a hidden loading view mean the shared content has been
        // placed.
        EditorTest.waitFor(() -> ((androidx.recyclerview.widget.RecyclerView) editor.findViewById(R.id.recyclerView)).getChildCount() > 1
                && editor.findViewById(R.id.loading).getVisibility() != android.view.View.VISIBLE);
        // The MIME type names the screenshot, with '/' replaced: "image/png" gives
        // "share-image-png".
        ProgramStart.screenshot(editor, "share-" + share.getType().replace('/', '-'));
        EditorTest.press(editor.findViewById(R.id.menu_save));
        EditorTest.waitFor(() -> NoteDao.getInstance().queryNotesByLabel(Label.ALL_NOTE).size() > before);
        List<Note> notes = NoteDao.getInstance().queryNotesByLabel(Label.ALL_NOTE);
        // Exactly one more row; a save that wrote twice would fail here.
        assertEquals(before + 1, notes.size());
        // Picks the largest id rather than trusting the list's order.
        Note newest = notes.get(0);
        for (Note note : notes) {
            if (note.getId() > newest.getId()) newest = note;
        }
        return newest;
    }
}
