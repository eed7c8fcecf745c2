package util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import app.util.AppHolder;

public class FileUtils {

    /**
     * The app's own files directory, with a trailing slash. Backups name their entries relative
     * to it ("images/x.jpg").
     */
    public static String getRootDir() {
        return AppHolder.getInstance().getContext().getFilesDir().getAbsolutePath() + "/";
    }

    public static String getRootPath() {
        return getRootDir();
    }

    public static String getFileDir() {
        return getRootDir();
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isFileExists(String path) {
        return exists(path) && new File(path).isFile();
    }

    /**
     * A path that names an existing file on this device (not a URL or content uri).
     */
    public static boolean isLocalFile(String path) {
        return isFileExists(path);
    }

    /**
     * With isFile the parent directories and an empty file are created; otherwise the path is
     * made a directory. Failures are ignored: the caller's write reports them.
     */
    public static void createFile(String path, boolean isFile) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (!isFile) {
            file.mkdirs();
            return;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException ignored) {
            }
        }
    }

    public static void prepareFile(String path, boolean isFile) {
        createFile(path, isFile);
    }

    public static void ensureFile(String path, boolean isFile) {
        createFile(path, isFile);
    }

    /**
     * Deletes a file, or a directory with all it holds.
     */
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static void deleteRecursively(File file) {
        delete(file);
    }

    /**
     * The last path segment, with or without its extension; "" for an empty path.
     */
    public static String getFileName(String path, boolean withExtension) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (!withExtension) {
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                name = name.substring(0, dot);
            }
        }
        return name;
    }

    /**
     * The file name's extension, with or without the dot; "" when it has none.
     */
    public static String getExtension(String path, boolean withDot) {
        String name = getFileName(path, true);
        int dot = name.lastIndexOf('.');
        if (dot <= 0 || dot == name.length() - 1) {
            return "";
        }
        return withDot ? name.substring(dot) : name.substring(dot + 1);
    }

    /**
     * For a path under the shared storage root, the folder the MediaStore calls RELATIVE_PATH
     * ("Documents/x/"); any other path is returned unchanged.
     */
    public static String getRelativePath(String path) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        if (path == null || !path.startsWith(root)) {
            return path;
        }
        String relative = path.substring(root.length());
        int slash = relative.lastIndexOf('/');
        return slash < 0 ? "" : relative.substring(0, slash + 1);
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            manager.getMemoryInfo(info);
        }
        return info;
    }

    /**
     * Bytes of RAM available to apps.
     */
    public static long getAvailableMemory(Context context) {
        return memoryInfo(context).availMem;
    }

    public static long getTotalMemory(Context context) {
        return memoryInfo(context).totalMem;
    }
}
