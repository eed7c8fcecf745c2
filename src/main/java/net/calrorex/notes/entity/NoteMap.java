package net.calrorex.notes.entity;

/**
 * A row of the note_maps table, linking one note to one label with the note's position in it.
 */
public class NoteMap {
    private long id;
    // 标签id
    private long labelId;
    // 笔记id
    private long noteId;
    // 在标签中的排序
    private int sort;

    public NoteMap() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getLabelId() {
        return labelId;
    }

    public void setLabelId(long labelId) {
        this.labelId = labelId;
    }

    public long getNoteId() {
        return noteId;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    @Override
    public String toString() {
        return "NoteMap{" +
                "id=" + id +
                ", labelId=" + labelId +
                ", noteId=" + noteId +
                ", sort=" + sort +
                '}';
    }
}
