/*
 * Plays entries of the static queue with one MediaPlayer at a time. onStartCommand reads the mode
 * and an optional start position from the intent. play() then releases any old player and resolves
 * the entry's source on a background thread, posting it back to the main thread, where start()
 * prepares a player asynchronously and onPrepared starts it. In queue mode onCompletion moves on
 * to the next entry. A missing source, a bad position, an error or the last completion each go
 * through ended(), which releases the player, sends a local broadcast and stops the service. The
 * generation counter drops sources that arrive for a start already replaced.
 */
package com.eltefen.search;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

/**
 * The player. It plays queue[queuePosition] with MediaPlayer: in ACTION_PLAY_QUEUE the item's
 * audio file (extra) or else its audio stream, then the next entry; in ACTION_PLAY_SINGLE the
 * item's video file (sourceKey) or else its video stream. When playback ends by itself it
 * broadcasts code 15, and the results list clears its selection.
 */
public class PlaybackService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    static final int ACTION_PLAY_QUEUE = 1;
    static final int ACTION_PLAY_SINGLE = 2;
    /**
     * Sent under the same extra key that carries the mode on the way in, so a receiver reads a
     * single key.
     */
    static final int PLAYBACK_ENDED = 15;

    /**
     * Static, so the queue, position and started flag outlive any one service instance and can be
     * set by other classes in the package before a start.
     */
    static ArrayList<DownloadItem> queue = new ArrayList<>();
    static int queuePosition;
    static boolean queueStarted;

    /**
     * The background resolve in play() posts back through this main-looper handler, so start() and
     * the generation check run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    MediaPlayer player;
    private int mode = ACTION_PLAY_QUEUE;
    /**
     * Counts the starts, so a stream resolved for an earlier start is not played.
     */
    private int generation;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) return START_NOT_STICKY;
        // A missing mode falls back to queue mode; a missing position keeps the current
        // queuePosition, so a start without one resumes at the shared index.
        mode = intent.getIntExtra(ResourceUtil.getString(this, R.string.DigitalOnlyUnlessJapanese), ACTION_PLAY_QUEUE);
        queuePosition = intent.getIntExtra(ResourceUtil.getString(this, R.string.HeldUnlikeContinuumAuthorsHence), queuePosition);
        queueStarted = true;
        play();
        return START_NOT_STICKY;
    }

    private void play() {
        // Releasing first keeps the old player from playing on under the new entry.
        release();
        // An empty queue or an index past the end ends playback at once; e.g. position 3 with 3
        // entries.
        if (queuePosition < 0 || queuePosition >= queue.size()) {
            ended();
            return;
        }
        final DownloadItem item = queue.get(queuePosition);
        if (MainActivity.nowPlayingTitle != null) MainActivity.nowPlayingTitle.setText(item.name);
        // Each play() takes a new number. If another play() or onDestroy bumps it before the
        // source arrives, the posted check drops the result; e.g. position 2 starts as generation
        // 5, the user picks 4 (generation 6), and 2's late source fails 5 == 6.
        final int started = ++generation;
        new Thread(new Runnable() {
            public void run() {
                // Only the resolve runs off the main thread; its result is posted back.
                final String source = source(item);
                handler.post(new Runnable() {
                    public void run() {
                        if (started == generation) start(source);
                    }
                });
            }
        }).start();
    }

    /**
     * A saved local file wins over a resolved stream in both modes; an exception or a failed
     * resolve gives null, which start() turns into ended().
     */
    private String source(DownloadItem item) {
        try {
            if (mode == ACTION_PLAY_QUEUE) {
                if (item.extra != null) return item.extra;
                if (item.resolveWithFallback(null, this, true)) return item.cachedUrl;
            } else {
                if (item.sourceKey != null) return item.sourceKey;
                if (item.resolveViaTracks(this, AudioDownloadTask.isOnWifi(this), AudioDownloadTask.isOnMobile(this), 1))
                    return item.playbackUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A failure in setDataSource or prepareAsync ends playback instead of leaving a half-built
     * player behind.
     */
    private void start(String source) {
        if (source == null) {
            ended();
            return;
        }
        try {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setDataSource(source);
            // Prepares without blocking the main thread; playback begins in onPrepared.
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            ended();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only queue mode advances, and only while a next entry exists; e.g. with 3 entries at
        // position 2, playback ends.
        if (mode == ACTION_PLAY_QUEUE && queuePosition + 1 < queue.size()) {
            queuePosition++;
            play();
        } else {
            ended();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        ended();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion as well.
        return true;
    }

    private void ended() {
        release();
        Intent intent = new Intent(ResourceUtil.getString(this, R.string.FieldsDominantAstronomical));
        intent.putExtra(ResourceUtil.getString(this, R.string.DigitalOnlyUnlessJapanese), PLAYBACK_ENDED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        stopSelf();
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        // Bumping the generation makes a source still being resolved get dropped when it is posted
        // after the service is gone.
        generation++;
        release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
