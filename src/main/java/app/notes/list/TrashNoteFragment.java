/*
 * Lists notes in the trash, sorted by pref_trash_sort_index, with its own toolbar whose normal and
 * selection title layouts swap with selection mode. Toolbar clicks go to onClick: restore and
 * delete open dialogs for the selected notes, the more button opens a TrashMenu, and the select
 * box selects or clears every note. An IntHolder event carries a new retention period, which
 * updates the trash date tip and reloads the list. Items cannot be opened outside selection mode.
 */
package app.notes.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.task.notes.R;

import app.dao.NoteDao;
import app.dialog.NoteDialogs;
import app.events.IntHolder;
import app.menu.TrashMenu;
import app.prefs.store.AppSettings;
import app.prefs.store.NoteSorter;
import utils.ToastUtils;

import java.util.List;

import net.calrorex.notes.activity.MainActivity;
import net.calrorex.notes.activity.base.BaseActivity;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;

public class TrashNoteFragment extends NoteListFragment implements View.OnClickListener {

    protected Toolbar toolbar;
    protected TextView titleView;
    protected View normalTitleLayout;
    protected View selectTitleLayout;
    protected ImageView selectBox;
    private TextView trashDateView;

    public static TrashNoteFragment newInstance() {
        return new TrashNoteFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_trash;
    }

    @Override
    protected Object processInBackground(Object args) {
        List<Note> notes = NoteDao.getInstance().queryNotesByLabel(Label.TRASH_NOTE);
        int sortIndex = AppSettings.getInstance().getInt("pref_trash_sort_index");
        return NoteSorter.sortNotes(sortIndex, notes);
    }

    @Override
    protected NoteListAdapter createAdapter(BaseActivity activity, RecyclerView recyclerView) {
        return new TrashAdapter(activity, recyclerView);
    }

    @Override
    protected void onSelectionModeChanged(boolean selectionMode) {
        // Selection mode shows the back icon and the count layout; leaving it brings back the
        // drawer icon and the normal title.
        if (selectionMode) {
            toolbar.setNavigationIcon(R.drawable.vector_back);
            normalTitleLayout.setVisibility(View.GONE);
            selectTitleLayout.setVisibility(View.VISIBLE);
        } else {
            toolbar.setNavigationIcon(R.drawable.vector_menu_left);
            normalTitleLayout.setVisibility(View.VISIBLE);
            selectTitleLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initSubViews(View view) {
        super.initSubViews(view);
        emptyHelper.setMessage(getString(R.string.note_list_empty_tips_trash));
    }

    @Override
    protected void initToolbar(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_left);
        toolbar.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon first leaves selection mode; otherwise it opens the drawer
                // only when the activity is MainActivity.
                if (selectionMode) {
                    setSelectionMode(false, null);
                    return;
                }
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).openDrawer();
                }
            }
        });
        normalTitleLayout = toolbar.findViewById(R.id.layout_title_normal);
        normalTitleLayout.findViewById(R.id.menu_more).setOnClickListener(this);
        selectTitleLayout = toolbar.findViewById(R.id.layout_title_select);
        // titleView is the selection count text inside the select layout, which
        // updateSelectionTitle writes.
        titleView = selectTitleLayout.findViewById(R.id.select_text);
        selectBox = selectTitleLayout.findViewById(R.id.select_box);
        selectBox.setOnClickListener(this);
        selectTitleLayout.findViewById(R.id.menu_restore).setOnClickListener(this);
        selectTitleLayout.findViewById(R.id.menu_delete).setOnClickListener(this);
        // Found before the updateTrashDate call below, which writes to it.
        trashDateView = view.findViewById(R.id.trash_date);
        updateTrashDate(AppSettings.getInstance().getTrashRetentionDays());
    }

    @Override
    protected void updateSelectionTitle() {
        if (selectionMode) {
            // With 3 notes selected this reads "3 " followed by the selected string; outside
            // selection mode the count is fixed at 0.
            titleView.setText(selectedNotes.size() + " " + getString(R.string.selected));
        } else {
            titleView.setText("0" + " " + getString(R.string.selected));
        }
        // The box is checked only when the list is not empty and every note is selected: 3 of 3
        // checks it, 0 of 0 does not.
        selectBox.setSelected(!notes.isEmpty() && selectedNotes.size() == notes.size());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_delete:
                // Delete and restore need a selection; with none the user gets a toast instead of
                // a dialog.
                if (!selectedNotes.isEmpty()) {
                    NoteDialogs.showDeleteNotesDialog(activity, selectedNotes, false);
                } else {
                    ToastUtils.show(activity, R.string.batch_choice_empty_list);
                }
                break;
            case R.id.menu_more:
                // The menu gets the whole current list, not the selection.
                TrashMenu menu = new TrashMenu(activity, this, notes);
                menu.show(view);
                break;
            case R.id.menu_restore:
                if (!selectedNotes.isEmpty()) {
                    NoteDialogs.showRestoreNotesDialog(activity, selectedNotes, false);
                } else {
                    ToastUtils.show(activity, R.string.batch_choice_empty_list);
                }
                break;
            case R.id.select_box:
                // The box is toggled first and the selection is rebuilt from its new state.
                // updateSelectionTitle then sets the box again from the counts, so on an empty
                // list it goes back to unchecked.
                view.setSelected(!view.isSelected());
                selectedNotes.clear();
                if (view.isSelected()) selectedNotes.addAll(notes);
                updateSelectionTitle();
                // Every item is rebound so all rows show the new selection state.
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onEvent(Object event) {
        if (event instanceof IntHolder) {
            // The event's value is the retention in days, and the list is reloaded after the tip
            // is updated.
            updateTrashDate(((IntHolder) event).value);
            loadData(0);
        } else {
            super.onEvent(event);
        }
    }

    private void updateTrashDate(int retentionDays) {
        // Below 10000 the tip is shown with the day count, such as 30; at 10000 or more it is
        // hidden.
        if (retentionDays < 10000) {
            trashDateView.setText(getString(R.string.note_list_trash_date_tips, retentionDays));
            trashDateView.setVisibility(View.VISIBLE);
        } else {
            trashDateView.setVisibility(View.GONE);
        }
    }

    public class TrashAdapter extends NoteListAdapter {
        public TrashAdapter(BaseActivity activity, RecyclerView recyclerView) {
            super(activity, recyclerView);
        }

        @Override
        protected TrashViewHolder createHolder(View itemView) {
            return new TrashViewHolder(itemView);
        }

        public class TrashViewHolder extends NoteItemHolder {
            public TrashViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void onClick(View v) {
                // In selection mode the base content-click handling runs for this note. Outside it
                // the note is not opened, and the editor_note_unable toast is shown.
                if (selectionMode) {
                    super.onContentClick(note);
                } else {
                    ToastUtils.show(activity, R.string.editor_note_unable);
                }
            }
        }
    }

}
