/*
 * Runs backup and restore end to end under Robolectric. In the first test a local backup is made
 * from the backup screen, every note, label and the image are deleted, and the data is restored
 * twice from the listed file. The second test restores a hand-built file in an older format
 * through the file picker. The third test checks that a database written at version 7 is upgraded
 * when the main screen opens. Before each test, resetStores points the DAO, backup and storage
 * singletons at the fresh Application, and DriveTest reuses that helper along with
 * openBackupAndSync, newLabel, text and newNote.
 */
package net.calrorex.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static net.calrorex.notes.ProgramStart.clickMenuItem;
import static net.calrorex.notes.ProgramStart.clickText;
import static net.calrorex.notes.ProgramStart.count;
import static net.calrorex.notes.ProgramStart.findText;
import static net.calrorex.notes.ProgramStart.ids;
import static net.calrorex.notes.ProgramStart.next;
import static net.calrorex.notes.ProgramStart.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.oldnotes.editor.entity.BaseEntity;
import com.prisario.oldnotes.entity.NoteFolder;
import com.prisario.oldnotes.entity.NoteFolderPairs;
import com.prisario.richeditorlibrary.editor.EntityType;
import com.prisario.richeditorlibrary.editor.NoteRawJsonUtil;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.task.notes.R;

import net.calrorex.notes.activity.BackupAndSyncActivity;
import net.calrorex.notes.activity.BackupLocalActivity;
import net.calrorex.notes.activity.MainActivity;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.backup2.BackupFiles;
import app.backup3.EncodingOutputStream;
import app.backup3.BackupStreamUtils;
import app.backup3.LocalBackup;
import app.backup3.RestoreTask;
import app.common.AppStorage;
import app.common.ByteUtils;
import app.common.JsonUtils;
import app.dao.LabelDao;
import app.dao.NoteDao;
import app.database.NotesSchemaV7;
import app.database.upgrade.DbManager;
import app.notes.json.BaseEntityJson;
import app.util.AppHolder;

