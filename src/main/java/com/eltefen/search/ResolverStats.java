/*
 * Keeps three counters for each strategy id from 0 to 5 in one lazily created shared instance.
 * getInstance() loads them from preferences on its first call, reading one string per id in the
 * form successes,seconds,speed, or 0,0,0 when absent. record() changes them in memory, and save()
 * writes them back with apply(). Both loading and saving need StrategySettings.init to have set
 * the app context.
 */
package com.eltefen.search;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Per-strategy figures: successful resolves, the seconds they took, and the last download speed.
 * save() keeps them in the preferences, where getInstance() finds them again.
 */
public class ResolverStats {
    private static final int STRATEGIES = 6;
    private static ResolverStats instance;

    final int[] successes = new int[STRATEGIES];
    final int[] seconds = new int[STRATEGIES];
    final int[] speeds = new int[STRATEGIES];

    static synchronized ResolverStats getInstance() {
        if (instance == null) {
            instance = new ResolverStats();
            // Without a context the figures stay at zero and are never read later, since the
            // instance is already set.
            Context context = StrategySettings.getAppContext();
            if (context != null) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                for (int id = 0; id < STRATEGIES; id++) {
                    String[] figures = preferences.getString(key(context, id), "0,0,0").split(",");
                    instance.successes[id] = Integer.parseInt(figures[0]);
                    instance.seconds[id] = Integer.parseInt(figures[1]);
                    instance.speeds[id] = Integer.parseInt(figures[2]);
                }
            }
        }
        return instance;
    }

    synchronized void record(int strategyId, boolean success, int elapsedSeconds) {
        // Failures and ids outside 0..5 are dropped, so seconds[id] / successes[id] is the mean
        // time of a successful resolve; e.g. resolves of 3 and 5 seconds give 2 successes and 8
        // seconds, a mean of 4.
        if (!success || strategyId < 0 || strategyId >= STRATEGIES) return;
        successes[strategyId]++;
        seconds[strategyId] += elapsedSeconds;
    }

    /**
     * The speed, in KB/s, of a download whose URL this strategy resolved.
     */
    synchronized void record(int strategyId, int speed) {
        if (strategyId < 0 || strategyId >= STRATEGIES) return;
        // Only the latest speed is kept; each call overwrites the last.
        speeds[strategyId] = speed;
    }

    synchronized void save() {
        Context context = StrategySettings.getAppContext();
        if (context == null) return;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (int id = 0; id < STRATEGIES; id++) {
            editor.putString(key(context, id), successes[id] + "," + seconds[id] + "," + speeds[id]);
        }
        editor.apply();
    }

    private static String key(Context context, int id) {
        // One preference key per id: the resource prefix followed by the id.
        return ResourceUtil.getString(context, R.string.pref_resolver_stats) + id;
    }
}
