package com.eltefen.search;

import android.content.Context;

import java.util.ArrayList;

/**
 * Loads the search results page by page, off the main thread, and reports them to the results
 * screen: a new query first clears the list, a failed request raises the no-network warning, and
 * an empty page past the first ends the paging.
 */
public class SearchResultsLoader {
    private final SearchResultListener listener;
    final Context context;
    final boolean liteMode;
    private String query = AppConstants.EMPTY_STRING;
    private int page;
    private SearchTask task;

    SearchResultsLoader(SearchResultListener listener, Context context, boolean liteMode) {
        this.listener = listener;
        this.context = context;
        this.liteMode = liteMode;
    }

    /**
     * @param term the query of a new search; null with newSearch false asks for the next page
     */
    void load(String term, boolean newSearch) {
        if (newSearch) {
            query = term == null ? AppConstants.EMPTY_STRING : term;
            page = 0;
            listener.onSearchViewChanged(true);
        } else {
            page++;
        }
        if (task != null) task.cancel(true);
        task = new SearchTask(this, query, page);
        task.execute();
    }

    void deliver(SearchTask from, ArrayList<DownloadItem> items) {
        if (from != task) return;
        if (items == null) {
            listener.showWarningDialog();
        } else if (items.isEmpty() && page > 0) {
            listener.clearResults();
        } else {
            listener.onResultsLoaded(items, query);
        }
    }
}
