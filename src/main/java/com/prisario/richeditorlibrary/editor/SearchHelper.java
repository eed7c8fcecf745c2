/*
 * Finds and highlights a search term in the editor's text items and steps through the hits. search
 * lowercases the keyword and debounces the work by 150 ms under a tag. searchAndHighlight counts
 * the hits and marks the first one. nextMatch and previousMatch move a 1-based currentIndex that
 * wraps around matchCount, and each re-runs highlightMatch to mark and scroll to that hit. Every
 * result goes back through host.onSearchResult(count, index).
 */
package com.prisario.richeditorlibrary.editor;

import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.richeditorlibrary.editor.entity.DataEntity;
import com.prisario.richeditorlibrary.editor.span.SearchBackgroundColorSpan;
import com.prisario.richeditorlibrary.editor.view.RichEditText;
import com.prisario.richeditorlibrary.editor.view.RichTextEditorLayout;

import app.executor.MainThreadHandler;

import utils.StringUtils;

import java.util.List;

import holder.TextItemHolder;

public class SearchHelper {

    private final RichTextEditor host;
    private final RecyclerView recyclerView;
    private final List<DataEntity> entities;
    private final RichTextEditorLayout layout;
    private String keyword;
    private int matchCount;
    private int currentIndex;

    public SearchHelper(RichTextEditor host, RichTextEditorLayout layout, RecyclerView recyclerView,
                        List<DataEntity> entities) {
        this.host = host;
        this.layout = layout;
        this.recyclerView = recyclerView;
        this.entities = entities;
    }

    /**
     * Walks adapter positions across the entity list but visits only text holders the RecyclerView
     * currently has bound, so unbound items add no hits. After setKeyword on each holder, every
     * SearchBackgroundColorSpan in its text counts as one hit, in item order. The hit whose
     * 1-based number equals scrollToIndex gets an extra span of a separate colour. Returns the
     * total number of hits seen.
     */
    private int highlightMatch(String term, int scrollToIndex) {
        int hitCount = 0;
        for (int i = 0; i < entities.size(); i++) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
            if (!(viewHolder instanceof TextItemHolder)) {
                continue;
            }
            TextItemHolder text = (TextItemHolder) viewHolder;
            text.setKeyword(term);
            RichEditText editText = text.getEditText();
            Editable editable = editText.getEditableText();
            for (SearchBackgroundColorSpan span : editable.getSpans(0, editable.length(),
                    SearchBackgroundColorSpan.class)) {
                hitCount++;
                if (hitCount == scrollToIndex) {
                    int spanStart = editable.getSpanStart(span);
                    int spanEnd = editable.getSpanEnd(span);
                    editable.setSpan(new SearchBackgroundColorSpan(0xffe9c562), spanStart, spanEnd,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int top = viewHolder.itemView.getTop();
                    Layout layout = editText.getLayout();
                    int lineTop = 0;
                    if (layout != null) {
                        int line = layout.getLineForOffset(spanStart);
                        lineTop = layout.getLineTop(line);
                    }
                    // The scroll target is the item's top plus the top of the line holding the
                    // hit. When the EditText has no layout yet, only the item's top is used.
                    this.layout.smoothScrollTo(0, top + lineTop);
                }
            }
        }
        return hitCount;
    }

    private void searchAndHighlight(String term) {
        matchCount = highlightMatch(term, 1);
        // The index is 0 when nothing matched and 1 otherwise.
        currentIndex = matchCount > 0 ? 1 : 0;
        host.onSearchResult(matchCount, currentIndex);
    }

    public void clearHighlights() {
        for (int i = 0; i < entities.size(); i++) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
            if (viewHolder instanceof TextItemHolder) {
                ((TextItemHolder) viewHolder).refreshEditor();
            }
        }
    }

    public void search(String keyword) {
        // An empty keyword clears the highlights at once and cancels any pending debounced search,
        // so a stale search cannot highlight again afterwards.
        if (StringUtils.isEmpty(keyword)) {
            matchCount = 0;
            currentIndex = 0;
            clearHighlights();
            MainThreadHandler.cancel("SearchHelper-doSearch");
            host.onSearchResult(0, 0);
            return;
        }
        this.keyword = keyword.toLowerCase();
        // The Runnable reads the keyword field when it runs, so it searches for the latest keyword
        // set.
        MainThreadHandler.postDelayed("SearchHelper-doSearch", new Runnable() {
            @Override
            public void run() {
                searchAndHighlight(SearchHelper.this.keyword);
            }
        }, 150L);
    }

    /**
     * Does nothing with fewer than two hits. Wraps past the end: with 3 hits, index 3 moves to 1.
     */
    public void nextMatch() {
        if (matchCount > 1 && !TextUtils.isEmpty(keyword)) {
            int index = currentIndex + 1;
            if (index > matchCount) {
                index = 1;
            }
            currentIndex = index;
            highlightMatch(keyword, index);
            host.onSearchResult(matchCount, currentIndex);
        }
    }

    /**
     * Wraps before the start: with 3 hits, index 1 moves to 3.
     */
    public void previousMatch() {
        if (matchCount > 1 && !TextUtils.isEmpty(keyword)) {
            int index = currentIndex - 1;
            if (index <= 0) {
                index = matchCount;
            }
            currentIndex = index;
            highlightMatch(keyword, index);
            host.onSearchResult(matchCount, currentIndex);
        }
    }
}
