/*
 * Both public entry points open a stream, pick a source name and hand both to copy, which does all
 * the naming and writing. Any exception on the way, from opening, copying or closing, is logged
 * under TAG and turned into null.
 */
package importer;

import android.content.Context;
import android.net.Uri;

import com.prisario.richeditorlibrary.editor.entity.VideoEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.common.AppStorage;
import app.common.IoUtils;
import app.util.Logger2;
import fontutil.FilePathResolver;
import util.FileUtils;

/**
 * Copies a picked or shared video into the app's video folder, named by the time and keeping its
 * extension. The title is the source file name without extension. Failures give null.
 */
public class VideoImporter {

    private static final String TAG = "VideoImporter";

    /**
     * The name comes from FilePathResolver: the provider's display name, or else the uri's last
     * path segment.
     */
    public static VideoEntity importVideo(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // openInputStream may give null, and copy turns that into a null result.
            return copy(in, FilePathResolver.getFileName(context, uri));
        } catch (Exception e) {
            Logger2.error(TAG, e);
            return null;
        }
    }

    /**
     * A plain file path; the title source is the file's own name.
     */
    public static VideoEntity importPath(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return copy(in, new File(path).getName());
        } catch (Exception e) {
            Logger2.error(TAG, e);
            return null;
        }
    }

    private static VideoEntity copy(InputStream in, String name) throws java.io.IOException {
        if (in == null) {
            return null;
        }
        if (name == null) {
            // This fallback has no extension, so it always ends up with .mp4.
            name = "video";
        }
        String extension = FileUtils.getExtension(name, true);
        if (extension == null || extension.isEmpty()) {
            extension = ".mp4";
        }
        // The extension is appended straight after the timestamp, so it is used with its leading
        // dot, as the .mp4 fallback shows. For example, at 123456 ms "clip.mov" becomes
        // "123456.mov".
        String fileName = System.currentTimeMillis() + extension;
        File outFile = new File(AppStorage.getVideosDir(), fileName);
        // Each retry builds on the base fileName, not on the last try: 123456.mp4 taken gives
        // 1_123456.mp4, then 2_123456.mp4.
        for (int i = 1; outFile.exists(); i++) {
            outFile = new File(AppStorage.getVideosDir(), i + "_" + fileName);
        }
        long size;
        try (OutputStream out = new FileOutputStream(outFile)) {
            size = IoUtils.copy(in, out);
        }
        // size is the count IoUtils.copy returns, read only after the output stream has closed.
        return new VideoEntity(outFile.getAbsolutePath(), FileUtils.getFileName(name, false), size);
    }
}
