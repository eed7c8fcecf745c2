/*
 * Represents one note with its text, timestamps, display options and sync fields, and moves
 * between Android components as a Parcelable. Factory methods create either a fresh note stamped
 * with the current time or a sentinel note that isValid reports as not valid. Identity is the id
 * alone: equals and hashCode ignore every other field. The parcel constructor, writeToParcel and
 * copy(Note) all handle the same nineteen fields, while the deprecated pictures, type, widget and
 * list-mode fields are left out of all three, so those values do not survive parcelling or
 * copying.
 */
package com.prisario.oldnotes.entity;

import android.os.Parcel;
import android.os.Parcelable;

import app.prefs.store.AppSettings;

import java.util.Objects;

public class Note implements Parcelable {

    /**
     * Sentinel id for a note that does not exist; being negative, it makes isValid return false.
     */
    public final static long INVALID_ID = Long.MIN_VALUE;

    /**
     * 小部件
     */
    public final static int TYPE_WIDGET_2X = 0;
    /**
     * Widget size codes; TYPE_WIDGET_2X is 0, so it is also what an unset int holds.
     */
    public final static int TYPE_WIDGET_4X = 1;
    public final static int TYPE_WIDGET_1X = 2;

    /**
     * Rebuilds notes from a parcel through the protected Note(Parcel) constructor.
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
    /**
     * Sole key for equals and hashCode; isValid treats only positive values as valid.
     */
    private long id;
    /**
     * 所属文件夹
     */
    @Deprecated
    private long folderId;
    /**
     * 笔记标题
     */
    private String title;
    /**
     * 笔记内容
     */
    private String content;
    /**
     * 创建时间
     */
    private long createdDate;
    /**
     * 修改时间
     */
    private long modifiedDate;
    /**
     * 定时提醒时间
     */
    private long alertDate;
    /**
     * 进入回收站时间
     */
    private long trashDate;
    /**
     * 进入归档时间
     */
    private long archiveDate;
    /**
     * 置顶时间
     */
    private long pinDate;
    /**
     * 加锁时间
     **/
    private long lockedDate;
    /**
     * 背景颜色id
     */
    private int bgColorId;
    /**
     * 自定义背景图路径
     */
    private String customPath;
    /**
     * 重复
     */
    private int repeatType;
    /**
     * 自定义排序位置
     */
    private int customSort;
    /**
     * 是否收藏
     */
    private boolean isFavorite;

    /**
     * 自定义字体
     */
    private String fontName;

    /**
     * 同步id
     */
    private String syncId;

    /**
     * 同步状态
     */
    private int syncState;

    @Deprecated
    private String pictures;
    @Deprecated
    private int type;
    /**********
     * 小部件相关参数
     *********/
    @Deprecated
    private int widgetId;
    @Deprecated
    private int widgetType;
    @Deprecated
    private boolean listMode;

    public Note() {

    }

    /**
     * Starts a blank note: the background comes from AppSettings only when a custom background
     * color is enabled, otherwise bgColorId stays 0.
     */
    public static Note createEmptyNote() {
        Note note = new Note();
        // 加载自定义背景色
        if (AppSettings.getInstance().isCustomBgColor()) {
            note.setBgColorId(AppSettings.getInstance().getCustomBgColorId());
        }
        // Id 0 means isValid returns false for the new note.
        note.setId(0);
        note.setContent("");
        note.setCreatedDate(System.currentTimeMillis());
        // Created and modified times start out equal, both taken from a single currentTimeMillis
        // call.
        note.setModifiedDate(note.getCreatedDate());
        note.setFontName("system");
        return note;
    }

