/*
 * Reads a version-1 backup stream into a Payload holding folders and notes; writeData and
 * applyData are empty deprecated overrides, so reading is the only working path. readData takes
 * two string entries in a fixed order, folders first and then notes, reports progress at 40 and
 * 60, and parses each entry with NoteJsonParser. BackupVersion2Task calls this reader for streams
 * older than version 2 and converts the result.
 */
package app.backup;

import com.prisario.oldnotes.entity.Note;
import com.prisario.oldnotes.entity.NoteFolder;

import app.backup3.BackupCallback;
import app.backup3.BackupStream;
import app.backup3.BackupStreamUtils;

import app.util.Logger2;

import notes.support.NoteJsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class BackupVersion1Task extends BackupStream<BackupVersion1Task.Payload, Void> {
    public static class Payload {
        public List<NoteFolder> folders;
        public List<Note> notes;

        public Payload(List<NoteFolder> folders, List<Note> notes) {
            this.folders = folders;
            this.notes = notes;
        }
    }

    public BackupVersion1Task(BackupCallback callback) {
        super(callback);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    @Deprecated
    public void writeData(OutputStream stream) {
    }

    @Override
    @Deprecated
    protected void applyData(Payload data) {
    }

    @Override
    public Payload readData(InputStream stream, int version) throws IOException {
        // The entries must be read in the order they sit in the stream; swapping these two reads
        // would hand the notes text to the folder parser.
        String foldersJson = BackupStreamUtils.readEntryName(stream);
        String notesJson = BackupStreamUtils.readEntryName(stream);

        reportProgress(40);

        if (Logger2.DEBUG) {
            Logger2.e("BackupVersion1", "notesJson:" + notesJson);
            Logger2.e("BackupVersion1", "foldersJson:" + foldersJson);
        }
        List<NoteFolder> folders = NoteJsonParser.parseFolders(foldersJson);
        List<Note> notes = NoteJsonParser.parseNotes(notesJson);

        reportProgress(60);
        return new Payload(folders, notes);
    }
}