/**
 * A24: notes in two labels, one with an image and one locked, are backed up from the backup
 * screen, deleted and restored from the listed file. A33: an old backup format and an old
 * database version come into the current tables.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackupRestoreTest {

    /**
     * The program keeps the Application, the database, its DAOs and the storage root in process
     * singletons; Robolectric gives each test a new Application, so they are pointed at it.
     */
    @Before
    public void resetSingletons() throws Exception {
        // JUnit runs this before every test in this class, and DriveTest calls resetStores itself
        // with its extra classes.
        resetStores();
    }

    /** Forgets the stores' singletons (and these classes' own) and an earlier test's Application. */
    static void resetStores(Class<?>... more) throws Exception {
        // Only the classes in this list, plus any passed in as more, are cleared. A class left out
        // keeps whatever instance an earlier test created in this JVM, along with the context and
        // database that instance holds.
        List<Class<?>> stores = new ArrayList<>(Arrays.asList(DbManager.class, NoteDao.class, LabelDao.class, app.dao.CoverDao.class,
                app.dao.LabelWidgetDao.class, app.dao.NoteWidgetDao.class, LocalBackup.class, RestoreTask.class));
        // The extra classes go through the same rule, so a caller such as DriveTest can add its
        // own singleton holders without repeating the loop.
        stores.addAll(Arrays.asList(more));
        for (Class<?> c : stores) {
            for (Field f : c.getDeclaredFields()) {
                // Only static fields whose declared type is exactly the class itself are nulled,
                // which is the shape of a getInstance holder. Static fields of any other type,
                // such as constants, are left as they are.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    // setAccessible lets a private holder field be written, since f.set would
                    // otherwise throw IllegalAccessException.
                    f.setAccessible(true);
                    // The receiver is null because the field is static, and the next getInstance
                    // call then builds an instance bound to this test's Application.
                    f.set(null, null);
                }
            }
        }
        // FileProvider keeps a static map of path strategies that it fills on first use. It is
        // emptied so that paths are built again from this test's app directories rather than kept
        // from an earlier test.
        Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        // AppStorage caches its documents root in a static field, and it is reset so the root is
        // worked out again for this test's storage.
        Field root = AppStorage.class.getDeclaredField("documentsRoot");
        root.setAccessible(true);
        root.set(null, null);
        // AppHolder itself stays a singleton, but its Application and activity list are emptied
        // before init. Nothing from an earlier test's Application or activities is left when the
        // new one is registered.
        AppHolder holder = AppHolder.getInstance();
        Field application = AppHolder.class.getDeclaredField("application");
        application.setAccessible(true);
        application.set(holder, null);
        Field activities = AppHolder.class.getDeclaredField("activities");
        activities.setAccessible(true);
        ((List<?>) activities.get(holder)).clear();
        // init receives the Application that Robolectric created for this test.
        holder.init(RuntimeEnvironment.getApplication());
        // as on a device, the public Documents folder lies under the external storage root
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment
                .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOCUMENTS).getParentFile().toPath());
    }

    @Test
    public void backupDeleteRestore() throws Exception {
        // The main screen is started first, and labels and notes are then written straight through
        // the DAOs rather than through the UI.
        MainActivity main = ProgramStart.startMain();
        Label travel = newLabel("Travel");
        Label recipes = newLabel("Recipes");
        // Plain string concatenation relies on getImagesDir() ending in a separator; without one
        // the file would sit beside the images directory rather than inside it.
        File image = new File(AppStorage.getImagesDir() + "beach.jpg");
        try (OutputStream out = new FileOutputStream(image)) {
            // The five bytes are what the final image.length() check expects once the restore
            // brings the file back.
            out.write(new byte[]{1, 2, 3, 4, 5});
        }
        // An image block points at the file by absolute path, and the note's data holds the block
        // alongside the title text.
        DataEntity picture = new DataEntity(EntityType.IMAGE);
        picture.setMediaPath(image.getAbsolutePath());
        newNote("Beach trip", Arrays.asList(text("Beach trip"), picture), travel);
        Note locked = newNote("Secret soup", Collections.singletonList(text("Secret soup")), recipes);
        // The lock date 1234 is read back after the restore to show that the locked state came
        // through the backup.
        NoteDao.getInstance().setLockDate(locked, 1234L);

        // drawer -> sync and backup -> local backup -> back up
        BackupAndSyncActivity sync = openBackupAndSync(main);
        ProgramStart.screenshot(sync, "backup_sync");
        sync.findViewById(R.id.pref_local_backup_notes).performClick();
        BackupLocalActivity backups = next(sync, BackupLocalActivity.class);
        backups.findViewById(R.id.backup_text).performClick();
        // Both conditions must hold together: exactly one backup file listed on disk, and the
        // success text present in the latest dialog.
        waitFor(() -> BackupFiles.listLocalBackups().size() == 1 && !findText(ShadowDialog.getLatestDialog(), backups.getString(R.string.back_up_succeed)).isEmpty());
        // The file is kept so the menu's delete at the end can be checked against the disk.
        File backupFile = BackupFiles.listLocalBackups().get(0).getFile();
        RecyclerView list = backups.findViewById(R.id.recyclerView);
        // The screen's adapter count is waited on separately from the file listing before the
        // screenshot is taken.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        ProgramStart.screenshot(backups, "backup_list");

        // delete the notes, the labels and the image
        List<Note> all = new ArrayList<>();
        // Every row of notes2 is loaded as a Note and all are deleted in one batch, so the restore
        // starts from an empty table, as the count check below confirms.
        for (long id : ids("select _id from notes2")) {
            all.add(NoteDao.getInstance().getNote(id));
        }
        NoteDao.getInstance().batchDelete(all);
        LabelDao.getInstance().deleteLabels(Arrays.asList(travel, recipes));
        // The image is removed as well, so image.exists() in the restore wait can only be true
        // once the restore has written it again.
        assertTrue(image.delete());
        assertEquals(0, count("select count(*) from notes2"));

        // item menu -> restore -> confirm, twice
        for (int i = 0; i < 2; i++) {
            // A RecyclerView binds no children until it is measured and laid out, and without this
            // findViewHolderForAdapterPosition(0) would return null.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            // Item 0 of the row's menu leads to the restore confirmation, and item 1 leads to
            // delete further down.
            clickMenuItem(ShadowDialog.getLatestDialog(), 0);
            clickText(ShadowDialog.getLatestDialog(), backups.getString(R.string.restore));
            // The wait needs both the locked note and the image file, so neither half of the
            // restore is checked before it lands.
            waitFor(() -> count("select count(*) from notes2 where title = 'Secret soup'") == 1 && image.exists());
            ProgramStart.idle();
        }
        // The checks after the second round require exactly one of each row: one note, each label
        // once, and one note-label link.
        assertEquals(1, count("select count(*) from notes2 where title = 'Beach trip'"));
        assertEquals(1, count("select count(*) from labels where title = 'Travel'"));
        assertEquals(1, count("select count(*) from labels where title = 'Recipes'"));
        // The three-way join checks that note_maps links Beach trip to Travel, not merely that
        // both rows exist.
        assertEquals(1, count("select count(*) from notes2 n join note_maps m on m.note_id = n._id join labels l on l._id = m.label_id where n.title = 'Beach trip' and l.title = 'Travel'"));
        // count is used here for a single value, the note's lock_date, rather than a row count.
        assertEquals(1234L, count("select lock_date from notes2 where title = 'Secret soup'"));
        // The restored image must hold the same five bytes that were written before the backup.
        assertEquals(5, image.length());

        // item menu -> delete -> confirm
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        clickMenuItem(ShadowDialog.getLatestDialog(), 1);
        clickText(ShadowDialog.getLatestDialog(), backups.getString(R.string.delete));
        // The file is checked right after the confirm click, before the list is waited on.
        assertFalse(backupFile.exists());
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    /** A backup written in format 2100001 (folders, pairs and old notes) restores as labels and notes. */
    @Test
    public void oldFormatBackupRestores() throws Exception {
        // The sync screen is opened first because the restore-from-file row and the picker result
        // both go through it.
        BackupAndSyncActivity sync = openBackupAndSync(ProgramStart.startMain());
        // The folder's id 7 and the note's id 3 are the two numbers given to NoteFolderPairs
        // below, so that pair links this note to this folder.
        NoteFolder folder = new NoteFolder();
        folder.setId(7);
        folder.setTitle("Garden");
        folder.setSyncId("folder-garden");
        com.prisario.oldnotes.entity.Note old = new com.prisario.oldnotes.entity.Note();
        old.setId(3);
        old.setTitle("Seeds");
        BaseEntity body = new BaseEntity();
        body.setContent("Tomatoes and basil");
        // The old note's content is BaseEntity JSON, and its text must reappear inside the new
        // row's data column.
        old.setContent(BaseEntityJson.toJson(Collections.singletonList(body)));
        old.setCreatedDate(1000L);
        // The modified date of 2000, not the created date of 1000, is what show_date is expected
        // to become.
        old.setModifiedDate(2000L);
        old.setSyncId("note-seeds");
        File file = new File(sync.getCacheDir(), "old.nbkp");
        // The file is written through EncodingOutputStream: the format number as bytes first, then
        // three strings holding the folders, the pairs and the notes, in that order.
        try (OutputStream out = new EncodingOutputStream(new FileOutputStream(file))) {
            out.write(ByteUtils.intToBytes(2100001));
            BackupStreamUtils.writeString(out, JsonUtils.getGson().toJson(Collections.singletonList(folder)));
            BackupStreamUtils.writeString(out, JsonUtils.getGson().toJson(Collections.singletonList(new NoteFolderPairs(3, 7))));
            BackupStreamUtils.writeString(out, JsonUtils.getGson().toJson(Collections.singletonList(old)));
        }
        // restore from a file: the picker hands back its Uri, then the restore is confirmed
        sync.findViewById(R.id.pref_restore_from_local).performClick();
        // The click starts an activity for a result, and its intent is taken and answered with
        // RESULT_OK and the file's Uri as the picked document.
        Intent pick = shadowOf(sync).getNextStartedActivityForResult().intent;
        assertNotNull(pick);
        shadowOf(sync).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Idling lets the result be handled and the confirm dialog be shown before getLatestDialog
        // is asked for it.
        ProgramStart.idle();
        ProgramStart.screenshot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "restore_confirm");
        // The question is matched as a literal English string, so the test expects the default
        // English resources.
        assertEquals(1, findText(ShadowDialog.getLatestDialog(), "Restore your notes from this backup?").size());
        clickText(ShadowDialog.getLatestDialog(), sync.getString(R.string.restore));
        // the restore thread ends with its toast: none of it is left to run into the next test
        waitFor(() -> sync.getString(R.string.restore_succeed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2000L, count("select show_date from notes2 where title = 'Seeds'"));
        // The join requires the folder to have come in as a label named Garden, with the pair
        // turned into a link in note_maps.
        assertEquals(1, count("select count(*) from note_maps m join labels l on l._id = m.label_id join notes2 n on n._id = m.note_id where l.title = 'Garden' and n.title = 'Seeds'"));
        assertTrue(textOf("select data from notes2 where title = 'Seeds'").contains("Tomatoes and basil"));
    }

    /** A note.db at version 7 is upgraded through every step when the program opens it. */
    @Test
    public void version7DatabaseUpgrades() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // note.db is created at the program's own database path before startMain, so the program's
        // first open finds a version 7 file.
        File path = context.getDatabasePath("note.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        // NotesSchemaV7 creates the old tables, and the rows are then inserted with raw SQL in the
        // old column layout.
        new NotesSchemaV7().createTables(context, old);
        old.execSQL("insert into notes_folder (_id, title, created_date, modified_date) values (5, 'Travel', 100, 100)");
        // Note 9 has two lines and background colour 1, and notes_associate links it to folder 5.
        old.execSQL("insert into notes (_id, content, created_date, modified_date, bg_color_id) values (9, 'Pack bags\nBuy tickets', 200, 300, 1)");
        old.execSQL("insert into notes_associate (folder_id, note_id) values (5, 9)");
        // Note 10 is in list mode, with one line starting "√ " and one starting "□ ".
        old.execSQL("insert into notes (_id, content, created_date, modified_date, list_mode) values (10, '√ milk\n□ eggs', 400, 500, 1)");
        // setVersion writes SQLite's user_version, which is what makes the open at startup run the
        // upgrade steps from 7.
        old.setVersion(7);
        // The handle is closed so that the program opens the file itself.
        old.close();

        MainActivity main = ProgramStart.startMain();
        ProgramStart.screenshot(main, "upgraded_v7");
        // After startMain, user_version is expected to be 26.
        assertEquals(26, count("pragma user_version"));
        // The old rows have no title, so each upgraded note is found by its carried-over created
        // date: 200 or 400.
        String data = textOf("select data from notes2 where created_date = 200");
        assertTrue(data, data.contains("Pack bags") && data.contains("Buy tickets"));
        assertEquals(1, count("select count(*) from note_maps m join labels l on l._id = m.label_id join notes2 n on n._id = m.note_id where l.title = 'Travel' and n.created_date = 200"));
        // background colour 1 became 4 at version 9 and is the cover now; show date is the modified date
        assertEquals(4, count("select cover_id from notes2 where created_date = 200"));
        assertEquals(300, count("select show_date from notes2 where created_date = 200"));
        // a list-mode note became a checklist: "√ " checked, "□ " unchecked
        List<DataEntity> items = NoteRawJsonUtil.parse(textOf("select data from notes2 where created_date = 400"));
        // The data must parse into three blocks; block 0 is not inspected here, and the two
        // checklist lines are blocks 1 and 2.
        assertEquals(3, items.size());
        assertTrue(items.get(1).isCheckList() && items.get(1).isChecked() && "milk".equals(items.get(1).getText()));
        assertTrue(items.get(2).isCheckList() && !items.get(2).isChecked() && "eggs".equals(items.get(2).getText()));
        List<String> shown = new ArrayList<>();
        // The note must also be visible through the DAO's all-notes query, not only as a raw row
        // in notes2.
        for (Note n : NoteDao.getInstance().queryNotesByLabel(Label.ALL_NOTE)) {
            shown.add(n.getData());
        }
        assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.contains("Pack bags")));
    }

    /**
     * The drawer is opened and the looper idled before the backup row is clicked, and the activity
     * that click starts is returned.
     */
    static BackupAndSyncActivity openBackupAndSync(MainActivity main) {
        main.openDrawer();
        ProgramStart.idle();
        main.findViewById(R.id.left_menu_backup).performClick();
        return next(main, BackupAndSyncActivity.class);
    }

    static Label newLabel(String title) {
        Label label = new Label();
        label.setTitle(title);
        // createLabel must return true, and newNote relies on it having set the label's id.
        assertTrue(LabelDao.getInstance().createLabel(label));
        return label;
    }

    static DataEntity text(String s) {
        DataEntity entity = new DataEntity(EntityType.TEXT);
        entity.setText(s);
        return entity;
    }

    static Note newNote(String title, List<DataEntity> data, Label label) {
        Note note = new Note();
        note.setTitle(title);
        // The blocks are stored as NoteRawJsonUtil JSON with data version 1, the same form the
        // restore and editor checks read back.
        note.setData(NoteRawJsonUtil.toJson(data));
        note.setDataVersion(1);
        // createNote is given one label id, so each note made here is in exactly one label.
        NoteDao.getInstance().createNote(note, Collections.singletonList(label.getId()));
        return note;
    }

    /**
     * An empty string comes back when the query has no row, so the contains checks fail as
     * assertions rather than with a NullPointerException.
     */
    private static String textOf(String sql) {
        // The DbManager is opened for this one query and closed in finally, even when the query
        // throws.
        SQLiteDatabase db = DbManager.getInstance().open();
        try (Cursor c = db.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : "";
        } finally {
            DbManager.getInstance().close();
        }
    }
}
