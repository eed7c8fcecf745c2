/*
 * Reads the format-3 backup: three JSON entries for folders, pairs and notes, followed by files
 * restored through BackupFiles.restoreFiles. A stream below version 3 is read by
 * BackupVersion2Task and passed through upgrade, which reformats each note's content. writeData
 * and applyData have empty bodies, so this class only reads.
 */
package app.backup;

import com.prisario.oldnotes.entity.Note;
import com.prisario.oldnotes.entity.NoteFolder;
import com.prisario.oldnotes.entity.NoteFolderPairs;

import app.backup3.BackupCallback;
import app.backup3.BackupStream;
import app.backup3.BackupStreamUtils;
import app.common.JsonUtils;

import app.util.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class BackupVersion3 extends BackupStream<BackupVersion3.BackupVersion3Data, BackupVersion2Task.Payload> {

    public BackupVersion3(BackupCallback callback) {
        super(callback);
    }

    @Override
    public int getVersion() {
        return 3;
    }

    /**
     * Empty body: nothing is written in this format.
     */
    @Override
    @Deprecated
    public void writeData(OutputStream stream) {
    }

    /**
     * Empty body: this class writes nothing to the database.
     */
    @Override
    @Deprecated
    protected void applyData(BackupVersion3Data data) {
    }

    /**
     * Rewrites each note's content in place with BackupFiles.formatContent, logging it before and
     * after; folders and pairs pass through unchanged.
     */
    protected BackupVersion3Data upgrade(BackupVersion2Task.Payload payload) {
        Logger2.log("BackupVersion3", "BackupVersion3.onUpgrade");

        for (Note note : payload.notes) {
            Logger2.log("BackupVersion3", "转换前 content = " + note.getContent());
            BackupFiles.formatContent(note);
            Logger2.log("BackupVersion3", "转换后 content = " + note.getContent());
        }
        return new BackupVersion3Data(payload.folders, payload.notes, payload.pairs);
    }

    @Override
    public BackupVersion3Data readData(InputStream is, int version) throws IOException {
        if (version < getVersion()) {
            // Versions below 3 are read by BackupVersion2Task first, then converted here.
            return upgrade(new BackupVersion2Task(callback).readData(is, version));
        }

        // Entries are read in the stream's order: folders, pairs, notes.
        String foldersJson = BackupStreamUtils.readEntryName(is);
        // The DEBUG guard skips building the log strings, which hold whole JSON entries, when
        // debug logging is off.
        if (Logger2.DEBUG) {
            Logger2.debug("BackupVersion3", "restoreFromStream-->foldersJson:" + foldersJson);
        }
        String pairsJson = BackupStreamUtils.readEntryName(is);
        if (Logger2.DEBUG) {
            Logger2.debug("BackupVersion3", "restoreFromStream-->pairsJson:" + pairsJson);
        }
        String notesJson = BackupStreamUtils.readEntryName(is);
        if (Logger2.DEBUG) {
            Logger2.debug("BackupVersion3", "restoreFromStream-->notesJson:" + notesJson);
        }
        reportProgress(40);

        List<NoteFolder> folders = JsonUtils.parseList(foldersJson, NoteFolder.class);
        if (Logger2.DEBUG) {
            Logger2.debug("BackupVersion3", "restoreFromStream-->folders:" + folders.size());
        }

        List<Note> notes = JsonUtils.parseList(notesJson, Note.class);
        if (Logger2.DEBUG) {
            Logger2.debug("BackupVersion3", "restoreFromStream-->notes:" + notes.size());
        }

        List<NoteFolderPairs> pairs = JsonUtils.parseList(pairsJson, NoteFolderPairs.class);
        if (Logger2.DEBUG) {
            Logger2.debug("BackupVersion3", "restoreFromStream-->noteFolderPairs:" + pairs.size());
        }
        reportProgress(60);

        // Files follow the three JSON entries in the stream, so they are read only after all three
        // have been consumed.
        BackupFiles.restoreFiles(is);
        reportProgress(80);

        return new BackupVersion3Data(folders, notes, pairs);
    }

    /**
     * Holder for the three lists that readData or upgrade returns.
     */
    public static class BackupVersion3Data {

        public List<NoteFolder> folders;
        public List<Note> notes;
        public List<NoteFolderPairs> pairs;

        public BackupVersion3Data(List<NoteFolder> folders, List<Note> notes, List<NoteFolderPairs> pairs) {
            this.folders = folders;
            this.notes = notes;
            this.pairs = pairs;
        }
    }

}
