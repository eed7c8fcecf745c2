/*
 * Builds the starting entity lists the editor is loaded with. Every create method seeds a new list
 * with one empty TEXT_TITLE entity through createTitleList, then adds any media entities in input
 * order. All of them except createCheckList finish with appendTextEntity, which adds a focused
 * TEXT entity with its cursor at the end of its text. The single-item file and image methods fall
 * back to a title-plus-text list when the entity is null or its path does not exist.
 */
package com.prisario.richeditorlibrary.editor;

import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.prisario.richeditorlibrary.editor.entity.FileEntity;
import com.prisario.richeditorlibrary.editor.entity.ImageEntity;
import com.prisario.richeditorlibrary.editor.entity.VideoEntity;

import app.common.CollectionUtils;
import util.FileUtils;
import utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class EditorContentFactory {

    /**
     * The cursor is the text length, so "abc" puts the caret at 3, after the last character; the
     * entity is appended to the end of the caller's list.
     */
    public static void appendTextEntity(List<DataEntity> list, String textContent) {
        DataEntity dataEntity = new DataEntity(EntityType.TEXT);
        dataEntity.setText(textContent);
        dataEntity.setHasFocus(true);
        dataEntity.setCursor(StringUtils.length(textContent));
        list.add(dataEntity);
    }

    /**
     * Each list from this class starts with exactly this one TEXT_TITLE entity at index 0.
     */
    private static List<DataEntity> createTitleList() {
        List<DataEntity> list = new ArrayList<>();
        list.add(new DataEntity(EntityType.TEXT_TITLE));
        return list;
    }

    /**
     * Yields a title entity followed by one focused TEXT entity built from null text.
     */
    public static List<DataEntity> createEmptyContent() {
        return createTextList(null);
    }

    /**
     * The focused TEXT_CHECK entity replaces the trailing text entity, and no cursor is set on it.
     */
    public static List<DataEntity> createCheckList() {
        List<DataEntity> list = createTitleList();
        DataEntity dataEntity = new DataEntity(EntityType.TEXT_CHECK);
        dataEntity.setHasFocus(true);
        list.add(dataEntity);
        return list;
    }

    /**
     * A missing entity or file still returns a usable title-plus-empty-text list rather than an
     * empty one.
     */
    public static List<DataEntity> createFileContent(FileEntity fileEntity) {
        if (fileEntity == null || !FileUtils.exists(fileEntity.path)) {
            return createTextList("");
        }
        return createFileList(CollectionUtils.asList(fileEntity));
    }

    /**
     * Each FileEntity is turned into a DataEntity by build(); the focused empty text entity then
     * comes after the last attachment.
     */
    public static List<DataEntity> createFileList(List<FileEntity> fileEntityList) {
        List<DataEntity> list = createTitleList();
        for (FileEntity fileEntity : fileEntityList) {
            list.add(fileEntity.build());
        }
        appendTextEntity(list, null);
        return list;
    }

    public static List<DataEntity> createImageContent(ImageEntity imageEntity) {
        if (imageEntity == null || !FileUtils.exists(imageEntity.path)) {
            return createTextList("");
        }
        return createImageList(CollectionUtils.asList(imageEntity));
    }

    public static List<DataEntity> createImageList(List<ImageEntity> imageEntities) {
        List<DataEntity> list = createTitleList();
        for (ImageEntity imageEntity : imageEntities) {
            list.add(imageEntity.build());
        }
        appendTextEntity(list, null);
        return list;
    }

    /**
     * The IMAGE entities get only their media path, with no check that the path exists.
     */
    public static List<DataEntity> createImagePathList(List<String> imagePaths) {
        List<DataEntity> list = createTitleList();
        for (String path : imagePaths) {
            DataEntity dataEntity = new DataEntity(EntityType.IMAGE);
            dataEntity.setMediaPath(path);
            list.add(dataEntity);
        }
        appendTextEntity(list, null);
        return list;
    }

    public static List<DataEntity> createTextList(String textContent) {
        List<DataEntity> list = createTitleList();
        appendTextEntity(list, textContent);
        return list;
    }

    /**
     * Same shape as the file and image lists: title, one built entity per video, then a focused
     * empty text entity.
     */
    public static List<DataEntity> createVideoList(List<VideoEntity> videoEntities) {
        List<DataEntity> list = createTitleList();
        for (VideoEntity videoEntity : videoEntities) {
            list.add(videoEntity.build());
        }
        appendTextEntity(list, null);
        return list;
    }
}
