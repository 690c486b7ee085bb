/*
 * Robolectric tests of the downloads list and the store behind it. The tests cover how stored
 * pending and finished downloads show up as rows, how rows pause, resume, delete, open and share,
 * how the adapter orders, promotes and finishes entries, and how the store keeps one record per
 * page and type. The helpers set up state directly: finished() copies a stub media file into the
 * download directory and records it, and savePending adds a paused record. harness.runUntil waits
 * up to the given milliseconds for a condition and reports whether it held, so the assertions can
 * wait for background work to reach the rows.
 */
package com.eltefen.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import site.MediaSite;

@RunWith(RobolectricTestRunner.class)
public class DownloadListTest extends WithSite {
    private final Context app = RuntimeEnvironment.getApplication();

    static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.journeyconcerningparticularfields);
    }

    static DownloadItem item(MainActivity activity, int position) {
        return ((DownloadListFragment.DownloadAdapter) list(activity).getAdapter()).getItem(position);
    }

    /** The row at position, once the list shows it. */
    static View shownRow(Harness harness, MainActivity activity, int position) {
        // First waits until the adapter holds the row, then scrolls to it, because
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        assertTrue(harness.runUntil(() -> list(activity).getAdapter().getItemCount() > position, 10000));
        list(activity).scrollToPosition(position);
        assertTrue(harness.runUntil(() -> list(activity).findViewHolderForAdapterPosition(position) != null, 5000));
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finished download on record, with its file. */
    static String finished(String url, String name, boolean video) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The file name is the display name plus .mp3 or .mp4, and its content is copied from the
        // stub sample of the same type, so open, share and delete tests work on a real file.
        File file = new File(AppUtils.getDownloadDir(app), name + (video ? ".mp4" : ".mp3"));
        file.getParentFile().mkdirs();
        Files.copy(new File("stubs/site/media/sample" + (video ? ".mp4" : ".mp3")).toPath(), file.toPath());
        // Video and audio go through separate store calls; the store test below shows that one
        // page keeps a record of each type.
        if (video) DownloadStore.getInstance(app).addVideo(url, file.getAbsolutePath(), name);
        else DownloadStore.getInstance(app).addAudio(url, file.getAbsolutePath(), name);
        return file.getAbsolutePath();
    }

    @Test
    public void atStartTheListShowsPendingThenFinishedDownloads() throws Exception {
        // Two finished records and one pending: the pending row comes first, and its 250 of 1000
        // shows as progress 25.
        finished("v001morning", "Nina Blue - Morning Light", false);
        finished("v002paper", "The Harbour Lights - Paper Boats", true);
        DownloadStore.getInstance(app).savePending("v003desert", "/x/Omar Sadik - Desert Road.mp3", "Omar Sadik - Desert Road", 1,
                1000, 250, MediaSite.BASE + "/media/v003desert.mp3", null);
        MainActivity activity = launch();
        View pending = shownRow(harness, activity, 0);
        assertEquals("Omar Sadik - Desert Road", SearchTest.text(pending, R.id.linguisticaionuniversitycomponentsludwig));
        assertEquals(25, item(activity, 0).progress);
        assertEquals(View.VISIBLE, pending.findViewById(R.id.waywordaionegyptian).getVisibility());
        assertEquals("Play Resume", SearchTest.text(pending, R.id.waywordaionegyptian));
        // The finished video, recorded after the audio, sits above it.
        View video = shownRow(harness, activity, 1);
        assertEquals("The Harbour Lights - Paper Boats", SearchTest.text(video, R.id.linguisticaionuniversitycomponentsludwig));
        assertEquals("Video", SearchTest.text(video, R.id.actionsubjectivismcomekripke));
        assertEquals("Download complete", SearchTest.text(video, R.id.cosmologyeditphysicscreatedkant));
        assertEquals(View.GONE, video.findViewById(R.id.orbsabstractionidealism).getVisibility());
        View audio = shownRow(harness, activity, 2);
        assertEquals("Audio", SearchTest.text(audio, R.id.actionsubjectivismcomekripke));
        assertEquals(3, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void aDownloadBrokenOffStaysPausedAndResumesWithItsPathAndLink() {
        // The stub site cuts this download short, so the first attempt stops partway, the row is
        // kept paused, and the store keeps the resolved http link.
        site.truncated.add("v001morning");
        MainActivity activity = searched("Nina Blue - Morning", 1);
        SearchTest.shownRow(harness, activity, 0).findViewById(R.id.stableseparationdiscoveriesviews).performClick();
        // Waits for a single row that is paused, showing that a download cut off is kept rather
        // than dropped.
        assertTrue(harness.runUntil(() -> list(activity).getAdapter().getItemCount() == 1 && item(activity, 0).paused, 60000));
        DownloadItem row = item(activity, 0);
        assertTrue(row.progress > 0 && row.progress < 100);
        DownloadItem stored = DownloadStore.getInstance(app).find("v001morning", 1);
        assertTrue(stored.resolvedUrl.startsWith("http"));

        // With truncation off, resuming must reach 100 and write to the same file path that the
        // paused record kept.
        site.truncated.clear();
        shownRow(harness, activity, 0).findViewById(R.id.waywordaionegyptian).performClick();
        assertTrue(harness.runUntil(() -> row.progress == 100, 60000));
        assertEquals(stored.extra, row.extra);
        assertTrue(new File(stored.extra).isFile());
        assertEquals(1, site.served.stream().filter(s -> s.startsWith("v001morning.mp3")).count() > 0 ? 1 : 0);
    }

    @Test
    public void aPausedRowRunsAgainWhenItsResultIsDownloaded() {
        // A paused record for the same page as the search result: downloading the result must take
        // up this row, clear its paused state, hide its resume button and then complete.
        String path = new File(AppUtils.getDownloadDir(app), "Nina Blue - Morning Light.mp3").getAbsolutePath();
        DownloadStore.getInstance(app).savePending("v001morning", path, "Nina Blue - Morning Light", 1,
                8482, 4000, MediaSite.BASE + "/media/v001morning.mp3", null);
        MainActivity activity = searched("Nina Blue - Morning", 1);
        assertTrue(shownRow(harness, activity, 0).findViewById(R.id.waywordaionegyptian).isShown());
        SearchTest.shownRow(harness, activity, 0).findViewById(R.id.stableseparationdiscoveriesviews).performClick();
        assertTrue(harness.runUntil(() -> !item(activity, 0).paused, 20000));
        assertFalse(shownRow(harness, activity, 0).findViewById(R.id.waywordaionegyptian).isShown());
        assertTrue(harness.runUntil(() -> !DownloadStore.getInstance(app).getCompletedItems().isEmpty(), 60000));
    }

    @Test
    public void theDeleteButtonOfARunningRowCancelsIt() {
        // A slow download keeps running long enough to press delete partway; the row goes away
        // without the test pressing any confirmation, and the search result is no longer marked
        // downloading.
        site.slow.add("v001morning");
        MainActivity activity = searched("Nina Blue - Morning", 1);
        SearchTest.shownRow(harness, activity, 0).findViewById(R.id.stableseparationdiscoveriesviews).performClick();
        assertTrue(harness.runUntil(() -> list(activity).getAdapter().getItemCount() == 1 && item(activity, 0).progress > 0, 30000));
        View running = shownRow(harness, activity, 0);
        assertTrue(SearchTest.text(running, R.id.cosmologyeditphysicscreatedkant).startsWith("Downloading "));
        running.findViewById(R.id.componentsassociationenactivism).performClick();
        assertTrue(harness.runUntil(() -> list(activity).getAdapter().getItemCount() == 0, 20000));
        assertFalse(SearchTest.item(activity, 0).downloading);
    }

    /** Deletes the row at position through its delete button and the confirmation. */
    void delete(MainActivity activity, int position) {
        shownRow(harness, activity, position).findViewById(R.id.componentsassociationenactivism).performClick();
        // ShadowDialog returns the dialog shown last; its positive button confirms the delete.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void deletingAFinishedOrPausedRowRemovesItsFileAndRecord() throws Exception {
        String path = finished("v001morning", "Nina Blue - Morning Light", false);
        MainActivity activity = launch();
        delete(activity, 0);
        // Deleting a finished row removes both its file and its completed record.
        assertTrue(harness.runUntil(() -> !new File(path).exists() && DownloadStore.getInstance(app).getCompletedItems().isEmpty(), 10000));
        assertEquals(0, list(activity).getAdapter().getItemCount());

        String part = finished("v002paper", "The Harbour Lights - Paper Boats", false);
        // A paused record whose part file exists; refresh(true) reloads the list so the row shows
        // its resume button, and deleting it must remove the file and then the record.
        DownloadStore.getInstance(app).savePending("v002paper", part, "The Harbour Lights - Paper Boats", 1, 8482, 4000, null, null);
        activity.downloads.refresh(true);
        assertTrue(shownRow(harness, activity, 0).findViewById(R.id.waywordaionegyptian).isShown());
        delete(activity, 0);
        assertTrue(harness.runUntil(() -> !new File(part).exists(), 10000));
        // Waits 500 ms on a condition that never holds, giving the record removal time before the
        // check.
        harness.runUntil(() -> false, 500);
        assertNull(DownloadStore.getInstance(app).find("v002paper", 1));
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void openingAFinishedRowHandsItsFileToAnAppOrDropsARowWithoutFile() throws Exception {
        String audio = finished("v001morning", "Nina Blue - Morning Light", false);
        finished("v002paper", "The Harbour Lights - Paper Boats", true);
        MainActivity activity = launch();
        shownRow(harness, activity, 1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("audio/*", open.getType());
        assertEquals(Uri.parse("content://com.eltefen.search.files/downloads/Download/Eltefen%20Search/Nina%20Blue%20-%20Morning%20Light.mp3"),
                open.getData());

        // With the file gone, a click starts nothing, drops the row and removes the audio record,
        // leaving the video as the only row.
        new File(audio).delete();
        shownRow(harness, activity, 1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertNull(DownloadStore.getInstance(app).find("v001morning", 1));
    }

    @Test
    public void longPressSharesTheFile() throws Exception {
        finished("v002paper", "The Harbour Lights - Paper Boats", true);
        MainActivity activity = launch();
        assertTrue(shownRow(harness, activity, 0).performLongClick());
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("Paper%20Boats.mp4"));
    }

    static DownloadItem entry(String url, int progress, boolean video) {
        // Audio entries get a path under /a/ and video entries one under /v/, with the other path
        // left null.
        DownloadItem entry = new DownloadItem(url, url, video ? null : "/a/" + url, video ? "/v/" + url : null);
        entry.progress = progress;
        entry.isVideo = video;
        return entry;
    }

    static ArrayList<DownloadItem> entries(DownloadItem... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /**
     * Gives the row urls from top to bottom, separated by spaces, so an order check reads as one
     * string such as "B A F1 F2".
     */
    static String order(DownloadListFragment.DownloadAdapter adapter) {
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) order.append(adapter.getItem(i).url).append(' ');
        return order.toString().trim();
    }

    @Test
    public void theAdapterKeepsRunningRowsOnTopAndCountsFinishedOnes() {
        MainActivity activity = launch();
        // replaceItems takes the finished entries, then the pending ones, then the force flag.
        DownloadListFragment.DownloadAdapter adapter = (DownloadListFragment.DownloadAdapter) list(activity).getAdapter();
        // Pending records come out reversed on top of the finished ones.
        adapter.replaceItems(entries(entry("F1", 100, false), entry("F2", 100, false)),
                entries(entry("A", 10, false), entry("B", 20, false)), false);
        assertEquals("B A F1 F2", order(adapter));
        // A forced reload keeps the rows still running and drops the store's pending list.
        adapter.replaceItems(entries(entry("F3", 100, false)), entries(entry("C", 5, false)), true);
        assertEquals("B A F3", order(adapter));
        // A failed row that had started is kept, paused, and moved to the top; one that had not is dropped.
        adapter.promoteAudioEntry(entry("A", 0, false));
        assertEquals("A B F3", order(adapter));
        assertTrue(adapter.getItem(0).paused);
        // An entry added at progress 0 and then promoted is removed again, so the order stays A B
        // F3; the video case below does the same.
        DownloadItem unstarted = entry("N", 0, false);
        adapter.addAudioEntry(unstarted, activity);
        adapter.promoteAudioEntry(unstarted);
        assertEquals("A B F3", order(adapter));
        DownloadItem unstartedVideo = entry("V", 0, true);
        adapter.addVideoEntry(unstartedVideo, activity);
        adapter.promoteVideoEntry(unstartedVideo);
        assertEquals("A B F3", order(adapter));
        // markAudioFinished counts the finished rows before the match.
        adapter.replaceItems(entries(entry("F1", 100, false), entry("R", 40, false), entry("F2", 100, true)), null, false);
        // M is added to the adapter, and the list is then replaced so M sits at index 3, behind
        // F1, R and F2.
        DownloadItem match = entry("M", 50, false);
        adapter.addAudioEntry(match, activity);
        adapter.replaceItems(entries(entry("F1", 100, false), entry("R", 40, false), entry("F2", 100, true), entry("M", 50, false)), null, false);
        // F1 and F2 are the finished rows before M, so the count is 2 (R at 40 does not count),
        // and M is set to 100.
        assertEquals(2, adapter.markAudioFinished(match, activity));
        assertEquals(100, adapter.getItem(3).progress);
        // X is not in the list, so every row at 100 is counted: F1, F2 and now M, giving 3.
        assertEquals(3, adapter.markAudioFinished(entry("X", 0, false), activity));
    }

    @Test
    public void aRowShowsTheResumeButtonOnlyWhilePaused() {
        MainActivity activity = launch();
        DownloadListFragment.DownloadAdapter adapter = (DownloadListFragment.DownloadAdapter) list(activity).getAdapter();
        DownloadItem paused = entry("P", 40, false);
        paused.paused = true;
        // The paused pending row lands at index 0 above the finished F, so binding index 0 shows
        // the button and binding index 1 hides it.
        adapter.replaceItems(entries(entry("F", 100, false)), entries(paused), false);
        DownloadListFragment.DownloadAdapter.ItemViewHolder holder = adapter.createHolder(list(activity), 0);
        adapter.bindItem(holder, 0);
        assertEquals(View.VISIBLE, holder.openButton.getVisibility());
        adapter.bindItem(holder, 1);
        assertEquals(View.GONE, holder.openButton.getVisibility());
    }

    @Test
    public void theListTakesTheStoreOnTheMainThread() throws Exception {
        MainActivity activity = launch();
        // Lets the startup load settle before the store changes.
        harness.runUntil(() -> false, 500);
        finished("v001morning", "Nina Blue - Morning Light", false);
        activity.downloads.refresh(true);
        // The store is read in the background; the rows change only when the main thread runs.
        Thread.sleep(1000);
        assertEquals(0, list(activity).getAdapter().getItemCount());
        // Once the main looper runs, the posted result brings the row in.
        assertTrue(harness.runUntil(() -> list(activity).getAdapter().getItemCount() == 1, 5000));
    }

    @Test
    public void theStoreKeepsOneRecordPerPageAndType() {
        // The fourth savePending argument and find's second are the type, 1 for audio and 0 for
        // video. Keeping one record per page and type means addAudio takes the place of the
        // pending audio record, leaving one completed audio and the pending video.
        DownloadStore store = DownloadStore.getInstance(app);
        store.savePending("v1", "/a/v1.mp3", "One", 1, 200, 50, "http://x/v1.mp3", "http://x/v1.png");
        store.savePending("v1", "/v/v1.mp4", "One", 0, 0, 0, "", null);
        store.addAudio("v1", "/a/v1.mp3", "One");
        assertEquals(1, store.getCompletedItems().size());
        assertEquals(1, store.getPendingItems().size());
        assertTrue(store.getPendingItems().get(0).isVideo);
        assertEquals("/a/v1.mp3", store.find("v1", 1).extra);
        assertEquals("/v/v1.mp4", store.find("v1", 0).sourceKey);
        // deleteAudio reports whether a record went away: false for an unknown page, true for v1,
        // after which find no longer sees it.
        assertFalse(store.deleteAudio("v2"));
        assertTrue(store.deleteAudio("v1"));
        assertNull(store.find("v1", 1));
        // remove takes the record itself, here clearing the last pending one.
        store.remove(store.find("v1", 0));
        assertTrue(store.getPendingItems().isEmpty());
    }
}
