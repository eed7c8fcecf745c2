/*
 * Finds the local file paths referenced by notes and covers and moves them into the app's current
 * storage directories. Note content is parsed with NoteRawJsonUtil into entities flagged as audio,
 * video, image or file, and an image entity can carry a media path, a doodle path and a doodle
 * sticker. The collect methods feed the backup writer and the restore progress total. The relocate
 * methods edit notes and covers in place during restore.
 */
package app.backup3;

import android.text.TextUtils;

import com.prisario.richeditorlibrary.editor.NoteRawJsonUtil;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;

import util.FileUtils;
import app.common.CollectionUtils;

import app.common.AppStorage;

import java.util.LinkedHashSet;
import java.util.List;

import net.calrorex.notes.entity.Cover;
import net.calrorex.notes.entity.Note;

/**
 * 备注多媒体路径工具，用于收集/重定位备注里的本地文件路径。
 */
public class NoteMediaPaths {
    /**
     * 收集备注数据中的多媒体路径集合，依次为音频、视频、图片和文件。
     *
     * @param allNotes 备注集合
     * @return 多媒体路径集合
     */
    public static LinkedHashSet<String> collectMediaPaths(List<? extends Note> allNotes) {
        LinkedHashSet<String> mediaPaths = new LinkedHashSet<>();
        // An empty note list gives an empty set without parsing anything.
        if (CollectionUtils.size(allNotes) <= 0) return mediaPaths;
        LinkedHashSet<String> audios = new LinkedHashSet<>();
        LinkedHashSet<String> videos = new LinkedHashSet<>();
        LinkedHashSet<String> images = new LinkedHashSet<>();
        LinkedHashSet<String> files = new LinkedHashSet<>();
        // Collecting into per-type sets first gives all audio, then video, image and file paths
        // instead of note order; a path seen twice keeps its first position.
        collectMediaPathsInto(allNotes, audios, videos, images, files);
        if (!audios.isEmpty()) mediaPaths.addAll(audios);
        if (!videos.isEmpty()) mediaPaths.addAll(videos);
        if (!images.isEmpty()) mediaPaths.addAll(images);
        if (!files.isEmpty()) mediaPaths.addAll(files);
        return mediaPaths;
    }

    /**
     * 将多媒体路径按类型写入对应集合。
     */
    public static void collectMediaPathsInto(List<? extends Note> allNotes, LinkedHashSet<String> audios, LinkedHashSet<String> videos, LinkedHashSet<String> images, LinkedHashSet<String> files) {
        // The same sets are shared across all notes, so a path referenced by several notes appears
        // once.
        for (Note item : allNotes) {
            collectNoteMediaPaths(item, audios, videos, images, files);
        }
    }

    /**
     * 将单条笔记的多媒体内容写入对应集合中
     */
    public static void collectNoteMediaPaths(Note note, LinkedHashSet<String> audios, LinkedHashSet<String> videos, LinkedHashSet<String> images, LinkedHashSet<String> files) {
        List<DataEntity> dataList = NoteRawJsonUtil.parse(note.getData());
        // A note whose data parses to nothing contributes no paths.
        if (CollectionUtils.size(dataList) <= 0) return;
        for (DataEntity item : dataList) {
            if (item.isAudio()) {
                if (!TextUtils.isEmpty(item.getMediaPath())) audios.add(item.getMediaPath());
            } else if (item.isVideo()) {
                if (!TextUtils.isEmpty(item.getMediaPath())) videos.add(item.getMediaPath());
            } else if (item.isImage()) {
                // One image entity can add up to three paths; empty ones are left out.
                if (!TextUtils.isEmpty(item.getMediaPath())) images.add(item.getMediaPath());
                if (!TextUtils.isEmpty(item.getDoodlePath())) images.add(item.getDoodlePath());
                if (!TextUtils.isEmpty(item.getDoodleSticker())) images.add(item.getDoodleSticker());
            } else if (item.isFile()) {
                if (!TextUtils.isEmpty(item.getMediaPath())) files.add(item.getMediaPath());
            }
        }
    }

