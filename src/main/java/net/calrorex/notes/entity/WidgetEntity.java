/*
 * Holds a row id, a note id and two int widget fields as a Parcelable record. writeToParcel and
 * the Parcel constructor are a pair that must agree field for field. Each of the three non-id
 * fields has two accessor pairs, one underscore-named and one camel-case, and both read and write
 * the same field.
 */
package net.calrorex.notes.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class WidgetEntity implements Parcelable {

    private long id;

    private long note_id;

    private int widget_id;

    private int widget_type;

    public WidgetEntity() {

    }

    /**
     * Leaves id at 0. The id changes only through setId or when the object is read from a Parcel.
     */
    public WidgetEntity(long note_id, int widget_id, int widget_type) {
        this.note_id = note_id;
        this.widget_id = widget_id;
        this.widget_type = widget_type;
    }

    /**
     * Read order must match writeToParcel: the long note id first, then the two ints, then the row id.
     */
    protected WidgetEntity(Parcel in) {
        note_id = in.readLong();
        widget_id = in.readInt();
        widget_type = in.readInt();
        id = in.readLong();
    }

    public static final Creator<WidgetEntity> CREATOR = new Creator<WidgetEntity>() {
        @Override
        public WidgetEntity createFromParcel(Parcel in) {
            return new WidgetEntity(in);
        }

        @Override
        public WidgetEntity[] newArray(int size) {
            return new WidgetEntity[size];
        }
    };

    /**
     * Returns 0 because the written data carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not consulted, so every object is written the same way.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(note_id);
        dest.writeInt(widget_id);
        dest.writeInt(widget_type);
        dest.writeLong(id);
    }

    /**
     * @return the note_id
     */
    public long getNote_id() {
        return note_id;
    }

    /**
     * @return the widget_id
     */
    public int getWidget_id() {
        return widget_id;
    }

    /**
     * @return the widget_type
     */
    public int getWidget_type() {
        return widget_type;
    }

    /**
     * @param note_id the note_id to set
     */
    public void setNote_id(long note_id) {
        this.note_id = note_id;
    }

    /**
     * @param widget_id the widget_id to set
     */
    public void setWidget_id(int widget_id) {
        this.widget_id = widget_id;
    }

    /**
     * @param widget_type the widget_type to set
     */
    public void setWidget_type(int widget_type) {
        this.widget_type = widget_type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Reads the same field as getNote_id, so a value set through setNote_id shows up here and vice
     * versa.
     */
    public long getNoteId() {
        return note_id;
    }

    public void setNoteId(long noteId) {
        this.note_id = noteId;
    }

    public int getWidgetId() {
        return widget_id;
    }

    public void setWidgetId(int widgetId) {
        this.widget_id = widgetId;
    }

    public int getWidgetType() {
        return widget_type;
    }

    public void setWidgetType(int widgetType) {
        this.widget_type = widgetType;
    }

}
