/*
 * Reads the first four bytes of the file at path and accepts it only when they equal one fixed
 * byte pattern or one of three four-letter tags.
 */
package fontutil;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Accepts TrueType, OpenType and collection files by their first four bytes.
 */
public class FontValidator {

    public static boolean isValid(String path) {
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(path)) {
            // A file shorter than four bytes, or one that cannot be opened or read, counts as
            // invalid.
            if (in.read(head) != 4) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        // ISO-8859-1 maps each byte to exactly one char, so the tags compare byte for byte.
        String tag = new String(head, java.nio.charset.StandardCharsets.ISO_8859_1);
        return (head[0] == 0 && head[1] == 1 && head[2] == 0 && head[3] == 0)
                || "OTTO".equals(tag) || "true".equals(tag) || "ttcf".equals(tag);
    }
}
