/*
 * Searches notes by loading every searchable note once, together with its parsed content and label
 * ids, and then filtering that list in memory. loadData builds SearchItem records and the label
 * list, and onDataLoaded stores the items in allItems and rebuilds the label chips. refreshResults
 * combines filterId and keyword to fill the adapter and switch between results, the empty view and
 * the type/label picker. Typing, the clear button, back, the type buttons and the label chips each
 * change one of those two fields and then refresh, either directly or through onTextChanged. When
 * neither field is set, the picker is shown instead of a list.
 */
package net.calrorex.notes.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.dao.LabelDao;
import app.dao.NoteDao;
import app.decoration2.LinearSpacingItemDecoration;
import app.decoration2.StaggeredSpacingItemDecoration;
import app.doodle.ui.EmptyView;
import app.emoji.EmojiSpanner;
import app.event.Theme;
import app.event.ThemeManager;
import app.prefs.store.AppSettings;
import app.prefs.store.NoteSorter;

import com.google.android.flexbox.FlexboxLayout;
import com.prisario.richeditorlibrary.editor.NoteRawJsonUtil;
import com.prisario.richeditorlibrary.editor.EntityQueries;
import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.example.richeditorlibrary.CatchExceptionLinearLayoutManager;
import com.task.notes.R;

import app.common.CollectionUtils;
import utils.DensityUtils;
import utils.KeyboardUtil;
import utils.ScreenUtils;
import utils.StatusBarHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.calrorex.notes.activity.base.BaseActivity;
import net.calrorex.notes.entity.Label;
import net.calrorex.notes.entity.Note;
import net.calrorex.notes.entity.NoteMap;

import notes.list.NoteListAdapter;

