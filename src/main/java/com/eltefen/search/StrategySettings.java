/*
 * Holds the application context for code that has none and reads the strategy and video quality
 * preferences. init() must run first, or getAppContext() returns null and ResolverStats neither
 * loads nor saves. Strategy ids are the fixed 0 to 5, in that order.
 */
package com.eltefen.search;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * The settings DownloadItem's resolvers read: excluded strategies, their order and the video
 * quality rule.
 */
public class StrategySettings {
    private static final int[] ORDER = {0, 1, 2, 3, 4, 5};
    private static Context appContext;

    static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    static Context getAppContext() {
        return appContext;
    }

    /**
     * The strategies marked bad through AppUtils.setStrategyPreference.
     */
    static ArrayList<Integer> getExcludedStrategies(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<Integer> excluded = new ArrayList<>();
        for (int id : ORDER) {
            // Each id has its own boolean key, the resource prefix plus the id; a key that is
            // absent means the strategy is not excluded.
            if (preferences.getBoolean(ResourceUtil.getString(context, R.string.pref_excluded_strategy) + id, false)) {
                excluded.add(id);
            }
        }
        return excluded;
    }

    static int[] getStrategyOrder(Context context) {
        // Returns a copy, so a caller can reorder it without changing ORDER; the context is not
        // read.
        return ORDER.clone();
    }

    /**
     * Best video quality on Wi-Fi.
     */
    static boolean isPrimaryEnabled(Context context) {
        // The defaults differ: best quality on Wi-Fi is on unless turned off, and on mobile data
        // it is off unless turned on.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(ResourceUtil.getString(context, R.string.pref_best_quality_wifi), true);
    }

    /**
     * Best video quality on mobile data.
     */
    static boolean isSecondaryEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(ResourceUtil.getString(context, R.string.pref_best_quality_mobile), false);
    }

    static long elapsedSeconds(long startMillis) {
        // Truncates to whole seconds: 2,900 ms gives 2.
        return (System.currentTimeMillis() - startMillis) / 1000;
    }
}
