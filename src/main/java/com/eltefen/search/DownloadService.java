package com.eltefen.search;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.liulishuo.filedownloader.FileDownloader;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs the download tasks one after another. Codes under DigitalOnlyUnlessJapanese: 1 audio and
 * 2 video start a task, 5/6 (finished) and 7/8 (failed) end one, 9/10 cancel one.
 */
public class DownloadService extends Service {
    /**
     * Keeps the Picasso targets of covers being loaded from being collected.
     */
    static final List<Target> activeTargets = Collections.synchronizedList(new ArrayList<Target>());

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final HashMap<AudioDownloadTask, Future<?>> tasks = new HashMap<>();
    private int lastTaskId;

    @Override
    public void onCreate() {
        super.onCreate();
        StrategySettings.init(this);
        FileDownloader.setup(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(ResourceUtil.getString(this, R.string.CosmogramFeministDegree),
                    ResourceUtil.getString(this, R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DownloadItem item = intent == null ? null
                : (DownloadItem) intent.getSerializableExtra(ResourceUtil.getString(this, R.string.EgyptianLivingCondensing));
        if (item == null) return START_NOT_STICKY;
        int code = intent.getIntExtra(ResourceUtil.getString(this, R.string.DigitalOnlyUnlessJapanese), 0);
        switch (code) {
            case 1:
            case 2:
                start(item, code == 1, intent);
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                tasks.remove(find(item, code % 2 == 1));
                break;
            case 9:
            case 10:
                cancel(item, code == 9);
                break;
        }
        if (tasks.isEmpty()) stopSelf();
        return START_NOT_STICKY;
    }

    private void start(DownloadItem item, boolean audio, Intent intent) {
        if (find(item, audio) != null) return;
        String strategyKey = ResourceUtil.getString(this, R.string.SpiritualProcessesEveryChangeSun);
        if (intent.hasExtra(strategyKey)) item.forcedStrategy = intent.getIntExtra(strategyKey, -1);
        String qualityKey = ResourceUtil.getString(this, R.string.PortalAstronomersDistinctUniversitySpace);
        if (intent.hasExtra(qualityKey)) {
            // 1080 and 720 take the best stream on any network, anything lower the default one.
            boolean best = intent.getIntExtra(qualityKey, 0) >= 720;
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean(ResourceUtil.getString(this, R.string.pref_best_quality_wifi), best)
                    .putBoolean(ResourceUtil.getString(this, R.string.pref_best_quality_mobile), best).apply();
        }
        // A pending record is left by an earlier attempt, so this one is the next.
        DownloadItem earlier = DownloadStore.getInstance(this).find(item.url, audio ? 1 : 0);
        if (earlier != null && earlier.paused) item.repeatCount++;
        AudioDownloadTask task = new AudioDownloadTask(item, audio, this, this, ++lastTaskId);
        task.notifyQueued();
        tasks.put(task, worker.submit(task));
    }

    /**
     * A queued task is dropped before it starts; a running one is interrupted and its transfer
     * paused, after which the task deletes its partial file.
     */
    private void cancel(DownloadItem item, boolean audio) {
        AudioDownloadTask task = find(item, audio);
        if (task == null) {
            // The task has ended, failed or not: its row is told it stopped, so it can start again.
            Intent stopped = new Intent(ResourceUtil.getString(this, R.string.FieldsDominantAstronomical));
            stopped.putExtra(ResourceUtil.getString(this, R.string.EgyptianLivingCondensing), item);
            stopped.putExtra(ResourceUtil.getString(this, R.string.DigitalOnlyUnlessJapanese), audio ? 9 : 10);
            LocalBroadcastManager.getInstance(this).sendBroadcast(stopped);
            return;
        }
        tasks.remove(task).cancel(false);
        task.cancel();
        if (task.downloadId != -1) FileDownloader.getImpl().pause(task.downloadId);
    }

    private AudioDownloadTask find(DownloadItem item, boolean audio) {
        for (AudioDownloadTask task : tasks.keySet()) {
            if (task.audioMode == audio && task.item.url.equals(item.url)) return task;
        }
        return null;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
