/*
 * Plain holder for one note widget's settings, with a no-argument constructor, a getter and setter
 * per field and no checks on any value. widgetAlpha starts at 1f and widgetType at its unset
 * marker; the other fields start at 0. No equals or hashCode is defined, so instances compare by
 * identity.
 */
package net.calrorex.notes.entity;

/**
 * A row of the note_widgets table: a home-screen widget showing one note.
 */
public class NoteWidget {
    private long id;
    // 笔记id
    private long noteId;
    // 小部件id
    private int widgetId;
    // 小部件类型，-1 表示未设置
    private int widgetType = -1;
    // 皮肤
    private int widgetSkin;
    // 透明度
    private float widgetAlpha = 1f;
    // 字体大小
    private int widgetTextSize;

    public NoteWidget() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getNoteId() {
        return noteId;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public int getWidgetType() {
        return widgetType;
    }

    public void setWidgetType(int widgetType) {
        // Any int is accepted, so nothing here stops a type being set back to the unset marker.
        this.widgetType = widgetType;
    }

    public int getWidgetSkin() {
        return widgetSkin;
    }

    public void setWidgetSkin(int widgetSkin) {
        this.widgetSkin = widgetSkin;
    }

    public float getWidgetAlpha() {
        return widgetAlpha;
    }

    public void setWidgetAlpha(float widgetAlpha) {
        this.widgetAlpha = widgetAlpha;
    }

    public int getWidgetTextSize() {
        return widgetTextSize;
    }

    public void setWidgetTextSize(int widgetTextSize) {
        // Stored as given; 0, the starting value, is not mapped to any size here.
        this.widgetTextSize = widgetTextSize;
    }

    @Override
    public String toString() {
        // Prints every field, so it is a full dump of the row.
        return "NoteWidget{" +
                "id=" + id +
                ", noteId=" + noteId +
                ", widgetId=" + widgetId +
                ", widgetType=" + widgetType +
                ", widgetSkin=" + widgetSkin +
                ", widgetAlpha=" + widgetAlpha +
                ", widgetTextSize=" + widgetTextSize +
                '}';
    }
}
