/*
 * Shows the notes of one label, or of all notes, in a list that can be reordered by hand. The
 * label comes from the fragment arguments in preInitViews; processInBackground queries and sorts
 * the notes by the sort preference of all-notes or label lists. A long press enters selection mode
 * and starts a drag; each move rewrites sort values, and after a short delay the new order is
 * saved, the sort preference switched to 5, widgets updated and sync started. onDragEnd re-sorts
 * the adapter list and leaves selection mode.
 */
package app.notes.list;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.task.notes.R;

import app.prefs.store.AdManager;
import app.prefs.store.AppSettings;
import app.prefs.store.NoteSorter;
import app.prefs.store.NoteWidgetIntents;

import app.executor.MainThreadHandler;
import app.executor.ThreadPools;
import app.dao.NoteDao;
import app.events.LabelHolder;
import app.cloudsync.SyncManager;

import app.common.CollectionUtils;

import drag.DragCallback;
import drag.DragEventListener;
import drag.DragMoveListener;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.activity.MainActivity;
import net.calrorex.notes.activity.NoteEditActivity;
import net.calrorex.notes.activity.base.BaseActivity;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;

public class NoteListFragment2 extends NoteCreateFragment {
    /**
     * Set in preInitViews and never null afterwards; later methods read its type with no null
     * check.
     */
    Label label;
    /**
     * Created in initSubViews; long-press drag is off, so drags only start from onLongClick.
     */
    protected ItemTouchHelper touchHelper;

    public static NoteListFragment2 newInstance(Label label) {
        NoteListFragment2 fragment = new NoteListFragment2();
        Bundle args = new Bundle();
        // The "label" key must match the one read back in preInitViews.
        args.putParcelable("label", label);
        fragment.setArguments(args);
        return fragment;
    }

    public Label getLabel() {
        return label;
    }

    public boolean isAllNotes() {
        return this.label.getType() == Label.TYPE_ALL;
    }

    @Override
    protected Object processInBackground(Object param) {
        List<Note> dbNotes = NoteDao.getInstance().queryNotesByLabel(this.label);
        // All notes and label lists keep separate sort preferences; the same key choice is made
        // again when a move is saved.
        String prefKey = this.label.getType() == Label.TYPE_ALL ? "pref_all_sort_index" : "pref_label_sort_index";
        return NoteSorter.sortNotes(AppSettings.getInstance().getInt(prefKey), dbNotes);
    }

    @Override
    protected NoteListAdapter createAdapter(BaseActivity activity2, RecyclerView recyclerView) {
        return new NoteAdapter(activity2, recyclerView);
    }

    @Override
    protected void initSubViews(View root) {
        super.initSubViews(root);
        // The title and empty-list message depend on whether this is the all-notes list or a
        // single label.
        if (this.label.getType() == Label.TYPE_ALL) {
            this.titleView.setText(R.string.all_notes);
            this.emptyHelper.setMessage(getString(R.string.note_list_empty_tips_all));
        } else {
            this.titleView.setText(this.label.getTitle());
            this.emptyHelper.setMessage(getString(R.string.note_list_empty_tips_labels));
        }
        DragCallback dragCallback = new DragCallback(null);
        dragCallback.setLongPressDragEnabled(false);
        this.touchHelper = new ItemTouchHelper(dragCallback);
        this.touchHelper.attachToRecyclerView(this.recyclerView);
    }

