/*
 * Robolectric tests that drive the note editor's attachment flows end to end: camera, gallery,
 * file and video pickers answered with results the test fakes, the picture viewer with its crop
 * screen, audio recording and playback, and the doodle screen with save, reopen, download, undo
 * and redo. Each test starts the main screen and opens a new text note through its floating menu.
 * It then moves between screens by taking the next started intent from the shadow, building the
 * target activity from it and feeding its result back by hand. The editor's content is read by
 * reflection and flattened into entities, so assertions check what the note holds, not only what
 * is drawn.
 */
package net.calrorex.notes;

import static net.calrorex.notes.ProgramStart.findList;
import static net.calrorex.notes.EditorTest.textAt;
import static net.calrorex.notes.EditorTest.holderAt;
import static net.calrorex.notes.EditorTest.leave;
import static net.calrorex.notes.EditorTest.open;
import static net.calrorex.notes.EditorTest.waitFor;
import static net.calrorex.notes.EditorTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.CropActivity;
import com.prisario.photoeditor.view.crop.CropImageView;
import com.prisario.richeditorlibrary.activity.DoodleActivity;
import com.prisario.richeditorlibrary.activity.NotePicShowActivity;
import com.prisario.richeditorlibrary.activity.VideoPlayActivity;
import com.prisario.richeditorlibrary.editor.NoteRawJsonUtil;
import com.prisario.richeditorlibrary.editor.SearchManager;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.task.notes.R;

import net.calrorex.notes.activity.MainActivity;
import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.entity.Note;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.common.AppStorage;

