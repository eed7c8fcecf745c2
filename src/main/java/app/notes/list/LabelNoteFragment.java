/*
 * Shows the notes of one label, or of all notes, and lets the user reorder them by dragging.
 * preInitViews reads the label from the arguments. initSubViews uses it for the title and empty
 * message, and processInBackground uses it for the query and the sort key. A long press enters
 * selection mode and starts a drag through the ItemTouchHelper. NoteAdapter.onItemMove reorders
 * the list, renumbers the sort values and posts a SortSaveTask, which hands a SortApplyTask to an
 * I/O executor to save the order and set sortChanged. onDragEnd then re-sorts the list and leaves
 * selection mode.
 */
package app.notes.list;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.task.notes.R;

import drag.DragCallback;
import drag.DragEventListener;
import drag.DragMoveListener;
import app.executor.MainThreadHandler;
import app.prefs.store.AppSettings;
import app.prefs.store.LabelFactory;
import app.prefs.store.NoteSorter;
import app.dao.NoteDao;
import app.common.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.activity.base.BaseActivity;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;

public class LabelNoteFragment extends NoteCommonFragment {

    /**
     * Overwritten in preInitViews; never left null after it runs.
     */
    Label label = Label.ALL_NOTE;
    /**
     * Built in initSubViews with long-press dragging turned off, so a drag starts only when
     * onLongClick calls startDrag.
     */
    private ItemTouchHelper touchHelper;
    // 自定义排序是否有改变
    boolean sortChanged;

    /**
     * The label is passed as a Parcelable under "label" and read back in preInitViews.
     */
    public static LabelNoteFragment newInstance(Label label) {
        LabelNoteFragment fragment = new LabelNoteFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("label", label);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_label_note;
    }

    @Override
    protected Object processInBackground(Object args) {
        List<Note> notes = NoteDao.getInstance().queryNotesByLabel(label);
        // Only the all-notes label has its own sort key. Every other label reads the shared
        // pref_label_sort_index, so a manual reorder in one label switches all labels to manual
        // order.
        String key = label.getType() == Label.TYPE_ALL ? "pref_all_sort_index" : "pref_label_sort_index";
        int sort = AppSettings.getInstance().getInt(key);
        return NoteSorter.sortNotes(sort, notes);
    }

    @Override
    protected NoteListAdapter createAdapter(BaseActivity activity, RecyclerView recyclerView) {
        return new NoteAdapter(activity, recyclerView);
    }


    @Override
    protected void onSelectionModeChanged(boolean selectionMode) {
        super.onSelectionModeChanged(selectionMode);
        if (!selectionMode){
            toolbar.setNavigationIcon(R.drawable.vector_back);
        }
    }

    @Override
    protected void initSubViews(View view) {
        super.initSubViews(view);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon first leaves selection mode; handleBack is called only when the
                // user taps it outside selection mode.
                if (selectionMode) {
                    setSelectionMode(false, null);
                } else {
                    handleBack();
                }
            }
        });
        if (label.getType() == Label.TYPE_ALL) {
            titleView.setText(R.string.all_notes);
            emptyHelper.setMessage(getString(R.string.note_list_empty_tips_all));
        } else {
            titleView.setText(label.getTitle());
            emptyHelper.setMessage(getString(R.string.note_list_empty_tips_labels));
        }
        // Long-press dragging is off, so a long press reaches the holder's onLongClick, which
        // enters selection mode before starting the drag.
        DragCallback dragCallback = new DragCallback(null);
        dragCallback.setLongPressDragEnabled(false);
        touchHelper = new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    protected void preInitViews() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // getParcelable gives null when no label was stored, and the check below catches that.
            label = arguments.getParcelable("label");
        }
        if (label == null) {
            label = LabelFactory.createAllNotesLabel(activity);
        }
    }

    public boolean isAllNotes() {
        return label != null && label.getType() == Label.TYPE_ALL;
    }

    public boolean isSortChanged() {
        return sortChanged;
    }

    public class NoteAdapter extends NoteListAdapter implements DragMoveListener {
        private boolean sortDirty;

        public NoteAdapter(BaseActivity activity, RecyclerView recyclerView) {
            super(activity, recyclerView);
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // The move is ignored when the list is missing or either index is outside it, so a
            // stale drag position cannot throw.
            if (notes == null || CollectionUtils.isOutOfBounds(notes, fromPosition) || CollectionUtils.isOutOfBounds(notes, toPosition)) {
                return;
            }
            // Removing and then inserting shifts the notes in between: moving 0 to 2 in [A, B, C]
            // gives [B, C] and then [B, C, A].
            Note fromNote = notes.remove(fromPosition);
            notes.add(toPosition, fromNote);
            // The copy is what gets saved, so later moves in notes do not change a list already
            // handed to SortSaveTask.
            ArrayList<Note> list = new ArrayList<>(notes);
            int count = list.size();
            for (int i = 0; i < count; i++) {
                Note child = list.get(i);
                // Sort values count down from the size, so the top note gets the highest: for [B,
                // C, A] they are 3, 2 and 1.
                child.setSort(count - i);
            }
            // The save is posted after 150 ms under the updateNoteCustom key; the database write
            // itself happens later, on the I/O executor.
            MainThreadHandler.postDelayed("updateNoteCustom", new SortSaveTask(this, list), 150);
            // Marks that this drag changed the order, so onDragEnd re-sorts and leaves selection
            // mode.
            sortDirty = true;
        }

        public class NoteViewHolder extends NoteItemHolder implements View.OnLongClickListener, DragEventListener {

            public NoteViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void onDragEnd() {
                if (sortDirty) {
                    sortDirty = false;
                    // A move stores manual order (index 5), so the list is re-sorted by it.
                    NoteSorter.sortNotes(5, notes);
                    setSelectionMode(false, null);
                    // Item decorations are recomputed only when the view still exists and the grid
                    // is staggered.
                    if (recyclerView != null && getFragment().layoutManager instanceof StaggeredGridLayoutManager) {
                        recyclerView.invalidateItemDecorations();
                    }
                }
            }

            @Override
            public void onDragReset() {
                // A reset clears the flag without re-sorting or leaving selection mode; sort
                // values already posted by onItemMove are still saved.
                sortDirty = false;
            }

            @Override
            public boolean onLongClick(View v) {
                // Outside selection mode this selects the note, marks the view and starts the drag
                // by hand. In selection mode it returns false and leaves the long press unhandled.
                if (!selectionMode) {
                    setSelectionMode(true, note);
                    itemView.setSelected(true);
                    touchHelper.startDrag(this);
                    return true;
                }
                return false;
            }
        }

        @Override
        protected NoteViewHolder createHolder(View itemView) {
            return new NoteViewHolder(itemView);
        }

        /**
         * Gives SortApplyTask access to the fragment's label and its sortChanged flag.
         */
        final LabelNoteFragment getFragment() {
            return LabelNoteFragment.this;
        }
    }
}
