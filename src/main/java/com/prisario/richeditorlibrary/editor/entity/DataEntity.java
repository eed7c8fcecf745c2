/*
 * Represents one block of editor content in a single flat class whose type field selects the
 * relevant fields. A block may be text, a title, a checklist line, a divider, an image, audio,
 * video or a file. Text blocks use text, span, cursor, focus and checked. Media blocks use the
 * media fields, and images may also carry the doodle fields. The class is Parcelable, compares
 * blocks with isSame, and acts as a leaf of the IGroupEntity hierarchy.
 */
package com.prisario.richeditorlibrary.editor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.richeditorlibrary.editor.EntityType;

import utils.StringUtils;

import app.common.FileTypeUtils;

import java.util.ArrayList;
import java.util.List;

public class DataEntity implements Parcelable, IGroupEntity {
    public static final int VERSION = 1;
    private int type;

    /**
     * text and span may be null internally. The getters return empty strings, but isSame and the
     * parcel use the raw values.
     */
    private String text;
    private String span;
    private int cursor;
    private boolean hasFocus;
    private boolean checked;

    private String mediaPath;
    private String mediaTitle;
    private long mediaDuration;
    private long mediaSize;
    private long mediaTimestamp;

    private String doodlePath;
    private String doodleBackground;
    private String doodleSticker;

    /**
     * The three deprecated fields are neither written to nor read from the parcel, so they come
     * back as 0 after parcelling.
     */
    @Deprecated
    public int indentCount;
    @Deprecated
    public int textAlign;
    @Deprecated
    public int number;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text != null ? text : "";
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSpan() {
        return span != null ? span : "";
    }

    public void setSpan(String span) {
        this.span = span;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public void setHasFocus(boolean hasFocus) {
        this.hasFocus = hasFocus;
    }

    public boolean isHasFocus() {
        return hasFocus;
    }

    /**
     * Titles and checklist lines also count as text, so empty-span clearing and text comparison
     * apply to them too.
     */
    public boolean isText() {
        return isNormal() || isTitle() || isCheckList();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public long getMediaSize() {
        return mediaSize;
    }

    public void setMediaSize(long mediaSize) {
        this.mediaSize = mediaSize;
    }

    public long getMediaTimestamp() {
        return mediaTimestamp;
    }

    public void setMediaTimestamp(long mediaTimestamp) {
        this.mediaTimestamp = mediaTimestamp;
    }

    public long getMediaDuration() {
        return mediaDuration;
    }

    public void setMediaDuration(long mediaDuration) {
        this.mediaDuration = mediaDuration;
    }

    public String getMediaTitle() {
        return mediaTitle;
    }

    public void setMediaTitle(String mediaTitle) {
        this.mediaTitle = mediaTitle;
    }

    public String getDoodlePath() {
        return doodlePath;
    }

    public void setDoodlePath(String doodlePath) {
        this.doodlePath = doodlePath;
    }

    public String getDoodleBackground() {
        return doodleBackground;
    }

    public void setDoodleBackground(String doodleBackground) {
        this.doodleBackground = doodleBackground;
    }

    public String getDoodleSticker() {
        return doodleSticker;
    }

    public void setDoodleSticker(String doodleSticker) {
        this.doodleSticker = doodleSticker;
    }

    /**
     * Defaults to a TEXT block.
     */
    public DataEntity() {
        this(EntityType.TEXT.getType());
    }

    public DataEntity(EntityType entityType) {
        this(entityType.getType());
    }

    public DataEntity(int type) {
        this.type = type;
    }

    public boolean isNormal() {
        return type == EntityType.TEXT.getType();
    }

    public boolean isCheckList() {
        return type == EntityType.TEXT_CHECK.getType();
    }

    public boolean isDivider() {
        return type == EntityType.DIVIDER.getType();
    }

    public boolean isTitle() {
        return type == EntityType.TEXT_TITLE.getType();
    }

    public boolean isImage() {
        return type == EntityType.IMAGE.getType();
    }

    public boolean isAudio() {
        return type == EntityType.AUDIO.getType();
    }

    public boolean isVideo() {
        return type == EntityType.VIDEO.getType();
    }

    public boolean isFile() {
        return type == EntityType.FILE.getType();
    }

    /**
     * Decided from mediaPath by FileTypeUtils, not from type.
     */
    public boolean isDoodle() {
        return FileTypeUtils.isDoodleFile(mediaPath);
    }

    /**
     * Requires the same type first, then compares by type. Audio, video and file compare
     * mediaPath; images compare mediaPath and mediaTimestamp; text blocks compare text and span.
     * Dividers and any other type match on type alone. Title, duration, size, doodle fields,
     * cursor and checked state are never compared.
     */
    public boolean isSame(DataEntity dataEntity) {
        if (type != dataEntity.type) {
            return false;
        }

        if ((isAudio() || isVideo() || isFile())
                && !StringUtils.isEqual(mediaPath, dataEntity.mediaPath)) {
            return false;
        }
        if (isImage() && (!StringUtils.isEqual(mediaPath, dataEntity.mediaPath)
                || mediaTimestamp != dataEntity.mediaTimestamp)) {
            return false;
        }
        if (isText()) {
            if (!StringUtils.isEqual(text, dataEntity.text)) {
                return false;
            } else return StringUtils.isEqual(span, dataEntity.span);
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor field for field. Each boolean is written
     * as one byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.text);
        dest.writeString(this.span);
        dest.writeInt(this.cursor);
        dest.writeByte(this.hasFocus ? (byte) 1 : (byte) 0);
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);

        dest.writeString(this.mediaPath);
        dest.writeString(this.mediaTitle);
        dest.writeLong(this.mediaDuration);
        dest.writeLong(this.mediaSize);
        dest.writeLong(this.mediaTimestamp);

        dest.writeString(this.doodlePath);
        dest.writeString(this.doodleBackground);
        dest.writeString(this.doodleSticker);
    }

    /**
     * Reads in exactly writeToParcel's order, and any nonzero byte reads as true.
     */
    protected DataEntity(Parcel in) {
        this.type = in.readInt();
        this.text = in.readString();
        this.span = in.readString();
        this.cursor = in.readInt();
        this.hasFocus = in.readByte() != 0;
        this.checked = in.readByte() != 0;

        this.mediaPath = in.readString();
        this.mediaTitle = in.readString();
        this.mediaDuration = in.readLong();
        this.mediaSize = in.readLong();
        this.mediaTimestamp = in.readLong();

        this.doodlePath = in.readString();
        this.doodleBackground = in.readString();
        this.doodleSticker = in.readString();
    }

    public static final Creator<DataEntity> CREATOR = new Creator<DataEntity>() {
        @Override
        public DataEntity createFromParcel(Parcel source) {
            return new DataEntity(source);
        }

        @Override
        public DataEntity[] newArray(int size) {
            return new DataEntity[size];
        }
    };

    /**
     * Leaf implementation of IGroupEntity. It has no children and reports itself as an empty
     * group. getChildList returns a fresh empty list on each call, and the add and remove methods
     * do nothing.
     */
    @Override
    public boolean isGroup() {
        return false;
    }

    @Override
    public boolean isEmptyGroup() {
        return true;
    }

    @Override
    public int getChildSize() {
        return 0;
    }

    @Override
    public List<DataEntity> getChildList() {
        return new ArrayList<>();
    }

    @Override
    public void addChild(DataEntity childEntity) {
    }

    @Override
    public void addChildAll(List<DataEntity> childEntities) {
    }

    @Override
    public void addChildAll(int index, List<DataEntity> childEntities) {
    }

    @Override
    public void removeChild(int index) {
    }
}
