/*
 * Holds a folder record (id, title, created and modified timestamps, and a count) that can pass
 * between Android components as a Parcelable. CREATOR rebuilds objects by reading fields back in
 * sequence, so the Parcel constructor and writeToParcel must list the five fields in the same
 * order and with the same types. Equality and hashing use only the two timestamps.
 */
package net.calrorex.notes.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class NoteFolder implements Parcelable {

    private long id;

    private String title;

    private long createdDate;

    private long modifiedDate;

    private int count;

    public NoteFolder() {

    }

    /**
     * Leaves both timestamps and count at 0, so two folders built this way are equal under equals
     * whatever their ids and titles.
     */
    public NoteFolder(long id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * Reads id, title, createdDate, modifiedDate and count in that order. A new field has to go in
     * at the same position here and in writeToParcel.
     */
    protected NoteFolder(Parcel in) {
        id = in.readLong();
        title = in.readString();
        createdDate = in.readLong();
        modifiedDate = in.readLong();
        count = in.readInt();
    }

    public static final Creator<NoteFolder> CREATOR = new Creator<NoteFolder>() {
        @Override
        public NoteFolder createFromParcel(Parcel in) {
            return new NoteFolder(in);
        }

        @Override
        public NoteFolder[] newArray(int size) {
            return new NoteFolder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeLong(createdDate);
        dest.writeLong(modifiedDate);
        dest.writeInt(count);
    }

    /**
     * Two folders are the same when createdDate and modifiedDate both match. Id, title and count
     * are ignored, so folders 1 and 2 with identical timestamps are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        NoteFolder that = (NoteFolder) o;
        return createdDate == that.createdDate
                && modifiedDate == that.modifiedDate;
    }

    /**
     * Built from exactly the fields that equals compares, so equal folders hash alike. Changing a
     * timestamp on a folder already used as a HashMap or HashSet key leaves it stored under its
     * old hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(createdDate, modifiedDate);
    }

    /**
     * @return the count
     */
    public int getCount() {
        return count;
    }

    /**
     * @return the createdDate
     */
    public long getCreatedDate() {
        return createdDate;
    }

    /**
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * @return the modifiedDate
     */
    public long getModifiedDate() {
        return modifiedDate;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param count the count to set
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * @param createdDate the createdDate to set
     */
    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * @param fid the id to set
     */
    public void setId(long fid) {
        this.id = fid;
    }

    /**
     * @param modifiedDate the modifiedDate to set
     */
    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

}
