/*
 * Describes a note label, either a user label or one of the built-in note views (all, reminder,
 * favorite, archive, trash, privacy, search). Built-in views get a negative id derived from their
 * type, which keeps them apart from positive stored label ids. Equality and hashing use the id
 * alone. The object travels between components as a Parcelable, and the Parcel constructor reads
 * fields in exactly the order writeToParcel writes them.
 */
package net.calrorex.notes.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class Label implements Parcelable, ITrash {
    /**
     * Rebuilds labels from a Parcel through the protected constructor, and makes typed arrays for
     * Parcelable lists.
     */
    public static final Parcelable.Creator<Label> CREATOR = new Parcelable.Creator<Label>() {
        @Override
        public Label createFromParcel(Parcel in) {
            return new Label(in);
        }

        @Override
        public Label[] newArray(int size) {
            return new Label[size];
        }
    };
    /**
     * Type codes kept in type. Only TYPE_LABELS marks a user label; each other code names a
     * built-in view and also supplies that view's negative id.
     */
    public static final int TYPE_LABELS = 1;
    public static final int TYPE_ALL = 2;
    public static final int TYPE_REMINDER = 3;
    public static final int TYPE_FAVORITE = 4;
    public static final int TYPE_ARCHIVE = 5;
    public static final int TYPE_TRASH = 6;
    public static final int TYPE_PRIVACY = 7;
    public static final int TYPE_SEARCH = 8;
    // 所有笔记
    public static final Label ALL_NOTE = new Label(TYPE_ALL);
    // 提醒笔记
    public static final Label REMIND_NOTE = new Label(TYPE_REMINDER);
    // 收藏笔记
    public static final Label FAVORITE_NOTE = new Label(TYPE_FAVORITE);
    // 归档笔记
    public static final Label ARCHIVE_NOTE = new Label(TYPE_ARCHIVE);
    // 回收站笔记
    public static final Label TRASH_NOTE = new Label(TYPE_TRASH);
    // 私密笔记
    public static final Label PRIVACY_NOTE = new Label(TYPE_PRIVACY);
    // 搜索结果
    public static final Label SEARCH_NOTE = new Label(TYPE_SEARCH);
    // 标签id
    private long id;
    // 标签标题
    private String title;
    // 创建时间
    private long createdDate;
    // 修改时间
    private long modifiedDate;
    // 加密时间
    private long lockDate;
    // 移动到回收站时间
    private long trashDate;
    // 关联的小部件id
    private String widgetIds;
    // 封面图片id
    private int coverId;
    // 封面图片路径
    private String coverPath;
    // 排序
    private int sort;
    // 标签类型
    private int type = TYPE_LABELS;
    /**
     * Plain counter set through setCount. It is parcelled with the rest but is not used by equals,
     * hashCode or toString.
     */
    private int count;

    public Label() {
    }

    /**
     * Reads fields in the same order and with the same types that writeToParcel uses. Adding,
     * removing or reordering a field in one place without the other shifts every following read.
     */
    protected Label(Parcel in) {
        id = in.readLong();
        title = in.readString();
        createdDate = in.readLong();
        modifiedDate = in.readLong();
        lockDate = in.readLong();
        trashDate = in.readLong();
        widgetIds = in.readString();
        coverId = in.readInt();
        coverPath = in.readString();
        sort = in.readInt();
        type = in.readInt();
        count = in.readInt();
    }

    /**
     * For any type other than TYPE_LABELS the id becomes the negated type, e.g. TYPE_TRASH (6)
     * gives id -6. A user label keeps id 0 until setId is called.
     */
    public Label(int type) {
        this.type = type;
        if (type != TYPE_LABELS) {
            this.id = -type;
        }
    }

    /**
     * Two labels are equal when their ids match, whatever their title, type or dates, so a user
     * label whose id was set to -2 would equal ALL_NOTE. hashCode hashes the same single field to
     * stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Label label = (Label) o;
        return id == label.id;
    }

    public int getCount() {
        return count;
    }

    public int getCoverId() {
        return coverId;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public long getId() {
        return id;
    }

    public long getLockDate() {
        return lockDate;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    /**
     * Returns the time the label was moved to the recycle bin, as the ITrash contract requires.
     */
    @Override
    public long getTrashDate() {
        return trashDate;
    }

    public int getType() {
        return type;
    }

    public String getWidgetIds() {
        return widgetIds;
    }

    public int getSort() {
        return sort;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCoverId(int coverId) {
        this.coverId = coverId;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLockDate(long lockDate) {
        this.lockDate = lockDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrashDate(long trashDate) {
        this.trashDate = trashDate;
    }

    /**
     * Changing the type does not recompute the id; only the int constructor derives an id from the
     * type.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setWidgetIds(String widgetIds) {
        this.widgetIds = widgetIds;
    }

    /**
     * Type and count are left out of the text.
     */
    @Override
    public String toString() {
        return "Label{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", createdDate=" + createdDate +
                ", modifiedDate=" + modifiedDate +
                ", lockDate=" + lockDate +
                ", trashDate=" + trashDate +
                ", widgetIds='" + widgetIds + '\'' +
                ", coverId=" + coverId +
                ", coverPath='" + coverPath + '\'' +
                ", sort=" + sort +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field, including type and count, in the order the Parcel constructor reads them
     * back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeLong(createdDate);
        dest.writeLong(modifiedDate);
        dest.writeLong(lockDate);
        dest.writeLong(trashDate);
        dest.writeString(widgetIds);
        dest.writeInt(coverId);
        dest.writeString(coverPath);
        dest.writeInt(sort);
        dest.writeInt(type);
        dest.writeInt(count);
    }
}