/** A6-A8: pictures, a file, a recording and a doodle inserted into a note from the editor's buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachmentsTest {

    /**
     * FileProvider keeps each authority's roots in a static map; Robolectric gives each test a new
     * data directory but keeps that map, so it is emptied before each test.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The field is static, so it is read with a null receiver and the map it holds is cleared
        // in place.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void picturesViewerCropAndFile() throws Exception {
        MainActivity main = ProgramStart.startMain();
        // open builds the editor from the intent that pressing the new-note menu started.
        NoteEditActivity editor = open(createTextNote(main));
        textAt(editor, 0).setText("Pictures");

        // Camera: the editor asks for a photo into its file; the "camera" writes it there.
        chooseAttachment(editor, 0);
        // No camera app runs; the request is only recorded, and the test plays the camera's part.
        Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The picture must be in place before the result arrives, because the editor takes the
        // photo from the file it named, not from result data.
        writePicture(new File(AppStorage.getCameraUriPath()), Color.RED, 60, 40);
        // Null data, as from a real camera that writes to the given output: the file alone carries
        // the photo.
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
        // Waiting for one path before the next pick makes each later count stand for exactly one
        // new picture.
        waitFor(() -> mediaPaths(editor).size() == 1);

        // Gallery, one picture a time.
        pickPicture(editor, writePicture(new File(cache(), "a.png"), Color.GREEN, 200, 160));
        waitFor(() -> mediaPaths(editor).size() == 2);
        pickPicture(editor, writePicture(new File(cache(), "b.png"), Color.BLUE, 30, 80));
        waitFor(() -> mediaPaths(editor).size() == 3);
        pickPicture(editor, writePicture(new File(cache(), "c.png"), Color.YELLOW, 40, 40));
        waitFor(() -> mediaPaths(editor).size() == 4);
        List<String> paths = mediaPaths(editor);
        // Each picked file must have been copied into the images directory and exist there, not
        // stay referenced in the cache.
        for (String path : paths) {
            assertTrue(path, path.startsWith(AppStorage.getImagesDir()) && new File(path).isFile());
        }
        ProgramStart.screenshot(editor, "attach-images");

        // The viewer on the second picture (200x160): crop it to 120x80.
        RecyclerView group = holderAt(editor, 1).itemView.findViewById(R.id.recyclerView_group);
        press(group.getChildAt(1).findViewById(R.id.overlay));
        // Robolectric records started activities but never launches them, so the viewer is built
        // from the editor's intent.
        NotePicShowActivity viewer = Robolectric.buildActivity(NotePicShowActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        waitFor(() -> ((ImageView) viewer.findViewById(R.id.note_pic_show)).getDrawable() != null);
        ProgramStart.screenshot(viewer, "attach-viewer");
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.image_crop).getVisibility());
        press(viewer.findViewById(R.id.image_crop));
        // The crop screen is started for a result, so it is taken from the for-result queue and
        // its intent kept for the reply.
        ShadowActivity.IntentForResult cropStart = shadowOf(viewer).getNextStartedActivityForResult();
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropStart.intent).setup().get();
        CropImageView cropView = crop.findViewById(R.id.crop_image_view);
        waitFor(() -> cropView.getImageWidth() > 0);
        ProgramStart.screenshot(crop, "attach-crop");
        press(crop.findViewById(R.id.crop_size));
        Dialog sizeDialog = ShadowDialog.getLatestDialog();
        ((EditText) sizeDialog.findViewById(R.id.et_width)).setText("120");
        ((EditText) sizeDialog.findViewById(R.id.et_height)).setText("80");
        // The custom size dialog fixes the crop box at 120x80 before Done is pressed.
        press(sizeDialog.findViewById(R.id.tv_ok));
        press(crop.findViewById(R.id.crop_done));
        // Done saves the crop and finishes the screen; the result is read only after that.
        waitFor(crop::isFinishing);
        // The crop result is handed to the viewer by hand; the editor's second path changes
        // afterwards, so the viewer passes it on.
        shadowOf(viewer).receiveResult(cropStart.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        ProgramStart.idle();
        // The cropped picture takes index 1 under a new file and does not overwrite the original
        // path.
        String cropped = mediaPaths(editor).get(1);
        assertTrue(cropped.startsWith(AppStorage.getImagesDir()) && !cropped.equals(paths.get(1)));
        // inJustDecodeBounds reads only the stored size, with no pixels decoded.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped, size);
        assertEquals(120, size.outWidth);
        assertEquals(80, size.outHeight);

        // Delete the last picture from the viewer.
        viewer.finish();
        // Child 3 is the fourth picture, the 40x40 one at paths index 3.
        press(group.getChildAt(3).findViewById(R.id.overlay));
        NotePicShowActivity viewer2 = Robolectric.buildActivity(NotePicShowActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        press(viewer2.findViewById(R.id.delete));
        // A search for the last matching view picks the dialog's button, not a title with the same
        // words.
        press(lastWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), viewer2.getString(R.string.delete)));
        waitFor(() -> mediaPaths(editor).size() == 3);
        // Deleting the last picture keeps the order of the rest: photo, cropped picture, 30x80
        // picture.
        assertEquals(List.of(paths.get(0), cropped, paths.get(2)), mediaPaths(editor));

        // A file attachment.
        File report = new File(cache(), "report.pdf");
        // A few bytes with a PDF header are enough; only the name and the stored path are checked.
        try (FileOutputStream out = new FileOutputStream(report)) {
            out.write("%PDF-1.4 test".getBytes());
        }
        // Position 3 of the attachment list is the file picker, as 0 is the camera, 1 the gallery
        // and 2 the video picker.
        chooseAttachment(editor, 3);
        Intent pickFile = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pickFile.getAction());
        // The picker's answer is a file: URI in the result data, as a document picker would
        // return.
        shadowOf(editor).receiveResult(pickFile, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(report)));
        waitFor(() -> mediaPaths(editor).size() == 4);
        String attached = mediaPaths(editor).get(3);
        // The file is copied into the app's files directory under its own name.
        assertEquals(new File(AppStorage.getFilesDir(), "report.pdf").getPath(), new File(attached).getPath());
        ProgramStart.screenshot(editor, "attach-file");
        // Holder 2 is the file item, placed after the picture group in holder 1.
        TextView fileTitle = holderAt(editor, 2).itemView.findViewById(R.id.file_title);
        assertEquals("report.pdf", fileTitle.getText().toString());

        // A video: tapped in the note it plays; the player shares it and deletes it from the note.
        File clip = new File(cache(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            // 64 zero bytes are enough, as the video is never decoded; the test checks only the
            // title, the share and the delete.
            out.write(new byte[64]);
        }
        chooseAttachment(editor, 2);
        Intent pickVideo = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(pickVideo, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        waitFor(() -> mediaPaths(editor).size() == 5);
        // Holder 3 is the video group, placed after the file item.
        RecyclerView videos = holderAt(editor, 3).itemView.findViewById(R.id.recyclerView_group);
        press(videos.getChildAt(0).findViewById(R.id.overlay));
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        // The player's title is the file name without its extension.
        assertEquals("clip", ((TextView) player.findViewById(R.id.title)).getText().toString());
        ProgramStart.screenshot(player, "attach-video");
        press(player.findViewById(R.id.menu_share));
        // The share starts a chooser, whose EXTRA_INTENT carries the ACTION_SEND intent.
        Intent shared = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        press(player.findViewById(R.id.menu_delete));
        press(lastWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), player.getString(R.string.delete)));
        // Both conditions are needed: the player finishes after the delete, and the editor drops
        // the video, leaving four paths.
        waitFor(() -> player.isFinishing() && mediaPaths(editor).size() == 4);
        assertTrue(player.isFinishing());
        // The file stays at index 3 once the video after it is removed.
        assertEquals(attached, mediaPaths(editor).get(3));

        // Saved and reopened: the photo, the two pictures (one cropped) and the file are in the note.
        Note note = leave(editor, "Pictures");
        // Reopening from the stored id checks what was saved, not what the editor still holds; the
        // deleted video and picture are absent.
        NoteEditActivity reopened = open(NoteEditActivity.getEditIntent(RuntimeEnvironment.getApplication(), note.getId()));
        assertEquals(List.of(paths.get(0), cropped, paths.get(2), attached), mediaPaths(reopened));
        ProgramStart.screenshot(reopened, "attach-reopened");
    }

    @Test
    public void twoFilesWithOneNameKeepTheirOwnData() throws Exception {
        MainActivity main = ProgramStart.startMain();
        NoteEditActivity editor = open(createTextNote(main));
        textAt(editor, 0).setText("Two files");
        for (String content : List.of("first", "second")) {
            File file = new File(new File(cache(), content), "notes.txt");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(content.getBytes());
            }
            // The count before each pick is captured in a local so the wait can check for exactly
            // one more path.
            int before = mediaPaths(editor).size();
            chooseAttachment(editor, 3);
            Intent pickFile = shadowOf(editor).getNextStartedActivityForResult().intent;
            shadowOf(editor).receiveResult(pickFile, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            waitFor(() -> mediaPaths(editor).size() == before + 1);
        }
        List<String> contents = new ArrayList<>();
        for (String path : mediaPaths(editor)) {
            contents.add(new String(java.nio.file.Files.readAllBytes(new File(path).toPath())));
        }
        // Sorting makes the check depend only on the two contents, not on the order of the paths.
        contents.sort(null);
        assertEquals(List.of("first", "second"), contents);
    }

    @Test
    public void photoShortcutTakesAPicture() throws Exception {
        MainActivity main = ProgramStart.startMain();
        Intent shortcut = null;
        // The shortcut is found among the dynamic shortcuts by its id once the main screen has
        // started.
        for (ShortcutInfo info : RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            if (info.getId().equals("shortcut_create_note_attachment")) {
                shortcut = info.getIntent();
            }
        }
        forgetStarted(main);
        NoteEditActivity editor = open(shortcut);
        // The editor opened from the shortcut asks for the camera at once, with no button pressed.
        Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        writePicture(new File(AppStorage.getCameraUriPath()), Color.RED, 60, 40);
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> mediaPaths(editor).size() == 1);
        ProgramStart.screenshot(editor, "attach-shortcut-photo");
        textAt(editor, 0).setText("Snapshot");
        Note note = leave(editor, "Snapshot");
        // Entity 0 is the text and entity 1 the photo.
        String photo = NoteRawJsonUtil.flatten(NoteRawJsonUtil.parse(note.getData())).get(1).getMediaPath();
        assertTrue(photo, photo.startsWith(AppStorage.getImagesDir()) && new File(photo).isFile());
    }

    @Test
    public void recordingPlays() throws Exception {
        // The permission is granted up front so the record dialog starts recording when the mic is
        // pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // Every source reports 3000 ms, so the duration stored for the recording has a known
        // value.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        MainActivity main = ProgramStart.startMain();
        NoteEditActivity editor = open(createTextNote(main));
        textAt(editor, 0).setText("Voice");
        press(editor.findViewById(R.id.add_record));
        ProgramStart.idle();
        // The record dialog is a fragment found by its tag once the main looper has run.
        androidx.fragment.app.DialogFragment record = (androidx.fragment.app.DialogFragment)
                editor.getSupportFragmentManager().findFragmentByTag("DialogRecord");
        View dialogView = record.getDialog().getWindow().getDecorView();
        press(dialogView.findViewById(R.id.mic));
        assertTrue(audio.AudioRecorder.getInstance().isRecording());
        // Robolectric's recorder writes no file and its player answers 3 s for any source.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        press(dialogView.findViewById(R.id.finish));
        waitFor(() -> audioEntity(editor) != null);
        DataEntity audio = audioEntity(editor);
        assertTrue(audio.getMediaPath(), audio.getMediaPath().startsWith(AppStorage.getAudiosDir()));
        // 3000 and not the 2 s that passed shows the duration is read back from the player, not
        // timed while recording.
        assertEquals(3000, audio.getMediaDuration());
        ProgramStart.screenshot(editor, "attach-audio");

        // Tapping the item plays the recording.
        press(holderAt(editor, 1).itemView.findViewById(R.id.layout));
        // The first tap starts playback through the SearchManager singleton; matchesQuery with the
        // recording's path must then hold.
        waitFor(() -> SearchManager.getInstance().isPlaying());
        assertTrue(SearchManager.getInstance().matchesQuery(audio.getMediaPath()));
        assertTrue(SearchManager.getInstance().isPlaying());
        // A second tap on the same item stops it.
        press(holderAt(editor, 1).itemView.findViewById(R.id.layout));
        waitFor(() -> !SearchManager.getInstance().isPlaying());
        assertTrue(!SearchManager.getInstance().isPlaying());
        leave(editor, "Voice");
    }

    @Test
    public void doodleSavedAndReopened() throws Exception {
        MainActivity main = ProgramStart.startMain();
        NoteEditActivity editor = open(createTextNote(main));
        textAt(editor, 0).setText("Sketch");
        // Clearing what the editor started so far makes the next for-result intent the doodle
        // screen's.
        forgetStarted(editor);
        press(editor.findViewById(R.id.add_doodle));
        ShadowActivity.IntentForResult start = shadowOf(editor).getNextStartedActivityForResult();
        DoodleActivity doodle = Robolectric.buildActivity(DoodleActivity.class, start.intent).setup().get();
        ProgramStart.idle();
        View canvas = doodle.findViewById(R.id.doodleView);
        // The first stroke runs from (20,20) to (200,120) and passes (110,70), the point sampled
        // later.
        stroke(canvas, 20, 20, 200, 120);
        stroke(canvas, 30, 200, 250, 60);
        ProgramStart.screenshot(doodle, "attach-doodle");
        press(doodle.findViewById(R.id.menu_save));
        waitFor(doodle::isFinishing);
        // The doodle's result code and data are handed to the editor by hand.
        shadowOf(editor).receiveResult(start.intent, shadowOf(doodle).getResultCode(), shadowOf(doodle).getResultIntent());
        waitFor(() -> mediaPaths(editor).size() == 1);
        // Entity 1 follows the text; a doodle stores two files, a picture in the doodle directory
        // and a separate PNG.
        DataEntity drawn = NoteRawJsonUtil.flatten(richEditor(editor).getEntities()).get(1);
        assertTrue(drawn.isDoodle());
        assertTrue(drawn.getMediaPath().startsWith(AppStorage.getDoodleDir()) && new File(drawn.getMediaPath()).isFile());
        assertTrue(drawn.getDoodlePath().endsWith(".png") && new File(drawn.getDoodlePath()).isFile());
        // The picture loads into its view after the entity exists, so the drawable is waited for
        // separately.
        waitFor(() -> firstImage(editor) != null && firstImage(editor).getDrawable() != null);
        assertNotNull(firstImage(editor).getDrawable());
        ProgramStart.screenshot(editor, "attach-doodle-note");
        Note note = leave(editor, "Sketch");

        // Reopened: the viewer offers the doodle for editing, and the doodle screen gets the strokes back.
        NoteEditActivity reopened = open(NoteEditActivity.getEditIntent(RuntimeEnvironment.getApplication(), note.getId()));
        RecyclerView group = holderAt(reopened, 1).itemView.findViewById(R.id.recyclerView_group);
        forgetStarted(reopened);
        // The reopened note's doodle is the first child of the group in holder 1.
        press(group.getChildAt(0).findViewById(R.id.overlay));
        NotePicShowActivity viewer = Robolectric.buildActivity(NotePicShowActivity.class,
                shadowOf(reopened).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.doodle_edit).getVisibility());
        press(viewer.findViewById(R.id.doodle_edit));
        DoodleActivity again = Robolectric.buildActivity(DoodleActivity.class,
                shadowOf(viewer).getNextStartedActivityForResult().intent).setup().get();
        // The canvas is drawn into a bitmap only once it is enabled.
        waitFor(() -> again.findViewById(R.id.doodleView).isEnabled());
        ProgramStart.idle();
        ProgramStart.screenshot(again, "attach-doodle-reopened");
        View board = again.findViewById(R.id.doodleView);
        // Drawing the board into a bitmap makes its pixels testable.
        Bitmap strokes = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new android.graphics.Canvas(strokes));
        // (110,70) is the midpoint of the first stroke: 20 + (200 − 20) × 0.5 = 110 and 20 + (120
        // − 20) × 0.5 = 70.
        assertTrue("the first stroke is back", Color.alpha(strokes.getPixel(110, 70)) > 0);
        // (200,200) lies off both strokes; at x = 200 the second stroke is near y = 92, so the
        // pixel stays transparent.
        assertEquals(0, Color.alpha(strokes.getPixel(200, 200)));
    }

    @Test
    public void doodleDownloadLandsInQuickNotes() throws Exception {
        // As on a device, DCIM sits in the storage root.
        ShadowEnvironment.setExternalStorageDirectory(android.os.Environment
                .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM).getParentFile().toPath());
        // With the storage root set to DCIM's parent, the download's relative path resolves as it
        // would on a device.
        DoodleActivity doodle = openDoodleOnNewNote();
        stroke(doodle.findViewById(R.id.doodleView), 20, 20, 200, 120);
        press(doodle.findViewById(R.id.menu_more));
        // The more button opens a popup whose list's first item is the download.
        ListView menu = LabelsTest.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        ShadowContentResolver resolver = shadowOf(doodle.getContentResolver());
        // The wait ends once the resolver has seen an update, which comes after the row was
        // inserted.
        waitFor(() -> !resolver.getUpdateStatements().isEmpty());
        ContentValues row = resolver.getInsertStatements().get(0).getContentValues();
        // The picture goes under DCIM/QuickNotes/ with a name of the form QuickNotes_draw_….jpg.
        assertEquals("DCIM/QuickNotes/", row.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertTrue(row.getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches("QuickNotes_draw_.*\\.jpg"));
    }

    @Test
    public void doodleClearRedoneAfterUndo() throws Exception {
        DoodleActivity doodle = openDoodleOnNewNote();
        View canvas = doodle.findViewById(R.id.doodleView);
        stroke(canvas, 20, 20, 200, 120);
        stroke(canvas, 30, 200, 250, 60);
        // Undo the second stroke, clear the page, undo the clear, then redo it: the page is blank again.
        press(doodle.findViewById(R.id.menu_undo));
        // The reset clears the page that still shows the first stroke.
        press(doodle.findViewById(R.id.eraser_reset));
        press(doodle.findViewById(R.id.menu_undo));
        ProgramStart.idle();
        Bitmap shown = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new android.graphics.Canvas(shown));
        // With the clear undone, the first stroke is back; the second stays undone.
        assertTrue("the clear is undone", Color.alpha(shown.getPixel(110, 70)) > 0);
        press(doodle.findViewById(R.id.menu_redo));
        ProgramStart.idle();
        // The bitmap is cleared first, because drawing adds onto the earlier pixels and would
        // leave the old stroke in place.
        shown.eraseColor(Color.TRANSPARENT);
        canvas.draw(new android.graphics.Canvas(shown));
        assertEquals("the clear is redone", 0, Color.alpha(shown.getPixel(110, 70)));
    }

    /** Opens the doodle screen from the editor of a new text note. */
    private DoodleActivity openDoodleOnNewNote() throws Exception {
        MainActivity main = ProgramStart.startMain();
        NoteEditActivity editor = open(createTextNote(main));
        forgetStarted(editor);
        press(editor.findViewById(R.id.add_doodle));
        DoodleActivity doodle = Robolectric.buildActivity(DoodleActivity.class,
                shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        ProgramStart.idle();
        return doodle;
    }

    /**
     * One stroke is a down, ten moves 10 ms apart at even steps and an up; move 5 lands on the
     * midpoint, e.g. (110,70) for (20,20)–(200,120).
     */
    private static void stroke(View view, float x0, float y0, float x1, float y1) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            float f = i / 10f;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
        // Idling lets the view finish handling the gesture before the caller checks or draws it.
        ProgramStart.idle();
    }

    /** The first picture the editor shows. */
    private static ImageView firstImage(NoteEditActivity editor) {
        // Scans the top-level items for the first one with a non-empty picture group and returns
        // that group's first image; null when none is laid out.
        RecyclerView list = editor.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView group = list.getChildAt(i).findViewById(R.id.recyclerView_group);
            if (group != null && group.getChildCount() > 0) {
                return group.getChildAt(0).findViewById(R.id.image);
            }
        }
        return null;
    }

    private static DataEntity audioEntity(NoteEditActivity editor) {
        // The first audio entity in flattened order, or null while the recording is not yet
        // inserted.
        for (DataEntity entity : NoteRawJsonUtil.flatten(richEditor(editor).getEntities())) {
            if (entity.isAudio()) {
                return entity;
            }
        }
        return null;
    }

    /**
     * A solid-color PNG of the given size; PNG ignores the quality argument, and the parent folder
     * is created because the camera path's folder may not exist yet.
     */
    private static File writePicture(File file, int color, int w, int h) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Test input files go into the app's cache directory, away from the directories the editor
     * copies into.
     */
    private static File cache() {
        return RuntimeEnvironment.getApplication().getCacheDir();
    }

    /** "Choose from gallery" answered with one picture. */
    private static void pickPicture(NoteEditActivity editor, File picture) {
        chooseAttachment(editor, 1);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        Intent picked = new Intent();
        // The gallery answer carries its picture in ClipData, as multi-select results do, and not
        // in the data URI.
        picked.setClipData(ClipData.newRawUri("", Uri.fromFile(picture)));
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, picked);
    }

    /** Forgets the activities started so far, so the next one asked for is the one the test causes. */
    private static void forgetStarted(Activity activity) {
        // Each get call removes one recorded start, so looping to null empties both queues, which
        // are kept separately.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // drained
        }
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drained
        }
    }

    /**
     * Clears earlier starts, opens the attachment dialog and clicks one list row; positions 0 to 3
     * are camera, gallery, video and file.
     */
    private static void chooseAttachment(NoteEditActivity editor, int position) {
        forgetStarted(editor);
        press(editor.findViewById(R.id.add_attachment));
        ProgramStart.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = findList(dialog.getWindow().getDecorView());
        // The row's position also serves as its id in the click.
        list.performItemClick(list.getChildAt(position), position, position);
        ProgramStart.idle();
    }

    /** The last view showing this text (a dialog's button comes after a title with the same words). */
    private static View lastWithText(View view, String text) {
        // Children are searched after their parent and each later match replaces the earlier one,
        // so the deepest, last-drawn match wins.
        View found = view instanceof TextView && text.equals(((TextView) view).getText().toString()) ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View inner = lastWithText(((ViewGroup) view).getChildAt(i), text);
                if (inner != null) {
                    found = inner;
                }
            }
        }
        return found;
    }

    /** The media paths the editor holds now, in order. */
    private static List<String> mediaPaths(NoteEditActivity editor) {
        List<String> paths = new ArrayList<>();
        for (DataEntity entity : NoteRawJsonUtil.flatten(richEditor(editor).getEntities())) {
            if (entity.getMediaPath() != null) {
                paths.add(entity.getMediaPath());
            }
        }
        return paths;
    }

    /**
     * Reads the editor activity's private "editor" field; a lookup failure becomes an
     * AssertionError so the test fails instead of going on with null.
     */
    static com.prisario.richeditorlibrary.editor.RichTextEditor richEditor(NoteEditActivity editor) {
        try {
            java.lang.reflect.Field field = NoteEditActivity.class.getDeclaredField("editor");
            field.setAccessible(true);
            return (com.prisario.richeditorlibrary.editor.RichTextEditor) field.get(editor);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Pressing the floating menu's last child and then its third child starts the editor for a new
     * text note.
     */
    private static Intent createTextNote(MainActivity main) {
        ViewGroup menu = main.findViewById(R.id.satellite_menu);
        press(menu.getChildAt(menu.getChildCount() - 1));
        press(menu.getChildAt(2));
        // peek leaves the start recorded, so the following get returns that same intent.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }
}
