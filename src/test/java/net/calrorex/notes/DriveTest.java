/*
 * Runs sign-in, cloud backup, restore and sync against a LocalDriveServer that is started on a new
 * temporary folder before each test and stopped after it. Besides resetStores, setup nulls the
 * static account and drive fields of DriveFileHelper and GoogleAuthHelper, so each test signs in
 * again against its own server. The test reads the server's files list and the <id>.bin content in
 * its folder to check the uploaded backup and the sync config. The backup list and restore steps
 * follow the local-backup test.
 */
package net.calrorex.notes;

import static net.calrorex.notes.BackupRestoreTest.text;
import static net.calrorex.notes.BackupRestoreTest.newLabel;
import static net.calrorex.notes.BackupRestoreTest.openBackupAndSync;
import static net.calrorex.notes.BackupRestoreTest.resetStores;
import static org.junit.Assert.assertEquals;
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

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.LocalSignInActivity;
import com.prisario.richeditorlibrary.editor.NoteRawJsonUtil;
import com.task.notes.R;

import net.calrorex.notes.activity.BackupAndSyncActivity;
import net.calrorex.notes.activity.BackupLocalActivity;
import net.calrorex.notes.activity.MainActivity;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.backup3.DriveBackup;
import app.cloudsync.DriveFileHelper;
import app.cloudsync.GoogleAuthHelper;
import app.cloudsync.SyncManager;
import app.dao.NoteDao;
import driveserver.LocalDriveServer;

/**
 * A25: signed in to the local account, notes are backed up to the local Drive server, deleted and
 * restored from the cloud list; a sync then pushes a changed note to the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DriveTest {
    private LocalDriveServer server;

    @Before
    public void resetSingletons() throws Exception {
        // DriveBackup is added to the classes whose self-typed static fields are cleared.
        resetStores(DriveBackup.class);
        // DriveFileHelper keeps the signed-in account and the drive client in static fields, so
        // they would otherwise outlive the server of an earlier test.
        for (String name : Arrays.asList("account", "drive")) {
            Field f = DriveFileHelper.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        Field account = GoogleAuthHelper.class.getDeclaredField("account");
        account.setAccessible(true);
        account.set(null, null);
        // Each test gets an empty temporary folder, so every .nbkp and config file found there
        // comes from this test.
        server = LocalDriveServer.start(Files.createTempDirectory("drive").toFile(), 0);
    }

    @After
    public void stopServer() {
        // The server is stopped after every test, even when the test fails.
        server.stop();
    }

    @Test
    public void signInBackUpRestoreSync() throws Exception {
        MainActivity main = ProgramStart.startMain();
        Label travel = newLabel("Travel");
        newNote("Beach trip", travel);
        newNote("Mountain hike", travel);

        // drive account row -> the local sign-in returns the one local account
        BackupAndSyncActivity sync = openBackupAndSync(main);
        sync.findViewById(R.id.pref_google_account).performClick();
        // The sign-in click starts an activity for a result, and its intent is used to build
        // LocalSignInActivity.
        Intent signIn = shadowOf(sync).getNextStartedActivityForResult().intent;
        ActivityController<LocalSignInActivity> picker = Robolectric.buildActivity(LocalSignInActivity.class, signIn).create();
        // The picker is only created, and the result code and intent it holds at that point are
        // handed back to the sync screen as the sign-in result.
        shadowOf(sync).receiveResult(signIn, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        ProgramStart.idle();
        assertTrue(GoogleAuthHelper.isSignedIn());
        ProgramStart.screenshot(sync, "drive_signed_in");

        // cloud backup -> back up: the backup lands in the server's folder and is listed
        sync.findViewById(R.id.pref_cloud_backup_notes).performClick();
        BackupLocalActivity backups = next(sync, BackupLocalActivity.class);
        backups.findViewById(R.id.backup_text).performClick();
        waitFor(() -> !findText(ShadowDialog.getLatestDialog(), backups.getString(R.string.back_up_succeed)).isEmpty());
        com.google.api.services.drive.model.File stored = null;
        // The loop keeps the last file in the server's list whose name ends in .nbkp.
        for (com.google.api.services.drive.model.File f : server.files()) {
            if (f.getName().endsWith(".nbkp")) {
                stored = f;
            }
        }
        assertNotNull(stored);
        // The server keeps each file's content as <id>.bin in its folder, and the uploaded backup
        // must not be empty.
        assertTrue(new File(server.getFolder(), stored.getId() + ".bin").length() > 0);
        RecyclerView list = backups.findViewById(R.id.recyclerView);
        // The list is reloaded explicitly before its adapter is waited on for one item.
        backups.reloadBackupList();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        ProgramStart.screenshot(backups, "drive_backup_list");

        // delete the notes, then item menu -> restore -> confirm
        List<Note> all = new ArrayList<>();
        for (long id : ids("select _id from notes2")) {
            all.add(NoteDao.getInstance().getNote(id));
        }
        NoteDao.getInstance().batchDelete(all);
        assertEquals(0, count("select count(*) from notes2"));
        // The RecyclerView is measured and laid out so the holder at position 0 exists to be
        // clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        clickMenuItem(ShadowDialog.getLatestDialog(), 0);
        clickText(ShadowDialog.getLatestDialog(), backups.getString(R.string.restore));
        // Both titles must be back before the note is changed for the sync.
        waitFor(() -> count("select count(*) from notes2 where title in ('Beach trip', 'Mountain hike')") == 2);

        // a changed note, then sync: the cloud config equals the last synced copy, so the local change
        // is uploaded (the note's title is in the config) and the local row keeps it
        Note beach = NoteDao.getInstance().getNote(ids("select _id from notes2 where title = 'Beach trip'").get(0));
        beach.setTitle("Beach trip, day two");
        beach.setData(NoteRawJsonUtil.toJson(Collections.singletonList(text("Beach trip, day two"))));
        beach.setModifiedDate(System.currentTimeMillis());
        NoteDao.getInstance().updateNote(beach);
        sync.findViewById(R.id.pref_sync).performClick();
        // The wait needs SyncManager state 1 together with the new title in the server's copy of
        // the config.
        waitFor(() -> SyncManager.getState() == 1 && configText().contains("day two"));
        assertEquals(1, SyncManager.getState());
        assertEquals(1, count("select count(*) from notes2 where title = 'Beach trip, day two'"));
    }

    /**
     * Reads the server's stored backup_sync_config.json as UTF-8, and returns an empty string
     * while no such file exists, so the wait keeps polling.
     */
    private String configText() throws Exception {
        for (com.google.api.services.drive.model.File f : server.files()) {
            if ("backup_sync_config.json".equals(f.getName())) {
                return new String(Files.readAllBytes(new File(server.getFolder(), f.getId() + ".bin").toPath()), "UTF-8");
            }
        }
        return "";
    }

    private static Note newNote(String title, Label label) {
        // Each note holds a single text block repeating its title.
        return BackupRestoreTest.newNote(title, Collections.singletonList(text(title)), label);
    }

}