    @Override
    protected void preInitViews() {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            this.label = mBundle.getParcelable("label");
        }
        // Without arguments or a stored label the fragment shows all notes.
        if (this.label == null) {
            this.label = Label.ALL_NOTE;
        }
    }

    public class NoteAdapter extends NoteListAdapter implements DragMoveListener {
        private boolean dragged;

        public NoteAdapter(BaseActivity activity, RecyclerView recyclerView) {
            super(activity, recyclerView);
        }

        @Override
        protected NoteViewHolder createHolder(View parent) {
            return new NoteViewHolder(parent);
        }

        @Override
        public void onItemMove(int oldPosition, int newPosition) {
            // Both positions are checked against the list, so an out-of-range move is ignored and
            // nothing is saved.
            if (this.notes != null && !CollectionUtils.isInvalidIndex(this.notes, oldPosition) && !CollectionUtils.isInvalidIndex(this.notes, newPosition)) {
                Note msg = this.notes.remove(oldPosition);
                this.notes.add(newPosition, msg);
                // The background task works on this copy, so later moves cannot change the list
                // while it is being saved.
                final ArrayList<Note> list = new ArrayList<>(this.notes);
                int size = list.size();
                for (int index = 0; index < size; index++) {
                    // Sort values run downward from the list size, so the top note gets the
                    // highest value. Example: with three notes, positions 0, 1, 2 get sort 3, 2,
                    // 1.
                    list.get(index).setSort(size - index);
                }
                // The save is posted 150 ms later under the key "updateNoteCustom" and then runs
                // on the IO executor, not the main thread.
                MainThreadHandler.postDelayed("updateNoteCustom", new Runnable() {
                    @Override
                    public void run() {
                        ThreadPools.getIoExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                String sortIndexKey;
                                if (NoteListFragment2.this.label.getType() == Label.TYPE_ALL) {
                                    sortIndexKey = "pref_all_sort_index";
                                } else {
                                    sortIndexKey = "pref_label_sort_index";
                                }
                                // Switches the list's sort preference to 5, the manual order, so
                                // later loads keep the dragged order.
                                if (AppSettings.getInstance().getInt(sortIndexKey) != 5) {
                                    AppSettings.getInstance().putInt(sortIndexKey, 5);
                                }
                                NoteDao.getInstance().batchUpdateSort(list, NoteListFragment2.this.label);
                                // Widgets are only refreshed for the all-notes list.
                                if (NoteListFragment2.this.label.getType() == Label.TYPE_ALL) {
                                    NoteWidgetIntents.sendWidgetUpdate(activity);
                                }
                                SyncManager.startSyncDefault();
                            }
                        });
                    }
                }, 150);
                // Marks that a move happened, so onDragEnd knows to re-sort and leave selection
                // mode.
                this.dragged = true;
            }
        }

        public class NoteViewHolder extends NoteItemHolder implements View.OnLongClickListener, DragEventListener {
            public NoteViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public boolean onLongClick(View v) {
                // A long press starts selection mode with this note and a drag; during selection
                // mode it returns false and does not consume the press.
                if (!NoteListFragment2.this.selectionMode) {
                    NoteListFragment2.this.setSelectionMode(true, this.note);
                    this.foreground.setSelected(true);
                    NoteListFragment2.this.touchHelper.startDrag(this);
                    return true;
                }
                return false;
            }

            @Override
            public void onDragEnd() {
                // Runs only if a move was made during this drag; a press without a move leaves
                // selection mode as it is.
                if (NoteAdapter.this.dragged) {
                    NoteAdapter.this.dragged = false;
                    // Re-sorts the adapter list in place by the manual order (index 5) that a move
                    // stores for this view, then leaves selection mode.
                    NoteSorter.sortNotes(5, NoteAdapter.this.notes);
                    NoteListFragment2.this.setSelectionMode(false, null);
                    // Staggered grids get their item decorations recalculated after the reorder.
                    if (NoteAdapter.this.recyclerView != null && (NoteListFragment2.this.layoutManager instanceof StaggeredGridLayoutManager)) {
                        NoteAdapter.this.recyclerView.invalidateItemDecorations();
                    }
                }
            }

            @Override
            public void onDragReset() {
                // A reset drag clears the flag, so a later drag end without moves does nothing.
                NoteAdapter.this.dragged = false;
            }
        }
    }

    @Override
    public void onItemClick(int type) {
        // The item index maps in reverse to the mode passed to startCreate: 0 gives 3, 1 gives 2,
        // 2 gives 1; other values do nothing.
        if (type == 0) {
            NoteEditActivity.startCreate(this.activity, this.label, 3);
        } else if (type == 1) {
            NoteEditActivity.startCreate(this.activity, this.label, 2);
        } else if (type == 2) {
            NoteEditActivity.startCreate(this.activity, this.label, 1);
        }
    }

    private void updateMainTitle() {
        // A pending ad is shown only when the host is MainActivity and this fragment is both
        // visible and resumed.
        if ((this.activity instanceof MainActivity) && !isHidden() && isResumed()) {
            AdManager.showPendingAd(this.activity);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the all-notes list triggers the pending ad on becoming visible or resumed.
        if (this.label.getType() == Label.TYPE_ALL) {
            updateMainTitle();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.label.getType() == Label.TYPE_ALL) {
            updateMainTitle();
        }
    }

    @Override
    public void onEvent(Object object) {
        super.onEvent(object);
        if (object instanceof LabelHolder) {
            Label label2 = ((LabelHolder) object).getLabel();
            // A renamed label is matched with equals; the title is copied onto this fragment's
            // label so it and the toolbar show the new name.
            if (this.label.equals(label2)) {
                this.label.setTitle(label2.getTitle());
                this.titleView.setText(this.label.getTitle());
            }
        }
    }
}
