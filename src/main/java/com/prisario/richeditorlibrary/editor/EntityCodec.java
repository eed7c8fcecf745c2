package com.prisario.richeditorlibrary.editor;

import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.prisario.richeditorlibrary.editor.entity.GroupEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts between stored note data and the rows shown by the editor and renderers, where runs of
 * consecutive images, or of consecutive videos, become one GroupEntity.
 */
public class EntityCodec {

    /**
     * Never returns null. Example: [text, image a, image b, video c, text] gives
     * [text, group(a, b), group(c), text].
     */
    public static List<DataEntity> parse(String json) {
        List<DataEntity> result = new ArrayList<>();
        GroupEntity group = null;
        for (DataEntity entity : NoteRawJsonUtil.parse(json)) {
            if (entity.isImage() || entity.isVideo()) {
                if (group == null || group.getType() != entity.getType()) {
                    group = new GroupEntity(entity.isImage() ? EntityType.IMAGE : EntityType.VIDEO);
                    result.add(group);
                }
                group.addChild(entity);
            } else {
                group = null;
                result.add(entity);
            }
        }
        return result;
    }

    public static String serialize(List<DataEntity> entities) {
        return NoteRawJsonUtil.toJson(entities);
    }

    /**
     * The flat list that is stored: groups are replaced by their children.
     */
    public static List<DataEntity> toTextEntities(List<DataEntity> entities) {
        return NoteRawJsonUtil.flatten(entities);
    }
}
