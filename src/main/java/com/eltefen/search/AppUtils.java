/*
 * Static helpers shared by the screens and the download task: where downloads are stored and how
 * other apps reach them, two preference reads and writes, theme colour lookup with fallbacks, a
 * tinted progress drawable, and thin wrappers over the action bar and RecyclerView adapter
 * updates. Nothing here keeps state; each call reads only the context and arguments it is given.
 */
package com.eltefen.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.TypedValue;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

public class AppUtils {

    static String getDownloadDir(Context context) {
        // The app's folder sits inside the public Downloads folder of external storage and is
        // named by the app_name string; the path is only built here, never created.
        File downloads = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        return new File(downloads, ResourceUtil.getString(context, R.string.app_name)).getAbsolutePath();
    }

    /**
     * A content URI through the app's FileProvider, which other apps may be granted to read.
     */
    static Uri getFileUri(Context context, File file) {
        // The authority is the package name plus the file_provider_suffix string; FileProvider
        // throws IllegalArgumentException when no provider with that authority is declared or the
        // file lies outside its configured paths.
        return FileProvider.getUriForFile(context, context.getPackageName() + ResourceUtil.getString(context, R.string.file_provider_suffix), file);
    }

    static boolean shouldLoadCover(Context context) {
        // Defaults to true, so covers load until the user turns the setting off.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(ResourceUtil.getString(context, R.string.pref_load_cover), true);
    }

    /**
     * Marks a strategy as excluded (true) or allowed again (false).
     */
    static void setStrategyPreference(Context context, int strategyId, boolean value) {
        // One boolean per strategy, keyed by the pref_excluded_strategy string with the id
        // appended, so id 3 uses that prefix followed by "3".
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(ResourceUtil.getString(context, R.string.pref_excluded_strategy) + strategyId, value).apply();
    }

    /**
     * The colour of each theme attribute, or of its fallback colour resource where the theme has
     * none.
     */
    static int[] resolveColors(Context context, int[] attrIds, int[] fallbackColorRes) {
        int[] colors = new int[attrIds.length];
        TypedValue value = new TypedValue();
        for (int i = 0; i < attrIds.length; i++) {
            // An attribute counts only when it resolves, after following references, to a plain
            // colour int; a missing attribute, or one holding a colour state list or drawable,
            // uses fallbackColorRes at the same index, which must therefore be at least as long as
            // attrIds.
            boolean found = context.getTheme().resolveAttribute(attrIds[i], value, true)
                    && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
            colors[i] = found ? value.data : ContextCompat.getColor(context, fallbackColorRes[i]);
        }
        return colors;
    }

    static void updateToolbar(FragmentActivity activity) {
        if (!(activity instanceof AppCompatActivity)) return;
        ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
        if (bar != null) bar.setDisplayShowTitleEnabled(true);
    }

    static void notifyMediaChanged(Context context) {
        new MediaScanNotifier(context, new File(getDownloadDir(context)));
    }

    /**
     * A horizontal progress drawable whose bar takes the accent colour of the given theme.
     */
    static Drawable getProgressDrawable(Context context, int themeRes) {
        // mutate gives this drawable its own state, so tinting its bar does not change other
        // progress bars built from the same resource.
        Drawable drawable = ContextCompat.getDrawable(context, android.R.drawable.progress_horizontal).mutate();
        int color = resolveColors(new ContextThemeWrapper(context, themeRes), new int[]{R.attr.colorAccent},
                new int[]{R.color.customColorPrimaryDark})[0];
        if (drawable instanceof LayerDrawable) {
            Drawable bar = ((LayerDrawable) drawable).findDrawableByLayerId(android.R.id.progress);
            if (bar != null) bar.setTint(color);
        }
        return drawable;
    }

    static void refreshItem(RecyclerView.Adapter<?> adapter, int position) {
        adapter.notifyItemChanged(position);
    }

    static void refreshList(RecyclerView.Adapter<?> adapter) {
        adapter.notifyDataSetChanged();
    }
}
