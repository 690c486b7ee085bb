package com.eltefen.search;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DownloadListTest {

    static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.journeyconcerningparticularfields);
    }

    static DownloadItem item(MainActivity activity, int position) {
        return ((DownloadListFragment.DownloadAdapter) list(activity).getAdapter()).getItem(position);
    }

    /** The row at position, once the list shows it. */
    static View shownRow(Harness harness, MainActivity activity, int position) {
        assertTrue(harness.runUntil(() -> list(activity).getAdapter().getItemCount() > position, 10000));
        list(activity).scrollToPosition(position);
        assertTrue(harness.runUntil(() -> list(activity).findViewHolderForAdapterPosition(position) != null, 5000));
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }
}
