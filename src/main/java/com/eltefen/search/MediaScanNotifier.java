package com.eltefen.search;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Hands a file or folder to the media scanner so the media index catches up with it.
 */
public class MediaScanNotifier {
    MediaScanNotifier(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
