/*
 * Links a note to a folder by their sync ids instead of local ids; LocalSyncConfig keeps these in
 * its pairsList.
 */
package com.prisario.oldnotes.entity;

public class NoteSyncPairs {
    private String folderSyncId;
    private String noteSyncId;

    /**
     * Note sync id comes first, then the folder sync id.
     */
    public NoteSyncPairs(String noteSyncId, String folderSyncId) {
        this.noteSyncId = noteSyncId;
        this.folderSyncId = folderSyncId;
    }

    public String getFolderSyncId() {
        return folderSyncId;
    }

    public String getNoteSyncId() {
        return noteSyncId;
    }

    public void setFolderSyncId(String folderSyncId) {
        this.folderSyncId = folderSyncId;
    }

    public void setNoteSyncId(String noteSyncId) {
        this.noteSyncId = noteSyncId;
    }
}
