/*
 * Helpers that move bytes between streams and files through 4 KB buffers and close resources
 * without throwing. copy is the core loop that the file copy and string read helpers use. The
 * close methods print and swallow failures so they can sit in finally blocks. The text helpers
 * report failure by returning null or false instead of throwing.
 */
package app.common;

import util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicBoolean;

public class IoUtils {

    /**
     * Reads until read returns -1 or 0, writes each chunk as it arrives, then flushes; neither
     * stream is closed. Returns the number of bytes copied. For example, a 10,000-byte stream
     * takes three reads of 4096, 4096 and 1808 bytes.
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

    /**
     * Like copy, with a buffer of the caller's (null: 4 KB) and a flag that stops the copy between
     * chunks once set (null: never stops).
     */
    public static long copy(InputStream inputStream, OutputStream outputStream, byte[] buffer,
                            AtomicBoolean cancelled) throws IOException {
        long total = 0;
        byte[] buf = buffer != null && buffer.length > 0 ? buffer : new byte[1024 * 4];
        int read;
        // The flag is checked before each read, so a chunk that was already read is still written.
        // An empty buffer is replaced by a new 4 KB one.
        while ((cancelled == null || !cancelled.get()) && (read = inputStream.read(buf)) > 0) {
            outputStream.write(buf, 0, read);
            total += read;
        }
        outputStream.flush();
        return total;
    }

    /**
     * Any exception from close is printed and swallowed, so a failure here never replaces an
     * exception already in flight.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeQuietly(Closeable closeable) {
        close(closeable);
    }

    /**
     * A null connection is ignored, and disconnect failures are only printed.
     */
    public static void close(HttpURLConnection connection) {
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the stream to its end. An unknown or empty charset means UTF-8; a read failure returns
     * null. The stream is not closed.
     */
    public static String readString(InputStream inputStream, String charset) {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // The whole stream is buffered in memory before decoding, so the charset only affects
            // the final conversion.
            copy(inputStream, outputStream);
            Charset cs = Charset.forName("UTF-8");
            if (charset != null && !charset.isEmpty() && Charset.isSupported(charset)) {
                cs = Charset.forName(charset);
            }
            return new String(outputStream.toByteArray(), cs);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces the file's content with the UTF-8 text. Returns false if it could not be written.
     */
    public static boolean writeString(String text, File file) {
        // Declared outside the try so that the finally block can close it even when opening or
        // writing fails.
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            // A null text leaves the file empty.
            outputStream.write((text == null ? "" : text).getBytes("UTF-8"));
            outputStream.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            close(outputStream);
        }
    }

    public static boolean writeText(String text, File file) {
        return writeString(text, file);
    }

    /**
     * Closes only the input it opened; the caller keeps ownership of outputStream. Failures to
     * open or read propagate as IOException.
     */
    public static void copyFileToStream(String filePath, OutputStream outputStream) throws IOException {
        FileInputStream input = null;
        try {
            input = new FileInputStream(filePath);
            copy(input, outputStream);
        } finally {
            close(input);
        }
    }

    /**
     * prepareFile is called on the destination before it is opened. Any failure returns false and
     * can leave a partly written destination file. Both streams are closed in every case.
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
            close(inputStream);
            close(outputStream);
        }
    }
}
