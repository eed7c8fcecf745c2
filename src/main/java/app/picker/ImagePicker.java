package app.picker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.common.AppStorage;
import app.common.IoUtils;
import app.util.Logger2;
import fontutil.FilePathResolver;
import util.FileUtils;

/**
 * Copies what a picker returned (the intent's data uri) into an app file. Runs on the caller's
 * thread, so call it off the main thread.
 */
public class ImagePicker {

    private static final String TAG = "ImagePicker";

    public static final int MODE_IMAGE = 0;
    public static final int MODE_FILE = 1;

    public static class PickParams {
        private int mode = MODE_IMAGE;
        private String outputPath;

        /**
         * MODE_IMAGE names a copy without an output path ".jpg"; MODE_FILE keeps the extension
         * of the picked file.
         */
        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setOutputPath(String outputPath) {
            this.outputPath = outputPath;
        }
    }

    public static class PickResult {
        private final String path;

        PickResult(String path) {
            this.path = path;
        }

        public boolean isSuccess() {
            return path != null;
        }

        public String getPath() {
            return path;
        }
    }

    public static PickResult handle(Context context, Intent data, PickParams params) {
        return parseResult(context, data, params);
    }

    /**
     * Without params the picked image is copied into the image folder.
     */
    public static PickResult parseResult(Context context, Intent data, PickParams params) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return new PickResult(null);
        }
        if (params == null) {
            params = new PickParams();
        }
        String output = params.outputPath;
        if (output == null) {
            String extension = ".jpg";
            if (params.mode == MODE_FILE) {
                String name = FilePathResolver.getFileName(context, uri);
                extension = name == null ? "" : FileUtils.getExtension(name, true);
            }
            output = AppStorage.getImagesDir() + System.currentTimeMillis() + extension;
        }
        FileUtils.createFile(output, true);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(output)) {
            if (in == null) {
                throw new java.io.IOException("Cannot open " + uri);
            }
            IoUtils.copy(in, out);
            return new PickResult(output);
        } catch (Exception e) {
            Logger2.error(TAG, e);
            FileUtils.delete(new File(output));
            return new PickResult(null);
        }
    }
}
