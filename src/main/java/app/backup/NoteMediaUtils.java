/*
 * Finds and rewrites the media file paths stored inside note content. Each note's content is
 * parsed into entities by BaseEntityJson: an audio entity keeps its path in its content, a video
 * entity in each VideoEntity.path, and an image entity in each ImageEntity's path, penPath and
 * doodleImage. collectAttachments gathers these paths into one ordered set without duplicates.
 * relocateNotes points each path that lies outside the app's audio, video or image directory at a
 * file of the same name inside it, and re-serializes only the notes it changed. Both walks visit
 * the same fields, so a new media field has to be added to both.
 */
package app.backup;

import android.text.TextUtils;

import com.prisario.oldnotes.editor.entity.BaseEntity;
import com.prisario.oldnotes.entity.Note;

import app.common.AppStorage;
import app.notes.json.BaseEntityJson;

import app.common.CollectionUtils;
import util.FileUtils;

import java.util.LinkedHashSet;
import java.util.List;

public class NoteMediaUtils {

    /**
     * Three separate sets are filled first, so the result lists every audio path, then every video
     * path, then every image path, whatever the note order; notes [image a.png, audio b.m4a] give
     * [b.m4a, a.png]. A path that is already present keeps its first position, and a list of size
     * 0 gives an empty set.
     */
    public static LinkedHashSet<String> collectAttachments(List<Note> noteList) {
        LinkedHashSet<String> linkedHashSet = new LinkedHashSet<>();
        if (CollectionUtils.size(noteList) > 0) {
            LinkedHashSet<String> audioSet = new LinkedHashSet<>();
            LinkedHashSet<String> videoSet = new LinkedHashSet<>();
            LinkedHashSet<String> imageSet = new LinkedHashSet<>();
            collectFromNotes(noteList, audioSet, videoSet, imageSet);
            if (!audioSet.isEmpty())
                linkedHashSet.addAll(audioSet);
            if (!videoSet.isEmpty())
                linkedHashSet.addAll(videoSet);
            if (!imageSet.isEmpty())
                linkedHashSet.addAll(imageSet);
        }
        return linkedHashSet;
    }

    /**
     * Paths are added to the caller's sets without clearing them, so repeated calls accumulate
     * paths and duplicates collapse.
     */
    public static void collectFromNotes(List<Note> noteList, LinkedHashSet<String> audioSet, LinkedHashSet<String> videoSet, LinkedHashSet<String> imageSet) {
        for (Note note : noteList) {
            collectFromNote(note, audioSet, videoSet, imageSet);
        }
    }

    /**
     * Each entity takes at most one branch, checked as audio, then video, then image; null or
     * empty paths are skipped.
     */
    public static void collectFromNote(Note note, LinkedHashSet<String> audioSet, LinkedHashSet<String> videoSet, LinkedHashSet<String> imageSet) {
        List<BaseEntity> entityList = BaseEntityJson.parseEntities(note.getContent());
        if (CollectionUtils.size(entityList) > 0) {
            for (BaseEntity e : entityList) {
                if (e.isAudio()) {
                    if (!TextUtils.isEmpty(e.getContent())) {
                        audioSet.add(e.getContent());
                    }
                } else if (e.isVideo()) {
                    if (CollectionUtils.size(e.videoEntityList) > 0) {
                        for (BaseEntity.VideoEntity ve : e.videoEntityList) {
                            if (!TextUtils.isEmpty(ve.path)) {
                                videoSet.add(ve.path);
                            }
                        }
                    }
                } else if (e.isImage()) {
                    if (CollectionUtils.size(e.imageEntityList) > 0) {
                        for (BaseEntity.ImageEntity ie : e.imageEntityList) {
                            if (!TextUtils.isEmpty(ie.path)) {
                                imageSet.add(ie.path);
                            }
                            if (!TextUtils.isEmpty(ie.penPath)) {
                                imageSet.add(ie.penPath);
                            }
                            if (!TextUtils.isEmpty(ie.doodleImage)) {
                                imageSet.add(ie.doodleImage);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when path already starts with dir, meaning there is nothing to change.
     * Otherwise it appends the name from FileUtils.getFileName(path, true) to dir without adding a
     * separator, so dir must end with its own. path must not be null; each caller checks it with
     * TextUtils.isEmpty first.
     */
    public static String resolvePath(String dir, String path) {
        if (!path.startsWith(dir)) {
            return dir + FileUtils.getFileName(path, true);
        }
        return null;
    }

    /**
     * The given notes are changed in place, and the three target directories are read once before
     * the loop.
     */
    public static void relocateNotes(List<Note> noteList) {
        if (CollectionUtils.size(noteList) == 0)
            return;
        String audioDir = AppStorage.getAudiosDir();
        String videoDir = AppStorage.getVideosDir();
        String imageDir = AppStorage.getImagesDir();

        for (Note note : noteList) {
            // Set when any path in this note is rewritten; it starts false for each note.
            boolean flag = false;
            // The entities parsed here are the same objects edited below and serialized back at
            // the end.
            List<BaseEntity> entityList = BaseEntityJson.parseEntities(note.getContent());
            if (CollectionUtils.size(entityList) > 0) {
                for (BaseEntity e : entityList) {
                    if (e.isAudio()) {
                        String content = e.getContent();
                        if (!TextUtils.isEmpty(content)) {
                            String resolved = resolvePath(audioDir, content);
                            if (resolved != null) {
                                e.setContent(resolved);
                                flag = true;
                            }
                        }
                    } else if (e.isVideo()) {
                        if (CollectionUtils.size(e.videoEntityList) > 0) {
                            for (BaseEntity.VideoEntity ve : e.videoEntityList) {
                                String path = ve.path;
                                if (!TextUtils.isEmpty(path)) {
                                    String resolved = resolvePath(videoDir, path);
                                    if (resolved != null) {
                                        ve.path = resolved;
                                        flag = true;
                                    }
                                }
                            }
                        }
                    } else if (e.isImage()) {
                        if (CollectionUtils.size(e.imageEntityList) > 0) {
                            for (BaseEntity.ImageEntity ie : e.imageEntityList) {
                                String path = ie.path;
                                if (!TextUtils.isEmpty(path)) {
                                    String resolved = resolvePath(imageDir, path);
                                    if (resolved != null) {
                                        ie.path = resolved;
                                        flag = true;
                                    }
                                }
                                // Pen and doodle paths are moved into the image directory too,
                                // matching how collectFromNote counts them as images.
                                String penPath = ie.penPath;
                                if (!TextUtils.isEmpty(penPath)) {
                                    String resolved = resolvePath(imageDir, penPath);
                                    if (resolved != null) {
                                        ie.penPath = resolved;
                                        flag = true;
                                    }
                                }
                                String doodleImage = ie.doodleImage;
                                if (!TextUtils.isEmpty(doodleImage)) {
                                    String resolved = resolvePath(imageDir, doodleImage);
                                    if (resolved != null) {
                                        ie.doodleImage = resolved;
                                        flag = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Only notes whose own paths changed are written back.
            if (flag) {
                String newContent = BaseEntityJson.toJson(entityList);
                note.setContent(newContent);
            }
        }
    }
}
