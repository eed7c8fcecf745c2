package com.prisario.richeditorlibrary.editor;

import com.prisario.richeditorlibrary.editor.entity.DataEntity;

import app.common.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored form of note content (Note.getData(), data version 1): a JSON array with one object
 * per DataEntity, written by Gson from the entity's fields, e.g.
 * [{"type":6,"text":"Title",...},{"type":4,"mediaPath":"/x.jpg",...}]. The array is flat: an
 * editor group is written as its children, one object per image or video.
 */
public class NoteRawJsonUtil {

    /**
     * Never returns null. Empty or unreadable data gives an empty list; null elements are dropped.
     */
    public static List<DataEntity> parse(String json) {
        List<DataEntity> list = JsonUtils.parseList(json, DataEntity.class);
        List<DataEntity> result = new ArrayList<>(list.size());
        for (DataEntity entity : list) {
            if (entity != null) {
                result.add(entity);
            }
        }
        return result;
    }

    /**
     * Groups are written as their children. A null or empty list gives "[]".
     */
    public static String toJson(List<DataEntity> entities) {
        return JsonUtils.getGson().toJson(flatten(entities));
    }

    /**
     * The entities with every group replaced by its children, in order.
     */
    public static List<DataEntity> flatten(List<DataEntity> entities) {
        List<DataEntity> result = new ArrayList<>();
        if (entities != null) {
            for (DataEntity entity : entities) {
                if (entity == null) {
                    continue;
                }
                if (entity.isGroup()) {
                    result.addAll(entity.getChildList());
                } else {
                    result.add(entity);
                }
            }
        }
        return result;
    }
}
