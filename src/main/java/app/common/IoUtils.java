package app.common;

import util.CloseUtils;
import util.FileUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {

    /**
     * Copies in 4 KB chunks until read returns 0 or -1, then flushes. Returns the byte count and
     * closes neither stream.
     */
    public static long copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        long total = 0;
        byte[] buf = new byte[1024 * 4];
        int read;
        while ((read = inputStream.read(buf)) > 0) {
            outputStream.write(buf, 0, read);
            total += read;
        }
        outputStream.flush();
        return total;
    }

    public static void copyFileToStream(String filePath, OutputStream outputStream) throws IOException {
        FileInputStream input = null;
        try {
            input = new FileInputStream(filePath);
            copy(input, outputStream);
        } finally {
            CloseUtils.close(input);
        }
    }

    /**
     * Reports failure as false instead of throwing. Both streams are closed on every path, and the
     * target is prepared before it is opened.
     */
    public static boolean copyFile(String fromPath, String toPath) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            FileUtils.prepareFile(toPath, true);
            inputStream = new FileInputStream(fromPath);
            outputStream = new FileOutputStream(toPath);
            copy(inputStream, outputStream);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            CloseUtils.close(inputStream);
            CloseUtils.close(outputStream);
        }
    }
}
