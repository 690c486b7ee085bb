/*
 * Robolectric tests that drive MainActivity's search against the local media-site server, which
 * WithSite starts once for the class and resets after each test. The static helpers find the
 * results RecyclerView, a laid-out row, a text in a row and the adapter's item. Results arrive
 * asynchronously, so rowsLoaded and shownRow poll through harness.runUntil rather than reading the
 * list at once. The tests cover a submitted query, text shared to the app, paging, a failed search
 * with and without a network, and lite mode. aFailedSearchWarnsOnlyWithoutNetwork stops the shared
 * site, so it must restart it before later tests run.
 */
package com.eltefen.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import site.MediaSite;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends WithSite {

    static RecyclerView results(MainActivity activity) {
        return activity.findViewById(R.id.humearchitecturesubjectmaindisambiguation);
    }

    static View row(MainActivity activity, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, which
        // would throw here; call shownRow when the row may be off screen.
        return results(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static DownloadItem item(MainActivity activity, int position) {
        return ((SearchResultsFragment.ResultAdapter) results(activity).getAdapter()).getItem(position);
    }

    boolean rowsLoaded(MainActivity activity, int count) {
        // Waits up to 20 seconds for exactly count rows; the boolean result is what callers pass
        // to assertTrue.
        return harness.runUntil(() -> results(activity).getAdapter().getItemCount() == count, 20000);
    }

    /** The row at position, once the list shows it. */
    static View shownRow(Harness harness, MainActivity activity, int position) {
        // Scrolling first makes the RecyclerView lay out a holder for the position, which the wait
        // below then sees.
        results(activity).scrollToPosition(position);
        assertTrue(harness.runUntil(() -> results(activity).findViewHolderForAdapterPosition(position) != null, 5000));
        return row(activity, position);
    }

    @Test
    public void typedQueryShowsMatchingRowsWithTheirThumbnails() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // What the system hands the activity when its search view submits a query.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "harbour"));

        // The site matches the query against each entry's name, description and author, and four
        // entries contain "harbour".
        assertTrue(rowsLoaded(activity, 4));
        View row = shownRow(harness, activity, 0);
        assertEquals("The Harbour Lights - Paper Boats", text(row, R.id.linguisticaionuniversitycomponentsludwig));
        assertEquals("Paper Boats by The Harbour Lights, recorded live.", text(row, R.id.certainconditionedfurthermorearistotleunderstand));
        assertEquals("Language Turkish", text(row, R.id.maletfromcomemarechal));
        assertEquals("harbour", activity.getTitle().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.chinesenousconcept).getVisibility());
        ImageView thumbnail = row.findViewById(R.id.actionsubjectivismcomekripke);
        // The site draws each thumbnail as a 120-pixel square, so this width shows that the
        // fetched image reached the row.
        assertTrue(harness.runUntil(() -> thumbnail.getDrawable() != null && thumbnail.getDrawable().getIntrinsicWidth() == 120, 10000));
    }

    @Test
    public void textSharedToTheAppIsSearched() {
        Intent shared = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Lena Fjord");
        // The shared text arrives as the launch intent, so setup alone starts the search, with no
        // call to search.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, shared).setup().get();
        assertTrue(rowsLoaded(activity, 4));
        for (int i = 0; i < 4; i++) {
            assertTrue(item(activity, i).name.startsWith("Lena Fjord - "));
        }
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilThereIsNone() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.results.search("recorded", activity);
        // The site serves pages of 20 entries, so the first page stops at 20 of the 24 matches.
        assertTrue(rowsLoaded(activity, 20));
        // Scrolling to the last row asks for the next page, which adds the remaining 4 rows (20 +
        // 4 = 24).
        results(activity).scrollToPosition(19);
        assertTrue(rowsLoaded(activity, 24));
        // The page after the last is empty: the rows stay and the paging stops.
        results(activity).scrollToPosition(23);
        // The condition is never true, so this only runs the looper for 1.5 seconds, giving any
        // further page request time to change the count.
        harness.runUntil(() -> false, 1500);
        assertEquals(24, results(activity).getAdapter().getItemCount());
    }

    @Test
    public void aFailedSearchWarnsOnlyWithoutNetwork() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the server stopped, the request fails while the emulated device still reports a
        // network.
        site.stop();
        try {
            activity.results.search("blue", activity);
            harness.runUntil(() -> activity.findViewById(R.id.chinesenousconcept).getVisibility() == View.GONE, 10000);
            // A failure with a network present must not show a dialog.
            assertNull(ShadowDialog.getLatestDialog());

            ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network makes the device look offline, so the same failure should now
            // raise a dialog.
            shadowOf(network).setActiveNetworkInfo(null);
            activity.results.search("blue", activity);
            assertTrue(harness.runUntil(() -> ShadowDialog.getLatestDialog() != null, 10000));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(View.GONE, activity.findViewById(R.id.chinesenousconcept).getVisibility());
            assertEquals(0, results(activity).getAdapter().getItemCount());
        } finally {
            // Replaces the static site field with a fresh server; mendSite still clears its sets
            // after the test.
            startSite();
        }
    }

    @Test
    public void liteModeSearchesEverythingAtStartWithoutTheSearchBox() {
        // commit writes the preference synchronously, so it is in place before the activity below
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("lite_mode", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no query typed, the first page of the whole catalogue fills 20 rows.
        assertTrue(rowsLoaded(activity, 20));
        // Lite mode leaves this item out of the options menu, so no search box is offered.
        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.developedcognitionqualitycrystalline));
        View row = shownRow(harness, activity, 5);
        assertEquals("ayla demir - silver rain ", text(row, R.id.linguisticaionuniversitycomponentsludwig));
        assertEquals(View.GONE, row.findViewById(R.id.lifemosincludealfred).getVisibility());
        // Asked with lite, the site leaves the description and thumbnail out of each row, so the
        // item has no thumbnail URL.
        assertNull(item(activity, 5).thumbnailUrl);
    }
}
