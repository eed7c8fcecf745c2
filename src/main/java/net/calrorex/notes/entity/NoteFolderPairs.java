package net.calrorex.notes.entity;

/**
 * Plain pair linking a note id to a folder id; it holds no validation and is not Parcelable.
 */
public class NoteFolderPairs {

    private long noteId;

    private long folderId;

    public NoteFolderPairs(long noteId, long folderId) {
        this.noteId = noteId;
        this.folderId = folderId;
    }

    /**
     * @return the folderId
     */
    public long getFolderId() {
        return folderId;
    }

    /**
     * @return the noteId
     */
    public long getNoteId() {
        return noteId;
    }

    /**
     * @param folderId the folderId to set
     */
    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    /**
     * @param noteId the noteId to set
     */
    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

}
