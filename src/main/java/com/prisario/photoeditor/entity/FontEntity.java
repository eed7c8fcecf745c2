/*
 * Holds one font record as a Parcelable so it can be passed between Android components. The Parcel
 * constructor and writeToParcel handle the eight fields in one fixed order, and the two must stay
 * in step. Several accessor pairs are aliases of a single field, so writing through one name
 * changes what every other name for that field returns.
 */
package com.prisario.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of the font table. A "Local" font is a file the user imported (fontPath is that file);
 * any other language is a store font whose zip is downloaded from remotePath to savePath and
 * unpacked into filePath (holding "font" and "preview").
 */
public class FontEntity implements Parcelable {

    private String name;
    private String fontPath;
    private String language;
    private String thumbPath;
    private long sort;
    private String remotePath;
    private String savePath;
    private String filePath;

    public FontEntity() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field in only one of the two methods shifts every later value, for example
     * reading sort as a long from string data.
     */
    protected FontEntity(Parcel in) {
        name = in.readString();
        fontPath = in.readString();
        language = in.readString();
        thumbPath = in.readString();
        sort = in.readLong();
        remotePath = in.readString();
        savePath = in.readString();
        filePath = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild an instance from a Parcel. newArray returns an array of
     * nulls of the requested size.
     */
    public static final Creator<FontEntity> CREATOR = new Creator<FontEntity>() {
        @Override
        public FontEntity createFromParcel(Parcel in) {
            return new FontEntity(in);
        }

        @Override
        public FontEntity[] newArray(int size) {
            return new FontEntity[size];
        }
    };

    /**
     * The order must match the Parcel constructor: name, fontPath, language, thumbPath, sort,
     * remotePath, savePath, filePath.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(fontPath);
        dest.writeString(language);
        dest.writeString(thumbPath);
        dest.writeLong(sort);
        dest.writeString(remotePath);
        dest.writeString(savePath);
        dest.writeString(filePath);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    /**
     * getPath and setPath read and write fontPath, so they share their value with getFontPath and
     * setFontPath.
     */
    public String getPath() {
        return fontPath;
    }

    public void setPath(String path) {
        this.fontPath = path;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * getType and setCategory both use the language field, so setting a category also changes
     * getLanguage.
     */
    public String getType() {
        return language;
    }

    public void setCategory(String category) {
        this.language = category;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    /**
     * getThumb and getPreviewPath both return thumbPath.
     */
    public String getThumb() {
        return thumbPath;
    }

    public String getPreviewPath() {
        return thumbPath;
    }

    public long getSort() {
        return sort;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    /**
     * Writes the same sort field as setSort.
     */
    public void setSortOrder(long sort) {
        this.sort = sort;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    /**
     * getUrl and getDownloadUrl both return remotePath.
     */
    public String getUrl() {
        return remotePath;
    }

    public String getDownloadUrl() {
        return remotePath;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Returns filePath, the same value as getFilePath.
     */
    public String getUnzipPath() {
        return filePath;
    }
}
