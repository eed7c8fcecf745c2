/*
 * Shows all notes so the user can pick one, either to bind to a note widget or to return its id to
 * the calling activity. initView reads the widget id and type, builds the list through
 * updateLayoutManager, and triggers the first load via onProgress. loadData collects labels with
 * counts and the notes of currentLabel sorted by the stored sort mode. onDataLoaded fills the
 * adapter and switches between the list and the empty view. A tap on a note's content goes through
 * NoteViewHolder.onContentClick to selectNote, and configuration changes rebuild the layout
 * manager.
 */
package net.calrorex.notes.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.common.AppUtils;
import app.dao.LabelDao;
import app.dao.NoteWidgetDao;
import app.dao.NoteDao;
import app.decoration2.LinearSpacingItemDecoration;
import app.decoration2.StaggeredSpacingItemDecoration;
import app.doodle.ui.EmptyView;
import app.executor.ThreadPools;
import app.prefs.store.AppSettings;
import app.prefs.store.LabelFactory;
import app.prefs.store.NoteSorter;
import app.prefs.store.WidgetUtils;
import utils.DensityUtils;
import utils.ScreenUtils;
import utils.StatusBarHelper;

import com.example.richeditorlibrary.CatchExceptionLinearLayoutManager;
import com.task.notes.R;

import java.util.ArrayList;
import java.util.List;

import net.calrorex.notes.activity.base.BaseActivity;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;
import notes.list.NoteListAdapter;

