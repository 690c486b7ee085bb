package com.eltefen.search;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import site.MediaSite;

/**
 * Tests that run the app against the media-site stand-in: one site for the class, mended after
 * each test.
 */
abstract class WithSite {
    static MediaSite site;
    final Harness harness = new Harness();

    @BeforeClass
    public static void startSite() throws Exception {
        site = MediaSite.start();
    }

    @AfterClass
    public static void stopSite() {
        site.stop();
    }

    @After
    public void mendSite() {
        site.broken.clear();
        site.served.clear();
        site.slow.clear();
        site.truncated.clear();
        site.down.clear();
    }

    /** MainActivity as a user who allowed storage and turned the warning off starts it. */
    MainActivity launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.warningEnabled = false;
        return activity;
    }

    /** Launched, with this query's first page of rows in the results. */
    MainActivity searched(String query, int rows) {
        MainActivity activity = launch();
        activity.results.search(query, activity);
        assertTrue(harness.runUntil(() -> SearchTest.results(activity).getAdapter().getItemCount() == rows, 20000));
        return activity;
    }
}
