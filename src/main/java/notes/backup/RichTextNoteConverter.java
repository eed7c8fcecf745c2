/*
 * Rewrites the rich-text JSON of backed-up notes into a flat form where every text block is plain
 * TEXT and list markers, indents and alignment live in spans. normalizeRichText does this for one
 * note and reports whether its data changed. apply runs it on each NoteBak in a LocalConfig, using
 * the application context from AppHolder.
 */
package notes.backup;

import android.app.Application;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.prisario.richeditorlibrary.editor.EditorMetrics;
import com.prisario.richeditorlibrary.editor.EntityType;
import com.prisario.richeditorlibrary.editor.ListSpanUtils;
import com.prisario.richeditorlibrary.editor.ListType;
import com.prisario.richeditorlibrary.editor.NoteRawJsonUtil;
import com.prisario.richeditorlibrary.editor.RichEditorHelper;
import com.prisario.richeditorlibrary.editor.SpanSerializer;
import com.prisario.richeditorlibrary.editor.TextAlignment;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.prisario.richeditorlibrary.editor.span.AlignSpan;
import com.prisario.richeditorlibrary.editor.span.IndentSpan;

import app.util.AppHolder;

import java.util.List;

import net.calrorex.notes.entity.Note;
import net.calrorex.notes.model.backup.entity.LocalConfig;
import net.calrorex.notes.model.backup.entity.NoteBak;

public class RichTextNoteConverter extends BackupConfigStep {

    /**
     * Returns true only when the note's data was rewritten. The change flag is raised by list
     * markers, indents and alignment alike, not only by lists. When neither that flag nor the
     * merge step reports a change, the parsed entities are dropped and the note keeps its original
     * data.
     */
    public static boolean normalizeRichText(Context context, Note note) {

        EditorMetrics metrics = EditorMetrics.getInstance();
        int charsPerLine = metrics.getCharsPerLine();
        int charWidth = metrics.getCharWidth();
        String data = note.getData();
        boolean listChanged = false;
        List<DataEntity> dataEntities = NoteRawJsonUtil.parse(data);

        for (DataEntity dataEntity : dataEntities) {

            int type = dataEntity.getType();

            // Entities of other types are skipped and keep their type and fields.
            if (type != EntityType.TEXT.getType()
                    && type != EntityType.TEXT_NUM.getType()
                    && type != EntityType.TEXT_POINT.getType()) {
                continue;
            }

            String text = dataEntity.getText();
            String spanJson = dataEntity.getSpan();
            SpannableStringBuilder spannable = SpanSerializer.deserialize(context, text, spanJson);

            if (dataEntity.getType() == EntityType.TEXT_NUM.getType()) {

                // Numbered and bullet blocks get a marker inserted at offset 0 of their text;
                // their own align and indent values are not turned into spans.
                ListSpanUtils.insertListMarker(spannable, ListType.NUMBER, 0);
                listChanged = true;
            } else if (dataEntity.getType() == EntityType.TEXT_POINT.getType()) {

                ListSpanUtils.insertListMarker(spannable, ListType.POINT, 0);
                listChanged = true;
            } else if (dataEntity.textAlign == TextAlignment.ALIGN_LEFT.getValue()) {

                // The indent is capped at the characters per line. With charsPerLine 30 and
                // charWidth 20, an indentCount of 3 gives a span of 3 levels and 60 pixels, and an
                // indentCount of 40 is cut to 30.
                int indentCount = Math.min(dataEntity.indentCount, charsPerLine);

                if (indentCount > 0) {

                    IndentSpan indentSpan = new IndentSpan(indentCount, charWidth * indentCount);
                    // SPAN_PARAGRAPH over the whole block makes the indent cover the entire
                    // paragraph.
                    spannable.setSpan(indentSpan, 0, spannable.length(), Spannable.SPAN_PARAGRAPH);
                    listChanged = true;
                }
            } else if (dataEntity.textAlign == TextAlignment.ALIGN_RIGHT.getValue()
                    || dataEntity.textAlign == TextAlignment.ALIGN_CENTER.getValue()) {

                AlignSpan alignSpan = new AlignSpan(dataEntity.textAlign);
                spannable.setSpan(alignSpan, 0, spannable.length(), Spannable.SPAN_PARAGRAPH);
                listChanged = true;
            }

            // Every handled block ends as TEXT with zeroed align, indent and number fields, so its
            // formatting is carried only by the reserialized spans.
            dataEntity.setType(EntityType.TEXT.getType());

            dataEntity.setText(spannable.toString());
            String spanJson2 = SpanSerializer.serialize(spannable);
            dataEntity.setSpan(spanJson2);
            dataEntity.textAlign = 0;
            dataEntity.indentCount = 0;
            dataEntity.number = 0;
        }

        // Runs after the loop so it sees the flattened entities; its result alone can also cause
        // the note to be rewritten.
        boolean mergeTextEntities = RichEditorHelper.mergeTextEntities(context, dataEntities);

        if (mergeTextEntities || listChanged) {

            String json = NoteRawJsonUtil.toJson(dataEntities);
            note.setData(json);

            return true;
        }

        return false;
    }

    public void apply(LocalConfig config) {

        Application application = AppHolder.getInstance().getApplication();
        List<NoteBak> notes = config.getNotes();

        for (NoteBak note : notes) {

            // The return value is ignored; a note whose data did not change is left untouched.
            normalizeRichText(application, note);
        }
    }
}
