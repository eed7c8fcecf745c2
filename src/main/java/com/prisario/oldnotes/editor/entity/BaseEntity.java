/*
 * A serializable block of rich-editor content: text, span info, indent, alignment, and an int type
 * code, richTextform, which holds an EntityType's getType value. The typed constructor creates
 * only the payload object for its own type: a number entry, a check entry, an image list, a video
 * list or an audio entry. All other payloads stay null, so readers check for null, as isChecked
 * and getSerialNumber do. The is* predicates compare richTextform with EntityType codes. The
 * nested image and video entries are Parcelable and count as equal when their paths match.
 */
package com.prisario.oldnotes.editor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import app.common.FileTypeUtils;

import com.prisario.richeditorlibrary.editor.EntityType;

import utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseEntity implements Serializable {
    /**
     * Serialization reads existing data only while this value stays unchanged, so editing it
     * breaks the loading of stored entities.
     */
    private static final long serialVersionUID = -7126079668558075214L;
    /**
     * 内容
     */
    public String content = "";
    /**
     * 文本列表的缩进
     */
    public int indentCount;

    public String spanInfo = "";

    public int selectIndex = -1;

    /**
     * Stores the int code, not the enum; getRichText maps it back. The default is the TEXT code.
     */
    public int richTextform = EntityType.TEXT.getType();

    @Deprecated
    public String contentValue = "";

    @Deprecated
    public boolean isText = true;

    public boolean shouldFocus;

    @Deprecated
    public int spanStandWidth;
    /**
     * 图片
     */
    @Deprecated
    public ImageEntity imageEntity;

    /**
     * Null unless the entity was built with EntityType.IMAGE.
     */
    public List<ImageEntity> imageEntityList;
    /**
     * 视频
     */
    public List<VideoEntity> videoEntityList;
    /**
     * 音频
     */
    public AudioEntity audioEntity;
    /**
     * 数字列表
     */
    public NumListEntity numEntity;
    /**
     * 选择列表
     */
    public CheckListEntity checkEntity;
    /**
     * 文本对齐
     */
    public int textAlign;
    /**
     * 位置
     */
    @Deprecated
    public int index;

    @Deprecated
    public int richLayoutForm;

    @Deprecated
    public boolean needSetLeftMargin = true;

    public BaseEntity() {
    }

    /**
     * Types with no case here, such as TEXT, TEXT_POINT, TEXT_TITLE or DIVIDER, set only the code.
     * IMAGE fills both the deprecated imageEntity and the list.
     */
    public BaseEntity(EntityType type) {
        this.richTextform = type.getType();
        switch (type) {
            case TEXT_NUM:
                numEntity = new NumListEntity();
                break;
            case TEXT_CHECK:
                checkEntity = new CheckListEntity();
                break;
            case IMAGE:
                imageEntity = new ImageEntity();
                imageEntityList = new ArrayList<>();
                break;
            case VIDEO:
                videoEntityList = new ArrayList<>();
                break;
            case AUDIO:
                audioEntity = new AudioEntity();
                break;
        }
    }

    /**
     * Equality and hashCode use path alone: two videos with the same path and different titles or
     * sizes are equal. A null path hashes to 0.
     */
    public static class VideoEntity implements Parcelable, Serializable {
        public String path;
        public String title;
        public long size;

        public VideoEntity(String path, String title, long size) {
            this.path = path;
            this.title = title;
            this.size = size;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            VideoEntity that = (VideoEntity) o;
            return StringUtils.isEqual(path, that.path);
        }

        @Override
        public int hashCode() {
            return path != null ? path.hashCode() : 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written as path, title, size, and the Parcel constructor reads them in
            // that same order; the two must change together.
            dest.writeString(this.path);
            dest.writeString(this.title);
            dest.writeLong(this.size);
        }

        protected VideoEntity(Parcel in) {
            this.path = in.readString();
            this.title = in.readString();
            this.size = in.readLong();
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
    }

    public static class ImageEntity implements Parcelable, Serializable {
        public String path;
        public String penPath;
        public String doodleBg;
        public String doodleImage;
        public long timestamp;

        /**
         * No constructor sets timestamp, so it starts at 0.
         */
        public ImageEntity(String path, String penPath, String doodleBg, String doodleImage) {
            this.path = path;
            this.penPath = penPath;
            this.doodleBg = doodleBg;
            this.doodleImage = doodleImage;
        }

        public ImageEntity(String path) {
            this.path = path;
        }

        public ImageEntity() {

        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ImageEntity that = (ImageEntity) o;
            // Like VideoEntity, only path decides equality; pen and doodle fields are ignored.
            return StringUtils.isEqual(path, that.path);
        }

        @Override
        public int hashCode() {
            return path != null ? path.hashCode() : 0;
        }

        /**
         * The decision rests on the path alone, through FileTypeUtils.isDoodleFile.
         */
        public boolean isDoodle() {
            return FileTypeUtils.isDoodleFile(path);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order is path, penPath, doodleBg, doodleImage, timestamp, and it must
            // match the reads in the Parcel constructor below.
            dest.writeString(this.path);
            dest.writeString(this.penPath);
            dest.writeString(this.doodleBg);
            dest.writeString(this.doodleImage);
            dest.writeLong(this.timestamp);
        }

        protected ImageEntity(Parcel in) {
            this.path = in.readString();
            this.penPath = in.readString();
            this.doodleBg = in.readString();
            this.doodleImage = in.readString();
            this.timestamp = in.readLong();
        }

        public static final Parcelable.Creator<ImageEntity> CREATOR = new Parcelable.Creator<ImageEntity>() {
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
            // timestamp isn't part of the output.
            return "ImageEntity{" +
                    "path='" + path + '\'' +
                    ", penPath='" + penPath + '\'' +
                    ", doodleBg='" + doodleBg + '\'' +
                    ", doodleImage='" + doodleImage + '\'' +
                    '}';
        }

        /**
         * Resets every field to null or 0 but keeps the object, so holders of this instance see it
         * empty.
         */
        public void clear() {
            this.path = null;
            this.penPath = null;
            this.doodleBg = null;
            this.doodleImage = null;
            this.timestamp = 0;
        }

        /**
         * Fills a fresh instance through copy(ImageEntity), so changing the copy leaves this one
         * as it was.
         */
        public ImageEntity copy() {
            ImageEntity imageEntity = new ImageEntity();
            return imageEntity.copy(this);
        }

        /**
         * Overwrites all five fields of this object with the other's values and returns this for
         * chaining.
         */
        public ImageEntity copy(ImageEntity imageEntity) {
            this.path = imageEntity.path;
            this.penPath = imageEntity.penPath;
            this.doodleBg = imageEntity.doodleBg;
            this.doodleImage = imageEntity.doodleImage;
            this.timestamp = imageEntity.timestamp;
            return this;
        }
    }

    public static class AudioEntity implements Serializable {
        public long duration;
        /**
         * time starts as an empty string and not as null.
         */
        public String time = "";
    }

    public static class CheckListEntity implements Serializable {
        public boolean isChecked;
    }

    public static class NumListEntity implements Serializable {
        public int serialNumber;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Searches EntityType linearly for a matching code. A code set through setRichTextform that
     * matches no type returns TEXT, while isNormal still returns false for it.
     */
    public EntityType getRichText() {
        for (EntityType value : EntityType.values()) {
            if (value.getType() == richTextform) {
                return value;
            }
        }
        return EntityType.TEXT;
    }

    public boolean isImage() {
        return richTextform == EntityType.IMAGE.getType();
    }

    public boolean isVideo() {
        return richTextform == EntityType.VIDEO.getType();
    }

    public boolean isAudio() {
        return richTextform == EntityType.AUDIO.getType();
    }

    /**
     * True for plain text, title, check, point and number lists; false for image, video, audio and
     * divider.
     */
    public boolean isText() {
        return isNormal() || isListMode() || isTitle();
    }

    public boolean isNormal() {
        return richTextform == EntityType.TEXT.getType();
    }

    public boolean isTitle() {
        return richTextform == EntityType.TEXT_TITLE.getType();
    }

    public boolean isListMode() {
        return richTextform == EntityType.TEXT_CHECK.getType() || richTextform == EntityType.TEXT_POINT.getType() || richTextform == EntityType.TEXT_NUM.getType();
    }

    public boolean isDivider() {
        return richTextform == EntityType.DIVIDER.getType();
    }

    public boolean isCheckList() {
        return richTextform == EntityType.TEXT_CHECK.getType();
    }

    public boolean isChecked() {
        // False when checkEntity is null, for example after the no-arg constructor, even if
        // richTextform is TEXT_CHECK.
        return checkEntity != null && checkEntity.isChecked;
    }

    public boolean isPointList() {
        return richTextform == EntityType.TEXT_POINT.getType();
    }

    public boolean isNumberList() {
        return richTextform == EntityType.TEXT_NUM.getType();
    }

    public int getSerialNumber() {
        // Gives 0 when no number payload exists, which is the case for any entity not built as
        // TEXT_NUM.
        if (numEntity == null) {
            return 0;
        }
        return numEntity.serialNumber;
    }

    public int getIndentCount() {
        return indentCount;
    }

    public void setIndentCount(int indentCount) {
        this.indentCount = indentCount;
    }

    public int getRichTextform() {
        return richTextform;
    }

    public void setRichTextform(int richTextform) {
        this.richTextform = richTextform;
    }

    public String getSpanInfo() {
        return spanInfo;
    }

    public void setSpanInfo(String spanInfo) {
        this.spanInfo = spanInfo;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public boolean isShouldFocus() {
        return shouldFocus;
    }

    public void setShouldFocus(boolean shouldFocus) {
        this.shouldFocus = shouldFocus;
    }

    public int getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(int textAlign) {
        this.textAlign = textAlign;
    }

    /**
     * Returns the same code as getRichTextform.
     */
    public int getEditType() {
        return richTextform;
    }
}
