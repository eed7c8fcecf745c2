/*
 * Maps a local config's media onto the names used in the cloud backup folder and compares them
 * with the cloud listing. buildEntryMap keys each local path by buildFileName of its base name and
 * type code. getFilesToDownload and diffFiles both look up cloud files by that key.
 */
package app.cloudsync;

import com.google.api.services.drive.model.File;

import app.common.CollectionUtils;
import util.FileUtils;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import app.backup3.NoteMediaPaths;
import net.calrorex.notes.entity.Cover;
import net.calrorex.notes.model.backup.entity.LocalConfig;
import net.calrorex.notes.model.backup.entity.NoteBak;

public class SyncPlanner {

    /**
     * The keys are the prefixed names, so two paths with the same base name and type collapse into
     * one entry, and the later path wins.
     */
    private static void addEntries(LinkedHashSet<String> paths, Map<String, SyncEntry> entries, int type) {
        if (!paths.isEmpty()) {
            for (String path : paths) {
                String name = FileUtils.getFileName(path, true);
                String fileName = buildFileName(name, type);
                entries.put(fileName, new SyncEntry(type, name, path));
            }
        }
    }

    private static Map<String, SyncEntry> buildEntryMap(LocalConfig config) {
        List<NoteBak> notes = config.getNotes();
        List<Cover> covers = config.getCovers();
        Map<String, SyncEntry> entries = new HashMap<>();

        if (!CollectionUtils.isEmpty(notes)) {
            LinkedHashSet<String> audios = new LinkedHashSet<>();
            LinkedHashSet<String> videos = new LinkedHashSet<>();
            LinkedHashSet<String> images = new LinkedHashSet<>();
            LinkedHashSet<String> files = new LinkedHashSet<>();
            // LinkedHashSet drops duplicate paths while keeping their order. Codes 1 to 5 below
            // give the audio, video, picture, file and cover prefixes in buildFileName.
            NoteMediaPaths.collectMediaPathsInto(notes, audios, videos, images, files);
            if (!audios.isEmpty()) {
                addEntries(audios, entries, 1);
            }
            if (!videos.isEmpty()) {
                addEntries(videos, entries, 2);
            }
            if (!images.isEmpty()) {
                addEntries(images, entries, 3);
            }
            if (!files.isEmpty()) {
                addEntries(files, entries, 4);
            }
        }

        if (!CollectionUtils.isEmpty(covers)) {
            LinkedHashSet<String> images = NoteMediaPaths.collectCoverPaths(covers);
            if (!images.isEmpty()) {
                addEntries(images, entries, 5);
            }
        }
        return entries;
    }

    /**
     * Example: photo.jpg with type 3 becomes picture_photo.jpg. Any other type keeps the bare
     * name, which listMediaFiles then does not pick up.
     */
    public static String buildFileName(String name, int type) {
        if (type == 1) {
            return "audio_" + name;
        } else if (type == 2) {
            return "video_" + name;
        } else if (type == 3) {
            return "picture_" + name;
        } else if (type == 4) {
            return "file_" + name;
        } else if (type == 5) {
            return "cover_" + name;
        }
        return name;
    }

    /**
     * Only cloud files with a matching local entry are considered. A file is queued when the local
     * copy is missing or its length differs from the cloud size, so a change that keeps the same
     * size is not fetched.
     */
    public static HashMap<SyncEntry, File> getFilesToDownload(LocalConfig config,
                                                              List<File> cloudFiles) {
        HashMap<SyncEntry, File> files = new HashMap<>();
        Map<String, SyncEntry> entries = buildEntryMap(config);
        if (!CollectionUtils.isEmpty(cloudFiles)) {
            for (File cloudFile : cloudFiles) {
                SyncEntry entry = entries.get(cloudFile.getName());
                if (entry == null) {
                    continue;
                }
                java.io.File file = new java.io.File(entry.path);
                if (!file.exists() || file.length() != cloudFile.getSize()) {
                    files.put(entry, cloudFile);
                }
            }
        }
        return files;
    }

    /**
     * Entries are removed as matching cloud files are found. Cloud files without an entry go to
     * deletedFiles, and the entries left at the end go to uploadFiles. Sizes are not compared
     * here. cloudFiles and both output lists must be non-null.
     */
    public static void diffFiles(LocalConfig config,
                                 List<File> cloudFiles,
                                 List<SyncEntry> uploadFiles,
                                 List<File> deletedFiles) {
        Map<String, SyncEntry> entries = buildEntryMap(config);
        for (File cloudFile : cloudFiles) {
            SyncEntry fileDesc = entries.remove(cloudFile.getName());
            if (fileDesc == null) {
                deletedFiles.add(cloudFile);
            }
        }
        if (!entries.isEmpty()) {
            uploadFiles.addAll(entries.values());
        }
    }

}
