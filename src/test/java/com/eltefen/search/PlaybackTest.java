/*
 * Robolectric tests of playback: stream taps and stops on result rows, a video stream on a long
 * press, a downloaded file from the details button, a queue of finished files, speech on a
 * thumbnail tap, and the advertisement dialog. playing() polls the harness until PlaybackService
 * exists and its MediaPlayer shadow reports STARTED, then returns the data source, so assertions
 * compare the URL or path the player was given. Some tests send com.eltefen.search.UPDATE
 * broadcasts themselves to change a row's state without running a download.
 */
package com.eltefen.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import site.MediaSite;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends WithSite {

    @After
    public void internalPlayerOff() {
        // The flag is static, so it is reset after every test to keep the one test that sets it
        // from affecting the next.
        FeatureFlags.useInternalPlayer = false;
    }

    /** What the player plays now, once it has started; null when it stops first. */
    DataSource playing() {
        // The wait's result is ignored: after a timeout the source read below is still compared,
        // or null comes back if the service or player is gone.
        harness.runUntil(() -> {
            PlaybackService player = harness.service(PlaybackService.class);
            return player != null && player.player != null
                    && shadowOf(player.player).getState() == ShadowMediaPlayer.State.STARTED;
        }, 20000);
        PlaybackService player = harness.service(PlaybackService.class);
        return player == null || player.player == null ? null : shadowOf(player.player).getDataSource();
    }

    @Test
    public void aResultPlaysItsAudioStreamAndATapOnItAgainStopsIt() {
        MainActivity activity = searched("Nina Blue - Morning", 1);
        SearchTest.shownRow(harness, activity, 0).findViewById(R.id.itselfvieweddionysus).performClick();
        assertEquals(DataSource.toDataSource(MediaSite.BASE + "/media/v001morning.m4a"), playing());
        assertEquals("Nina Blue - Morning Light", MainActivity.nowPlayingTitle.getText().toString());
        DownloadItem row = SearchTest.item(activity, 0);
        assertTrue(row.playing);
        assertEquals("Stop", ((TextView) SearchTest.shownRow(harness, activity, 0).findViewById(R.id.itselfvieweddionysus)).getText().toString());

        SearchTest.shownRow(harness, activity, 0).findViewById(R.id.itselfvieweddionysus).performClick();
        // The step lets the harness destroy the service that the stop click stopped, so service()
        // then returns null.
        harness.step();
        assertFalse(row.playing);
        assertNull(harness.service(PlaybackService.class));
    }

    @Test
    public void aRowOfANewSearchPlaysWhileTheLastOneStillPlays() {
        // A ten-minute media length keeps the first stream playing through the second search; the
        // harness's default two seconds could end it first.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        MainActivity activity = searched("Nina Blue - Morning", 1);
        SearchTest.shownRow(harness, activity, 0).findViewById(R.id.itselfvieweddionysus).performClick();
        assertEquals(DataSource.toDataSource(MediaSite.BASE + "/media/v001morning.m4a"), playing());
        activity.results.search("Paper Boats", activity);
        // "Paper Boats" returns three rows, and row 0 of the new list is tapped while the old
        // stream still plays.
        assertTrue(harness.runUntil(() -> SearchTest.results(activity).getAdapter().getItemCount() == 3, 20000));
        SearchTest.shownRow(harness, activity, 0).findViewById(R.id.itselfvieweddionysus).performClick();
        DownloadItem row = SearchTest.item(activity, 0);
        assertTrue(row.playing);
        assertEquals(row.name, MainActivity.nowPlayingTitle.getText().toString());
    }

    @Test
    public void aLongPressPlaysTheVideoStreamUntilItEnds() {
        MainActivity activity = searched("Nina Blue - Morning", 1);
        assertTrue(SearchTest.shownRow(harness, activity, 0).findViewById(R.id.itselfvieweddionysus).performLongClick());
        // The long press asks for the 360p video stream instead of the m4a audio a plain tap
        // plays.
        assertEquals(DataSource.toDataSource(MediaSite.BASE + "/media/v001morning.mp4?res=360p"), playing());
        DownloadItem row = SearchTest.item(activity, 0);
        // After its two seconds the player stops and the row is no longer selected.
        assertTrue(harness.runUntil(() -> !row.playing, 10000));
    }

    @Test
    public void theDetailsButtonPlaysTheDownloadedAudio() {
        MainActivity activity = searched("Nina Blue - Morning", 1);
        DownloadItem finished = new DownloadItem(SearchTest.item(activity, 0));
        // The path doesn't need to exist, because the harness makes the player shadow accept any
        // source.
        finished.extra = "/storage/Nina Blue - Morning Light.mp3";
        // What a finished audio download broadcasts.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.eltefen.search.UPDATE")
                .putExtra("item", finished).putExtra("action", 5));
        // Local broadcasts are delivered through the main looper, so this step lets the activity
        // handle the update before the click.
        harness.step();
        SearchTest.shownRow(harness, activity, 0).findViewById(R.id.divinelyentityarmstrong).performClick();
        assertEquals(DataSource.toDataSource(finished.extra), playing());
    }

    @Test
    public void aDownloadedRowPlaysTheFinishedAudioFromItsPlaceInTheQueue() throws Exception {
        FeatureFlags.useInternalPlayer = true;
        // Each call returns the path of a finished file, and both files become the playback queue
        // once the internal player is on.
        String first = DownloadListTest.finished("v001morning", "Nina Blue - Morning Light", false);
        String second = DownloadListTest.finished("v002paper", "The Harbour Lights - Paper Boats", false);
        MainActivity activity = launch();
        // Newest first: the second file is on top, and a tap on the first plays it as the queue's second.
        DownloadListTest.shownRow(harness, activity, 1).performClick();
        assertEquals(1, PlaybackService.queuePosition);
        assertEquals(2, PlaybackService.queue.size());
        assertEquals(DataSource.toDataSource(first), playing());
        assertEquals("Nina Blue - Morning Light", MainActivity.nowPlayingTitle.getText().toString());
        // The other file is still in place while the first one plays from the queue.
        assertTrue(new File(second).isFile());
    }

    @Test
    public void aThumbnailTapSpeaksTheName() {
        MainActivity activity = searched("Nina Blue - Morning", 1);
        SearchTest.shownRow(harness, activity, 0).findViewById(R.id.actionsubjectivismcomekripke).performClick();
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The speech engine reports that it is ready.
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Nina Blue - Morning Light", shadowOf(speech).getLastSpokenText());
    }

    static String title(Dialog dialog) {
        // Reads the AlertDialog's title view; null when ShadowDialog has no latest dialog at all.
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    @Test
    public void anAdShowsEveryThirdSearchOrAfterFiveFailures() {
        // This counts as the first search, "lena" the second with no ad, and "omar" the third,
        // which shows it.
        MainActivity activity = searched("blue", 4);
        DownloadItem failed = SearchTest.item(activity, 0);
        activity.results.search("lena", activity);
        assertNull(title(ShadowDialog.getLatestDialog()));
        activity.results.search("omar", activity);
        assertEquals("Advertisement", title(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();

        // Five action 7 broadcasts carry the same row, and the step that follows delivers them to
        // the activity.
        for (int i = 0; i < 5; i++) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.eltefen.search.UPDATE")
                    .putExtra("item", failed).putExtra("action", 7));
        }
        harness.step();
        // Clearing ShadowDialog drops the earlier ad, so a dialog found next comes from the fourth
        // search, which isn't a third one and shows the ad only because of the five broadcasts.
        ShadowDialog.reset();
        activity.results.search("kofi", activity);
        assertEquals("Advertisement", title(ShadowDialog.getLatestDialog()));
    }
}
