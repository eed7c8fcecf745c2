/*
 * Answers questions about a note's list of DataEntity items: whether a media type or checklist is
 * present, which media paths it holds, its joined text, and whether two lists differ in content.
 * Each method is a stateless static scan. Most scans return false, an empty list or null when the
 * list is empty. Note content is first parsed with NoteRawJsonUtil, then handed to the list-based
 * methods. The file checks in hasAudioFile, hasImage and hasVideoFile also require the media file
 * to exist according to FileUtils.exists.
 */
package com.prisario.richeditorlibrary.editor;

import android.text.TextUtils;

import androidx.core.util.Pair;

import com.prisario.richeditorlibrary.editor.entity.DataEntity;

import app.common.CollectionUtils;
import util.FileUtils;
import utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.entity.Note;

/**
 * 实体查询/校验工具。
 */
public class EntityQueries {
    /**
     * Returns true at the first audio entity whose media path exists on disk. Audio entries whose
     * file is missing are skipped.
     */
    public static boolean hasAudioFile(List<DataEntity> entityList) {
        if (!CollectionUtils.isEmpty(entityList)) {
            for (DataEntity entity : entityList) {
                if (entity.isAudio() && FileUtils.exists(entity.getMediaPath())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With includeDoodle true, any image whose file exists counts. With false, doodle images are
     * ignored and only plain images whose file exists count.
     */
    public static boolean hasImage(List<DataEntity> entityList, boolean includeDoodle) {
        if (!CollectionUtils.isEmpty(entityList)) {
            for (DataEntity entity : entityList) {
                if (entity.isImage()) {
                    boolean file = FileUtils.exists(entity.getMediaPath());
                    if (includeDoodle) {
                        if (file) return true;
                    } else if (!entity.isDoodle() && file) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean hasVideoFile(List<DataEntity> entityList) {
        if (!CollectionUtils.isEmpty(entityList)) {
            for (DataEntity entity : entityList) {
                if (entity.isVideo() && FileUtils.exists(entity.getMediaPath())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects the media paths of audio entities in list order, skipping empty paths. Never
     * returns null.
     */
    public static ArrayList<String> getAudioPaths(List<DataEntity> entities) {
        ArrayList<String> paths = new ArrayList<>();
        if (!CollectionUtils.isEmpty(entities)) {
            for (DataEntity entity : entities) {
                if (entity.isAudio() && !TextUtils.isEmpty(entity.getMediaPath())) {
                    paths.add(entity.getMediaPath());
                }
            }
        }
        return paths;
    }

    /**
     * Returns the first non-empty image path (or video path, when includeVideo is set), paired
     * with whether a second such path exists. The scan stops once a second path is counted. For
     * example, [text, image "a", video "b"] gives ("a", true) with video included and ("a", false)
     * without. Returns null for an empty list or when no path is found.
     */
    public static Pair<String, Boolean> findFirstMedia(List<DataEntity> list, boolean includeVideo) {
        if (CollectionUtils.isEmpty(list)) return null;
        int count = 0;
        String firstPath = null;
        for (DataEntity item : list) {
            if (item.isImage() || (includeVideo && item.isVideo())) {
                String path = item.getMediaPath();
                if (TextUtils.isEmpty(path)) continue;
                if (firstPath == null) firstPath = path;
                count++;
                if (count >= 2) break;
            }
        }
        if (firstPath == null) return null;
        return new Pair<>(firstPath, count > 1);
    }

    /**
     * Defaults to counting videos as well as images.
     */
    public static Pair<String, Boolean> getFirstMedia(Note note) {
        return getFirstMedia(note, true);
    }

    public static Pair<String, Boolean> getFirstMedia(Note note, boolean includeVideo) {
        List<DataEntity> list = NoteRawJsonUtil.parse(note.getData());
        return findFirstMedia(list, includeVideo);
    }

    public static ArrayList<String> getImagePaths(List<DataEntity> entities) {
        ArrayList<String> paths = new ArrayList<>();
        if (!CollectionUtils.isEmpty(entities)) {
            for (DataEntity entity : entities) {
                if (entity.isImage() && !TextUtils.isEmpty(entity.getMediaPath())) {
                    paths.add(entity.getMediaPath());
                }
            }
        }
        return paths;
    }

    public static String getTextFromData(String data) {
        List<DataEntity> list = NoteRawJsonUtil.parse(data);
        return joinText(list);
    }

    /**
     * Appends every text entity followed by "\n", so the result keeps a trailing newline. For
     * example, "a" and "b" give "a\nb\n". An empty list gives "".
     */
    public static String joinText(List<DataEntity> list) {
        if (CollectionUtils.isEmpty(list)) return "";
        StringBuilder sb = new StringBuilder();
        for (DataEntity e : list) {
            if (e.isText()) {
                sb.append(e.getText()).append("\n");
            }
        }
        return sb.toString();
    }

    public static ArrayList<String> getVideoPaths(List<DataEntity> entities) {
        ArrayList<String> paths = new ArrayList<>();
        if (!CollectionUtils.isEmpty(entities)) {
            for (DataEntity entity : entities) {
                if (entity.isVideo() && !TextUtils.isEmpty(entity.getMediaPath())) {
                    paths.add(entity.getMediaPath());
                }
            }
        }
        return paths;
    }

    public static boolean hasAudio(List<DataEntity> list) {
        if (!CollectionUtils.isEmpty(list)) {
            for (DataEntity e : list) {
                if (e.isAudio()) return true;
            }
        }
        return false;
    }

    public static boolean hasCheckList(List<DataEntity> list) {
        if (!CollectionUtils.isEmpty(list)) {
            for (DataEntity e : list) {
                if (e.isCheckList()) return true;
            }
        }
        return false;
    }

    public static boolean hasDoodle(List<DataEntity> list) {
        if (!CollectionUtils.isEmpty(list)) {
            for (DataEntity e : list) {
                if (e.isImage() && e.isDoodle()) return true;
            }
        }
        return false;
    }

    public static boolean hasFile(List<DataEntity> list) {
        if (!CollectionUtils.isEmpty(list)) {
            for (DataEntity e : list) {
                if (e.isFile()) return true;
            }
        }
        return false;
    }

    public static boolean hasImageOrVideo(List<DataEntity> list) {
        if (!CollectionUtils.isEmpty(list)) {
            for (DataEntity e : list) {
                if (e.isImage() || e.isVideo()) return true;
            }
        }
        return false;
    }

    /**
     * Compares the two lists pairwise with isSame over their common length, and any mismatch means
     * changed. Items beyond the shorter length count as a change only if hasContentFrom rejects
     * them. For example, list1 [A] and list2 [A, normal with empty text] gives false. Any
     * exception is printed and reported as unchanged.
     */
    public static boolean isContentChanged(List<DataEntity> list1, List<DataEntity> list2) {
        try {
            int size1 = CollectionUtils.size(list1);
            int size2 = CollectionUtils.size(list2);
            int minSize = Math.min(size1, size2);
            for (int i = 0; i < minSize; i++) {
                DataEntity d1 = list1.get(i);
                DataEntity d2 = list2.get(i);
                if (!d1.isSame(d2)) return true;
            }
            if (size1 > minSize) {
                return !hasContentFrom(list1, minSize);
            } else if (size2 > minSize) {
                return !hasContentFrom(list2, minSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true only for an image or video with an empty media path, or a normal or title
     * entity with empty text. Every other type, and any non-empty entity, returns false.
     */
    public static boolean hasContent(DataEntity dataEntity) {
        if (dataEntity.isImage() || dataEntity.isVideo()) {
            if (!StringUtils.isEmpty(dataEntity.getMediaPath())) return false;
        } else if (dataEntity.isNormal() || dataEntity.isTitle()) {
            if (!StringUtils.isEmpty(dataEntity.getText())) return false;
        } else {
            return false;
        }
        return true;
    }

    /**
     * True for an empty list, or when hasContent accepts every entity.
     */
    public static boolean isAllEmpty(List<DataEntity> list) {
        if (CollectionUtils.isEmpty(list)) return true;
        for (DataEntity e : list) {
            if (!hasContent(e)) return false;
        }
        return true;
    }

    /**
     * Applies hasContent to each entity from index to the end. An empty list, or an index at or
     * past the end, returns true.
     */
    private static boolean hasContentFrom(List<DataEntity> list, int index) {
        if (CollectionUtils.isEmpty(list)) return true;
        for (int i = index; i < list.size(); i++) {
            if (!hasContent(list.get(i))) return false;
        }
        return true;
    }

}
