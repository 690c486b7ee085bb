/*
 * Hosts the search results and downloads list fragments and keeps them in step with the download
 * service: a local broadcast receiver, registered in onCreate and removed in onDestroy, reads an
 * item and a code from each intent and calls the matching methods on the fragments. Search and
 * send intents reach the results fragment, at creation or through onNewIntent. The activity also
 * owns the text-to-speech engine, the static now-playing view and the calls that stop playback and
 * clear result rows for deleted files.
 */
package com.eltefen.search;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

/**
 * The one screen: the search results above the downloads list, with the search progress bar and
 * the title now playing. Its receiver hands each local broadcast to the rows it is about.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Static, and set to null in onDestroy so the field does not keep a destroyed activity's view
     * reachable.
     */
    static TextView nowPlayingTitle;

    /**
     * Whether a download first shows the warning countdown.
     */
    boolean warningEnabled;

    SearchResultsFragment results;
    DownloadListFragment downloads;
    private TextToSpeech speech;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadItem item = (DownloadItem) intent.getSerializableExtra(ResourceUtil.getString(context, R.string.EgyptianLivingCondensing));
            int code = intent.getIntExtra(ResourceUtil.getString(context, R.string.DigitalOnlyUnlessJapanese), 0);
            // Codes come in audio and video pairs, odd for audio and even for video: 1/2, 11/12,
            // 3/4, 5/6, 7/8 and 9/10 each reach both fragments, 13 reaches only the results and 14
            // only the downloads list; any other code is ignored.
            switch (code) {
                case 1:
                    results.onItemLoaded(item);
                    downloads.addAudioEntry(item, context);
                    break;
                case 2:
                    results.onItemSaved(item);
                    downloads.addVideoEntry(item, context);
                    break;
                case 11:
                    results.onItemLoaded(item);
                    downloads.resetAudioState(item, context);
                    break;
                case 12:
                    results.onItemSaved(item);
                    downloads.resetVideoState(item, context);
                    break;
                case 3:
                case 4:
                    // Progress intents are read from separate extras rather than from the
                    // serialized item.
                    progress(context, intent, code == 3);
                    break;
                case 5:
                    results.onItemQueued(item);
                    downloads.markAudioFinished(item, context);
                    break;
                case 6:
                    results.onItemDownloaded(item);
                    downloads.markVideoFinished(item, context);
                    break;
                case 7:
                    results.onItemFailed(item);
                    downloads.promoteAudioEntry(item);
                    break;
                case 8:
                    results.onItemStopped(item);
                    downloads.promoteVideoEntry(item);
                    break;
                // A task that had received data (sourceTag is set then) leaves its row partial.
                case 9:
                    if (item.sourceTag != null) results.onItemRefreshed(item);
                    else results.onItemReset(item);
                    downloads.removeAudioEntry(item);
                    break;
                case 10:
                    if (item.sourceTag != null) results.onItemCleared(item);
                    else results.onItemUnsaved(item);
                    downloads.removeVideoEntry(item);
                    break;
                case 13:
                    results.onItemUpdated(item);
                    break;
                case 14:
                    downloads.updateRemaining(item);
                    break;
                case PlaybackService.PLAYBACK_ENDED:
                    results.cancelSelection();
                    break;
            }
        }
    };

    private void progress(Context context, Intent intent, boolean audio) {
        String name = intent.getStringExtra(ResourceUtil.getString(context, R.string.ChristianityHawkingEstablish));
        String url = intent.getStringExtra(ResourceUtil.getString(context, R.string.NietzscheFragmentsWhich));
        // The hash selects the result row; a missing int extra defaults to 0, so an intent without
        // a percent sets progress 0.
        int hash = intent.getIntExtra(ResourceUtil.getString(context, R.string.WhileSignsHumeQuineAfeeasiacolumbiaedu), 0);
        int percent = intent.getIntExtra(ResourceUtil.getString(context, R.string.AristotleIsaacEarlyChange), 0);
        String size = intent.getStringExtra(ResourceUtil.getString(context, R.string.CosmismBifurcatedPassedChoiceFact));
        if (audio) {
            results.setItemDownloadProgress(hash, percent);
            downloads.upsertAudioProgress(name, url, hash, percent, size, context);
        } else {
            results.setItemSaveProgress(hash, percent);
            downloads.upsertVideoProgress(name, url, hash, percent, size, context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrategySettings.init(this);
        setContentView(R.layout.activity_main);
        nowPlayingTitle = findViewById(R.id.now_playing);
        warningEnabled = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(ResourceUtil.getString(this, R.string.pref_warning), true);
        FragmentManager fragments = getSupportFragmentManager();
        // After a recreation the fragments already exist and are found by container id; only when
        // none is found are both created and added.
        results = (SearchResultsFragment) fragments.findFragmentById(R.id.results);
        downloads = (DownloadListFragment) fragments.findFragmentById(R.id.downloads);
        if (results == null) {
            results = new SearchResultsFragment();
            downloads = new DownloadListFragment();
            // commitNow attaches both fragments before the search below runs and before any
            // broadcast reaches the receiver, which calls into them directly.
            fragments.beginTransaction().add(R.id.results, results).add(R.id.downloads, downloads).commitNow();
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter(ResourceUtil.getString(this, R.string.FieldsDominantAstronomical)));
        search(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent for any code that reads it later.
        setIntent(intent);
        // A send intent goes to handleSendIntent; anything else goes through search, which acts
        // only on ACTION_SEARCH.
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            results.handleSendIntent(this);
        } else {
            search(intent);
        }
    }

    private void search(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            results.search(intent.getStringExtra(SearchManager.QUERY), this);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // speech stays null when speak was never called; shutdown releases the engine otherwise.
        if (speech != null) speech.shutdown();
        nowPlayingTitle = null;
        super.onDestroy();
    }

    void showAd() {
        AdStandIn.show(this);
    }

    /**
     * Called when the selected result is tapped again or another one is chosen: the playing row
     * is cleared and the player stopped.
     */
    void setLoading(boolean loading) {
        // Passing false does nothing; true clears the selected result, stops PlaybackService and
        // empties the now-playing title.
        if (!loading) return;
        results.cancelSelection();
        stopService(new Intent(this, PlaybackService.class));
        nowPlayingTitle.setText(null);
    }

    void speak(final String text) {
        if (speech == null) {
            // The engine is built on the first call and speaks only once its asynchronous init
            // reports SUCCESS; a failed init drops the text.
            speech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
                }
            });
        } else {
            // QUEUE_FLUSH drops whatever is still being spoken, and the text itself serves as the
            // utterance id.
            speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
        }
    }

    /**
     * The search results stand for the media library: a deleted file clears its result row.
     */
    MainActivity getMediaLibrary() {
        return this;
    }

    void removeAudio(String url) {
        // The url selects the result row; audio and video removals go to different reset methods
        // of the results fragment.
        results.resetItemById(url);
    }

    void removeVideo(String url) {
        results.clearItemResult(url);
    }
}
