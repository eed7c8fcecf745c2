/*
 * Finds and deletes backup files with the .nbkp suffix, either in local storage or among the app's
 * Drive files. Local backups come from the main backup directory plus a backup subfolder under
 * each path in ThemeConfig.loadedFonts, and Drive backups come from DriveFileHelper.listAppFiles.
 * Each listing is wrapped into BackupFile objects and sorted newest first by sortByTime.
 * deleteBackups reuses listDriveBackups to choose which Drive files to delete, so both use the
 * same filter.
 */
package app.backup2;

import android.text.TextUtils;

import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;

import util.FileUtils;

import app.common.AppStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import app.cloudsync.DriveFileHelper;

import app.theme2.ThemeConfig;

public class BackupFiles {

    /**
     * 删除文件备份
     */
    public static boolean deleteBackups(Drive drive) {
        // A null drive selects local deletion; a non-null one deletes only the Drive files that
        // listDriveBackups accepts and reaches return true unless a call throws.
        if (drive != null) {
            List<BackupFile> backupFiles = listDriveBackups(drive);
            for (BackupFile backupFile : backupFiles) {
                DriveFileHelper.deleteFile(drive, backupFile.getDriveFile());
            }
        } else {
            // Any exception in the local branch returns false, possibly after some directories
            // were already removed.
            try {
                File backupDir = new File(AppStorage.getBackupDir());
                FileUtils.deleteRecursively(backupDir);
                Set<String> loadedFonts = ThemeConfig.loadedFonts;
                if (!loadedFonts.isEmpty()) {
                    for (String loadedFont : loadedFonts) {
                        // Each loaded font path has its own backup subfolder, the same folders
                        // that listLocalBackups scans.
                        String path = loadedFont + "/backup";
                        File dir = new File(path);
                        FileUtils.deleteRecursively(dir);
                    }
                }
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * 从本地缓存中获取文件备份
     */
    public static List<BackupFile> listLocalBackups() {
        try {
            List<BackupFile> list = listBackupsIn(AppStorage.getBackupDir());

            Set<String> loadedFonts = ThemeConfig.loadedFonts;
            if (!loadedFonts.isEmpty()) {
                for (String loadedFont : loadedFonts) {
                    String path = loadedFont + "/backup";
                    List<BackupFile> list2 = listBackupsIn(path);
                    list.addAll(list2);
                }
            }
            // Sorting happens once after all folders are merged, so backups from different folders
            // interleave by modification time.
            sortByTime(list);
            return list;
        } catch (Exception e) {
            // On failure the partial result is dropped and an empty list is returned, never null.
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * 从Drive云盘中获取备份文件
     */
    public static List<BackupFile> listDriveBackups(Drive drive) {
        List<BackupFile> list = new ArrayList<>();
        List<com.google.api.services.drive.model.File> drives = DriveFileHelper.listAppFiles(drive);
        if (drives != null && !drives.isEmpty()) {
            for (com.google.api.services.drive.model.File driveFile : drives) {
                String name = driveFile.getName();
                // Kept only when the name ends in .nbkp, does not start with file_, and the
                // reported size is positive.
                if (!TextUtils.isEmpty(name) && name.endsWith(".nbkp") && !name.startsWith("file_") && driveFile.getSize() > 0) {
                    BackupFile bakFile = new BackupFile();
                    bakFile.setDriveFile(driveFile);
                    bakFile.setName(driveFile.getName());
                    bakFile.setSize(driveFile.getSize());
                    DateTime createdTime = driveFile.getCreatedTime();
                    // Without a creation time the entry keeps time 0, so it sorts after every
                    // dated backup.
                    if (createdTime != null) {
                        bakFile.setTime(createdTime.getValue());
                    }
                    list.add(bakFile);
                }
            }
        }
        sortByTime(list);
        return list;
    }

    private static List<BackupFile> listBackupsIn(String path) {
        List<BackupFile> list = new ArrayList<>();
        try {
            File[] files = listBackupFileArray(path);
            // listBackupFileArray returns null for a missing path or a non-directory, which leaves
            // the list empty.
            if (files != null && files.length > 0) {
                for (File file : files) {
                    BackupFile bakFile = new BackupFile();
                    bakFile.setName(file.getName());
                    bakFile.setPath(file.getAbsolutePath());
                    bakFile.setSize(file.length());
                    bakFile.setTime(file.lastModified());
                    bakFile.setFile(file);
                    list.add(bakFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Matches names ending in .nbkp case-sensitively; the filter does not check that an entry is a
     * regular file.
     */
    private static File[] listBackupFileArray(String path) {
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            return file.listFiles((dir, name) -> {
                return name.endsWith(".nbkp");
            });
        }
        return null;
    }

    public static void sortByTime(List<BackupFile> list) {
        Collections.sort(list, (o1, o2) -> {
            // Descending by time, e.g. times 200 and 100 give t = 100 and return -1, so 200 comes
            // first; returning the sign rather than t avoids truncating a long difference to int.
            long t = o1.getTime() - o2.getTime();
            if (t > 0) {
                return -1;
            } else if (t < 0) {
                return 1;
            } else {
                return 0;
            }
        });
    }
}
