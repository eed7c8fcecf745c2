/*
 * Makes each backed-up note in a LocalConfig display its modified date and clears its calendar
 * flag; when the note list is empty the loop is skipped.
 */
package notes.backup;

import app.common.CollectionUtils;

import java.util.List;

import net.calrorex.notes.entity.Note;
import net.calrorex.notes.model.backup.entity.LocalConfig;
import net.calrorex.notes.model.backup.entity.NoteBak;

public class ShowDateNormalizer extends BackupConfigStep {

    public void apply(LocalConfig config) {

        List<NoteBak> notes = config.getNotes();

        if (!CollectionUtils.isEmpty(notes)) {
            for (Note note : notes) {
                note.setShowDate(note.getModifiedDate());
                note.setCalendar(false);
            }
        }
    }
}
