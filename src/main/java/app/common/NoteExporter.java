/*
 * Writes every note to one plain-text file. Notes without a label come first, followed by one
 * section per label in the order LabelDao returns them, each with its own notes. Each note is
 * written as its modified date in the app's month-day-hour-minute format, then its plain text,
 * then a blank line.
 */
package app.common;

import android.content.Context;
import android.text.format.DateFormat;

import com.task.notes.R;

import app.dao.LabelDao;
import app.dao.NoteDao;
import com.prisario.richeditorlibrary.editor.EntityQueries;
import util.FileUtils;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;
import net.calrorex.notes.entity.NoteMap;

public class NoteExporter {

    /**
     * Date line, then the note text taken from its stored data, then a blank line to separate
     * entries.
     */
    private static void appendNote(Note note, String dateFormat, StringBuilder builder) {
        builder.append(DateFormat.format(dateFormat, note.getModifiedDate()));
        builder.append("\n");
        builder.append(EntityQueries.getTextFromData(note.getData()));
        builder.append("\n\n");
    }

    private static String buildExportText(Context context) {
        String dateFormat = context.getString(R.string.format_datetime_mdhm);
        StringBuilder builder = new StringBuilder();

        List<Label> labels = LabelDao.getInstance().getLabelsWithNoteCount();
        List<NoteMap> maps = LabelDao.getInstance().getAllNoteMaps();
        List<Note> allNotes = NoteDao.getInstance().queryNotesByLabel(Label.ALL_NOTE);

        // Ids of notes that have at least one label mapping; those notes are skipped in the first
        // pass and written only under their labels, so a note with two labels appears twice.
        Set<Long> lSet = new HashSet<>();
        for (NoteMap map : maps) {
            lSet.add(map.getNoteId());
        }
        for (Note note : allNotes) {
            if (lSet.contains(note.getId())) continue;
            appendNote(note, dateFormat, builder);
        }
        for (Label label : labels) {
            // Labels with a positive id get a "-Title (date)" header; the others get a row of
            // dashes as their section separator.
            if (label.getId() > 0L) {
                builder.append("-");
                builder.append(label.getTitle());
                builder.append(" (");
                builder.append(DateFormat.format(dateFormat, label.getModifiedDate()));
                builder.append(")");
                builder.append("\n\n");
            } else {
                builder.append("--------------------");
                builder.append("\n\n");
            }
            List<Note> notes = NoteDao.getInstance().queryNotesByLabel(label);
            for (Note note : notes) {
                appendNote(note, dateFormat, builder);
            }
        }
        return builder.toString();
    }

    public static boolean exportNotesToFile(Context context, String path) {
        File file = new File(path);
        // Parent folders are prepared before writing; the result is whatever IoUtils.writeString
        // reports, so false means the export failed.
        FileUtils.prepareFile(path, true);
        return IoUtils.writeString(buildExportText(context), file);
    }
}
