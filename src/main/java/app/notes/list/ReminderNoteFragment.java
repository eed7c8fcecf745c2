/*
 * Lists notes under the reminder label, sorted by pref_reminder_sort_index, and sets its own title
 * and empty message on top of NoteCreateFragment.
 */
package app.notes.list;

import android.view.View;

import com.task.notes.R;

import app.dao.NoteDao;
import app.prefs.store.AppSettings;
import app.prefs.store.NoteSorter;
import app.prefs.store.NoteUtils;

import java.util.List;

import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;

/**
 * 提醒记事
 */
public class ReminderNoteFragment extends NoteCreateFragment {

    public static ReminderNoteFragment newInstance() {
        return new ReminderNoteFragment();
    }

    @Override
    protected Object processInBackground(Object args) {
        List<Note> notes = NoteDao.getInstance().queryNotesByLabel(Label.REMIND_NOTE);
        // Reminders keep their own sort setting, separate from labels, privacy and trash.
        int sortIndex = AppSettings.getInstance().getInt("pref_reminder_sort_index");
        return NoteSorter.sortNotes(sortIndex, notes);
    }

    @Override
    protected void initSubViews(View view) {
        super.initSubViews(view);
        titleView.setText(R.string.reminders);
        emptyHelper.setMessage(getString(R.string.note_list_empty_tips_reminders));
    }

    @Override
    protected void updateSelectionTitle() {
        super.updateSelectionTitle();
        // In selection mode the action helper's archive state follows whether all selected notes
        // are archived.
        if (selectionMode) {
            boolean archived = NoteUtils.allArchived(selectedNotes);
            actionHelper.setArchived(archived);
        }
    }

}
