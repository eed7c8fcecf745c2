/*
 * Holds the folders, notes and note-to-folder sync-id pairs that make up a local sync snapshot.
 * Each setter stores the caller's list reference as given, and each getter passes its field
 * through CollectionUtils.emptyIfNull instead of returning the raw field, so an unset list is
 * handled at read time.
 */
package com.prisario.oldnotes.entity;

import app.common.CollectionUtils;

import java.util.List;

public class LocalSyncConfig {
    private List<NoteFolder> folderList;
    private List<Note> noteList;
    private List<NoteSyncPairs> pairsList;

    public List<NoteFolder> getFolderList() {
        return CollectionUtils.emptyIfNull(folderList);
    }

    public List<Note> getNoteList() {
        return CollectionUtils.emptyIfNull(noteList);
    }

    public List<NoteSyncPairs> getPairsList() {
        return CollectionUtils.emptyIfNull(pairsList);
    }

    public void setFolderList(List<NoteFolder> folderList) {
        this.folderList = folderList;
    }

    public void setNoteList(List<Note> noteList) {
        this.noteList = noteList;
    }

    public void setPairsList(List<NoteSyncPairs> pairsList) {
        this.pairsList = pairsList;
    }
}
