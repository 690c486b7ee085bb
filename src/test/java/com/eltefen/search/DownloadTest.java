/*
 * Robolectric tests that start downloads from the search results and downloads lists, then check
 * the saved files, their audio tags, DownloadStore records, notifications and per-strategy
 * counters kept in default shared preferences. Each test sets the network type, strategy
 * exclusions and the site's down, slow and broken entries first. It then runs a search with the
 * inherited harness and site, clicks a row button or picks an option from a long-press dialog, and
 * polls harness.runUntil until a DownloadItem flag such as downloaded, downloadPending or saved
 * turns true. The helpers find a notification by its exact text and read a tag through
 * jaudiotagger, giving null while the file can't be read yet.
 */
package com.eltefen.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;

import site.MediaSite;

/**
 * Downloads started from the results rows. FileDownloader keeps its state across tests, so its
 * runs stay in this class.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends WithSite {

    /** A tag field of the file, or null while it can't be read. */
    static String tag(File file, FieldKey key) {
        // Any failure, such as a file not written yet, a partial file or a null tag making
        // getFirst throw, is caught so that polling loops retry instead of failing the test.
        try {
            return AudioFileIO.read(file).getTag().getFirst(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A plain click on the view button must give an mp3 named after the row, tagged with title,
     * artist and artwork, recorded in the store and announced by a notification that opens it.
     */
    @Test
    public void viewButtonDownloadsTagsAndRecordsTheAudio() throws Exception {
        MainActivity activity = searched("Nina Blue - Morning", 1);
        SearchTest.shownRow(harness, activity, 0).findViewById(R.id.stableseparationdiscoveriesviews).performClick();
        DownloadItem row = SearchTest.item(activity, 0);
        assertTrue(harness.runUntil(() -> row.downloaded, 60000));

        File file = new File(AppUtils.getDownloadDir(activity), "Nina Blue - Morning Light.mp3");
        // For audio, row.extra carries the saved file's absolute path; the video test checks
        // sourceKey instead.
        assertEquals(file.getAbsolutePath(), row.extra);
        // The title is polled with its own timeout rather than read once, because tag() stays null
        // until the file reads as tagged audio.
        assertTrue(harness.runUntil(() -> "Morning Light".equals(tag(file, FieldKey.TITLE)), 20000));
        Tag tag = AudioFileIO.read(file).getTag();
        assertEquals("Nina Blue", tag.getFirst(FieldKey.ARTIST));
        assertNotNull(tag.getFirstArtwork());
        // The store lookup uses the media id with 1 here, while the saved video in the save-button
        // test is found with 0.
        assertNotNull(DownloadStore.getInstance(activity).find("v001morning", 1));
        View shown = SearchTest.shownRow(harness, activity, 0);
        // Once downloaded, the row shows the button that PlaybackTest clicks to play the finished
        // file.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.divinelyentityarmstrong).getVisibility());
        Notification done = notification(activity, "Download complete");
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("audio/*", open.getType());
        // The file is opened through the app's content authority, not a file path, and spaces in
        // the folder and file names are percent-encoded, e.g. "Nina Blue" becomes Nina%20Blue.
        assertEquals("content://com.eltefen.search.files/downloads/Download/Eltefen%20Search/Nina%20Blue%20-%20Morning%20Light.mp3",
                open.getData().toString());
    }

    /** The notification showing this text. */
    static Notification notification(Context context, String text) {
        // Scans the posted notifications and compares EXTRA_TEXT exactly; the first match is
        // returned and null means no notification shows that text.
        for (Notification shown : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (text.equals(text(shown))) return shown;
        }
        return null;
    }

    static String text(Notification notification) {
        // String.valueOf turns a missing text into the string "null", so a notification without
        // EXTRA_TEXT never matches a real message and never throws here.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Long-presses the row's view button and picks a method from the dialog. */
    void downloadWithMethod(MainActivity activity, int position, int method) {
        View button = SearchTest.shownRow(harness, activity, position).findViewById(R.id.stableseparationdiscoveriesviews);
        // performLongClick returns true only when a long-click listener consumed the press, so
        // this fails if the button has none.
        assertTrue(button.performLongClick());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView methods = dialog.getListView();
        // Six methods are listed, which the per-method tests walk as 0 through 5.
        assertEquals(6, methods.getCount());
        // performItemClick needs a row view, so the adapter builds one for that position; the
        // position also serves as the item id.
        methods.performItemClick(methods.getAdapter().getView(method, null, methods), method, method);
    }

    static int preference(Context context, String key) {
        // A counter that was never written reads as 0, so an untried strategy and a zero count
        // look the same.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }

    @Test
    public void eachMethodDownloadsThroughItsOwnService() {
        // The twenty results of "recorded" give each method its own row at the same position, so
        // every method's success counter ends at exactly one.
        MainActivity activity = searched("recorded", 20);
        for (int method = 0; method < 6; method++) {
            DownloadItem row = SearchTest.item(activity, method);
            downloadWithMethod(activity, method, method);
            assertTrue("method " + method, harness.runUntil(() -> row.downloaded, 60000));
            assertEquals(1, preference(activity, "strategy_successes_" + method));
            // The stats value is a comma-separated string whose first field must be positive after
            // a success; the "0" default would fail this check.
            String stats = PreferenceManager.getDefaultSharedPreferences(activity).getString("resolver_stats_" + method, "0");
            assertTrue(stats, Integer.parseInt(stats.split(",")[0]) > 0);
            // Method 4 yields an m4a file, every other method an mp3.
            String ext = method == 4 ? ".m4a" : ".mp3";
            assertTrue(row.extra, row.extra.endsWith(ext));
            // The expected title is the row name after its first " - ", e.g. "Nina Blue - Morning
            // Light" gives "Morning Light".
            String title = row.name.substring(row.name.indexOf(" - ") + 3);
            assertTrue("method " + method, harness.runUntil(() -> title.equals(tag(new File(row.extra), FieldKey.TITLE)), 20000));
        }
    }

    @Test
    public void eachMethodFailsWhenItsLinkDoesNotAnswerAndTheErrorOpens() {
        MainActivity activity = searched("recorded", 20);
        for (int method = 0; method < 6; method++) {
            DownloadItem row = SearchTest.item(activity, method);
            // Marking the row's own URL broken before its click makes that method's lookup fail
            // without affecting the other rows.
            site.broken.add(row.url);
            downloadWithMethod(activity, method, method);
            // A failed attempt leaves the row pending rather than downloaded, and counts one
            // failure for that method only.
            assertTrue("method " + method, harness.runUntil(() -> row.downloadPending, 60000));
            assertEquals(1, preference(activity, "strategy_failures_" + method));
        }
        // One error notification is looked up after the loop; its content intent carries the
        // message that ErrorActivity shows.
        Notification error = notification(activity, "Error: No download link found");
        Intent opened = shadowOf(error.contentIntent).getSavedIntent();
        // Building ErrorActivity from the saved intent shows the message as the first child of its
        // content view.
        ErrorActivity shown = Robolectric.buildActivity(ErrorActivity.class, opened).setup().get();
        ViewGroup content = shown.findViewById(android.R.id.content);
        assertEquals("No download link found", ((TextView) content.getChildAt(0)).getText().toString());
    }

    /** Connects the device through this type of network. */
    static void activeNetwork(int type) {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the shadow's active network with a connected network of the given type; the
        // strategy checks read the network type from this.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void theProgressionSkipsExcludedAndFailingMethods() {
        // Mobile data, strategy 2 excluded through setStrategyPreference and the "direct" endpoint
        // down together leave strategy 3 as the first to succeed.
        activeNetwork(ConnectivityManager.TYPE_MOBILE);
        AppUtils.setStrategyPreference(RuntimeEnvironment.getApplication(), 2, true);
        site.down.add("direct");
        MainActivity activity = searched("Nina Blue - Morning", 1);
        SearchTest.shownRow(harness, activity, 0).findViewById(R.id.stableseparationdiscoveriesviews).performClick();
        DownloadItem row = SearchTest.item(activity, 0);
        assertTrue(harness.runUntil(() -> row.downloaded, 60000));
        // 0 is skipped on mobile data, 1 fails, 2 is excluded, 3 succeeds.
        assertEquals(0, preference(activity, "strategy_failures_0") + preference(activity, "strategy_successes_0"));
        assertEquals(1, preference(activity, "strategy_failures_1"));
        // A sum of zero shows the strategy was never attempted, not just that it didn't fail.
        assertEquals(0, preference(activity, "strategy_failures_2") + preference(activity, "strategy_successes_2"));
        assertEquals(1, preference(activity, "strategy_successes_3"));
    }

    @Test
    public void theProgressionGoesOnWhenTheProxyDoesNotAnswer() {
        // On Wi-Fi with a current proxy key, strategy 0 goes straight to the proxy; with "proxy"
        // down it fails once and strategy 1 finishes the download.
        activeNetwork(ConnectivityManager.TYPE_WIFI);
        // A key fetched earlier, so strategy 0 asks the proxy for the link at once.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("proxy_key", "earlier").putLong("proxy_key_time", System.currentTimeMillis()).commit();
        site.down.add("proxy");
        MainActivity activity = searched("Nina Blue - Morning", 1);
        SearchTest.shownRow(harness, activity, 0).findViewById(R.id.stableseparationdiscoveriesviews).performClick();
        DownloadItem row = SearchTest.item(activity, 0);
        assertTrue(harness.runUntil(() -> row.downloaded, 60000));
        // Exactly one failure for strategy 0 and one success for strategy 1 show that the
        // progression moved on instead of stopping at the unanswered proxy.
        assertEquals(1, preference(activity, "strategy_failures_0"));
        assertEquals(1, preference(activity, "strategy_successes_1"));
    }

    /** Cancels the row's download while the given strategy polls its job: the progression ends there. */
    void cancelWhilePolling(MainActivity activity, int position, int strategy) {
        DownloadItem row = SearchTest.item(activity, position);
        // A one-element array lets the anonymous receiver hand the newest matching item back to
        // the polling lambdas, since captured locals must be effectively final.
        DownloadItem[] resolving = new DownloadItem[1];
        // Registered before the click so no update for this row is missed; it stays registered for
        // the rest of the test, so a second call adds another receiver filtered by its own row
        // URL.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DownloadItem item = (DownloadItem) intent.getSerializableExtra(activity.getString(R.string.EgyptianLivingCondensing));
                // Only action 13 updates for this row's URL are kept, each one overwriting the
                // last, so resolving[0] is always the latest.
                if (intent.getIntExtra(activity.getString(R.string.DigitalOnlyUnlessJapanese), 0) == 13 && item.url.equals(row.url)) {
                    resolving[0] = item;
                }
            }
        }, new IntentFilter(activity.getString(R.string.FieldsDominantAstronomical)));
        SearchTest.shownRow(harness, activity, position).findViewById(R.id.stableseparationdiscoveriesviews).performClick();
        // The cancel must land while the broadcast item names the wanted strategy as current, or
        // the test would check the wrong step.
        assertTrue(harness.runUntil(() -> resolving[0] != null && resolving[0].currentStrategy == strategy, 30000));
        SearchTest.shownRow(harness, activity, position).findViewById(R.id.nothingnessphysicalmonism).performClick();
        // The row stops downloading once the cancel reaches the service.
        assertTrue(harness.runUntil(() -> !row.downloading, 20000));
        // A condition that never holds makes runUntil simply run the app for one more second, so
        // any strategy step that would still follow the cancel has time to show up.
        harness.runUntil(() -> false, 1000);
        // The broadcast item is the one being resolved: its strategy is neither failed nor followed.
        assertFalse(resolving[0].failedStrategies.contains(strategy));
        assertEquals(strategy, resolving[0].currentStrategy);
    }

    @Test
    public void aCancelWhileAJobIsPolledEndsTheProgression() {
        activeNetwork(ConnectivityManager.TYPE_MOBILE);
        site.down.add("direct");
        // Both rows are slow, so each strategy's job is still being polled when the cancel
        // arrives.
        site.slow.add("v001morning");
        site.slow.add("v002paper");
        MainActivity activity = searched("recorded", 20);
        // 0 is skipped on mobile data and 1 fails: strategy 2 polls its job.
        cancelWhilePolling(activity, 0, 2);
        // With 2 failing too, strategy 3 polls its request.
        site.down.add("signed");
        cancelWhilePolling(activity, 1, 3);
    }

    /**
     * With warningEnabled, the click opens a warning whose positive button starts disabled and no
     * service has been started yet; the download then completes and the dialog is gone.
     */
    @Test
    public void theWarningCountsDownBeforeTheDownloadStarts() {
        MainActivity activity = searched("Nina Blue - Morning", 1);
        activity.warningEnabled = true;
        SearchTest.shownRow(harness, activity, 0).findViewById(R.id.stableseparationdiscoveriesviews).performClick();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertFalse(warning.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        // A null next started service shows the click only opened the warning and didn't ask for a
        // download yet.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        DownloadItem row = SearchTest.item(activity, 0);
        assertTrue(harness.runUntil(() -> row.downloaded, 60000));
        assertFalse(warning.isShowing());
    }

    @Test
    public void aWarningLeftWithItsScreenStartsNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The ActivityController is kept so the screen can be paused, stopped and destroyed while
        // the warning is still showing.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = screen.get();
        activity.warningEnabled = true;
        activity.results.search("Nina Blue - Morning", activity);
        assertTrue(harness.runUntil(() -> SearchTest.results(activity).getAdapter().getItemCount() == 1, 20000));
        SearchTest.shownRow(harness, activity, 0).findViewById(R.id.stableseparationdiscoveriesviews).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        screen.pause().stop().destroy();
        // Moves the main looper 15 seconds on, well past the countdown; the step then starts any
        // service the app asked for, so a null DownloadService means none was requested.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        harness.step();
        assertNull(harness.service(DownloadService.class));
    }

    @Test
    public void cancellingARunningDownloadRemovesItsPartialFile() {
        // Marking the media slow keeps the download running long enough to cancel it.
        site.slow.add("v003desert");
        MainActivity activity = searched("Omar Sadik - Desert", 1);
        SearchTest.shownRow(harness, activity, 0).findViewById(R.id.stableseparationdiscoveriesviews).performClick();
        DownloadItem row = SearchTest.item(activity, 0);
        // A width above zero is taken as the sign that the transfer has begun and the cancel
        // button is shown.
        assertTrue(harness.runUntil(() -> row.width > 0, 30000));
        View cancel = SearchTest.shownRow(harness, activity, 0).findViewById(R.id.nothingnessphysicalmonism);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        assertTrue(harness.runUntil(() -> row.partial && !row.downloading, 20000));
        // One more second of running lets the partial file's removal and the store cleanup finish
        // before they are checked.
        harness.runUntil(() -> false, 1000);
        // An empty array rather than null also shows that the download folder itself still exists.
        assertArrayEquals(new String[0], new File(AppUtils.getDownloadDir(activity)).list());
        assertNull(DownloadStore.getInstance(activity).find("v003desert", 1));
    }

    @Test
    public void directDownloadResumesFromTheStoredLinkWithoutResolving() {
        Context app = RuntimeEnvironment.getApplication();
        String path = new File(AppUtils.getDownloadDir(app), "The Harbour Lights - Paper Boats.mp3").getAbsolutePath();
        // savePending stores a paused record that already holds the direct media URL, so the
        // resume needs no resolving.
        DownloadStore.getInstance(app).savePending("v002paper", path, "The Harbour Lights - Paper Boats", 1, 8482, 4000,
                MediaSite.BASE + "/media/v002paper.mp3", null);
        // With direct_download on, the resume button fetches the stored URL directly.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("direct_download", true).commit();
        MainActivity activity = searched("Nina Blue - Morning", 1);
        View paused = DownloadListTest.shownRow(harness, activity, 0);
        View resume = paused.findViewById(R.id.waywordaionegyptian);
        assertEquals(View.VISIBLE, resume.getVisibility());
        resume.performClick();
        DownloadItem row = DownloadListTest.item(activity, 0);
        assertTrue(harness.runUntil(() -> row.progress == 100, 30000));
        assertEquals(path, row.extra);
        assertTrue(new File(path).isFile());
        // No preference key starting with strategy_ shows that no strategy of the resolver
        // progression ran for the resume.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getAll().keySet().stream().noneMatch(k -> k.startsWith("strategy_")));

        // A result with no stored link fails as unresolved and is kept for later.
        SearchTest.shownRow(harness, activity, 0).findViewById(R.id.stableseparationdiscoveriesviews).performClick();
        // The result row has no stored link, so with direct download on it fails, stays pending
        // and its store record is marked paused.
        DownloadItem result = SearchTest.item(activity, 0);
        assertTrue(harness.runUntil(() -> result.downloadPending, 30000));
        assertNotNull(notification(activity, "Error: No download link found"));
        assertTrue(DownloadStore.getInstance(app).find("v001morning", 1).paused);
    }

    @Test
    public void saveButtonDownloadsAndRecordsTheVideo() {
        // The save button downloads the video as an mp4: its path lands in sourceKey rather than
        // extra, and the downloads list shows it as a finished video.
        MainActivity activity = searched("Nina Blue - Morning", 1);
        SearchTest.shownRow(harness, activity, 0).findViewById(R.id.lifemosincludealfred).performClick();
        DownloadItem row = SearchTest.item(activity, 0);
        assertTrue(harness.runUntil(() -> row.saved, 60000));
        File file = new File(AppUtils.getDownloadDir(activity), "Nina Blue - Morning Light.mp4");
        assertEquals(file.getAbsolutePath(), row.sourceKey);
        assertTrue(file.isFile());
        // The store record is polled because it may be written after saved turns true.
        assertTrue(harness.runUntil(() -> DownloadStore.getInstance(activity).find("v001morning", 0) != null, 5000));
        DownloadItem listed = DownloadListTest.item(activity, 0);
        assertTrue(listed.isVideo);
        assertEquals(100, listed.progress);
        View shown = SearchTest.shownRow(harness, activity, 0);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.attributeinteractingwilliamdivinejapanese).getVisibility());
        assertEquals("video/*", shadowOf(notification(activity, "Download complete").contentIntent).getSavedIntent().getType());
    }

    /** Long-presses the row's save button and picks a quality from the dialog. */
    void downloadWithQuality(MainActivity activity, int position, int option) {
        View button = SearchTest.shownRow(harness, activity, position).findViewById(R.id.lifemosincludealfred);
        assertTrue(button.performLongClick());
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Three quality options are offered; the tests pick 0, 1 and 2.
        assertEquals(3, options.getCount());
        options.performItemClick(options.getAdapter().getView(option, null, options), option, option);
        DownloadItem row = SearchTest.item(activity, position);
        // Waiting for the save to finish makes lastServed reflect this download's stream request.
        assertTrue(harness.runUntil(() -> row.saved, 60000));
    }

    String lastServed() {
        // The newest request path the media site recorded; with nothing served, the index is -1
        // and get throws.
        return site.served.get(site.served.size() - 1);
    }

    @Test
    public void theChosenQualityDecidesTheStream() {
        // The picked quality becomes the res parameter of the stream request, e.g. option 0 gives
        // res=720p and option 2 gives res=360p.
        MainActivity activity = searched("recorded", 20);
        downloadWithQuality(activity, 0, 0);
        assertEquals("v001morning.mp4?res=720p", lastServed());
        downloadWithQuality(activity, 1, 2);
        assertEquals("v002paper.mp4?res=360p", lastServed());
        // These pages offer only separate video streams: the extraction task's format 22 or 18.
        downloadWithQuality(activity, 10, 1);
        assertEquals("v011desert.mp4?itag=22", lastServed());
        downloadWithQuality(activity, 11, 2);
        assertEquals("v012northern.mp4?itag=18", lastServed());
        // So do pages whose streams don't answer.
        site.broken.add("mp4?res=");
        // With every "mp4?res=" request broken, row 2 falls back the same way, and option 2 ends
        // at itag 18.
        downloadWithQuality(activity, 2, 2);
        assertEquals("v003desert.mp4?itag=18", lastServed());
    }

    @Test
    public void aVideoTriedAgainTakesTheAlternateLinkFirst() {
        // With "watch" down, the first save fails and leaves savePending, so the second save can
        // take another path.
        site.down.add("watch");
        MainActivity activity = searched("Nina Blue - Morning", 1);
        SearchTest.shownRow(harness, activity, 0).findViewById(R.id.lifemosincludealfred).performClick();
        DownloadItem row = SearchTest.item(activity, 0);
        assertTrue(harness.runUntil(() -> row.savePending, 60000));
        // The failed row's cancel button clears it, and the save button starts the second attempt.
        SearchTest.shownRow(harness, activity, 0).findViewById(R.id.chaosisismicrocosmospeircethose).performClick();
        assertTrue(harness.runUntil(() -> !row.savePending, 10000));
        SearchTest.shownRow(harness, activity, 0).findViewById(R.id.lifemosincludealfred).performClick();
        assertTrue(harness.runUntil(() -> row.saved, 60000));
        // The served path is the failure message, so a wrong link shows what was actually fetched.
        assertTrue(lastServed(), lastServed().startsWith("v001morning.mp4?token="));
    }
}
