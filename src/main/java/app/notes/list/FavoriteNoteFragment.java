/*
 * Lists notes carrying the favorite label, sorted by the favorite screen's saved sort index, on
 * the screen that has the create menu. Notes created from the menu start the editor with the
 * favorite label.
 */
package app.notes.list;

import android.view.View;

import com.task.notes.R;

import app.dao.NoteDao;
import app.prefs.store.AppSettings;
import app.prefs.store.NoteSorter;

import java.util.List;

import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;

public class FavoriteNoteFragment extends NoteCreateFragment {
    public static FavoriteNoteFragment newInstance() {
        return new FavoriteNoteFragment();
    }

    @Override
    protected Object processInBackground(Object mode) {
        List<Note> resultList = NoteDao.getInstance().queryNotesByLabel(Label.FAVORITE_NOTE);
        return NoteSorter.sortNotes(AppSettings.getInstance().getSortIndex("pref_favorite_sort_index"), resultList);
    }

    @Override
    protected void initSubViews(View rootView) {
        super.initSubViews(rootView);
        titleView.setText(R.string.favorite);
        emptyHelper.setEmptyText(getString(R.string.note_list_empty_tips_favorite));
    }

    @Override
    public void onItemClick(int viewId) {
        // Menu items 0, 1 and 2 map to editor types 3, 2 and 1, as in NoteCreateFragment, but with
        // the favorite label instead of all notes. Any other id does nothing.
        if (viewId == 0) {
            NoteEditActivity.startCreate(activity, Label.FAVORITE_NOTE, 3);
        } else if (viewId == 1) {
            NoteEditActivity.startCreate(activity, Label.FAVORITE_NOTE, 2);
        } else if (viewId == 2) {
            NoteEditActivity.startCreate(activity, Label.FAVORITE_NOTE, 1);
        }
    }

}
