/*
 * Wraps the Drive calls for cloud sync around three things: a folder named backupSync inside the
 * app data space, a backup_sync_config.json file inside that folder, and prefixed media files
 * beside the config. The finders and listMediaFiles only filter one listing that the caller
 * already fetched. The other methods make remote calls or read and write the local config copy at
 * AppStorage's backup sync path. Each I/O method catches every exception, logs it under
 * CloudSyncTag and returns null or false, except writeLocalConfig, which just returns, so callers
 * must test results. Media and config are matched to the folder by its parent id.
 */
package app.cloudsync;

import android.text.TextUtils;
import android.util.Log;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import app.common.CollectionUtils;
import util.FileUtils;
import app.common.IoUtils;

import app.common.AppStorage;
import app.common.JsonUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.calrorex.notes.model.backup.entity.CloudSyncConfig;

public class DriveHelper {

    /**
     * Null-safe membership test: a null or empty list, or a null str, gives false. It matches a
     * file's parent ids against the backup folder id.
     */
    public static boolean containsString(List<String> arr, String str) {
        if (CollectionUtils.size(arr) > 0) {
            for (String a : arr) {
                if (str != null && str.equals(a))
                    return true;
            }
        }

        return false;
    }

    /**
     * Sets the description when the folder is created. setFields limits the returned File to id
     * and description, so its other getters stay unset. Returns null on any failure.
     */
    public static File createBackupFolder(Drive service, String description) {
        try {
            File folderMetadata = new File()
                    .setMimeType("application/vnd.google-apps.folder")
                    .setName("backupSync")
                    .setDescription(description);

            folderMetadata.setParents(Collections.singletonList("appDataFolder"));
            return service.files()
                    .create(folderMetadata)
                    .setFields("id, description")
                    .execute();
        } catch (Exception e) {
            Log.v("CloudSyncTag", "createBackupSyncFolder.err = " + e.getMessage());
            return null;
        }
    }

    /**
     * When configFile is null, creates a new file under backupParent; otherwise replaces the
     * content of the existing file by its id. The metadata carries only the name, so an update
     * leaves the parent as it was. backupParent is read only in the create branch, and only the id
     * is requested back.
     */
    public static File uploadConfigFile(Drive service,
                                        File backupParent,
                                        File configFile,
                                        CloudSyncConfig config) {
        try {
            String content = JsonUtils.getGson().toJson(config);

            ByteArrayContent mediaContent = new ByteArrayContent(
                    "application/json",
                    content.getBytes(JsonUtils.UTF8)
            );

            File fileMetadata = new File().setName("backup_sync_config.json");
            if (configFile == null) {
                Log.v("CloudSyncTag", "upload config file");
                fileMetadata.setParents(Collections.singletonList(backupParent.getId()));
                File file = service.files().create(fileMetadata, mediaContent)
                        .setFields("id")
                        .execute();
                return file;
            } else {
                Log.v("CloudSyncTag", "update config file");
                File file = service.files().update(configFile.getId(), fileMetadata, mediaContent)
                        .setFields("id")
                        .execute();
                return file;
            }
        } catch (Exception e) {
            Log.v("CloudSyncTag", "createOrUpdateBackupSyncConfigFile.err = " + e.toString());
        }

        return null;
    }

    /**
     * Streams the file's content into clazz through JsonUtils. A null file returns null without
     * any request, and the stream is closed in finally even when parsing fails.
     */
    public static <T> T readJsonFile(Drive service, File file, Class<T> clazz) {
        if (file == null) {
            return null;
        }
        InputStream inputStream = null;
        try {
            inputStream = service.files().get(file.getId())
                    .executeMediaAsInputStream();
            return JsonUtils.readJson(inputStream, clazz);
        } catch (Exception e) {
            Log.v("CloudSyncTag", "fileToJson.err = " + e);
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        return null;
    }

    /**
     * Returns the first backup_sync_config.json whose parents include backUpParent's id, so a
     * same-named file elsewhere is ignored. backUpParent must be non-null whenever files is
     * non-empty.
     */
    public static File findConfigFile(List<File> files, File backUpParent) {
        if (CollectionUtils.size(files) > 0) {
            for (File file : files) {

                if (!"backup_sync_config.json".equals(file.getName()))
                    continue;

                List<String> parents = file.getParents();
                if (containsString(parents, backUpParent.getId())) {
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first file named backupSync, without checking its parents or type.
     */
    public static File findBackupFolder(List<File> files) {
        if (CollectionUtils.size(files) > 0) {
            for (File file : files) {
                if ("backupSync".equals(file.getName())) {
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * Keeps children of backupParent, other than the folder and config themselves, whose names
     * start with a prefix that SyncPlanner.buildFileName produces. A null or empty listing yields
     * a new empty list.
     */
    public static List<File> listMediaFiles(List<File> files,
                                            File backupParent,
                                            File config) {

        if (CollectionUtils.size(files) > 0) {

            ArrayList<File> backupSyncs = new ArrayList<>();
            for (File file : files) {

                if (file.equals(backupParent) || file.equals(config)) {
                    continue;
                }

                List<String> parents = file.getParents();
                if (!containsString(parents, backupParent.getId())) {
                    continue;
                }

                String fileName = file.getName();
                if (!TextUtils.isEmpty(fileName)
                        && (fileName.startsWith("picture_")
                        || (fileName.startsWith("video_")
                        || fileName.startsWith("audio_")
                        || fileName.startsWith("file_")
                        || fileName.startsWith("cover_")))) {
                    backupSyncs.add(file);
                }
            }
            return backupSyncs;
        }
        return new ArrayList<>();
    }

    /**
     * Re-reads only the id and description of the folder; null on failure.
     */
    public static File getFolder(Drive service, File folder) {
        try {
            return service.files().get(folder.getId())
                    .setFields("id, description")
                    .execute();
        } catch (Exception e) {
            Log.v("CloudSyncTag", "getBackupSyncFolder.err = " + e.getMessage());
            return null;
        }
    }

    /**
     * Reads the copy last written by writeLocalConfig; a missing or unparsable file yields null.
     */
    public static CloudSyncConfig readLocalConfig() {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(AppStorage.getBackupSyncConfigPath());
            return JsonUtils.readJson(inputStream, CloudSyncConfig.class);
        } catch (Exception e) {
            Log.v("CloudSyncTag", "getCloudSyncConfigBak.err = " + e);
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        return null;
    }

    /**
     * Creates the file at the sync config path before opening it, then writes the config as JSON.
     */
    public static void writeLocalConfig(CloudSyncConfig config) {
        FileOutputStream outputStream = null;
        try {
            String path = AppStorage.getBackupSyncConfigPath();
            FileUtils.createFile(path, true);
            outputStream = new FileOutputStream(path);
            JsonUtils.writeJson(outputStream, config);
        } catch (Exception e) {
            Log.v("CloudSyncTag", "setCloudSyncConfigBak.err = " + e);
        } finally {
            IoUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Changes only the description. Returns true once Drive returns the updated File. SyncTask
     * writes a fresh transaction id here on each run.
     */
    public static boolean updateFolderDescription(Drive service, File folder, String description) {
        try {
            File folderMetadata = new File().setDescription(description);
            File file = service.files().update(folder.getId(), folderMetadata)
                    .setFields("id, description")
                    .execute();
            if (file != null) {
                return true;
            }
        } catch (Exception e) {
            Log.v("CloudSyncTag", "updateBackupSyncFolder.err = " + e.getMessage());
        }

        return false;
    }

}
