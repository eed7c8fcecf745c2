/*
 * Carries one note's stored columns plus three editor-side fields, and moves them between screens
 * through Parcelable and between instances through copy. The Parcel constructor and writeToParcel
 * handle the same fields in the same order, so any new field must be added to both, and to copy,
 * at the same position. Equality and hashing use only the id, so notes compare equal by row rather
 * than by content.
 */
package net.calrorex.notes.entity;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A row of the notes2 table. labelId, labelLocked and typeface are not columns: the editor fills
 * them in for the note it shows.
 */
public class Note implements Parcelable {

    /**
     * Android looks this public static field up by name to rebuild notes from a Parcel;
     * createFromParcel hands the work to the Parcel constructor.
     */
    public final static Creator<Note> CREATOR = new Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel in) {
            return new Note(in);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };
    private long id;
    // 笔记标题
    private String title;
    // 笔记内容（json）
    private String data;
    // 内容格式版本
    private int dataVersion;
    // 创建时间
    private long createdDate;
    // 修改时间
    private long modifiedDate;
    // 显示时间
    private long showDate;
    // 是否从日历创建
    private boolean calendar;
    // 加锁时间
    private long lockDate;
    // 进入回收站时间
    private long trashDate;
    // 归档时间
    private long archiveDate;
    // 置顶时间
    private long pinDate;
    // 收藏时间
    private long favoriteDate;
    // 提醒时间
    private long alertDate;
    // 重复类型
    private int repeatType;
    // 字体
    private String fontName;
    // 封面id
    private int coverId;
    // 封面路径
    private String coverPath;
    // 排序
    private int sort;
    // 同步id
    private String syncId;
    // 所属标签
    private long labelId;
    // 所属标签是否加锁
    private boolean labelLocked;
    /**
     * Marked transient, so Java serialization skips it; a note rebuilt that way has a null
     * typeface until setTypeface is called.
     */
    private transient Typeface typeface;

    public Note() {
    }

    /**
     * Reads the fields in writeToParcel order. The typeface is not parcelled.
     */
    protected Note(Parcel in) {
        id = in.readLong();
        title = in.readString();
        data = in.readString();
        dataVersion = in.readInt();
        createdDate = in.readLong();
        modifiedDate = in.readLong();
        showDate = in.readLong();
        // Booleans travel as one byte written as 1 or 0; reading treats any nonzero byte as true.
        calendar = in.readByte() != 0;
        lockDate = in.readLong();
        trashDate = in.readLong();
        archiveDate = in.readLong();
        pinDate = in.readLong();
        favoriteDate = in.readLong();
        alertDate = in.readLong();
        repeatType = in.readInt();
        fontName = in.readString();
        coverId = in.readInt();
        coverPath = in.readString();
        sort = in.readInt();
        syncId = in.readString();
        // labelId and labelLocked are parcelled even though they are not columns, so a note handed
        // to another screen keeps the label state the editor filled in.
        labelId = in.readLong();
        labelLocked = in.readByte() != 0;
    }

    public Note copy() {
        // Builds a fresh Note and fills it through copy(Note); strings and the Typeface are shared
        // by reference, not duplicated.
        return new Note().copy(this);
    }

    /**
     * Overwrites every field from the source and returns this.
     */
    public Note copy(Note note) {
        // The source must not be null, or this first read throws NullPointerException; returning
        // this lets copy() build and fill in one expression.
        this.id = note.id;
        this.title = note.title;
        this.data = note.data;
        this.dataVersion = note.dataVersion;
        this.createdDate = note.createdDate;
        this.modifiedDate = note.modifiedDate;
        this.showDate = note.showDate;
        this.calendar = note.calendar;
        this.lockDate = note.lockDate;
        this.trashDate = note.trashDate;
        this.archiveDate = note.archiveDate;
        this.pinDate = note.pinDate;
        this.favoriteDate = note.favoriteDate;
        this.alertDate = note.alertDate;
        this.repeatType = note.repeatType;
        this.fontName = note.fontName;
        this.coverId = note.coverId;
        this.coverPath = note.coverPath;
        this.sort = note.sort;
        this.syncId = note.syncId;
        this.labelId = note.labelId;
        this.labelLocked = note.labelLocked;
        // Unlike a Parcel round trip, a copy keeps the typeface.
        this.typeface = note.typeface;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Note note = (Note) o;
        // Only the id is compared: the same note before and after an edit is equal, and any two
        // unsaved notes with id 0 are equal too, so a HashSet holds at most one unsaved note.
        return id == note.id;
    }

    @Override
    public int hashCode() {
        // Hashes the id alone to stay consistent with equals.
        return Objects.hash(id);
    }

    /**
     * Only positive ids are stored rows.
     */
    public boolean isValid() {
        // A fresh new Note() has id 0 and so is not valid; a negative id is not valid either.
        return id > 0;
    }

    public long getId() {
        return id;
    }

    /**
     * Changing the id changes equals and hashCode, so a note already held in a HashSet or as a
     * HashMap key may no longer be found there.
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Never returns null; null title reads as "".
     */
    public String getTitle() {
        if (title == null) return "";
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returned as stored, so unlike getTitle it can be null.
     */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public long getShowDate() {
        return showDate;
    }

    public void setShowDate(long showDate) {
        this.showDate = showDate;
    }

    public boolean isCalendar() {
        return calendar;
    }

    public void setCalendar(boolean calendar) {
        this.calendar = calendar;
    }

    public long getLockDate() {
        return lockDate;
    }

    public void setLockDate(long lockDate) {
        this.lockDate = lockDate;
    }

    public long getTrashDate() {
        return trashDate;
    }

    public void setTrashDate(long trashDate) {
        this.trashDate = trashDate;
    }

    public long getArchiveDate() {
        return archiveDate;
    }

    public void setArchiveDate(long archiveDate) {
        this.archiveDate = archiveDate;
    }

    public long getPinDate() {
        return pinDate;
    }

    public void setPinDate(long pinDate) {
        this.pinDate = pinDate;
    }

    public long getFavoriteDate() {
        return favoriteDate;
    }

    public void setFavoriteDate(long favoriteDate) {
        this.favoriteDate = favoriteDate;
    }

    public long getAlertDate() {
        return alertDate;
    }

    public void setAlertDate(long alertDate) {
        this.alertDate = alertDate;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    /**
     * May be null; nothing here falls back to a default font.
     */
    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getCoverId() {
        return coverId;
    }

    public void setCoverId(int coverId) {
        this.coverId = coverId;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getSyncId() {
        return syncId;
    }

    public void setSyncId(String syncId) {
        this.syncId = syncId;
    }

    public long getLabelId() {
        return labelId;
    }

    public void setLabelId(long labelId) {
        this.labelId = labelId;
    }

    public boolean isLabelLocked() {
        return labelLocked;
    }

    public void setLabelLocked(boolean labelLocked) {
        this.labelLocked = labelLocked;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * Data is masked as *** so the note text never reaches the string.
     */
    @Override
    public String toString() {
        // The title is printed as stored, so a null title shows as null here, unlike getTitle;
        // calendar, labelId, labelLocked and typeface are not printed.
        return "Note{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", data='" + "***" + '\'' +
                ", dataVersion=" + dataVersion +
                ", createdDate=" + createdDate +
                ", modifiedDate=" + modifiedDate +
                ", showDate=" + showDate +
                ", lockDate=" + lockDate +
                ", trashDate=" + trashDate +
                ", archiveDate=" + archiveDate +
                ", pinDate=" + pinDate +
                ", favoriteDate=" + favoriteDate +
                ", alertDate=" + alertDate +
                ", repeatType=" + repeatType +
                ", fontName=" + fontName +
                ", coverId=" + coverId +
                ", coverPath='" + coverPath + '\'' +
                ", sort=" + sort +
                ", syncId=" + syncId +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Field order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write pairs with the read at the same position in the constructor: writing a new
        // long here without the matching readLong would shift every later field, so title would be
        // read from the wrong bytes.
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(data);
        dest.writeInt(dataVersion);
        dest.writeLong(createdDate);
        dest.writeLong(modifiedDate);
        dest.writeLong(showDate);
        dest.writeByte((byte) (calendar ? 1 : 0));
        dest.writeLong(lockDate);
        dest.writeLong(trashDate);
        dest.writeLong(archiveDate);
        dest.writeLong(pinDate);
        dest.writeLong(favoriteDate);
        dest.writeLong(alertDate);
        dest.writeInt(repeatType);
        // Parcel writes a null string as a null marker, so fontName, coverPath and syncId may come
        // back as null.
        dest.writeString(fontName);
        dest.writeInt(coverId);
        dest.writeString(coverPath);
        dest.writeInt(sort);
        dest.writeString(syncId);
        dest.writeLong(labelId);
        // labelLocked uses the same one-byte encoding as calendar.
        dest.writeByte((byte) (labelLocked ? 1 : 0));
    }
}
