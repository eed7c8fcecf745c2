/*
 * Reads and writes the length-prefixed records of a backup body. A string is a four-byte length
 * plus its bytes in CHARSET. A file entry is such a string as its name, an eight-byte size, then
 * exactly that many content bytes. writeString and writeFile produce these records, and
 * readEntryName and restoreFilesWithProgress consume them until no further name can be read; the
 * copy loops poll a CancelSignal after each chunk.
 */
package app.backup3;

import android.text.TextUtils;

import util.FileUtils;
import app.common.IoUtils;

import app.backup2.BackupRuntimeError;
import app.common.ByteUtils;
import app.common.JsonUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class BackupStreamUtils {

    public static final Charset CHARSET = JsonUtils.UTF8;

    public interface CancelSignal {
        boolean isCancelled();
    }

    public interface ProgressListener {
        void onProgress(int processed);
    }

    /**
     * Copies exactly totalBytes, at most 4096 per read: for 10000 bytes the requests are 4096,
     * 4096 and 1808 when each read fills its request. A null output only consumes the bytes, which
     * is how skipped entries are stepped over. Input ending early throws IOException.
     */
    public static long copyBytes(
            InputStream ins,
            OutputStream ous,
            long totalBytes,
            CancelSignal cancelSignal
    ) throws IOException {
        byte[] buffer = new byte[4096];
        long processed = 0L;
        while (processed < totalBytes) {
            int readSize = (int) Math.min(totalBytes - processed, 4096L);
            int _ret = ins.read(buffer, 0, readSize);
            if(_ret < 0) {
                throw new IOException();
            }
            if(ous != null) {
                ous.write(buffer, 0, _ret);
            }
            processed += _ret;
            if(cancelSignal != null && cancelSignal.isCancelled()) {
                throw new BackupRuntimeError();
            }
        }
        if(ous != null) {
            ous.flush();
        }
        return processed;
    }

    private static long copyUntilEnd(InputStream ins, OutputStream ous, CancelSignal cancelSignal) throws IOException {
        byte[] buffer = new byte[4096];
        long processed = 0L;
        int _ret;
        // Stops at the first read that returns zero or end of stream, so the count is whatever the
        // source yielded.
        while ((_ret = ins.read(buffer)) > 0) {
            ous.write(buffer, 0, _ret);
            processed += _ret;
            if(cancelSignal != null && cancelSignal.isCancelled()) {
                throw new BackupRuntimeError();
            }
        }
        ous.flush();
        return processed;
    }

    public static void restoreFiles(InputStream ins, String targetDir, CancelSignal cancelSignal) throws IOException {
        restoreFilesWithProgress(ins, targetDir, cancelSignal, null);
    }

    public static void restoreFilesWithProgress(
            InputStream ins,
            String targetDir,
            CancelSignal cancelSignal,
            ProgressListener progressListener
    ) throws IOException {

        int processed = 0;
        while (true) {
            // file name
            String name = readEntryName(ins);
            if(name == null) {
                // 数据结束
                break;
            }
            // A zero-length name marks a corrupt stream, not the end of it.
            if (TextUtils.isEmpty(name)) {
                throw new IllegalStateException("Invalid Stream!");
            }

            // size
            byte[] buf = new byte[8];
            // readFully either fills all eight size bytes or throws EOFException.
            new DataInputStream(ins).readFully(buf);
            long size = ByteUtils.bytesToLong(buf);

            File file = new File(targetDir + name);
            // Entries go to targetDir + name with no separator added. Existing files are never
            // overwritten, and names with a ".." segment (such as "images/../x", split on either
            // slash) are not written. In both cases the content bytes are still consumed so the
            // next entry header stays aligned.
            if(file.exists() || hasParentSegment(name)) {
                // 已存在的文件或指向目标目录之外的条目只跳过其内容
                copyBytes(ins, null, size, cancelSignal);
            }
            else {
                FileOutputStream fos = null;
                try {
                    FileUtils.prepareFile(file.getAbsolutePath(), true);
                    fos = new FileOutputStream(file);

                    copyBytes(ins, fos, size, cancelSignal);
                }
                finally {
                    IoUtils.closeQuietly(fos);
                }
            }
            // The listener gets the running count of entries handled, skipped ones included,
            // starting at 1.
            if(progressListener != null) {
                processed++;
                progressListener.onProgress(processed);
            }
        }
    }

    private static boolean hasParentSegment(String name) {
        for (String segment : name.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    public static String readEntryName(InputStream ins) throws IOException {
        // name length
        byte[] buf = new byte[4];
        if(ins.read(buf) != buf.length) {
            // 文件提前结束
            return null;
        }
        int nameLength = ByteUtils.bytesToInt(buf);
        buf = new byte[nameLength];
        if(ins.read(buf) != buf.length) {
            // 文件提前结束
            return null;
        }
        return new String(buf, CHARSET);
    }

    public static void writeFile(OutputStream ous, String targetRelativePath, CancelSignal cancelSignal) throws IOException {
        if(targetRelativePath == null) {
            return;
        }

        //append file
        File file;
        String name;
        try {
            file = new File(targetRelativePath);
            // Missing, empty or unreadable files, files without a parent and any exception while
            // inspecting the path produce no record, so fewer entries than paths may be written.
            if(!file.exists() || file.length() == 0L || !file.canRead()) {
                return;
            }
            File parent = file.getParentFile();
            if(parent == null) {
                return;
            }
            // Keeps only the last directory and the file name: "/a/b/images/x.png" becomes
            // "images/x.png", and the restore side prefixes its own target directory.
            name = parent.getName() + "/" + file.getName();
        } catch (Exception ex) {
            return;
        }
        // file name
        writeString(ous, name);
        // file size
        ous.write(ByteUtils.longToBytes(file.length()));
        // file content
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            copyUntilEnd(fis, ous, cancelSignal);
        } finally {
            IoUtils.closeQuietly(fis);
        }
    }

    public static void writeString(OutputStream ous, String value) throws IOException {
        // A null value is written as length zero with no bytes, which readEntryName reads back as
        // an empty string.
        byte[] buffer = value == null ? new byte[0] : value.getBytes(CHARSET);
        int length = buffer.length;
        ous.write(ByteUtils.intToBytes(length));
        if(length > 0) {
            ous.write(buffer);
        }
    }
}
