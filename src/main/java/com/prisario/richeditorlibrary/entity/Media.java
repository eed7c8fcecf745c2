package com.prisario.richeditorlibrary.entity;

import utils.StringUtils;

/**
 * An image (media type 1) or video (media type 2) found in the device's media store, as shown by
 * the media picker. data is the file path. equals and hashCode use only the path, so one file
 * read twice counts as one item.
 */
public class Media {
    private final int mediaType;
    private String data;
    private long size;
    private long date;
    private int duration;
    private long folderId;
    private String folderName;
    /**
     * 1-based place in the current selection, 0 while not selected.
     */
    private int position;

    public Media(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return StringUtils.isEqual(data, ((Media) o).data);
    }

    @Override
    public int hashCode() {
        return data != null ? data.hashCode() : 0;
    }
}
