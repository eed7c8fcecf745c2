package net.calrorex.notes.entity;

import java.util.Objects;

/**
 * A row of the covers table: an image the user picked as a background. (type, path) is unique in
 * the table, so two covers are equal when both match, whatever their ids.
 */
public class Cover {
    private long id;
    // 封面类型
    private String type;
    // 图片路径
    private String path;
    // 创建时间
    private long createdDate;

    public Cover() {
    }

    public Cover(String type, String path) {
        this.type = type;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Cover cover = (Cover) o;
        return Objects.equals(type, cover.type) && Objects.equals(path, cover.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, path);
    }

    @Override
    public String toString() {
        return "Cover{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", path='" + path + '\'' +
                ", createdDate=" + createdDate +
                '}';
    }
}