public class SearchNoteActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private FlexboxLayout labelLayout;
    private FrameLayout searchTypeContainer;
    private ImageView clearButton;
    private RecyclerView recyclerView;
    private NoteListAdapter adapter;
    private EmptyView emptyView;
    private View searchTypeLayout;
    private EditText searchEdit;

    /**
     * Kept so updateListLayout can remove the previous decoration before it adds a new one.
     */
    private RecyclerView.ItemDecoration itemDecoration;
    /**
     * Trimmed text of the search box; an empty string means there is no keyword.
     */
    private String keyword = "";
    /**
     * Set to -1 through -6 by the type buttons and to a label's id by a label chip.
     */
    private long filterId = 0;
    /**
     * The complete loaded set, replaced on each load. Filtering only copies from it and never
     * changes it.
     */
    private final List<SearchItem> allItems = new ArrayList<>();

    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchNoteActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_note;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {

        StatusBarHelper.fitStatusBar(findViewById(R.id.status_bar_space));

        View titleLayout = findViewById(R.id.title_layout);
        titleLayout.findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        clearButton = titleLayout.findViewById(R.id.search_clear);
        clearButton.setOnClickListener(this);
        searchEdit = titleLayout.findViewById(R.id.search_edit_text);
        searchEdit.addTextChangedListener(this);
        searchEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchEdit.requestFocus();
                KeyboardUtil.showKeyboard(searchEdit, SearchNoteActivity.this);
            }
        }, 100);
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new NoteListAdapter(this, recyclerView);
        // Must run after the adapter exists, because it calls adapter.setViewType.
        updateListLayout(getResources().getConfiguration());
        recyclerView.setAdapter(adapter);
        emptyView = new EmptyView(recyclerView, findViewById(R.id.layout_list_empty));
        emptyView.setEmptyImage(R.mipmap.note_serach_none);
        emptyView.setMessage(getString(R.string.search_note_empty));

        searchTypeLayout = findViewById(R.id.search_type_layout);
        searchTypeContainer = searchTypeLayout.findViewById(R.id.search_type_container);
        labelLayout = searchTypeLayout.findViewById(R.id.fl_category);

        setupTypeLayout(getResources().getConfiguration());

        // This starts the first background load, whose results arrive in onDataLoaded.
        onProgress(0);
    }

    /**
     * Rebuilds the layout manager and spacing from the stored view type and the given orientation.
     * It runs at start and again from onConfigurationChanged.
     */
    public void updateListLayout(Configuration configuration) {
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager;
            // Removing the old decoration first stops spacing from stacking up each time the
            // layout is rebuilt.
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            AppSettings prefs = AppSettings.getInstance();
            int viewType = prefs.getViewType();
            // 添加RecyclerView装饰
            int margins = DensityUtils.dp2px(this, 8);
            int bottomMargin = DensityUtils.dp2px(SearchNoteActivity.this, 100);
            // View type 2 uses a staggered grid. For example, a phone gets 2 columns in portrait
            // and 3 in landscape, and a tablet gets 3 and 4.
            if (viewType == 2) {
                int col;
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (ScreenUtils.isTablet(this)) {
                        // 如果是宽屏并且是横屏，显示4列
                        col = 4;
                    } else {
                        col = 3;
                    }
                } else {
                    if (ScreenUtils.isTablet(this)) {
                        // 如果是宽屏并且是竖屏，显示3列
                        col = 3;
                    } else {
                        col = 2;
                    }
                }
                layoutManager = new StaggeredGridLayoutManager(col, RecyclerView.VERTICAL);
                itemDecoration = new StaggeredSpacingItemDecoration((StaggeredGridLayoutManager) layoutManager,
                        margins, margins, margins, bottomMargin);
            } else {
                // Any other view type gets a single-column linear list with the same margins and
                // the 100dp bottom spacing.
                layoutManager = new CatchExceptionLinearLayoutManager(this);
                itemDecoration = new LinearSpacingItemDecoration(margins, margins, bottomMargin);
            }
            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setLayoutManager(layoutManager);
            adapter.setViewType(viewType);
        }
    }

    @Override
    public void onProgress(int position) {
        reloadData();
    }

    @Override
    protected Object loadData(Object param) {
        // Labels come with their note counts and are sorted. Notes are queried for the search
        // scope and sorted by the type stored under "pref_all_sort_index".
        List<Label> labels = LabelDao.getInstance().getLabelsWithNoteCount();
        NoteSorter.sortLabels(labels);
        List<Note> notes = NoteDao.getInstance().queryNotesByLabel(Label.SEARCH_NOTE);
        AppSettings prefs = AppSettings.getInstance();
        int allSort = prefs.getSortType("pref_all_sort_index");
        NoteSorter.sortNotes(allSort, notes);

        List<NoteMap> noteMaps = LabelDao.getInstance().getAllNoteMaps();
        // Groups note-to-label rows by note id, and the HashSet drops repeated pairs. For example,
        // rows (7,2), (7,5) and (7,2) give 7 → {2,5}.
        Map<Long, Set<Long>> labelMap = new HashMap<>();
        for (NoteMap map : noteMaps) {
            Set<Long> longs = labelMap.get(map.getNoteId());
            if (longs == null) {
                longs = new HashSet<>();
                labelMap.put(map.getNoteId(), longs);
            }
            longs.add(map.getLabelId());
        }
        List<SearchItem> searchItems = new ArrayList<>(notes.size());
        for (Note note : notes) {
            // Each note's raw data is parsed once here, so later type and keyword filtering reuses
            // the entities instead of reparsing on every keystroke.
            List<DataEntity> dataEntities = NoteRawJsonUtil.parse(note.getData());
            // labelMap.get returns null for a note with no label rows, so labelIds can be null.
            searchItems.add(new SearchItem(note, dataEntities, labelMap.get(note.getId())));
        }
        return new SearchResult(labels, searchItems);
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        if (result instanceof SearchResult) {
            SearchResult searchResult = (SearchResult) result;
            showLabels(searchResult.labels);
            // allItems is final, so its contents are replaced in place rather than the list being
            // reassigned.
            allItems.clear();
            allItems.addAll(searchResult.items);
            refreshResults();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Guarded because the adapter is created only in initView.
        if (adapter != null) {
            adapter.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // With a filter active, back clears the filter and the text instead of closing. setText
        // fires onTextChanged, which refreshes and brings the picker back. A keyword alone does
        // not stop the activity from closing.
        if (filterId != 0) {
            filterId = 0;
            searchEdit.setText("");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_clear) {
            if (filterId != 0) {
                filterId = 0;
            }
            // Clearing the text fires onTextChanged, which refreshes the results. With filterId at
            // 0, filterNotes also restores the default hint.
            searchEdit.setText("");
        } else if (id == R.id.ll_draw) {
            // Each type button sets its negative id and a matching hint, then refreshes. Any typed
            // keyword still applies on top of the type filter.
            filterId = -1;
            searchEdit.setHint(R.string.doodles);
            refreshResults();
        } else if (id == R.id.ll_checklist) {
            filterId = -2;
            searchEdit.setHint(R.string.lists);
            refreshResults();
        } else if (id == R.id.ll_image) {
            filterId = -3;
            searchEdit.setHint(R.string.images);
            refreshResults();
        } else if (id == R.id.ll_reminder) {
            filterId = -4;
            searchEdit.setHint(R.string.reminders);
            refreshResults();
        } else if (id == R.id.ll_record) {
            filterId = -5;
            searchEdit.setHint(R.string.recordings);
            refreshResults();
        }else if(id == R.id.ll_file){
            filterId = -6;
            searchEdit.setHint(R.string.files);
            refreshResults();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 筛选布局
        setupTypeLayout(newConfig);
        // 更新笔记列表
        updateListLayout(newConfig);
    }

    private void setupTypeLayout(Configuration configuration) {
        // The picker is re-inflated for the current orientation, so the click listeners and
        // theming below are applied again to the new views every time.
        searchTypeContainer.removeAllViews();
        if (ScreenUtils.isLandscape(configuration)) {
            View.inflate(this, R.layout.activity_search_note_condition_layout_land, searchTypeContainer);
        } else {
            View.inflate(this, R.layout.activity_search_note_condition_layout, searchTypeContainer);
        }
        searchTypeContainer.findViewById(R.id.ll_draw).setOnClickListener(this);
        searchTypeContainer.findViewById(R.id.ll_checklist).setOnClickListener(this);
        searchTypeContainer.findViewById(R.id.ll_image).setOnClickListener(this);
        searchTypeContainer.findViewById(R.id.ll_record).setOnClickListener(this);
        searchTypeContainer.findViewById(R.id.ll_reminder).setOnClickListener(this);
        searchTypeContainer.findViewById(R.id.ll_file).setOnClickListener(this);
        ThemeManager.getInstance().applyWith(searchTypeContainer, this);
    }

    @Override
    public boolean applyTo(Theme theme, Object viewTag, View view) {
        // Styles views by their theme tag. The four tags handled here return true, and any other
        // tag goes to the base class.
        if ("searchTypeBackground".equals(viewTag)) {
            if (theme.isLightTheme()) {
                view.setBackgroundResource(R.drawable.search_item_selector);
            } else {
                view.setBackgroundResource(R.drawable.search_item_selector_night);
            }
            return true;
        } else if ("searchType".equals(viewTag)) {
            // Icons are tinted black on a light theme and white otherwise; a view with this tag
            // that is not an ImageView is left unchanged.
            if (view instanceof ImageView) {
                // 反色
                ((ImageView) view).setColorFilter(theme.isLightTheme() ? Color.BLACK : Color.WHITE);
            }
            return true;
        } else if ("searchEditBg".equals(viewTag)) {
            if (theme.isLightTheme()) {
                view.setBackgroundResource(R.drawable.search_edit_bg_b);
            } else {
                view.setBackgroundResource(R.drawable.search_edit_bg_w);
            }
            return true;
        } else if ("searchClear".equals(viewTag)) {
            if (view instanceof ImageView) {
                if (theme.isLightTheme()) {
                    ((ImageView) view).setImageResource(R.drawable.vector_search_clear_b);
                    view.setBackgroundResource(R.drawable.b_selector_image_bg_ab);
                } else {
                    ((ImageView) view).setImageResource(R.drawable.vector_search_clear_w);
                    view.setBackgroundResource(R.drawable.b_selector_image_bg_aw);
                }
            }
            return true;
        }
        return super.applyTo(theme, viewTag, view);
    }

    public void refreshResults() {
        // Applies filterId first and then narrows that subset by keyword.
        List<SearchItem> searchItemList = filterNotes(filterId);
        // 范围内的笔记
        List<Note> inScopeNotes = new ArrayList<>();
        if (!TextUtils.isEmpty(keyword)) {
            // Both the keyword and each text are lower-cased with the default locale, so matching
            // ignores case; for example, "Milk" matches "buy milk".
            String lower = keyword.toLowerCase();
            // 关键字转小写
            for (SearchItem item : searchItemList) {
                // 过滤出包含关键字的笔记
                Note note = item.note;
                if (containsKeyword(item.entities, lower)) {
                    inScopeNotes.add(note);
                }
            }
        } else {
            for (SearchItem item : searchItemList) {
                inScopeNotes.add(item.note);
            }
        }
        // Results show only when a filter or a keyword is active, with the empty view shown on
        // zero matches. Otherwise the adapter gets an empty list and the picker is shown again.
        if ((filterId != 0) || (!TextUtils.isEmpty(keyword))) {
            adapter.updateNotes(inScopeNotes, keyword);
            if (adapter.getItemCount() == 0) {
                emptyView.showEmpty();
            } else {
                emptyView.showContent();
            }
            searchTypeLayout.setVisibility(View.GONE);
        } else {
            inScopeNotes.clear();
            adapter.setNotes(inScopeNotes);
            emptyView.showContent();
            searchTypeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks only at text entities and returns on the first one containing the keyword. An empty
     * list gives false.
     */
    private boolean containsKeyword(List<DataEntity> list, String keyword) {
        if (!CollectionUtils.isEmpty(list)) {
            for (DataEntity dataEntity : list) {
                if (dataEntity.isText()) {
                    String text = dataEntity.getText();
                    if (!TextUtils.isEmpty(text)) {
                        String lower = text.toLowerCase();
                        if (lower.contains(keyword)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    // Negative ids select a note type, positive ids a label, 0 means no filter
    private List<SearchItem> filterNotes(long filterId) {
        List<SearchItem> filtered = new ArrayList<>();
        if (filterId == -1L) {
            for (SearchItem searchItem : allItems) {
                if (EntityQueries.hasDoodle(searchItem.entities)) {
                    filtered.add(searchItem);
                }
            }
        } else if (filterId == -2L) {
            for (SearchItem searchItem : allItems) {
                if (EntityQueries.hasCheckList(searchItem.entities)) {
                    filtered.add(searchItem);
                }
            }
        } else if (filterId == -3L) {
            for (SearchItem searchItem : allItems) {
                if (EntityQueries.hasImage(searchItem.entities, false)) {
                    filtered.add(searchItem);
                }
            }
        } else if (filterId == -4L) {
            for (SearchItem searchItem : allItems) {
                // Unlike the other type filters, which inspect parsed entities, reminders are
                // chosen by a positive alert date on the note itself.
                if (searchItem.note.getAlertDate() > 0) {
                    filtered.add(searchItem);
                }
            }
        } else if (filterId == -5L) {
            for (SearchItem searchItem : allItems) {
                if (EntityQueries.hasAudio(searchItem.entities)) {
                    filtered.add(searchItem);
                }
            }
        } else if (filterId == -6L) {
            for (SearchItem searchItem : allItems) {
                if (EntityQueries.hasFile(searchItem.entities)) {
                    filtered.add(searchItem);
                }
            }
        } else if (filterId <= 0) {
            // Reached for 0 and for any negative id without a type branch. It restores the default
            // hint and keeps every item.
            searchEdit.setHint(getString(R.string.search_your_notes));
            filtered.addAll(allItems);
        } else {
            // A positive id keeps the items whose label set contains it. Items with a null or
            // empty set are skipped.
            for (SearchItem item : allItems) {
                Set<Long> set = item.labelIds;
                if (!CollectionUtils.isEmpty(set)) {
                    if (set.contains(filterId)) {
                        filtered.add(item);
                    }
                }
            }
        }
        return filtered;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Emoji replacement covers only the changed range, from start to start + count.
        EmojiSpanner.getInstance().replaceEmojisInRange(this, s, start, start + count);
        // Trimming makes whitespace-only text count as no keyword, which hides the clear button
        // and returns to the picker.
        String keyword = s != null ? s.toString().trim() : "";
        this.keyword = keyword;
        clearButton.setVisibility(TextUtils.isEmpty(keyword) ? View.INVISIBLE : View.VISIBLE);
        refreshResults();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Carries the loadData output to onDataLoaded as a single object.
     */
    private static class SearchResult {
        public List<Label> labels;
        public List<SearchItem> items;

        public SearchResult(List<Label> labels, List<SearchItem> items) {
            this.labels = labels;
            this.items = items;
        }
    }

    /**
     * Builds one chip sized 32dp high with 10dp right and 8dp top margins. Clicking it sets
     * filterId to the label's id, shows the label title in the hint, and refreshes.
     */
    private View createLabelView(final Label l, boolean nightMode) {
        TextView labelView = (TextView) getLayoutInflater().inflate(R.layout.layout_label_item, null);
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = DensityUtils.dp2px(this, 10);
        params.height = DensityUtils.dp2px(this, 32);
        params.topMargin = DensityUtils.dp2px(this, 8);
        labelView.setLayoutParams(params);
        labelView.setText(l.getTitle());

        labelView.setBackgroundResource(nightMode ? R.drawable.search_item_selector_night : R.drawable.search_item_selector);
        // Translucent white text on the night theme and translucent black otherwise.
        labelView.setTextColor(nightMode ? 0x8affffff : 0x99000000);
        labelView.setVisibility(View.VISIBLE);
        labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterId = l.getId();
                searchEdit.setHint(getString(R.string.search_in_label_hint, l.getTitle()));
                // 按标签筛选笔记
                refreshResults();
            }
        });
        return labelView;
    }

    private void showLabels(List<Label> labels) {
        // The theme is read once and used for every chip. Chips are rebuilt on each load, and
        // labels without a title are skipped.
        boolean nightMode = ThemeManager.getInstance().getTheme().isDark();
        labelLayout.removeAllViews();
        for (Label label : labels) {
            if (!TextUtils.isEmpty(label.getTitle())) {
                labelLayout.addView(createLabelView(label, nightMode));
            }
        }
    }

    /**
     * One searchable note with its parsed entities and label ids; labelIds is null when the note
     * has no labels.
     */
    private static class SearchItem {
        public Note note;
        public List<DataEntity> entities;
        public Set<Long> labelIds;

        public SearchItem(Note note, List<DataEntity> entities, Set<Long> labelIds) {
            this.note = note;
            this.entities = entities;
            this.labelIds = labelIds;
        }
    }
}
