/*
 * Lazily created singleton built on AudioPlayer that keeps the last query and passes it to load.
 * reset clears the query before calling the parent reset. matchesQuery is false until setQuery
 * stores a non-null string that equals the argument.
 */
package com.prisario.richeditorlibrary.editor;

import utils.StringUtils;

import audio.AudioPlayer;

public class SearchManager extends AudioPlayer {
    private static SearchManager instance;
    private String query;

    private SearchManager() {
    }

    public static SearchManager getInstance() {
        if (instance == null) {
            synchronized (SearchManager.class) {
                if (instance == null) {
                    instance = new SearchManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void reset() {
        this.query = null;
        super.reset();
    }

    public boolean matchesQuery(String s) {
        return query != null && StringUtils.isEqual(query, s);
    }

    public void setQuery(String str) {
        this.query = str;
        load(str, true, null);
    }
}