public class WidgetNoteSelectActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private EmptyView emptyView;
    /**
     * Starts as ALL_NOTE, and nothing in this class reassigns it, so loadData always queries every
     * note.
     */
    private Label currentLabel;
    private int widgetId = 0;

    private NoteAdapter adapter;
    /**
     * Taken from "key_widget_type", defaulting to getWidgetType(). selectNote uses it to choose
     * which widget provider class to refresh.
     */
    private int widgetType;
    /**
     * Kept so the previous decoration can be removed before a new one is added; otherwise each
     * rebuild would stack more spacing.
     */
    private RecyclerView.ItemDecoration itemDecoration;

    public WidgetNoteSelectActivity() {
        this.currentLabel = Label.ALL_NOTE;
    }

    /**
     * Binds the note to the widget when opened for one, otherwise returns it to the caller.
     */
    private void selectNote(final Note note) {
        if (widgetId != 0) {
            ThreadPools.getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    NoteWidgetDao.getInstance().bindWidgetToNote(widgetId, note.getId());
                    // Only the widget that was configured is refreshed, through the provider class
                    // matching its type.
                    WidgetUtils.sendWidgetUpdate(getApplicationContext(), new int[]{widgetId}, WidgetUtils.getProviderClass(widgetType));
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            onBackPressed();
                            AppUtils.moveTaskToBack(WidgetNoteSelectActivity.this);
                        }
                    });
                }
            });
        } else {
            Intent result = new Intent();
            result.putExtra("EXTRA_DATA", note.getId());
            setResult(RESULT_OK, result);
            onBackPressed();
        }
    }

    /**
     * Default type used when the intent has no "key_widget_type"; it is protected so a subclass
     * can supply another.
     */
    protected int getWidgetType() {
        return -1;
    }

    /**
     * The intent carries no widget id, so widgetId stays 0 and the chosen note comes back through
     * onActivityResult with requestCode.
     */
    public static void start(BaseActivity activity, int requestCode) {
        Intent intent = new Intent(activity, WidgetNoteSelectActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public void updateLayoutManager(Configuration configuration) {
        // The recycler view is null until initView, so a configuration change arriving earlier is
        // ignored.
        if (recyclerView == null)
            return;
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
        }
        int listMode = AppSettings.getInstance().getListMode();
        RecyclerView.LayoutManager layoutManager = null;
        int margin = DensityUtils.dp(this, 8.0F);
        // The 100 dp bottom margin leaves empty space below the last item.
        int bottomMargin = DensityUtils.dp(this, 100.0F);// 底部留出空间
        // list mode 2 shows a staggered grid
        if (listMode == 2) {
            // Column counts: phone portrait 2, phone landscape 3, tablet portrait 3, tablet
            // landscape 4.
            int staggerCount = 2;
            if (ScreenUtils.isTablet(this)) {
                staggerCount = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? 4 : 3;
            } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                staggerCount = 3;
            }
            StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(staggerCount, StaggeredGridLayoutManager.VERTICAL);
            layoutManager = manager;
            itemDecoration = new StaggeredSpacingItemDecoration(manager, margin, margin, margin, bottomMargin);
        } else {
            layoutManager = new CatchExceptionLinearLayoutManager(this);
            itemDecoration = new LinearSpacingItemDecoration(margin, margin, bottomMargin);
        }
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is told the list mode so its rows match the grid or linear layout just
        // chosen.
        adapter.setViewType(listMode);
    }

    @Override protected void initView(View rootView, Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            widgetId = intent.getIntExtra("key_widget_id", 0);
            widgetType = intent.getIntExtra("key_widget_type", getWidgetType());
        }
        View statusBar = findViewById(R.id.status_bar_space);
        StatusBarHelper.setupStatusBarSpace(statusBar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_back);
        toolbar.setTitle(R.string.select_a_note);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (widgetId != 0 && !(AppUtils.getPreviousActivity() instanceof MainActivity)) {
                    startActivity(new Intent(WidgetNoteSelectActivity.this, MainActivity.class));
                }
                onBackPressed();
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new NoteAdapter(this, recyclerView);
        adapter.setDragEnabled(false);
        // The adapter must already exist here because updateLayoutManager calls setViewType on it.
        updateLayoutManager(getResources().getConfiguration());
        recyclerView.setAdapter(adapter);
        emptyView = new EmptyView(recyclerView, findViewById(R.id.layout_list_empty));
        emptyView.setEmptyText(getString(R.string.note_all_list_empty));
        // onProgress ignores its argument and just calls reloadData, so this starts the first
        // load.
        onProgress(0);
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_widget_note_select;
    }

    @Override protected Object loadData(Object previousCache) {
        List<Label> labels = new ArrayList<>();
        Label allNotes = LabelFactory.createAllNotesLabel(this);
        // The all-notes entry gets its count from NoteDao, while the real labels carry counts from
        // getLabelsWithNoteCount.
        allNotes.setCount(NoteDao.getInstance().getNoteCount(Label.ALL_NOTE));
        labels.add(allNotes);
        labels.addAll(LabelDao.getInstance().getLabelsWithNoteCount());
        NoteSorter.sortLabels(labels);
        List<Note> notes = NoteDao.getInstance().queryNotesByLabel(currentLabel);
        // The all-notes list and the label lists keep separate sort settings; with currentLabel
        // fixed at ALL_NOTE, the all-notes setting applies here.
        String key = currentLabel.getType() == Label.TYPE_ALL ? "pref_all_sort_index" : "pref_label_sort_index";
        int sortMode = AppSettings.getInstance().getSortMode(key);
        NoteSorter.sortNotes(sortMode, notes);
        return new NoteListState(labels, notes);
    }

    @Override public void onProgress(int type) {
        reloadData();
    }

    @Override protected void onDataLoaded(Object previousCache, Object newCache) {
        NoteListState noteListState = ((NoteListState) newCache);
        adapter.setNotes(noteListState.notes);
        // Checked after setNotes so an empty result shows the empty text instead of a blank list.
        if (adapter.getItemCount() == 0) {
            emptyView.showEmpty();
        } else {
            emptyView.showContent();
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is rebuilt so the column count follows the new orientation.
        updateLayoutManager(newConfig);
    }

    public class NoteAdapter extends NoteListAdapter {
        public NoteAdapter(BaseActivity context, RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        @Override protected NoteAdapter.NoteViewHolder createHolder(View itemView) {
            return new NoteViewHolder(itemView);
        }

        public class NoteViewHolder extends NoteListAdapter.NoteViewHolder {
            public NoteViewHolder(View view) {
                super(view);
            }

            /**
             * Only clicks on a note's content pick it; the base adapter handles the other
             * interactions.
             */
            @Override protected void onContentClick(Note note) {
                selectNote(note);
            }
        }
    }

    /**
     * Result of loadData, holding the sorted labels and notes; onDataLoaded reads only the notes.
     */
    private static class NoteListState {
        public List<Label> labels;
        public List<Note> notes;

        public NoteListState(List<Label> labels, List<Note> notes) {
            this.labels = labels;
            this.notes = notes;
        }
    }
}
