/*
 * Describes an attachment by path, title and size. It converts to and from a FILE-type DataEntity
 * and can be parcelled. Two instances are equal when their paths are equal, whatever title or size
 * they hold.
 */
package com.prisario.richeditorlibrary.editor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.richeditorlibrary.editor.EntityType;

import utils.StringUtils;

public class FileEntity implements Parcelable {
    public String path;
    public String title;
    public long size;

    public FileEntity(String path, String title, long size) {
        this.path = path;
        this.title = title;
        this.size = size;
    }

    /**
     * Writes only the three media fields and leaves the target's type unchanged.
     */
    public void copyTo(DataEntity self) {
        self.setMediaPath(this.path);
        self.setMediaTitle(this.title);
        self.setMediaSize(this.size);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FileEntity that = (FileEntity) o;
        return StringUtils.isEqual(path, that.path);
    }

    /**
     * Hashes the path, or returns 0 for a null path, to stay consistent with the path-only equals.
     */
    @Override
    public int hashCode() {
        if (path != null) {
            return path.hashCode();
        }
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeString(this.title);
        dest.writeLong(this.size);
    }

    public FileEntity(DataEntity dataEntity) {
        this.path = dataEntity.getMediaPath();
        this.title = dataEntity.getMediaTitle();
        this.size = dataEntity.getMediaSize();
    }

    protected FileEntity(Parcel in) {
        this.path = in.readString();
        this.title = in.readString();
        this.size = in.readLong();
    }

    public static final Creator<FileEntity> CREATOR = new Creator<FileEntity>() {
        @Override
        public FileEntity createFromParcel(Parcel source) {
            return new FileEntity(source);
        }

        @Override
        public FileEntity[] newArray(int size) {
            return new FileEntity[size];
        }
    };

    /**
     * Creates a new FILE-type DataEntity filled through copyTo.
     */
    public DataEntity build() {
        DataEntity dataEntity = new DataEntity(EntityType.FILE);
        copyTo(dataEntity);
        return dataEntity;
    }
}
