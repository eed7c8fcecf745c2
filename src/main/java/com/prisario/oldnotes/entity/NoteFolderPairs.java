/*
 * Links one note id to one folder id and carries a sync state for that link. It has only plain
 * fields with accessors and no equality logic, so two pairs holding the same ids are still
 * different objects.
 */
package com.prisario.oldnotes.entity;

public class NoteFolderPairs {
    private long folderId;
    private long noteId;
    private int syncState;

    public NoteFolderPairs() {

    }

    /**
     * Takes noteId first even though folderId is declared first; syncState stays 0.
     */
    public NoteFolderPairs(long noteId, long folderId) {
        this.noteId = noteId;
        this.folderId = folderId;
    }

    /**
     * Same argument order as above, with the sync state set explicitly.
     */
    public NoteFolderPairs(long noteId, long folderId, int syncState) {
        this.noteId = noteId;
        this.folderId = folderId;
        this.syncState = syncState;
    }

    public long getFolderId() {
        return folderId;
    }

    public long getNoteId() {
        return noteId;
    }

    public int getSyncState() {
        return syncState;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }
}
