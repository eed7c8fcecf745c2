/*
 * Describes an image: a picture path, pen, background and sticker doodle paths, and a timestamp.
 * It converts to and from an IMAGE DataEntity and can be parcelled. copyTo maps penPath, doodleBg
 * and doodleImage onto the DataEntity's doodle path, background and sticker. Equality and hashing
 * use path alone.
 */
package com.prisario.richeditorlibrary.editor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.richeditorlibrary.editor.EntityType;

import utils.StringUtils;

import app.common.FileTypeUtils;

public class ImageEntity implements Parcelable {
    public String path;
    public String penPath;
    public String doodleBg;
    public String doodleImage;
    public long timestamp;

    public ImageEntity() {

    }


    public ImageEntity(String path, String penPath, String doodleBg, String doodleImage) {
        this.path = path;
        this.penPath = penPath;
        this.doodleBg = doodleBg;
        this.doodleImage = doodleImage;
    }

    public ImageEntity(String path) {
        this.path = path;
    }

    /**
     * Overwrites all five fields from entity and returns this, so new ImageEntity().copy(x) builds
     * a copy in one expression.
     */
    public ImageEntity copy(ImageEntity entity) {
        this.path = entity.path;
        this.penPath = entity.penPath;
        this.doodleBg = entity.doodleBg;
        this.doodleImage = entity.doodleImage;
        this.timestamp = entity.timestamp;
        return this;
    }

    /**
     * Resets all five fields: strings to null and timestamp to 0.
     */
    public void clear() {
        this.path = null;
        this.penPath = null;
        this.doodleBg = null;
        this.doodleImage = null;
        this.timestamp = 0;
    }

    public void copyTo(DataEntity self) {
        self.setMediaPath(this.path);
        self.setMediaTimestamp(this.timestamp);
        self.setDoodlePath(this.penPath);
        self.setDoodleBackground(this.doodleBg);
        self.setDoodleSticker(this.doodleImage);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImageEntity that = (ImageEntity) o;
        return StringUtils.isEqual(path, that.path);
    }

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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeString(this.penPath);
        dest.writeString(this.doodleBg);
        dest.writeString(this.doodleImage);
        dest.writeLong(this.timestamp);
    }

    /**
     * Copies path and the three doodle fields; timestamp is left at 0.
     */
    public ImageEntity(DataEntity dataEntity) {
        this.path = dataEntity.getMediaPath();
        this.penPath = dataEntity.getDoodlePath();
        this.doodleBg = dataEntity.getDoodleBackground();
        this.doodleImage = dataEntity.getDoodleSticker();
    }

    /**
     * Reads in writeToParcel's order.
     */
    protected ImageEntity(Parcel in) {
        this.path = in.readString();
        this.penPath = in.readString();
        this.doodleBg = in.readString();
        this.doodleImage = in.readString();
        this.timestamp = in.readLong();
    }

    public static final Creator<ImageEntity> CREATOR = new Creator<ImageEntity>() {
        @Override
        public ImageEntity createFromParcel(Parcel source) {
            return new ImageEntity(source);
        }

        @Override
        public ImageEntity[] newArray(int size) {
            return new ImageEntity[size];
        }
    };

    @Override
    public String toString() {
        return "ImageEntity{" +
                "path='" + path + '\'' +
                ", penPath='" + penPath + '\'' +
                ", doodleBg='" + doodleBg + '\'' +
                ", doodleImage='" + doodleImage + '\'' +
                '}';
    }

    public ImageEntity copy() {
        return new ImageEntity().copy(this);
    }

    public DataEntity build() {
        DataEntity dataEntity = new DataEntity(EntityType.IMAGE);
        copyTo(dataEntity);
        return dataEntity;
    }

    /**
     * Applies FileTypeUtils to path, as DataEntity.isDoodle does to mediaPath.
     */
    public boolean isDoodle() {
        return FileTypeUtils.isDoodleFile(path);
    }
}
