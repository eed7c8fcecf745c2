/*
 * Searches all notes by case-insensitive substring match over titles and the plain text of their
 * content. onResume reloads every note from NoteDataManager, sorts it with the saved sort type,
 * clears the search box and shows the full list. Each query change rebuilds filterNotes from that
 * list, sorts it the same way and hands it and the query to NoteAdapter. DisplayUtils' view mode
 * picks the layout manager and the adapter's display mode.
 */
package net.calrorex.notes.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.richeditorlibrary.util.RichTextUtil;
import com.lb.library.AndroidUtil;
import com.lb.library.KeyboardUtil;
import com.task.notes.R;

import note.app.main.adapter.NoteAdapter;
import note.app.main.data.NoteDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import core.app.theme.ThemeManager;

import net.calrorex.notes.entity.Note;
import net.calrorex.notes.tool.DisplayUtils;
import net.calrorex.notes.tool.NoteSorter;
import net.calrorex.notes.tool.ViewUtils;
import net.calrorex.notes.ui.base.ActivityBase;
import net.calrorex.notes.view.SearchView;
import net.calrorex.notes.view.recycler.CatchExceptionGridLayoutManager;
import net.calrorex.notes.view.recycler.CatchExceptionLinearLayoutManager;

/**
 * 搜索笔记
 *
 */
public class ActivitySearch extends ActivityBase implements View.OnClickListener, SearchView.OnQueryTextListener {

    private SearchView searchView;

    private NoteAdapter noteAdapter;

    private RecyclerView recyclerView;

    /**
     * The full source list, replaced on every onResume. Query filtering always starts from it.
     */
    private List<Note> notes;

    /**
     * The same list instance is cleared and refilled on each change and passed to the adapter.
     */
    private ArrayList<Note> filterNotes = new ArrayList<>();

    private LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_search);
        applyActionBarHeight();
        findViewById(R.id.note_search_back).setOnClickListener(this);
        searchView = findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(this);
        LinearLayout emptyLayout = findViewById(R.id.list_empty_layout);

        // 初始化recyclerView
        recyclerView = findViewById(R.id.search_note_recycler_view);

        recyclerView.setHasFixedSize(true);
        // The same view mode value sets both the layout manager and the adapter's display mode, so
        // they stay in step.
        updateLayoutManager(DisplayUtils.getViewMode(this));
        noteAdapter = new NoteAdapter(this);
        noteAdapter.setViewMode(DisplayUtils.getViewMode(this));
        recyclerView.setAdapter(noteAdapter);
        applyNightMode(ThemeManager.getInstance().isNightMode());
    }

    public static void start(Activity mActivity) {
        Intent intent = new Intent(mActivity, ActivitySearch.class);
        mActivity.startActivity(intent);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (filterNotes == null) {
            filterNotes = new ArrayList<>();
        }
        // An empty query copies every note, including null entries, while a non-empty query skips
        // nulls.
        if ("".equals(newText)) {
            filterNotes.clear();
            filterNotes.addAll(notes);
        } else {
            filterNotes.clear();
            for (Note note : notes) {
                if (note == null) {
                    continue;
                }
                // Query, title and content are all lowercased, so for example "Milk" matches a
                // title "milk list" or content "MILK". The lowercased query is also what the
                // adapter receives. A null title or content becomes "" and never matches a
                // non-empty query.
                newText = newText.toLowerCase(Locale.CHINA);
                String title = (note.getTitle() != null ? note.getTitle()
                        .toLowerCase(Locale.CHINA) : "");
                // Stored content is parsed and reduced to plain text first, so matching sees only
                // the note's visible text.
                String content = (note.getContent() != null ? RichTextUtil.toPlainText(
                        this,
                        ViewUtils.parseContent(note.getContent())).toLowerCase(
                        Locale.CHINA) : "");
                if (title.contains(newText)
                        || content.contains(newText)
                ) {
                    filterNotes.add(note);
                }
            }
        }

        // Results are re-sorted with the current sort type after every change, since filtering
        // keeps the source order.
        NoteSorter.sort(DisplayUtils.getSortType(this), filterNotes);
        noteAdapter.setNotes(filterNotes, newText);
        noteAdapter.notifyDataSetChanged();
        return false;
    }

    /**
     * 切换视图
     */
    public void updateLayoutManager(int spanCount) {
        // View mode 2 gives a three-column grid, 3 gives a two-column grid, and any other value a
        // single list. Nothing happens before recyclerView is set.
        if (recyclerView != null) {
            if (spanCount == 2) {
                layoutManager = new CatchExceptionGridLayoutManager(this, 3);
            } else if (spanCount == 3) {
                layoutManager = new CatchExceptionGridLayoutManager(this, 2);
            } else {
                layoutManager = new CatchExceptionLinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up notes edited or deleted while this screen was in the
        // background.
        notes = NoteDataManager.getInstance().getAllNotes();
        NoteSorter.sort(DisplayUtils.getSortType(this), notes);
        searchView.setEditText("");
        noteAdapter.setNotes(notes, null);
        noteAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only hides the keyboard, because results already update on every text change.
        KeyboardUtil.hideKeyboard(searchView.getEditText(), this);
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The keyboard is hidden after super so it doesn't stay up once the screen closes.
        KeyboardUtil.hideKeyboard(searchView.getEditText(), this);
        AndroidUtil.end(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.note_search_back) {
            onBackPressed();
        }
    }
}