    /**
     * 收集分组封面里的路径集合
     */
    public static LinkedHashSet<String> collectCoverPaths(List<Cover> covers) {
        LinkedHashSet<String> coverPaths = new LinkedHashSet<>();
        if (CollectionUtils.size(covers) <= 0) return coverPaths;
        for (Cover item : covers) {
            // Covers without a path are skipped, and repeated paths collapse into one.
            if (TextUtils.isEmpty(item.getPath())) continue;
            coverPaths.add(item.getPath());
        }
        return coverPaths;
    }

    /**
     * 如果路径不在目标目录下，就用目标目录拼接文件名生成新路径；否则返回 null。
     */
    private static String prefixPath(String targetDir, String targetPath) {
        // A path already under targetDir is reported unchanged by returning null. Any other path
        // is rebuilt as targetDir plus the name FileUtils.getFileName gives, dropping its former
        // folders.
        return targetPath.startsWith(targetDir) ? null : targetDir + FileUtils.getFileName(targetPath, true);
    }

    /**
     * 重新规划所有笔记的多媒体路径
     */
    public static void relocateNotePaths(List<? extends Note> allNotes) {
        if (CollectionUtils.size(allNotes) == 0) return;
        // The four directories are read once per call, not once per note.
        String audioDir = AppStorage.getAudiosDir();
        String videoDir = AppStorage.getVideosDir();
        String imageDir = AppStorage.getImagesDir();
        String fileDir = AppStorage.getFilesDir();
        // 该标记在每条笔记开始时重置
        boolean isUpdated = false;
        for (Note item : allNotes) {
            isUpdated = false;
            List<DataEntity> dataList = NoteRawJsonUtil.parse(item.getData());
            if (CollectionUtils.size(dataList) > 0) {
                for (DataEntity entity : dataList) {
                    String retString;
                    if (entity.isAudio()) {
                        // An empty path, or one already in place, skips the rest of this entity;
                        // for images the three paths are checked separately, so one unchanged path
                        // does not block the others.
                        if (TextUtils.isEmpty(entity.getMediaPath())) continue;
                        retString = prefixPath(audioDir, entity.getMediaPath());
                        if (retString == null) continue;
                        entity.setMediaPath(retString);
                        isUpdated = true;
                    } else if (entity.isVideo()) {
                        if (TextUtils.isEmpty(entity.getMediaPath())) continue;
                        retString = prefixPath(videoDir, entity.getMediaPath());
                        if (retString == null) continue;
                        entity.setMediaPath(retString);
                        isUpdated = true;
                    } else if (entity.isImage()) {
                        if (!TextUtils.isEmpty(entity.getMediaPath())) {
                            retString = prefixPath(imageDir, entity.getMediaPath());
                            if (retString != null) {
                                entity.setMediaPath(retString);
                                isUpdated = true;
                            }
                        }
                        if (!TextUtils.isEmpty(entity.getDoodlePath())) {
                            retString = prefixPath(imageDir, entity.getDoodlePath());
                            if (retString != null) {
                                entity.setDoodlePath(retString);
                                isUpdated = true;
                            }
                        }
                        if (!TextUtils.isEmpty(entity.getDoodleSticker())) {
                            retString = prefixPath(imageDir, entity.getDoodleSticker());
                            if (retString != null) {
                                entity.setDoodleSticker(retString);
                                isUpdated = true;
                            }
                        }
                    } else if (entity.isFile()) {
                        if (TextUtils.isEmpty(entity.getMediaPath())) continue;
                        retString = prefixPath(fileDir, entity.getMediaPath());
                        if (retString == null) continue;
                        entity.setMediaPath(retString);
                        isUpdated = true;
                    }
                }
            }
            // Only notes with at least one rewritten path are re-serialised; the others keep their
            // data string as loaded.
            if (isUpdated) {
                item.setData(NoteRawJsonUtil.toJson(dataList));
            }
        }
    }

    /**
     * 将分组封面对应的图片路径重定位到最新目录。
     *
     * @param covers 分组封面集合
     */
    public static void relocateCoverPaths(List<Cover> covers) {
        if (CollectionUtils.size(covers) == 0) return;
        // Cover images move into the same images directory as note pictures.
        String imageDir = AppStorage.getImagesDir();
        for (Cover item : covers) {
            if (TextUtils.isEmpty(item.getPath())) continue;
            String ret = prefixPath(imageDir, item.getPath());
            if (ret == null) continue;
            item.setPath(ret);
        }
    }
}
