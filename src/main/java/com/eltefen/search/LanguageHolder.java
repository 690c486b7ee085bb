package com.eltefen.search;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The app's mode flags, read from the preferences on every call.
 */
public class LanguageHolder {
    private static LanguageHolder instance;

    /**
     * A smaller results screen: no search box, an empty search at start, no downloads by method.
     */
    boolean liteMode;
    /**
     * Downloads take the item's stored URL as it is, without resolving.
     */
    boolean directDownload;

    static synchronized LanguageHolder getInstance(Context context) {
        if (instance == null) {
            instance = new LanguageHolder();
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        instance.liteMode = preferences.getBoolean(ResourceUtil.getString(context, R.string.pref_lite_mode), false);
        instance.directDownload = preferences.getBoolean(ResourceUtil.getString(context, R.string.pref_direct_download), false);
        return instance;
    }
}
