package com.eltefen.search;

import android.graphics.Typeface;

/**
 * Constants shared by the screens and the download task.
 */
public class AppConstants {
    public static final String EMPTY_STRING = "";
    public static final String SEPARATOR = " ";
    /**
     * Strategy 3's status before its first poll. The polling ends on "1".
     */
    public static final String INITIAL_STATUS = "0";
    /**
     * While false, a result row always shows its status line.
     */
    public static final boolean SHOW_ALL = false;
    /**
     * While true, the video buttons of a result row follow the item's video state.
     */
    public static final boolean SHOW_EXTRA = true;
    public static final int THEME_RES = R.style.AppTheme;
    /**
     * Typeface of the row buttons and icons.
     */
    public static Typeface TYPEFACE = Typeface.DEFAULT_BOLD;
}
