/*
 * Shows archived notes on the common list screen. The background load queries notes carrying the
 * archive label and sorts them by the archive screen's own saved sort index. The bottom menu is
 * put in archived mode, label adding is refused with a tip, and the archive button offers
 * unarchiving instead.
 */
package app.notes.list;

import android.view.View;

import com.task.notes.R;

import utils.ToastUtils;

import app.dao.NoteDao;
import app.dialog.NoteDialogs;
import app.prefs.store.AppSettings;
import app.prefs.store.NoteSorter;

import java.util.List;

import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;

public class ArchiveNoteFragment extends NoteCommonFragment {

    public static ArchiveNoteFragment newInstance() {
        return new ArchiveNoteFragment();
    }

    @Override
    protected Object processInBackground(Object mode) {
        List<Note> resultList = NoteDao.getInstance().queryNotesByLabel(Label.ARCHIVE_NOTE);
        return NoteSorter.sortNotes(AppSettings.getInstance().getSortIndex("pref_archive_sort_index"), resultList);
    }

    @Override
    protected void initSubViews(View rootView) {
        super.initSubViews(rootView);
        // This runs after super.initSubViews, which is where actionHelper is created.
        actionHelper.setArchived(true);
        titleView.setText(R.string.archive);
        emptyHelper.setEmptyText(getString(R.string.note_list_empty_tips_archive));
    }

    /**
     * Buttons other than these two fall back to the shared handling, including its lock checks.
     */
    @Override
    public void onBottomMenuClick(View v) {
        if (v.getId() == R.id.bottom_menu_add_label) {
            ToastUtils.show(activity, R.string.unarchive_note_tips);
        } else if (v.getId() == R.id.bottom_menu_archive) {
            NoteDialogs.showUnarchiveNotesDialog(activity, selectedNotes);
        } else {
            super.onBottomMenuClick(v);
        }
    }

}