    /**
     * Returns a note holding only INVALID_ID; every other field keeps its default.
     */
    public static Note createInvalidNote() {
        Note note = new Note();
        note.setId(INVALID_ID);
        return note;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field in one method without the other shifts every later value.
     */
    protected Note(Parcel in) {
        id = in.readLong();
        folderId = in.readLong();
        title = in.readString();
        content = in.readString();
        createdDate = in.readLong();
        modifiedDate = in.readLong();
        alertDate = in.readLong();
        trashDate = in.readLong();
        archiveDate = in.readLong();
        pinDate = in.readLong();
        lockedDate = in.readLong();
        bgColorId = in.readInt();
        customPath = in.readString();
        repeatType = in.readInt();
        customSort = in.readInt();
        // The favorite flag travels as a byte, where any nonzero value reads as true.
        isFavorite = in.readByte() != 0;
        fontName = in.readString();
        syncId = in.readString();
        syncState = in.readInt();
    }

    /**
     * Produces a new Note carrying the same fields copy(Note) handles; the deprecated fields stay
     * at their defaults.
     */
    public Note copy() {
        return new Note().copy(this);
    }

    /**
     * Overwrites this note's fields with those of the given note and returns this so calls can be
     * chained; object fields such as the strings are assigned by reference.
     */
    public Note copy(Note note) {
        this.id = note.id;
        this.folderId = note.folderId;
        this.title = note.title;
        this.content = note.content;
        this.createdDate = note.createdDate;
        this.modifiedDate = note.modifiedDate;
        this.alertDate = note.alertDate;
        this.trashDate = note.trashDate;
        this.archiveDate = note.archiveDate;
        this.pinDate = note.pinDate;
        this.lockedDate = note.lockedDate;
        this.bgColorId = note.bgColorId;
        this.customPath = note.customPath;
        this.repeatType = note.repeatType;
        this.customSort = note.customSort;
        this.isFavorite = note.isFavorite;
        this.fontName = note.fontName;
        this.syncId = note.syncId;
        this.syncState = note.syncState;
        return this;
    }

    /**
     * Compares ids only, so two unsaved notes that both have id 0 count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Note note = (Note) o;

        return id == note.id;
    }

    public long getAlertDate() {
        return alertDate;
    }

    public long getArchiveDate() {
        return archiveDate;
    }

    public int getBgColorId() {
        return bgColorId;
    }

    /**
     * Returns an empty string instead of null so callers can use the content directly.
     */
    public String getContent() {
        if (content == null) return "";
        return content;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public String getCustomPath() {
        return customPath;
    }

    public int getCustomSort() {
        return customSort;
    }

    public long getFolderId() {
        return folderId;
    }

    public String getFontName() {
        return fontName;
    }

    public long getId() {
        return id;
    }

    /**
     * Getter and setter use the name lockDate while the field is lockedDate.
     */
    public long getLockDate() {
        return lockedDate;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public String getPictures() {
        return pictures;
    }

    public long getPinDate() {
        return pinDate;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public String getSyncId() {
        return syncId;
    }

    public int getSyncState() {
        return syncState;
    }

    /**
     * Returns an empty string instead of null, like getContent.
     */
    public String getTitle() {
        if (title == null) return "";
        return title;
    }

    public long getTrashDate() {
        return trashDate;
    }

    public int getType() {
        return type;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public int getWidgetType() {
        return widgetType;
    }

    /**
     * Hashes only id, matching equals.
     */
    @Override
    public int hashCode() {

        return Objects.hash(id);
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public boolean isListMode() {
        return listMode;
    }

    /**
     * False for both id 0 from createEmptyNote and INVALID_ID from createInvalidNote.
     */
    public boolean isValid() {
        return id > 0;
    }

    public void setAlertDate(long alertDate) {
        this.alertDate = alertDate;
    }

    public void setArchiveDate(long archiveDate) {
        this.archiveDate = archiveDate;
    }

    public void setBgColorId(int bgColorId) {
        this.bgColorId = bgColorId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public void setCustomPath(String customPath) {
        this.customPath = customPath;
    }

    public void setCustomSort(int customSort) {
        this.customSort = customSort;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setListMode(boolean listMode) {
        this.listMode = listMode;
    }

    public void setLockDate(long lockDate) {
        this.lockedDate = lockDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public void setPictures(String pictures) {
        this.pictures = pictures;
    }

    public void setPinDate(long pinDate) {
        this.pinDate = pinDate;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public void setSyncId(String syncId) {
        this.syncId = syncId;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrashDate(long trashDate) {
        this.trashDate = trashDate;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public void setWidgetType(int widgetType) {
        this.widgetType = widgetType;
    }

    @Override
    public String toString() {
        // Prints the content as a fixed mask so note text is not written out; the title is still
        // shown.
        return "Note{" +
            "id=" + id +
            ", title='" + title + '\'' +
            ", content='" + "***" + '\'' +
            ", createdDate=" + createdDate +
            ", modifiedDate=" + modifiedDate +
            ", alertDate=" + alertDate +
            ", trashDate=" + trashDate +
            ", archiveDate=" + archiveDate +
            ", pinDate=" + pinDate +
            ", lockDate=" + lockedDate +
            ", bgColorId=" + bgColorId +
            ", customPath='" + customPath + '\'' +
            ", repeatType=" + repeatType +
            ", customSort=" + customSort +
            ", isFavorite=" + isFavorite +
            ", fontName=" + fontName +
            ", syncId=" + syncId +
            ", syncState=" + syncState +
            '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the same order the parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(folderId);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeLong(createdDate);
        dest.writeLong(modifiedDate);
        dest.writeLong(alertDate);
        dest.writeLong(trashDate);
        dest.writeLong(archiveDate);
        dest.writeLong(pinDate);
        dest.writeLong(lockedDate);
        dest.writeInt(bgColorId);
        dest.writeString(customPath);
        dest.writeInt(repeatType);
        dest.writeInt(customSort);
        dest.writeByte((byte) (isFavorite ? 1 : 0));
        dest.writeString(fontName);
        dest.writeString(syncId);
        dest.writeInt(syncState);
    }
}
