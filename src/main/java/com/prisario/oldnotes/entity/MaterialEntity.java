/*
 * Describes one material item by a path string and a resource id. Equality and hashing depend only
 * on path, so two entities with the same path match in hash-based collections even when their
 * resId values differ.
 */
package com.prisario.oldnotes.entity;

import utils.StringUtils;

public class MaterialEntity {
    private String path;
    private int resId;

    public MaterialEntity() {

    }

    public MaterialEntity(String path) {
        this.path = path;
    }

    /**
     * resId is left out of the comparison, and the path check goes through StringUtils.equals
     * instead of path.equals, so a null path does not throw here.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass())
            return false;
        MaterialEntity that = (MaterialEntity) o;
        if (!StringUtils.equals(path, that.path)) return false;
        return true;
    }

    /**
     * Uses only path, matching equals; a null path hashes to 0.
     */
    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }

    public String getPath() {
        return path;
    }

    public int getResId() {
        return resId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
