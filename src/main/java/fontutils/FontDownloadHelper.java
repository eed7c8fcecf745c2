/*
 * Checks whether a font download is in place and unpacks its zip on the IO executor. The public
 * unzip queues the blocking private overload and posts onDone to the main thread only when that
 * overload reports success. The overload returns false on any exception, so onDone then never
 * runs.
 */
package fontutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.executor.MainThreadHandler;
import app.executor.ThreadPools;
import app.util.Logger2;
import util.FileUtils;

/**
 * Unpacks a downloaded font zip into its folder ("font" and "preview").
 */
public class FontDownloadHelper {

    private static final String TAG = "FontDownloadHelper";

    /**
     * Both the downloaded zip and the unpacked font folder must exist; the zip alone is not
     * enough.
     */
    public static boolean isReady(String savePath, String unzipPath) {
        return FileUtils.exists(savePath) && FileUtils.exists(unzipPath + "/font");
    }

    /**
     * Runs on the IO executor; onDone runs on the main thread when the zip was unpacked.
     */
    public static void unzip(String zipPath, String destDir, Runnable onDone) {
        ThreadPools.getIoExecutor().execute(() -> {
            if (unzip(zipPath, destDir) && onDone != null) {
                MainThreadHandler.getHandler().post(onDone);
            }
        });
    }

    private static boolean unzip(String zipPath, String destDir) {
        File dir = new File(destDir);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            // Each entry must resolve under this prefix. The trailing separator keeps a sibling
            // folder such as dest2 from matching dest.
            String base = dir.getCanonicalPath() + File.separator;
            dir.mkdirs();
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                // Entries whose names lead out of the folder, for example through ../, are skipped
                // rather than failing the whole unzip.
                if (!out.getCanonicalPath().startsWith(base)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // zip.read stops at the end of the current entry, so this loop copies exactly
                    // one file.
                    while ((n = zip.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            Logger2.error(TAG, e);
            return false;
        }
    }
}
