package com.prisario.richeditorlibrary.editor.entity;

import android.os.Parcel;

import com.prisario.richeditorlibrary.editor.EntityType;

/**
 * A video in a note: the same fields as a file attachment, built as a VIDEO entity.
 */
public class VideoEntity extends FileEntity {

    public VideoEntity(String path, String title, long size) {
        super(path, title, size);
    }

    public VideoEntity(DataEntity dataEntity) {
        super(dataEntity);
    }

    protected VideoEntity(Parcel in) {
        super(in);
    }

    public static final Creator<VideoEntity> CREATOR = new Creator<VideoEntity>() {
        @Override
        public VideoEntity createFromParcel(Parcel source) {
            return new VideoEntity(source);
        }

        @Override
        public VideoEntity[] newArray(int size) {
            return new VideoEntity[size];
        }
    };

    /**
     * Returns a new VIDEO-type entity filled from this one.
     */
    @Override
    public DataEntity build() {
        DataEntity dataEntity = new DataEntity(EntityType.VIDEO);
        copyTo(dataEntity);
        return dataEntity;
    }
}
