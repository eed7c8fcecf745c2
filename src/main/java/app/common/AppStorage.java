/*
 * Builds absolute paths for the app's storage areas and creates each directory on demand before
 * handing it out. Most areas sit under FileUtils.getRootDir(); the backup and export folders sit
 * in a QuickNotes folder under the lazily resolved documents root; one images folder sits under
 * the external storage root; public files go under DCIM. The directory getters run ensureDir on
 * each call and return paths ending in "/", so callers append a bare file name.
 */
package app.common;

import android.os.Build;
import android.os.Environment;

import java.io.File;

import util.FileUtils;

public class AppStorage {
    /**
     * Cached on the first getDocumentsRoot call and reused for the rest of the process; it has no
     * trailing slash.
     */
    private static String documentsRoot;
    public final static String externalRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * If a plain file occupies the path, it is deleted and replaced by a directory, so the
     * directory getters never return a path that is a file; an existing directory is left
     * untouched.
     */
    private static void ensureDir(String dir) {
        File file = new File(dir);
        if (file.exists()) {
            if (!file.isDirectory()) {
                FileUtils.delete(file);
                file.mkdirs();
            }
        } else {
            file.mkdirs();
        }
    }

    public static String getBackupDir() {
        // This lives under the documents root, while getLocalBackupDir uses the same "backup/"
        // name under FileUtils.getRootDir(), so the two are separate folders.
        String backupDir = getQuickNotesRoot() + "backup/";
        ensureDir(backupDir);
        return backupDir;
    }

    public static String getBackupSyncConfigPath() {
        // Only builds a file path; unlike the directory getters, nothing is created here.
        return FileUtils.getRootDir() + "backup_sync_config.json";
    }

    public static String getCameraUriPath() {
        return FileUtils.getRootDir() + "camera_uri.jpg";
    }

    public static String getDoodleBgDir() {
        String doodleBgDir = FileUtils.getRootDir() + "DoodleBg/";
        ensureDir(doodleBgDir);
        return doodleBgDir;
    }

    public static String getDoodleDir() {
        String doodleDir = FileUtils.getRootDir() + "doodle/";
        ensureDir(doodleDir);
        return doodleDir;
    }

    /**
     * The doodle screen's undo snapshots; emptied when a doodle session starts or ends.
     */
    public static String getDoodleCacheDir() {
        String doodleCacheDir = FileUtils.getRootDir() + "doodle_cache/";
        ensureDir(doodleCacheDir);
        return doodleCacheDir;
    }

    public static String getExportDir() {
        String exportDir = getQuickNotesRoot() + "export/";
        ensureDir(exportDir);
        return exportDir;
    }

    public static String getFilesDir() {
        String filesDir = FileUtils.getRootDir() + "files/";
        ensureDir(filesDir);
        return filesDir;
    }

    public static String getQuickNotesPublicFile(String filePath) {
        String moviesFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        // Only the DCIM folder itself is ensured; the "QuickNotes" subfolder and any parent
        // folders inside filePath are not created here.
        ensureDir(moviesFolder);
        return moviesFolder + "/QuickNotes/" + filePath;
    }

    public static String getImagesDir() {
        String imagesDir = FileUtils.getRootDir() + "images/";
        ensureDir(imagesDir);
        return imagesDir;
    }

    public static String getLocalBackupDir() {
        String backupDir = FileUtils.getRootDir() + "backup/";
        ensureDir(backupDir);
        return backupDir;
    }

    public static String getDownloadDir() {
        String downloadDir = FileUtils.getRootDir() + "Download/";
        ensureDir(downloadDir);
        return downloadDir;
    }

    private static String getQuickNotesRoot() {
        // getDocumentsRoot has no trailing slash, hence the leading "/" before "QuickNotes/".
        String quickNotesRoot = getDocumentsRoot() + "/QuickNotes/";
        ensureDir(quickNotesRoot);
        return quickNotesRoot;
    }

    public static String getQuickNotesImagesDir() {
        // Uses the external storage root directly rather than the documents root, so it does not
        // depend on the API-level choice in getDocumentsRoot.
        String imagesDir = externalRootPath + "/QuickNotes/images/";
        ensureDir(imagesDir);
        return imagesDir;
    }

    public static String getAudiosDir() {
        String audioDir = FileUtils.getRootDir() + "audios/";
        ensureDir(audioDir);
        return audioDir;
    }

    public static String getDocumentsRoot() {
        // Double-checked locking under the class lock, so concurrent first callers resolve the
        // root only once.
        if (documentsRoot == null) {
            synchronized (AppStorage.class) {
                if (documentsRoot == null) {
                    // From API 29 the public Documents folder is used and created if needed; below
                    // that the external storage root is used as is, without ensureDir.
                    if (Build.VERSION.SDK_INT >= 29) {
                        documentsRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
                        ensureDir(documentsRoot);
                    } else {
                        documentsRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
                    }
                }
            }
        }
        return documentsRoot;
    }

    public static String getShareDir() {
        String share_dir = FileUtils.getRootDir() + "share/";
        ensureDir(share_dir);
        return share_dir;
    }

    public static String getSharePicPath() {
        // Calling getShareDir also creates the share folder, so the returned path can be written
        // to directly.
        return getShareDir() + "share_pic.jpg";
    }

    public static String getVideosDir() {
        String videoDir = FileUtils.getRootDir() + "videos/";
        ensureDir(videoDir);
        return videoDir;
    }
}
