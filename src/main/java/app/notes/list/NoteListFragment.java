/*
 * Base for note list screens: it builds the RecyclerView, loads the notes and tracks a
 * multi-selection. initViews runs the setup hooks in a fixed order and ends with loadData(0).
 * loadData hands off to loadDataAsync, whose result arrives in onBackgroundResult; that copies the
 * list into notes, passes it to the adapter and switches the empty view. Selection is held in
 * selectionMode and selectedNotes, which change through setSelectionMode and through the item
 * holder's long clicks and content clicks. The layout switches between a linear list and a
 * staggered grid according to a per-row count.
 */
package app.notes.list;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.richeditorlibrary.CatchExceptionLinearLayoutManager;
import com.task.notes.R;

import utils.DensityUtils;
import utils.ScreenUtils;
import utils.StatusBarHelper;

import app.decoration2.LinearSpacingItemDecoration;
import app.decoration2.StaggeredSpacingItemDecoration;
import app.doodle.ui.EmptyView;
import app.events.CountHolder;
import app.prefs.store.AppSettings;
import ui.dialog.ThemedListFragment;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.activity.base.BaseActivity;
import net.calrorex.notes.entity.Note;

public abstract class NoteListFragment extends ThemedListFragment {
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView.ItemDecoration itemDecoration;
    protected NoteListAdapter adapter;
    protected EmptyView emptyHelper;
    /**
     * Refilled in place on each load, so the adapter and subclasses keep holding the same list
     * object.
     */
    protected List<Note> notes = new ArrayList<>();
    /**
     * Subclasses pass this live list to dialogs and menus, so those see later changes to the
     * selection.
     */
    protected List<Note> selectedNotes = new ArrayList<>();
    protected boolean selectionMode = false;
    protected boolean selectable;

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarHelper.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        // This order matters. initSubViews runs after initRecyclerView because subclasses set
        // empty text on emptyHelper, which is created there. loadData runs last so that every view
        // exists before a result arrives.
        preInitViews();
        initToolbar(rootView);
        initRecyclerView(rootView);
        initSubViews(rootView);
        loadData(0);
    }

    @Override
    protected void onBackgroundResult(Object mode, Object data) {
        // 0 is a plain reload, 1 also scrolls to the top, and 2 keeps the current selection. A
        // mode that is not an Integer counts as 0.
        int loadType = mode instanceof Integer ? (int) mode : 0;
        if (loadType != 2) {
            setSelectionMode(false, null);
        }
        notes.clear();
        // The result must be a List of Note; the unchecked cast fails on anything else.
        notes.addAll((List<Note>) data);
        adapter.setNotes(notes);
        if (adapter.getItemCount() == 0) {
            emptyHelper.showEmpty();
        } else {
            emptyHelper.showContent();
        }
        // layoutManager stays null until updateLayoutManager has run with a recyclerView.
        if (loadType == 1 && layoutManager != null) {
            layoutManager.scrollToPosition(0);
        }
    }

    protected NoteListAdapter createAdapter(BaseActivity activity, RecyclerView recyclerView) {
        return new NoteListAdapter(activity, recyclerView);
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * 选择模式变化
     */
    protected void onSelectionModeChanged(boolean selectionMode) {

    }

    /**
     * 初始化额外的view
     */
    protected void initSubViews(View rootView) {

    }

    protected void initRecyclerView(@NonNull View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.addOnScrollListener(scrollListener);
        adapter = createAdapter(activity, recyclerView);
        // The adapter must exist before this call, because updateLayoutManager calls
        // adapter.setViewType.
        applyLayoutMode(AppSettings.getInstance().getViewMode());
        recyclerView.setAdapter(adapter);
        emptyHelper = new EmptyView(recyclerView, rootView.findViewById(R.id.layout_list_empty));
        emptyHelper.setEmptyText(getString(R.string.all_notes_empty_tips));
    }

    protected void initToolbar(View rootView) {

    }

    protected void onListScrollStateChanged(RecyclerView recyclerView, int newState) {

    }

    protected void updateSelectionTitle() {

    }

    protected void preInitViews() {

    }

    /**
     * Always clears the selection, then seeds it with selectFirstItem if one is given. With a
     * seed, the full refresh is skipped because the long-clicked holder marks its own row.
     */
    public void setSelectionMode(boolean select, Note selectFirstItem) {
        selectionMode = select;
        selectedNotes.clear();
        if (selectFirstItem != null) {
            selectedNotes.add(selectFirstItem);
        }
        onSelectionModeChanged(select);
        updateSelectionTitle();
        // Dragging is allowed only on selectable screens and only outside selection mode.
        adapter.setDragEnabled(selectable && !select);
        if (selectFirstItem == null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void updateLayoutManager(Configuration configuration, int countPerRow) {
        if (recyclerView != null) {
            // The old decoration is removed first so that spacing does not stack on each
            // re-layout.
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            int space = DensityUtils.dp2px(activity, 8);
            int bottomSpace = DensityUtils.dp2px(activity, 100);
            // For example, a count of 2 gives 2 columns in portrait and 3 in landscape on a normal
            // screen, and 3 and 4 on a large screen. Any other count uses a linear list.
            if (countPerRow == 2) {
                boolean landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
                int spanCount;
                if (ScreenUtils.isLargeScreen(activity)) {
                    spanCount = landscape ? 4 : 3;
                } else {
                    spanCount = landscape ? 3 : 2;
                }
                layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
                itemDecoration = new StaggeredSpacingItemDecoration((StaggeredGridLayoutManager) layoutManager, space, space, space, bottomSpace);
            } else {
                layoutManager = new CatchExceptionLinearLayoutManager(activity);
                itemDecoration = new LinearSpacingItemDecoration(space, space, bottomSpace);
            }
            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setLayoutManager(layoutManager);
            adapter.setViewType(countPerRow);
        }
    }

    public void applyLayoutMode(int countPerRow) {
        updateLayoutManager(getResources().getConfiguration(), countPerRow);
    }

    public void loadData(int loadMode) {
        loadDataAsync(loadMode);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applied so that the column count follows the new orientation.
        updateLayoutManager(newConfig, AppSettings.getInstance().getViewMode());
    }

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            onListScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                // When the user starts dragging the list, the adapter closes any open item menus.
                adapter.closeOtherMenus(-1);
            }
        }
    };

    @Override
    public void onDestroyView() {
        if (recyclerView != null) {
            // Detached so the fragment's listener does not outlive its view.
            recyclerView.removeOnScrollListener(scrollListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onProgress(int progress) {
        // EventBus.notifyProgress carries the load mode: notifyStart reloads, 2 keeps selection.
        loadData(progress);
    }

    @Override
    public void handleEvent(Object event) {
        if (event instanceof CountHolder) {
            // The event's count is used as the per-row count.
            applyLayoutMode(((CountHolder) event).count);
        }
    }

    /**
     * An inner class, so its holders read the fragment's selectionMode and selectedNotes directly.
     */
    public class NoteListAdapter extends notes.list.NoteListAdapter {
        public NoteListAdapter(BaseActivity activity, RecyclerView recyclerView) {
            super(activity, recyclerView);
        }

        @Override
        protected NoteItemHolder createHolder(View itemView) {
            return new NoteItemHolder(itemView);
        }

        public class NoteItemHolder extends NoteViewHolder implements View.OnLongClickListener {

            public NoteItemHolder(@NonNull View itemView) {
                super(itemView);
                foreground.setOnLongClickListener(this);
            }

            @Override
            public void bind(Note note, int position) {
                super.bind(note, position);
                // Holders are recycled, so the selected look is reset from selectedNotes on every
                // bind.
                foreground.setSelected(selectedNotes.contains(note));
            }

            @Override
            public boolean onLongClick(View v) {
                // A long press only enters selection mode. When already selecting it returns false
                // and leaves the press unconsumed.
                if (!selectionMode) {
                    setSelectionMode(true, note);
                    foreground.setSelected(true);
                    return true;
                }
                return false;
            }

            @Override
            protected void onContentClick(Note note) {
                if (selectionMode) {
                    // The row's selected state decides the toggle; bind keeps it in step with
                    // selectedNotes.
                    if (foreground.isSelected()) {
                        foreground.setSelected(false);
                        selectedNotes.remove(note);
                    } else {
                        foreground.setSelected(true);
                        selectedNotes.add(note);
                    }
                    updateSelectionTitle();
                } else {
                    super.onContentClick(note);
                }
            }
        }
    }

}
