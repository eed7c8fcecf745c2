/*
 * Recognises and parses a tag-based note markup held in plain strings. splitNoteSegments cuts a
 * note into image, list and line tags and the text between them. The boolean checks then classify
 * a segment with substring tests, and the extract and parse methods pull attribute values from it.
 * These return an empty string or 0 when nothing matches.
 */
package note.markup;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoteMarkup {

    private static final String ATTR_NUM_TEXT = "numText=(";
    private static final String ATTR_CHECK_BOX = "checkBox=";
    private static final String ATTR_SRC = "src=";
    private static final String ATTR_CONTENT = "content=";
    private static final String TAG_NOTE_LINE = "<prisario-note-line>";
    private static final String TAG_NOTE_IMG = "<img";
    private static final String TAG_NOTE_LIST = "<prisario-note-list";
    public static final String UNCHECKED_BOX = String.valueOf('\u25A1');//□
    public static final String CHECK_MARK = String.valueOf('\u221A');//√
    public static final String BULLET = String.valueOf('\u2022');//•
    //note line tag
    public static boolean isNoteLine(String content) {
        return content.contains(TAG_NOTE_LINE);
    }
    //<img
    public static boolean isImage(String content) {
        return content.contains(TAG_NOTE_IMG) && content.contains(ATTR_SRC);
    }
    //note list tag
    public static boolean isNoteList(String content) {
        return content.contains(TAG_NOTE_LIST) && content.contains(ATTR_CHECK_BOX) && content.contains(ATTR_CONTENT);
    }

    //numText=()
    public static boolean hasNumText(String content) {
        // indexOf gives -1 for a missing attribute, so the comparison fails without content=, and
        // contains covers a missing numText=(. The result is true only when both occur and
        // numText=( comes first.
        return content.indexOf(ATTR_NUM_TEXT) < content.indexOf(ATTR_CONTENT) && content.contains(ATTR_NUM_TEXT);
    }

    // "pointimageview" present before the content attribute
    public static boolean hasPointImageView(String content) {
        return content.indexOf("pointimageview") < content.indexOf(ATTR_CONTENT) && content.contains("pointimageview");
    }

    public static String extractImageSrc(String content) {
        // The reluctant group stops at the first quote after src=", so only the first src value is
        // returned.
        Pattern imagePattern = Pattern.compile("src=\"(.*?)\"");
        Matcher imageMatcher = imagePattern.matcher(content);
        if (imageMatcher.find()) {
            return imageMatcher.group(1);
        }
        return "";
    }

    public static boolean hasCheckBoxChecked(String content) {
        return content.contains(ATTR_CHECK_BOX + "true");
    }

    /**
     * Reads the text between numText=( and the first ) in the string, provided that ) comes before
     * content=. For numText=(3) content="x" the start is 9 and the end 10, giving 3. Non-digit
     * text there makes parseInt throw NumberFormatException.
     */
    public static int parseNumText(String content) {
        int numTextStart = content.indexOf(ATTR_NUM_TEXT) + ATTR_NUM_TEXT.length();
        int nemTextEnd = content.indexOf(")");//两个指点针之间的值就是
        if (numTextStart < nemTextEnd && nemTextEnd < content.indexOf(ATTR_CONTENT)) {
            if (content.substring(numTextStart, nemTextEnd) != null) {
                return Integer.parseInt(content.substring(numTextStart, nemTextEnd));
            }
        }
        return 0;
    }

    public static String extractContent(String content) {
        Pattern contentPattern = Pattern.compile("content=\"(.*?)\"");
        Matcher contentMatcher = contentPattern.matcher(content);
        if (contentMatcher.find()) {
            return contentMatcher.group(1);
        }
        return "";
    }

    /**
     * Null input becomes a fixed placeholder text. Matches and the gaps between them are added in
     * order, so "ab<prisario-note-line>cd" yields ab, the tag, cd, and an empty string yields an
     * empty list.
     */
    public static List<String> splitNoteSegments(String content) {
        if (content == null) content = "内容为空";
        List<String> segments = new ArrayList<>();
        Pattern pattern = Pattern.compile("(<img.*?src=\"(.*?)\"/>)|(<prisario-note-list.*?checkBox=(true|false).*?content=\"(.*?)\"/>)|(<prisario-note-line.*?>)");
        Matcher matcher = pattern.matcher(content);
        int lastMatchEnd = 0;
        while (matcher.find()) {
            // Empty gaps between adjacent tags are skipped.
            if (matcher.start() > lastMatchEnd) {
                segments.add(content.substring(lastMatchEnd, matcher.start()));
            }
            segments.add(content.substring(matcher.start(), matcher.end()));
            lastMatchEnd = matcher.end();
        }
        if (lastMatchEnd != content.length()) {
            segments.add(content.substring(lastMatchEnd, content.length()));
        }
        return segments;
    }

}
