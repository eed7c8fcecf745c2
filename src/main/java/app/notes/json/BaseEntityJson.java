/*
 * Converts a JSON array of BaseEntity objects to and from a list with Gson, leaving HTML
 * characters unescaped. Parsing fills in the sub-objects each entity kind uses, so image, video,
 * check-list, numbered-list and audio entries never carry null ones. Parse problems give an empty
 * list instead of an exception.
 */
package app.notes.json;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.prisario.oldnotes.editor.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseEntity json解析
 *
 */
@Deprecated
public class BaseEntityJson {

    /**
     * Empty or null text, the JSON literal null and any parse error all give a new empty list.
     */
    public static List<BaseEntity> parseEntities(String json) {
        List<BaseEntity> list = parseEntityList(json);
        return list == null ? new ArrayList<>() : list;
    }

    private static List<BaseEntity> parseEntityList(String json) {
        List<BaseEntity> entityList = null;

        try {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            // disableHtmlEscaping keeps characters such as < and & literal instead of writing
            // unicode escapes.
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            entityList = gson.fromJson(json, new TypeToken<List<BaseEntity>>() {
            }.getType());
            if (entityList != null) {
                if (!entityList.isEmpty()) {
                    // Kinds are tested in order and the first match wins; an image gets both its
                    // list and its single entity. A null array element throws here, and the whole
                    // parse then yields null.
                    for (BaseEntity base : entityList) {
                        if (base.isImage()) {
                            if (base.imageEntityList == null) {
                                base.imageEntityList = new ArrayList<>();
                            }

                            if (base.imageEntity == null) {
                                base.imageEntity = new BaseEntity.ImageEntity();
                            }

                        } else if (base.isVideo()) {
                            if (base.videoEntityList == null) {
                                base.videoEntityList = new ArrayList<>();
                            }
                        } else if (base.isCheckList()) {
                            if (base.checkEntity == null) {
                                base.checkEntity = new BaseEntity.CheckListEntity();
                            }
                        } else if (base.isNumberList()) {
                            if (base.numEntity == null) {
                                base.numEntity = new BaseEntity.NumListEntity();
                            }
                        } else if (base.isAudio()) {
                            if (base.audioEntity == null) {
                                base.audioEntity = new BaseEntity.AudioEntity();
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return entityList;
    }

    /**
     * A null or empty list gives "" rather than "[]", and a serialization failure also gives "".
     */
    public static String toJson(List<BaseEntity> entityList) {
        String str = "";
        if (entityList != null && entityList.size() > 0) {
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            try {
                str = gson.toJson(entityList);
                return str;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }
}
