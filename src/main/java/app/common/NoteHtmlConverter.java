/*
 * Turns a stored note body into the rich-text editor's JSON. Text that already parses as a JSON
 * array passes through unchanged. Otherwise NoteMarkup splits the legacy markup into segments, and
 * each segment becomes a BaseEntity. If the entity list serializes to an empty string, an HTML
 * string built alongside it is returned instead.
 */
package app.common;

import android.content.Context;
import android.text.TextUtils;

import app.notes.json.BaseEntityJson;
import com.prisario.oldnotes.editor.entity.BaseEntity;
import com.prisario.richeditorlibrary.editor.EntityType;
import com.task.notes.R;

import java.util.ArrayList;
import java.util.List;

import note.markup.NoteMarkup;
import org.json.JSONArray;

public class NoteHtmlConverter {

    /**
     * Converts legacy note markup into rich-text JSON; input that already is a JSON array is returned unchanged.
     */
    public static String convertToRichText(Context context, String original) {
        // A null context returns the input unchanged, even when it is empty or not JSON.
        if (context != null) {
            if (TextUtils.isEmpty(original)) {
                return "";
            }
            if (!isJsonArray(original)) {
                // A body starting with an image tag may carry JSON after it. Everything before the
                // first "[{" is dropped, and if the rest parses as a JSON array, that rest is the
                // result.
                if (original.startsWith("<img src=")) {
                    if (original.indexOf("[{")!=-1){
                        original=original.substring(original.indexOf("[{"));
                    }
                    if(!isJsonArray(original)){
                        List<String> textLines = NoteMarkup.splitNoteSegments(original);
                        return buildHtmlFromItems(context,textLines);
                    }else{
                        return original;
                    }

                } else {
                    List<String> textLines = NoteMarkup.splitNoteSegments(original);
                    return buildHtmlFromItems(context,textLines);
                }

            } else {
                return original;
            }
        } else {
            return original;
        }
    }

    private static String buildHtmlFromItems(Context context,List<String> texts) {
        List<BaseEntity> entities = new ArrayList<>();
        // In the HTML fallback, each image becomes a line break plus a localized placeholder
        // string instead of the image itself.
        String imageGroup = "<br>"+context.getResources().getString(com.task.notes.R.string.note_list_show_title_image);
        StringBuffer stringBuffer=new StringBuffer();
        for (int i = 0; i < texts.size(); i++) {
            String text = texts.get(i);
            if (NoteMarkup.isImage(text)) {
                BaseEntity entity = new BaseEntity(EntityType.IMAGE);
                entity.setContent(NoteMarkup.extractImageSrc(text));
                entities.add(entity);
                // An empty text entity follows each image, so the editor has a text line after it.
                BaseEntity textEntity = new BaseEntity(EntityType.TEXT);
                textEntity.setContent("");
                entities.add(textEntity);
                stringBuffer.append(imageGroup);
            } else if (NoteMarkup.isNoteLine(text)) {
                // Dividers add nothing to the HTML fallback.
                entities.add(new BaseEntity(EntityType.DIVIDER));
            } else {
                if (!TextUtils.isEmpty(text)) {
                    // Highlight tags become a span with a fixed background colour. replaceAll
                    // treats its pattern as a regular expression, but these tags contain none of
                    // its special characters.
                    text = text.replaceAll("<bg>", "<span style=background-color:#62A2F8;>");
                    text = text.replaceAll("</bg>", "</span>");
                }
                if (NoteMarkup.isNoteList(text)) {
                    BaseEntity entity;
                    // List lines are classified in this order: point items first, then numbered
                    // items with their parsed serial, and anything else as a check item with its
                    // checked state.
                    if (NoteMarkup.hasPointImageView(text)) {
                        entity = new BaseEntity(EntityType.TEXT_POINT);
                    } else if (NoteMarkup.hasNumText(text)) {
                        entity = new BaseEntity(EntityType.TEXT_NUM);
                        entity.numEntity.serialNumber = NoteMarkup.parseNumText(text);
                    } else {
                        entity = new BaseEntity(EntityType.TEXT_CHECK);
                        entity.checkEntity.isChecked = NoteMarkup.hasCheckBoxChecked(text);
                    }
                    entity.setContent(NoteMarkup.extractContent(text));
                    entities.add(entity);
                    stringBuffer.append(entity.getContent()).append("<br>");
                } else {
                    BaseEntity entity = new BaseEntity();
                    entity.setContent(text);
                    stringBuffer.append(text).append("<br>");
                    entities.add(entity);
                }
            }
        }
        String json = BaseEntityJson.toJson(entities);
        // JSON is preferred; the HTML is returned only when the serialization is empty.
        return TextUtils.isEmpty(json)?stringBuffer.toString():json;
    }


    public static boolean isJsonArray(String text) {
        boolean isJsonArray = false;
        try {
            // Parsing succeeds only for text that is a JSON array. Any exception, such as one
            // raised by an object or plain text, gives false.
            new JSONArray(text);
            isJsonArray = true;
        } catch (Exception e) {
        }
        return isJsonArray;
    }

}
