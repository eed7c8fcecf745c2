/*
 * Reads a version-2 backup stream into a Payload of folders, notes and folder-note pairs, and
 * hands older versions to BackupVersion1Task. For version 2 and later, readData reads three string
 * entries in the order folders, pairs, notes and parses each with JsonUtils.parseList. It then
 * passes the same stream to BackupFiles.restoreFiles, so any file data must come after the three
 * entries. Progress is reported at 40, 60 and 80; writeData and applyData are empty deprecated
 * overrides.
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
import java.util.ArrayList;
import java.util.List;

public class BackupVersion2Task extends BackupStream<BackupVersion2Task.Payload, BackupVersion1Task.Payload> {
    public static class Payload {
        public List<NoteFolder> folders;
        public List<Note> notes;
        public List<NoteFolderPairs> pairs;

        public Payload(List<NoteFolder> folders, List<Note> notes, List<NoteFolderPairs> pairs) {
            this.folders = folders;
            this.notes = notes;
            this.pairs = pairs;
        }
    }

    public BackupVersion2Task(BackupCallback callback) {
        super(callback);
    }

    @Override
    public int getVersion() {
        return 2;
    }

    @Override
    @Deprecated
    public void writeData(OutputStream stream) {
    }

    @Override
    @Deprecated
    protected void applyData(Payload data) {
    }

    /**
     * Carries the version-1 folders and notes over unchanged and supplies an empty pairs list, so
     * a version-1 stream yields pairs as an empty list rather than null.
     */
    protected Payload convertV1(BackupVersion1Task.Payload data) {
        return new Payload(data.folders, data.notes, new ArrayList<>());
    }

    @Override
    public Payload readData(InputStream stream, int version) throws IOException {
        // For example, version 1 goes to the version-1 reader, which reports 40 and 60 itself; no
        // files are restored on that path, and progress never reaches 80 here.
        if (version < 2) {
            return convertV1(new BackupVersion1Task(callback).readData(stream, version));
        }
        // The stream holds folders, then pairs, then notes, which differs from the parse order
        // below; the reads must follow the stream order.
        String foldersJson = BackupStreamUtils.readEntryName(stream);
        if (Logger2.DEBUG)
            Logger2.e("BackupVersion2", "restoreFromStream-->foldersJson:" + foldersJson);
        String pairsJson = BackupStreamUtils.readEntryName(stream);
        if (Logger2.DEBUG)
            Logger2.e("BackupVersion2", "restoreFromStream-->pairsJson:" + pairsJson);
        String notesJson = BackupStreamUtils.readEntryName(stream);
        if (Logger2.DEBUG)
            Logger2.e("BackupVersion2", "restoreFromStream-->notesJson:" + notesJson);
        reportProgress(40);

        List<NoteFolder> folders = JsonUtils.parseList(foldersJson, NoteFolder.class);
        if (Logger2.DEBUG)
            Logger2.e("BackupVersion2", "restoreFromStream-->folders:" + folders.size());
        List<Note> notes = JsonUtils.parseList(notesJson, Note.class);
        if (Logger2.DEBUG)
            Logger2.e("BackupVersion2", "restoreFromStream-->notes:" + notes.size());
        List<NoteFolderPairs> pairs = JsonUtils.parseList(pairsJson, NoteFolderPairs.class);
        if (Logger2.DEBUG)
            Logger2.e("BackupVersion2", "restoreFromStream-->noteFolderPairs:" + pairs.size());
        reportProgress(60);

        // This must run after the three entry reads, because it continues reading from the
        // position they leave in the same stream.
        BackupFiles.restoreFiles(stream);
        reportProgress(80);
        return new Payload(folders, notes, pairs);
    }
}
