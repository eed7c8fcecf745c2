package com.prisario.richeditorlibrary.editor.entity;

import java.util.List;

/**
 * A content block that may hold a row of media children, such as several images shown as one
 * grid.
 */
public interface IGroupEntity {

    boolean isGroup();

    boolean isEmptyGroup();

    int getChildSize();

    List<DataEntity> getChildList();

    void addChild(DataEntity childEntity);

    void addChildAll(List<DataEntity> childEntities);

    void addChildAll(int index, List<DataEntity> childEntities);

    void removeChild(int index);
}
