package com.eltefen.search;

import java.util.ArrayList;

/**
 * What SearchResultsLoader reports back to the results screen, on the main thread.
 */
public interface SearchResultListener {
    void onSearchViewChanged(boolean queryChanged);

    void onResultsLoaded(ArrayList<DownloadItem> results, String query);

    void clearResults();

    void showWarningDialog();
}
