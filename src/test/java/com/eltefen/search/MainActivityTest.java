/*
 * Checks MainActivity's first screen after setup: both recycler lists show, one view is gone, the
 * static nowPlayingTitle is set and the options menu holds a given item. It uses no site or
 * search, so it doesn't extend WithSite as the download and playback tests do.
 */
package com.eltefen.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsBothListsAndTheSearchItem() {
        // Created only for its constructor's effects on the provider, storage and media player;
        // the instance isn't kept.
        new Harness();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView results = activity.findViewById(R.id.humearchitecturesubjectmaindisambiguation);
        RecyclerView downloads = activity.findViewById(R.id.journeyconcerningparticularfields);
        assertTrue(results.isShown());
        assertTrue(downloads.isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.chinesenousconcept).getVisibility());
        assertNotNull(MainActivity.nowPlayingTitle);
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.developedcognitionqualitycrystalline));
    }
}
