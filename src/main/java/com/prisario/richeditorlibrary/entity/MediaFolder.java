package com.prisario.richeditorlibrary.entity;

import android.content.Context;

import com.task.notes.R;

/**
 * A media store bucket in the media picker, or the "all" folder that holds every item. Two
 * folders are equal when both are the "all" folder or both have the same bucket id.
 */
public class MediaFolder {
    private long id;
    private String name;
    private int count;
    private long date;
    private Media firstMedia;
    private boolean allFolder;

    public static MediaFolder createAllFolder(Context context) {
        MediaFolder folder = new MediaFolder();
        folder.allFolder = true;
        folder.setName(context.getString(R.string.all));
        return folder;
    }

    public boolean isAllFolder() {
        return allFolder;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public Media getFirstMedia() {
        return firstMedia;
    }

    public void setFirstMedia(Media firstMedia) {
        this.firstMedia = firstMedia;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MediaFolder that = (MediaFolder) o;
        return allFolder == that.allFolder && (allFolder || id == that.id);
    }

    @Override
    public int hashCode() {
        return allFolder ? -1 : (int) (id ^ (id >>> 32));
    }
}
