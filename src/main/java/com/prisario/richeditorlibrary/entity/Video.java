/*
 * Carries a video's path, title, size and duration between components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the same five fields in the same order, and
 * CREATOR hands that constructor to the platform when a Video is rebuilt from a parcel. The public
 * constructor leaves duration at 0 until setDuration is called, while width and height can also be
 * changed later through their setters.
 */
package com.prisario.richeditorlibrary.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video handed to the video player. Width, height and duration (ms) are filled in by the
 * player once the file is prepared.
 */
public class Video implements Parcelable {
    private String path;
    private String title;
    private int width;
    private int height;
    /**
     * Not a constructor argument, so it is 0 until set, but it is still written to and read from
     * the parcel like the other fields.
     */
    private int duration;

    public Video(String path, String title, int width, int height) {
        this.path = path;
        this.title = title;
        this.width = width;
        this.height = height;
    }

    protected Video(Parcel in) {
        // The field order must match writeToParcel.
        path = in.readString();
        title = in.readString();
        width = in.readInt();
        height = in.readInt();
        duration = in.readInt();
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(title);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(duration);
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            // Only allocates the array; every element starts as null.
            return new Video[size];
        }
    };
}
