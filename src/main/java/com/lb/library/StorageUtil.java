package com.lb.library;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageUtil {

    /**
     * The root of each mounted storage volume, e.g. "/storage/emulated/0" and an SD card, derived
     * from the app's own folder on it.
     */
    public static List<String> getStoragePaths(Context context) {
        List<String> paths = new ArrayList<>();
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs == null) {
            return paths;
        }
        for (File dir : dirs) {
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int index = path.indexOf("/Android/data/");
            if (index > 0) {
                path = path.substring(0, index);
            }
            if (!paths.contains(path)) {
                paths.add(path);
            }
        }
        return paths;
    }
}
