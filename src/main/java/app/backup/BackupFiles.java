/*
 * Reads and writes a stream of named file records rooted at the app files directory, and rewrites
 * legacy note content into HTML-style markup. Each record is a 4-byte name length, the name bytes,
 * an 8-byte content length and then the content. writeFile emits one record per non-empty file.
 * restoreFiles reads records until readName returns null, creating only missing files that resolve
 * inside the files directory and skipping the bytes of all others. formatContent turns plain-text
 * or list-mode content and an "&"-separated picture list into img, br and list markup, and leaves
 * JSON array content untouched.
 */
package app.backup;

import android.text.TextUtils;

import com.prisario.oldnotes.entity.Note;

import util.FileUtils;
import app.common.IoUtils;

import app.common.AppStorage;
import app.common.ByteUtils;
import app.common.NoteHtmlConverter;
import app.database.DatabaseUpgrade10;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.backup3.BackupStreamUtils;

@Deprecated
public final class BackupFiles {

    /**
     * Shared with BackupStreamUtils, so names encoded by writeName decode the same way in
     * readName.
     */
    public static final Charset charset = BackupStreamUtils.CHARSET;

    public static String getFilePath(String name) {
        // Plain concatenation with no separator added; a name holding segments such as ".." can
        // point outside the directory, which is why restoreFiles checks the canonical path.
        return AppStorage.getFilesDir() + name;
    }

    public static void formatContent(Note note) {
        // JSON array content is returned unchanged, so a note already in that form is never
        // reformatted.
        if (NoteHtmlConverter.isJsonArray(note.getContent())) {
            return;
        }
        String content = note.getContent();
        String pictures = note.getPictures();
        // The non-greedy pattern only matches tags written exactly as src="..."/>; only whether
        // one exists is used.
        Matcher matcher = Pattern.compile("<img.*?src=\"(.*?)\"/>").matcher(content);
        StringBuilder sb = new StringBuilder();
        // pictures are prepended as <img> tags only when the content has none yet
        boolean picturesAppended = false;
        // find() runs only when pictures is non-empty because of the short circuit. Example:
        // pictures "a.jpg&b.jpg" and no existing tag gives two img tags, each with the full
        // files-directory path.
        if (!TextUtils.isEmpty(pictures) && !matcher.find()) {
            String[] split = pictures.split("&");
            for (String t : split) {
                sb.append("<img src=\"").append(getFilePath(t)).append("\"/>");
            }
            picturesAppended = true;
        }
        // Without prepended pictures the whole content goes to toNoteListMarkup; with pictures,
        // each line is appended as a list item after the img tags in the same builder.
        if (note.isListMode()) {
            if (!picturesAppended) {
                sb.append(DatabaseUpgrade10.toNoteListMarkup(content));
            } else {
                String[] split = content.split("\n");
                int length = split.length;
                for (int i = 0; i < length; i++) {
                    DatabaseUpgrade10.appendNoteListItem(sb, split[i]);
                }
            }
        } else {
            // Non-list content keeps its text and turns each newline into a break, so "a\nb"
            // becomes "a<br>b".
            sb.append(content.replace("\n", "<br>"));
        }
        note.setContent(sb.toString());

    }

    /**
     * Returns null rather than an empty array for null or empty input, so callers must check for
     * null.
     */
    public static String[] splitPictures(String pics) {
        if (TextUtils.isEmpty(pics)) {
            return null;
        }
        return pics.split("&");
    }

    /**
     * The loop ends only when readName returns null, which happens once fewer header bytes than
     * expected arrive, such as at end of stream.
     */
    public static void restoreFiles(InputStream is) throws IOException {
        while (true) {
            String name = readName(is);
            if (name == null) {
                break;
            }
            // readFully throws EOFException if the 8-byte length is cut short, instead of
            // returning a partial value.
            byte[] len = new byte[8];
            new DataInputStream(is).readFully(len);
            long length = ByteUtils.bytesToLong(len);
            File file = new File(getFilePath(name));
            // Bytes of a file that resolves outside the files directory are still read and
            // discarded, so the next record header stays aligned.
            if (!isInsideFilesPath(file)) {
                BackupStreamUtils.copyBytes(is, null, length, null);
            } else if (!file.exists()) {
                FileOutputStream fos = null;
                try {
                    FileUtils.createFile(file.getAbsolutePath(), true);
                    fos = new FileOutputStream(file);
                    BackupStreamUtils.copyBytes(is, fos, length, null);
                } finally {
                    IoUtils.close(fos);
                }
            } else {
                // existing files are kept; their bytes are skipped
                BackupStreamUtils.copyBytes(is, null, length, null);
            }
        }
    }

    private static boolean isInsideFilesPath(File file) throws IOException {
        // Canonical paths resolve ".." and symbolic links. Appending the separator stops a sibling
        // such as "files2" from passing a prefix test for "files".
        String base = new File(AppStorage.getFilesDir()).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    public static String readName(InputStream is) throws IOException {
        String name = null;
        byte[] temp = new byte[4];
        // Returns null when fewer than 4 length bytes or fewer than the announced name bytes come
        // back from a single read. A zero length yields an empty string.
        if (is.read(temp) == 4) {
            int length = ByteUtils.bytesToInt(temp);
            temp = new byte[length];
            if (is.read(temp) == length) {
                name = new String(temp, charset);
            }
        }
        return name;
    }

    public static void writeFile(OutputStream os, String name) throws IOException {
        File file = new File(getFilePath(name));
        // Missing or empty files write nothing, not even a name, so each record this method
        // produces has content.
        if (file.exists() && file.length() != 0) {
            writeName(os, name);
            // The length comes from file.length() at this moment and is written before the
            // content, matching the order restoreFiles reads.
            os.write(ByteUtils.longToBytes(file.length()));
            FileInputStream fis = new FileInputStream(file);
            try {
                copyStream(os, fis);
            } finally {
                IoUtils.close(fis);
            }
        }
    }

    /**
     * Copies in 1 KB chunks until end of stream and closes the input stream but leaves the output
     * open for further records.
     */
    public static void copyStream(OutputStream os, InputStream is) throws IOException {
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
        is.close();
    }

    public static void writeName(OutputStream os, String name) throws IOException {
        byte[] content = null;
        // A null name is written as a zero length with no bytes, which readName reads back as an
        // empty string.
        if (name == null) {
            content = new byte[0];
        } else {
            content = name.getBytes(charset);
        }
        int length = content.length;
        os.write(ByteUtils.intToBytes(length));
        if (length > 0) {
            os.write(content);
        }
    }
}
