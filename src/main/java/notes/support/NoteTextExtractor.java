/*
 * Builds display text for notes. extractText flattens a note's serialized rich content into plain
 * lines, with symbol prefixes for list items and localized labels for media. getFirstLine picks
 * the first line after any leading newlines. getNoteTitle uses the note's own title, or else the
 * first line of the extracted text, with a localized placeholder as the last resort. The title
 * path runs getNoteTitle → getTitleFromContent → extractText → getFirstLine.
 */
package notes.support;

import android.content.Context;
import android.text.TextUtils;

import com.prisario.oldnotes.editor.entity.BaseEntity;
import com.prisario.oldnotes.entity.Note;
import com.prisario.richeditorlibrary.editor.EditorTextUtils;
import com.prisario.richeditorlibrary.editor.EntityType;
import com.task.notes.R;

import app.common.CollectionUtils;
import utils.StringUtils;

import java.util.Iterator;
import java.util.List;

import app.notes.json.BaseEntityJson;

public class NoteTextExtractor {

    /**
     * Extract text from note content.
     *
     * @param context Context.
     * @param content Note content.
     * @return Text in note content.
     */
    public static String extractText(Context context, String content) {
        try {
            List<BaseEntity> items = BaseEntityJson.parseEntities(content);
            if (CollectionUtils.size(items) == 0) {
                return "";
            }
            // Normal entities with empty content are removed before rendering, so they add neither
            // a line nor a prefix.
            Iterator<BaseEntity> iterator = items.iterator();
            while (iterator.hasNext()) {
                BaseEntity entity = iterator.next();
                if (entity.isNormal() && StringUtils.isEmpty(entity.getContent())) {
                    iterator.remove();
                }
            }
            StringBuilder builder = new StringBuilder();
            for (BaseEntity entity : items) {
                if (entity.isText()) {
                    String text = entity.getContent();
                    // Text that is empty or made only of newlines is skipped, except in list mode.
                    // There it still produces its prefix and a line, so empty list items stay
                    // visible.
                    if ((TextUtils.isEmpty(text) || TextUtils.isEmpty(text.replaceAll("\n", ""))) && !entity.isListMode()) {
                        continue;
                    }
                    // Check items get a checked-box symbol or an empty-box symbol followed by a
                    // space, depending on isChecked.
                    if (entity.getEditType() == EntityType.TEXT_CHECK.getType()) {
                        if (entity.isChecked()) {
                            builder.append("\u2611 ");
                        } else {
                            builder.append("\u25A1 ");
                        }
                    }
                    if (entity.getEditType() == EntityType.TEXT_POINT.getType()) {
                        builder.append("\u2022 ");
                    }
                    // Numbered items use their serial number when numEntity is set and fall back
                    // to "1" otherwise. No space follows the dot: serial 3 with text "eggs" gives
                    // "3.eggs".
                    if (entity.getEditType() == EntityType.TEXT_NUM.getType()) {
                        if (entity.numEntity != null) {
                            builder.append(entity.getSerialNumber()).append(".");
                        } else {
                            builder.append("1").append(".");
                        }
                    }
                    // Every rendered text entity ends with a newline, which is why callers take
                    // only the first line for titles.
                    builder.append(text).append("\n");
                } else if (entity.getEditType() == EntityType.IMAGE.getType()) {
                    String showTitle = context.getResources().getString(R.string.note_list_show_title_image);
                    if (CollectionUtils.size(entity.imageEntityList) > 0) {
                        // Adds one label line per image, so two images give the label twice; an
                        // empty or missing list adds nothing.
                        for (BaseEntity.ImageEntity imageEntity : entity.imageEntityList) {
                            builder.append(showTitle).append("\n");
                        }
                    }
                } else if (entity.getEditType() == EntityType.VIDEO.getType()) {
                    String showTitle = context.getResources().getString(R.string.note_list_show_title_video);
                    if (CollectionUtils.size(entity.videoEntityList) > 0) {
                        for (BaseEntity.VideoEntity videoEntity : entity.videoEntityList) {
                            builder.append(showTitle).append("\n");
                        }
                    }
                } else if (entity.getEditType() == EntityType.AUDIO.getType()) {
                    String showTitle = context.getResources().getString(R.string.note_list_show_title_audio);
                    // Audio adds exactly one label line per entity.
                    builder.append(showTitle).append("\n");
                }
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Skips leading newlines, then returns text up to the next newline or the end. Example:
     * "\n\nab\ncd" gives start 2, end 4, result "ab". For an empty source, or one made only of
     * newlines, start stays 0 and end stays at the length, so the whole source comes back.
     */
    public static CharSequence getFirstLine(CharSequence source) {
        int start = 0;
        int end = source.length();
        for (int i = 0; i < source.length(); i++) {
            if (source.charAt(i) != '\n') {
                start = i;
                for (int j = i + 1; j < source.length(); j++) {
                    if (source.charAt(j) == '\n') {
                        end = j;
                        break;
                    }
                }
                break;
            }
        }
        return EditorTextUtils.substring(source, start, end);
    }

    private static String getTitleFromContent(Context context, String content) {
        String title = "";
        try {
            title = extractText(context, content);

            if (!StringUtils.isEmpty(title)) {
                CharSequence firstSequence = getFirstLine(title);
                title = firstSequence.toString();
            }
            if (!StringUtils.isEmpty(title)) {
                // Keeps only the text before the first line break. strings.length is checked
                // because split returns an empty array for text made only of newlines.
                String[] strings = title.split("\n");
                if (strings.length > 0) {
                    title = strings[0];
                }
            }
        } catch (Exception e) {
            // Any failure yields an empty title, which getNoteTitle then replaces with the
            // placeholder.
            e.printStackTrace();
            title = "";
        }
        return title;
    }

    /**
     * An explicit title wins and is trimmed; content is used only when the title is empty.
     * Whichever path runs, an empty result is replaced by the localized no-title string.
     */
    public static String getNoteTitle(final Note item, final Context context) {
        String title = "";
        if (!StringUtils.isEmpty(item.getTitle())) {
            title = item.getTitle().trim();
        } else {
            title = getTitleFromContent(context, item.getContent());
        }
        if (StringUtils.isEmpty(title)) {
            title = context.getString(R.string.note_list_show_title_no_title);
        }
        return title;
    }
}
