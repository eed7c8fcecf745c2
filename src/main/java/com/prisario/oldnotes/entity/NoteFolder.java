/*
 * Models a note folder that is either a user folder or one of several built-in views such as all
 * notes, reminders, favorites, archive, privacy, trash and search. Built-in views get negative ids
 * derived from their type codes, so they never clash with an ordinary folder id given by the
 * caller, and equality uses the id only. Folders travel as Parcelable, and the parcel constructor
 * and writeToParcel use one shared field order.
 */
package com.prisario.oldnotes.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.task.notes.R;

import java.util.Objects;

public class NoteFolder implements Parcelable {
    /**
     * 我的分类
     */
    public final static int TYPE_FOLDER = 1;
    /**
     * View type codes; the int constructor turns each code other than TYPE_FOLDER into the id
     * -type.
     */
    public final static int TYPE_ALL_NOTES = 2;
    public final static int TYPE_REMIND_NOTES = 3;
    public final static int TYPE_FAVORITE_NOTES = 4;
    public final static int TYPE_ARCHIVE_NOTES = 5;
    public final static int TYPE_PRIVACY_NOTES = 6;
    public final static int TYPE_TRASH_NOTES = 7;
    public final static int TYPE_SEARCH_NOTES = 11;// 搜索
    public final static int TYPE_VALID_NOTES = 10;// 有效笔记，非垃圾笔记

    /**
     * Rebuilds folders from a parcel through the protected NoteFolder(Parcel) constructor.
     */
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

    // 笔记
    public static final NoteFolder ALL_NOTE = new NoteFolder(TYPE_ALL_NOTES);
    // 提醒
    public static final NoteFolder REMIND_NOTE = new NoteFolder(TYPE_REMIND_NOTES);
    // 收藏
    public static final NoteFolder FAVORITE_NOTE = new NoteFolder(TYPE_FAVORITE_NOTES);
    // 归档
    public static final NoteFolder ARCHIVE_NOTE = new NoteFolder(TYPE_ARCHIVE_NOTES);
    // 私密
    public static final NoteFolder PRIVACY_NOTE = new NoteFolder(TYPE_PRIVACY_NOTES);
    // 回收站
    public static final NoteFolder TRASH_NOTE = new NoteFolder(TYPE_TRASH_NOTES);
    // 搜索
    public static final NoteFolder SEARCH_NOTE = new NoteFolder(TYPE_SEARCH_NOTES);

    /**
     * 文件夹id
     */
    private long id;
    /**
     * 文件夹名称
     */
    private String title;
    /**
     * 创建时间
     */
    private long createdDate;
    /**
     * 修改时间
     */
    private long modifiedDate;

    /**
     * 同步Id
     */
    private String syncId;

    /**
     * 同步状态
     */
    private int syncState;

    /**
     * 当前文件夹包含的笔记数量
     */
    private int count;

    /**
     * 文件夹类型
     */
    private int type = TYPE_FOLDER;

    public NoteFolder() {

    }

    /**
     * Leaves type at its TYPE_FOLDER default, so this is an ordinary folder.
     */
    public NoteFolder(long id, String title) {
        this.id = id;
        this.title = title;
    }

    public NoteFolder(long id) {
        this.id = id;
    }

    /**
     * Example: TYPE_TRASH_NOTES is 7, giving id -7; for TYPE_FOLDER the id stays 0.
     */
    public NoteFolder(int type) {
        this.type = type;
        // 除普通文件夹type，其他type的id与type相反数一致
        if (type != TYPE_FOLDER) id = -type;
    }

    /**
     * Must read fields in the same order writeToParcel writes them, or every later value shifts.
     */
    protected NoteFolder(Parcel in) {
        id = in.readLong();
        title = in.readString();
        createdDate = in.readLong();
        modifiedDate = in.readLong();
        syncId = in.readString();
        syncState = in.readInt();
        count = in.readInt();
        type = in.readInt();
    }

    /**
     * Same id as ALL_NOTE (-2) but with a localized title, so it equals ALL_NOTE.
     */
    public static NoteFolder createAllNoteFolder(Context context) {
        NoteFolder noteFolder = new NoteFolder(TYPE_ALL_NOTES);
        noteFolder.setTitle(context.getString(R.string.all_notes));
        return noteFolder;
    }

    /**
     * Id -1 is not reached by any built-in view, since codes 2 and up become -2 and below, and
     * TYPE_FOLDER keeps 0.
     */
    public static NoteFolder createInvalidNoteFolder() {
        NoteFolder noteFolder = new NoteFolder();
        noteFolder.setType(TYPE_FOLDER);
        noteFolder.setId(-1);
        noteFolder.setTitle("");
        return noteFolder;
    }

    /**
     * Compares ids only, so any folder with id -2 equals ALL_NOTE whatever its title or type.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NoteFolder that = (NoteFolder) o;

        return id == that.id;
    }

    public int getCount() {
        return count;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public long getId() {
        return id;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public String getSyncId() {
        return syncId;
    }

    public int getSyncState() {
        return syncState;
    }

    /**
     * Returns an empty string instead of null; built-in views have no title unless one is set.
     */
    public String getTitle() {
        if (title == null) return "";
        return title;
    }

    public int getType() {
        return type;
    }

    /**
     * Gives a label for the type; any code not named here, including trash, search and valid
     * notes, falls to the last branch, so TRASH_NOTE yields the folder form with id = -7.
     */
    public String getTypeInfo() {
        if (type == TYPE_ALL_NOTES) {
            return "ALL_NOTE";
        } else if (type == TYPE_REMIND_NOTES) {
            return "TYPE_REMIND_NOTES";
        } else if (type == TYPE_FAVORITE_NOTES) {
            return "TYPE_FAVORITE_NOTES";
        } else if (type == TYPE_ARCHIVE_NOTES) {
            return "TYPE_ARCHIVE_NOTES";
        } else if (type == TYPE_PRIVACY_NOTES) {
            return "TYPE_PRIVACY_NOTES";
        } else {
            return "TYPE_FOLDER：" + " id = " + id;
        }
    }

    @Override
    public int hashCode() {
        // Hashes only id, matching equals.
        return Objects.hash(id);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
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

    /**
     * Changing the type afterwards does not update id, unlike the int constructor.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "NoteFolder{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", createdDate=" + createdDate +
                ", modifiedDate=" + modifiedDate +
                ", syncId='" + syncId + '\'' +
                ", syncState=" + syncState +
                ", count=" + count +
                ", type=" + type +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeLong(createdDate);
        dest.writeLong(modifiedDate);
        dest.writeString(syncId);
        dest.writeInt(syncState);
        dest.writeInt(count);
        dest.writeInt(type);
    }
}
