/*
 * Checks the backup-and-sync planner against notes in the Robolectric database, and the sign-in
 * flow against a local Drive server. reset() runs before each test: it drops static singletons and
 * cached accounts from earlier tests and starts a server on a fresh temporary folder, which
 * stopServer() shuts down afterwards. plannerRules builds configs from the database with config(),
 * edits copies of them, and checks what compareConfigs returns and what it wrote into notes2.
 * signOutStopsSync signs in through the settings screen, waits for the first upload, signs out,
 * and checks that no way of asking for sync changes the uploaded config.
 */
package net.calrorex.notes;

import static net.calrorex.notes.BackupRestoreTest.openBackupAndSync;
import static net.calrorex.notes.BackupRestoreTest.text;
import static net.calrorex.notes.ProgramStart.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.LocalSignInActivity;
import com.prisario.richeditorlibrary.editor.NoteRawJsonUtil;
import com.task.notes.R;

import net.calrorex.notes.activity.BackupAndSyncActivity;
import net.calrorex.notes.activity.MainActivity;
import net.calrorex.notes.entity.Note;
import net.calrorex.notes.model.backup.entity.CloudSyncConfig;
import net.calrorex.notes.model.backup.entity.NoteBak;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import app.cloudsync.BackupDbSync;
import app.cloudsync.DriveFileHelper;
import app.cloudsync.GoogleAuthHelper;
import app.cloudsync.SyncManager;
import app.dao.LabelDao;
import app.dao.NoteDao;
import app.database.upgrade.DbManager;
import app.util.AppHolder;
import driveserver.LocalDriveServer;

