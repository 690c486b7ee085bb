package com.eltefen.search;

/**
 * Switches of the downloads list.
 */
public class FeatureFlags {
    public static final String lineBreak = "\n";
    /**
     * Open finished downloads in PlaybackService instead of an external app.
     */
    public static boolean useInternalPlayer = false;
}
