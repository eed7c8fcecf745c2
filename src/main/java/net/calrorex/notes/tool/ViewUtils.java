package net.calrorex.notes.tool;

import android.content.ContentResolver;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.common.CollectionUtils;
import app.common.IoUtils;
import app.common.PictureWriter;
import app.common.ShareUtil;
import util.FileUtils;

/**
 * Helpers of the older screens: files, sharing, dates and view positions.
 */
public class ViewUtils {

    public static void shareText(Context context, String text) {
        ShareUtil.shareText(context, text);
    }

    public static void shareImage(Context context, String path) {
        ShareUtil.shareImage(context, path);
    }

    public static void copyFile(String fromPath, String toPath) {
        IoUtils.copyFile(fromPath, toPath);
    }

    /**
     * Adds the image file at path to the gallery under the title.
     */
    public static void insertImageToGallery(ContentResolver resolver, Context context, String title, String path) {
        PictureWriter.insertImage(context, title, path, "image/jpeg");
    }

    /**
     * The files directly in the folder, newest first; empty when there is none.
     */
    public static List<File> listFiles(String dir) {
        File[] files = new File(dir).listFiles(File::isFile);
        List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        Collections.sort(list, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return list;
    }

    public static void ensureDirectory(String dir) {
        File file = new File(dir);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
    }

    /**
     * Empties the folder and keeps it.
     */
    public static void deleteTempFiles(String dir) {
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                FileUtils.delete(file);
            }
        }
    }

    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    public static long addOneMonth(long time) {
        return add(time, Calendar.MONTH);
    }

    public static long addOneYear(long time) {
        return add(time, Calendar.YEAR);
    }

    private static long add(long time, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(field, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * The view's left edge on screen.
     */
    public static int getLocationX(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0];
    }

    /**
     * A screen narrower than 600dp (a phone).
     */
    public static boolean isCompactScreen(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    /**
     * A short toast near the bottom, yOffset pixels up.
     */
    public static void showToast(Context context, String text, int yOffset) {
        Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        toast.show();
    }

    public static int size(List<?> list) {
        return CollectionUtils.size(list);
    }

    public static int sizeOf(List<?> list) {
        return CollectionUtils.size(list);
    }
}