/**
 * The sync planner's rules on configs built from the database (0 nothing changed, 1 only local
 * changed, 2 cloud changes written into the database, notes matched by sync id), and sign-out
 * stopping sync.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {
    private LocalDriveServer server;

    @Before
    public void reset() throws Exception {
        // Any static field of DbManager, NoteDao or LabelDao whose type is the class itself is set
        // to null, so no instance made during an earlier test is reused.
        for (Class<?> c : Arrays.asList(DbManager.class, NoteDao.class, LabelDao.class)) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // Cached accounts and the Drive client are cleared so each test starts signed out.
        setStatic(DriveFileHelper.class, "account", null);
        setStatic(DriveFileHelper.class, "drive", null);
        setStatic(GoogleAuthHelper.class, "account", null);
        AppHolder holder = AppHolder.getInstance();
        // The application field is cleared before init so the holder is set to this test's
        // application rather than one from an earlier test.
        Field application = AppHolder.class.getDeclaredField("application");
        application.setAccessible(true);
        application.set(holder, null);
        holder.init(RuntimeEnvironment.getApplication());
        // Each test gets its own empty folder, so files uploaded in one test are never seen by
        // another.
        server = LocalDriveServer.start(Files.createTempDirectory("drive").toFile(), 0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void plannerRules() {
        ProgramStart.startMain();
        Note beach = newNote("Beach trip");
        Note hike = newNote("Mountain hike");
        BackupDbSync store = new BackupDbSync();

        // nothing changed on either side -> 0
        CloudSyncConfig synced = config(store);
        // Both configs come from the same unchanged database, so the last-synced and the cloud
        // state are identical.
        CloudSyncConfig cloud = config(store);
        assertEquals(0, store.compareConfigs(synced, cloud, store.loadLocalConfig()));

        // only the local note changed -> 1 (upload), the database is left as it is
        edit(beach, "Beach trip, day two");
        // The edit exists only in the database, so the planner sees a local change against
        // identical synced and cloud configs, and the count shows the local title was not
        // overwritten.
        assertEquals(1, store.compareConfigs(synced, cloud, store.loadLocalConfig()));
        assertEquals(1, count("select count(*) from notes2 where title = 'Beach trip, day two'"));

        // the cloud changed a note and added one -> 2: the changed note keeps its row (same sync id),
        // the new one is inserted
        synced = config(store);
        cloud = config(store);
        NoteBak cloudHike = find(cloud, hike.getSyncId());
        cloudHike.setTitle("Mountain hike, by bus");
        // Raising the modified date by 1000 ms makes the cloud copy newer; for example, a local
        // 5000 becomes 6000 in the cloud.
        cloudHike.setModifiedDate(cloudHike.getModifiedDate() + 1000);
        NoteBak made = new NoteBak();
        made.setSyncId("made-elsewhere");
        made.setTitle("Made elsewhere");
        made.setData(NoteRawJsonUtil.toJson(Collections.singletonList(text("Made elsewhere"))));
        made.setDataVersion(1);
        made.setCreatedDate(System.currentTimeMillis());
        made.setModifiedDate(System.currentTimeMillis());
        cloud.getNotes().add(made);
        // Counted before the merge. Exactly one more row afterwards shows the changed hike note
        // was updated in place, not inserted a second time.
        long notes = count("select count(*) from notes2");
        assertEquals(2, store.compareConfigs(synced, cloud, store.loadLocalConfig()));
        assertEquals(1, count("select count(*) from notes2 where _id = ? and title = 'Mountain hike, by bus'", String.valueOf(hike.getId())));
        assertEquals(1, count("select count(*) from notes2 where sync_id = 'made-elsewhere'"));
        assertEquals(notes + 1, count("select count(*) from notes2"));

        // both changed: the cloud deleted a note while the local one was edited -> 2; the deletion
        // is applied, the local edit stays and is in the config that goes up next
        synced = config(store);
        cloud = config(store);
        cloud.getNotes().remove(find(cloud, "made-elsewhere"));
        edit(beach, "Beach trip, day three");
        assertEquals(2, store.compareConfigs(synced, cloud, store.loadLocalConfig()));
        assertEquals(0, count("select count(*) from notes2 where sync_id = 'made-elsewhere'"));
        assertEquals(1, count("select count(*) from notes2 where title = 'Beach trip, day three'"));
        // A config rebuilt from the database is what would go up next.
        CloudSyncConfig upload = config(store);
        assertNull(find(upload, "made-elsewhere"));
        assertEquals("Beach trip, day three", find(upload, beach.getSyncId()).getTitle());
    }

    @Test
    public void signOutStopsSync() throws Exception {
        MainActivity main = ProgramStart.startMain();
        newNote("Beach trip");
        BackupAndSyncActivity sync = openBackupAndSync(main);

        // sign in: with auto-sync on (the default) the first sync uploads the config
        sync.findViewById(R.id.pref_google_account).performClick();
        // Clicking the account row starts sign-in for a result, and the intent is taken from the
        // shadow so the test can drive the picker itself.
        Intent signIn = shadowOf(sync).getNextStartedActivityForResult().intent;
        // The picker is only created. Its result code and intent are then handed to the settings
        // screen through receiveResult, as if it had returned.
        ActivityController<LocalSignInActivity> picker = Robolectric.buildActivity(LocalSignInActivity.class, signIn).create();
        shadowOf(sync).receiveResult(signIn, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        ProgramStart.idle();
        assertTrue(GoogleAuthHelper.isSignedIn());
        // Polls for up to 15 seconds of wall time. Each round idles the main looper for 100 ms and
        // sleeps 20 ms, so work posted to the main thread and work on other threads can both
        // advance.
        long end = System.currentTimeMillis() + 15_000;
        while (!(SyncManager.getState() == 1 && configText().contains("Beach trip"))) {
            assertTrue("first sync timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }

        // sign out, then change a note and ask for sync every way the program does
        GoogleAuthHelper.signOut(sync, false, false);
        ProgramStart.idle();
        assertFalse(GoogleAuthHelper.isSignedIn());
        assertNull(GoogleSignIn.getLastSignedInAccount(sync));
        newNote("After sign-out");
        String before = configText();
        sync.findViewById(R.id.pref_sync).performClick();
        ProgramStart.idle();
        // Once signed out, the sync row starts the sign-in picker instead of syncing.
        assertTrue(shadowOf(sync).getNextStartedActivityForResult().intent.getComponent().getClassName()
                .equals(LocalSignInActivity.class.getName()));
        SyncManager.startSyncDefault();
        SyncManager.scheduleSync(0, true);
        // About six seconds of main-looper time and three seconds of wall time give any sync
        // requested above a chance to run before the config is compared.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
        assertEquals(1, SyncManager.getState());
        assertEquals(before, configText());
        assertFalse(configText().contains("After sign-out"));
    }

    private static CloudSyncConfig config(BackupDbSync store) {
        return store.buildCloudConfig(store.loadLocalConfig());
    }

    /**
     * A linear search by sync id that returns null when nothing matches, which the last block of
     * plannerRules relies on; syncId must not be null.
     */
    private static NoteBak find(CloudSyncConfig config, String syncId) {
        for (NoteBak note : config.getNotes()) {
            if (syncId.equals(note.getSyncId())) {
                return note;
            }
        }
        return null;
    }

    /**
     * Finds the config file by name among the server's files and reads its bytes from the id plus
     * .bin in the server folder as UTF-8. It returns an empty string while nothing has been
     * uploaded.
     */
    private String configText() throws Exception {
        for (com.google.api.services.drive.model.File f : server.files()) {
            if ("backup_sync_config.json".equals(f.getName())) {
                return new String(Files.readAllBytes(new File(server.getFolder(), f.getId() + ".bin").toPath()), "UTF-8");
            }
        }
        return "";
    }

    static Note newNote(String title) {
        Note note = new Note();
        note.setTitle(title);
        note.setData(NoteRawJsonUtil.toJson(Collections.singletonList(text(title))));
        note.setDataVersion(1);
        // Saved with one text block as its data and an empty label list.
        NoteDao.getInstance().createNote(note, Collections.<Long>emptyList());
        return note;
    }

    private static void edit(Note note, String title) {
        note.setTitle(title);
        note.setData(NoteRawJsonUtil.toJson(Collections.singletonList(text(title))));
        // The extra millisecond puts the modified date after any timestamp taken in the same
        // millisecond.
        note.setModifiedDate(System.currentTimeMillis() + 1);
        NoteDao.getInstance().updateNote(note);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
