package com.prisario.richeditorlibrary.editor.entity;

import com.prisario.richeditorlibrary.editor.EntityType;

import java.util.ArrayList;
import java.util.List;

/**
 * Consecutive images, or consecutive videos, shown as one editor row. It exists only in the
 * editor: EntityCodec builds groups when it reads a note and flattens them again when it writes
 * one, so stored data holds one entity per image or video.
 */
public class GroupEntity extends DataEntity {

    private final List<DataEntity> childList = new ArrayList<>();

    public GroupEntity(EntityType type) {
        super(type);
    }

    @Override
    public boolean isGroup() {
        return true;
    }

    @Override
    public boolean isEmptyGroup() {
        return childList.isEmpty();
    }

    @Override
    public int getChildSize() {
        return childList.size();
    }

    /**
     * The live list; callers reorder it in place.
     */
    @Override
    public List<DataEntity> getChildList() {
        return childList;
    }

    @Override
    public void addChild(DataEntity childEntity) {
        if (childEntity != null) {
            childList.add(childEntity);
        }
    }

    @Override
    public void addChildAll(List<DataEntity> childEntities) {
        if (childEntities != null) {
            childList.addAll(childEntities);
        }
    }

    @Override
    public void addChildAll(int index, List<DataEntity> childEntities) {
        if (childEntities != null) {
            childList.addAll(index, childEntities);
        }
    }

    @Override
    public void removeChild(int index) {
        if (index >= 0 && index < childList.size()) {
            childList.remove(index);
        }
    }
}
