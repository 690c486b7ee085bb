package com.eltefen.search;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * STAND-IN for an interstitial ad: no ad network is used. MainActivity.showAd shows this plain
 * dialog where an ad would appear.
 */
public class AdStandIn {
    static void show(Activity activity) {
        if (activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.ad_title)
                .setMessage(R.string.ad_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
