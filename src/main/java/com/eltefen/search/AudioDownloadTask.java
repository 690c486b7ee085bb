/*
 * Runs one download job on its own thread. run() reuses a stored record or resolves a source URL,
 * picks a non-colliding output path, hands the transfer to FileDownloader, and then polls a
 * running flag every 100 ms until the listener callbacks clear it. Those callbacks turn progress,
 * completion, pause and error into notifications under id urlHash for audio or -urlHash for video,
 * and into local broadcasts whose stage codes are odd for audio and the next even number for
 * video. The fields running, cancelled, failure and the byte counters are shared between the
 * callbacks, the polling loop and the finally block. Only a completed transfer leads to a
 * DownloadStore record and to loadCoverAndTag, which loads a cover through Picasso on the main
 * thread and writes tags on a new thread through applyMetadata.
 */
package com.eltefen.search;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.liulishuo.filedownloader.FileDownloadListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.TagField;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

/**
 * AudioDownloadTask is a single audio or video download job run by DownloadService.
 *
 * Each task:
 *   - resolves the source URL (or reuses a stored one)
 *   - downloads the file with FileDownloader to the chosen output path
 *   - reports progress through its notification and local broadcasts
 *   - writes tags and cover art into audio files once the download has finished
 */
public class AudioDownloadTask implements Runnable {

    /**
     * The job's record. This task writes the output path, size text, error, bit rate and resolved
     * URLs back into it, and sends it as the extra of most broadcasts and of the service intents.
     */
    public final DownloadItem item;
    /**
     * Selects audio or video handling throughout: the resolution path, the store kind passed as 1
     * or 0, the sign of the notification id, the file extension and the broadcast code of each
     * stage.
     */
    public final boolean audioMode;

    private final Context context;
    private final androidx.core.app.NotificationManagerCompat notifier;
    private final DownloadService owner;
    public final int taskId;

    /**
     * Created at the start of run(). The listener and updateProgress format megabyte values with
     * it, so they rely on run() having begun.
     */
    DecimalFormat sizeFormat;
    private Thread workerThread;
    /**
     * Stays -1 until the FileDownloader create-to-start chain returns the id of the transfer.
     */
    public int downloadId = -1;

    /**
     * Written by the listener's progress callback, and saved through savePending when resolution
     * or the transfer fails.
     */
    long totalBytes;
    long downloadedBytes = 0;
    OutputStream outputStream = null;
    boolean failed = false;
    private File outputFile;
    /**
     * Built on the first progress callback and reused afterwards, so later updates keep the same
     * title and size text.
     */
    androidx.core.app.NotificationCompat.Builder progressBuilder = null;
    /**
     * True while FileDownloader owns the transfer. The completed callback, the paused callback and
     * a final error clear it, which ends the polling loop in run().
     */
    private boolean running = false;
    /**
     * Set only when no URL could be resolved or when the transfer failed after its retries; run()
     * skips storing and tagging when it is non-null.
     */
    private Exception failure = null;
    /**
     * Set by cancel() and by the paused callback. When it is true, the finally block of run()
     * deletes the output file and its companion file.
     */
    private boolean cancelled = false;

    /**
     * Time of the last notification update, so that a progress notification is posted at most once
     * per second.
     */
    private long lastUpdateTime = 0;
    /**
     * Counts restarts of the same FileDownloader task inside the error callback.
     */
    private int retryCount = 0;

    /**
     * The URL that is actually downloaded. If it is still empty after resolution, run() saves a
     * pending record and fails.
     */
    String sourceUrl;
    /**
     * Total size text formatted on the first progress callback; it is also copied into
     * item.sourceTag.
     */
    String progressText;

    /**
     * Only stores its arguments and gets the notification manager; no work starts until a thread
     * calls run().
     */
    AudioDownloadTask(DownloadItem item, boolean audioMode, Context context, DownloadService owner, int taskId) {
        this.item = item;
        this.audioMode = audioMode;
        this.context = context;
        this.notifier = androidx.core.app.NotificationManagerCompat.from(this.context);
        this.owner = owner;
        this.taskId = taskId;
    }

    /**
     * Builds a path under AppUtils.getDownloadDir from the item name and an extension chosen by
     * mode, and in audio mode by whether lastSuccessStrategy is 4. For audio it must therefore run
     * after resolution has set that strategy.
     */
    private File buildOutputFile(DownloadItem item) {
        String musicDir = AppUtils.getDownloadDir(context);
        String ext = audioMode ?
                (item.lastSuccessStrategy == 4 ? ResourceUtil.getString(context, R.string.CosmogramImmanuelCrystalline) : ResourceUtil.getString(context, R.string.AboveBegunLibertySelfIamblichus))
                : ResourceUtil.getString(context, R.string.MilesianDifferentWittgensteinHidden);
        // Sanitize the item name for use as a filename (strip invalid characters).
        String baseName = item.name.replaceAll("[^\\w\\s.\\-\\[\\]()]+", AppConstants.EMPTY_STRING) + ResourceUtil.getString(context, R.string.IdeaSpecialEarlyRecombination) + ext;
        // The first pass keeps only word characters, whitespace, dots, hyphens, brackets and
        // parentheses. This second pass replaces brackets and other filename-unsafe characters
        // with a resource string, so in "Live [HD]" the brackets survive the first pass and are
        // replaced here.
        baseName = baseName.replaceAll("[|?*<\":>+\\[\\]/'\\\\]", ResourceUtil.getString(context, R.string.TheoreticalDorothyLondon));
        File candidate = new File(musicDir + ResourceUtil.getString(context, R.string.ScotusMatterEssentialismBrothersFields) + baseName);
        // n counts collisions: the first clash tries suffix 1, the next 2, and so on until a free
        // name is found.
        int n = 0;
        // If a file with the same name already exists, append an incrementing suffix.
        while (candidate.exists()) {
            n++;
            // Drops the last four characters of baseName, which already ends with the extension,
            // and rebuilds the name with n between two resource strings before the extension.
            candidate = new File(musicDir + ResourceUtil.getString(context, R.string.ScotusMatterEssentialismBrothersFields) +
                    baseName.substring(0, baseName.length() - 4) + ResourceUtil.getString(context, R.string.OriginHenriCenterVoyageDescription) +
                    n + ResourceUtil.getString(context, R.string.SchopenhauerSweetlandDictionaryOrdering) + ResourceUtil.getString(context, R.string.IdeaSpecialEarlyRecombination) + ext);
        }
        File parent = candidate.getParentFile();
        // Creates the download directory when it is absent. A failure is only logged, and the path
        // is still returned.
        try { if (!parent.exists()) parent.mkdirs(); } catch (Exception ex) { ex.printStackTrace(); }
        return candidate;
    }

    // Check whether the active network connection is Wi-Fi.
    static boolean isOnWifi(Context ctx) {
        // getActiveNetworkInfo returns null when no network is active. The resulting exception is
        // caught, so having no network, like a missing ConnectivityManager, yields false.
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null)
                return cm.getActiveNetworkInfo().getType() == android.net.ConnectivityManager.TYPE_WIFI;
        } catch (Exception ex) { ex.printStackTrace(); }
        return false;
    }

    // Check whether the active network connection is mobile.
    static boolean isOnMobile(Context ctx) {
        // Same lookup as isOnWifi but compares against TYPE_MOBILE; the result is passed into
        // video resolution.
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null)
                return cm.getActiveNetworkInfo().getType() == android.net.ConnectivityManager.TYPE_MOBILE;
        } catch (Exception ex) { ex.printStackTrace(); }
        return false;
    }

    // Dispatch tag writing to the appropriate handler based on file extension.
    // Afterwards, always hand the file to MediaScanNotifier.
    public void applyMetadata(Context ctx, File file, DownloadItem item, Bitmap cover, TagInfo tagInfo) {
        // Files ending with the extension that buildOutputFile uses for strategy 4 go to
        // CoverImageWriter, and all others go to jaudiotagger. Exceptions and Errors from tagging
        // are logged and swallowed, so the media scan in the finally block still runs.
        try {
            if (file.getName().endsWith(ResourceUtil.getString(ctx, R.string.CosmogramImmanuelCrystalline)))
                writeArtwork(file, item, cover, tagInfo);
            else
                writeId3Tags(ctx, file, item, cover, tagInfo);
        } catch (Exception ex) { ex.printStackTrace(); } catch (Error err) { err.printStackTrace(); } finally { new MediaScanNotifier(ctx.getApplicationContext(), file); }
    }

    // Write tags and the cover image using CoverImageWriter.
    // If TagInfo is absent or not valid, the item name is used for title, album and artist.
    public void writeArtwork(File file, DownloadItem item, Bitmap cover, TagInfo tagInfo) throws IOException {
        // The cover is encoded as PNG at quality 100 before CoverImageWriter receives it. With no
        // cover, null is passed as the image bytes.
        byte[] coverData = null;
        if (cover != null) {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            cover.compress(Bitmap.CompressFormat.PNG, 100, bao);
            coverData = bao.toByteArray();
        }
        if (tagInfo == null || !tagInfo.isValid())
            new CoverImageWriter(context).write(file.getAbsolutePath(), item.name, item.name, item.name, coverData, AppConstants.EMPTY_STRING);
        else
            new CoverImageWriter(context).write(file.getAbsolutePath(), tagInfo.getTitle(), tagInfo.getAlbum(), tagInfo.getArtist(), coverData, AppConstants.EMPTY_STRING);
    }

    // Write metadata (title, album, artist, album art, comment, rating, BPM) into the file's tag.
    // After writing, broadcast the updated item.
    public static void writeId3Tags(Context ctx, File file, DownloadItem item, Bitmap cover, TagInfo tagInfo) throws TagException, ReadOnlyFileException, CannotReadException, InvalidAudioFrameException, IOException, CannotWriteException {
        // Switches jaudiotagger to its Android mode before the file is read.
        TagOptionSingleton.getInstance().setAndroid(true);
        AudioFile audioFile = AudioFileIO.read(file);
        // Returns the file's tag converted to the library's default type, or a newly created one;
        // the null check below falls back to a fresh ID3v2.4 tag.
        Tag tag = audioFile.getTagAndConvertOrCreateAndSetDefault();
        if (tag == null) tag = new ID3v24Tag();

        // Collect the existing fields, then look each one up by id (results are unused).
        Iterator<TagField> it = tag.getFields();
        List<TagField> fields = new ArrayList<>();
        while (it.hasNext()) fields.add(it.next());
        for (int i = 0; i < fields.size(); ++i) tag.getFields(fields.get(i).getId());

        // Strip the four-character extension to derive a display name for the tag.
        String fileName = file.getName();
        fileName = fileName.substring(0, fileName.length() - 4);

        // Write album art to the tag if a cover was fetched.
        if (cover != null) {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            cover.compress(Bitmap.CompressFormat.PNG, 100, bao);
            byte[] data = bao.toByteArray();
            // The artwork object is created from the audio file, then its data and MIME type are
            // replaced by the PNG bytes and a resource MIME string.
            Artwork art = ArtworkFactory.createArtworkFromFile(file);
            art.setBinaryData(data);
            art.setMimeType(ResourceUtil.getString(ctx, R.string.PurposeCenterMatters));
            // Existing artwork is deleted first, so the file ends up with only the new picture.
            tag.deleteArtworkField();
            tag.setField(art);
        }

        // Both branches set the same three fields; only the source of the values differs.
        if (tagInfo == null || !tagInfo.isValid()) {
            tag.setField(FieldKey.TITLE, fileName);
            tag.setField(FieldKey.ALBUM, fileName);
            tag.setField(FieldKey.ARTIST, fileName);
        } else {
            tag.setField(FieldKey.TITLE, tagInfo.getTitle());
            tag.setField(FieldKey.ALBUM, tagInfo.getAlbum());
            tag.setField(FieldKey.ARTIST, tagInfo.getArtist());
        }

        // Store the item's mediaSubtype as a comment if available.
        if (item.mediaSubtype != null && !item.mediaSubtype.isEmpty())
            tag.setField(FieldKey.COMMENT, item.mediaSubtype);

        // Stores the header's bit rate string in the BPM field. That value is read before the
        // commit, while item.bitRate below is read after it.
        tag.setField(FieldKey.BPM, audioFile.getAudioHeader().getBitRate());

        // Scale the 0-100 value to 0-255 for the RATING field.
        if (item.scale > 0) {
            // For example, a scale of 40 gives round(102.0) = 102, and 110 gives a value above 255
            // that is clamped to 255. A scale of 0 or less leaves RATING untouched.
            int ratingValue = Math.round(2.55f * item.scale);
            if (ratingValue > 255) ratingValue = 255;
            tag.setField(FieldKey.RATING, String.valueOf(ratingValue));
        }

        // Iterate over all fields without using them.
        it = tag.getFields();
        while (it.hasNext()) {
            TagField tf = it.next();
        }

        // The changes reach the file only through commit; setTag alone changes nothing on disk.
        audioFile.setTag(tag);
        audioFile.commit();

        // The bit rate is read from the header after the commit.
        item.bitRate = (int) audioFile.getAudioHeader().getBitRateAsNumber();

        // Code 14 is sent in both modes and carries the item with its updated bitRate.
        Intent intent = new Intent(ResourceUtil.getString(ctx, R.string.FieldsDominantAstronomical));
        intent.putExtra(ResourceUtil.getString(ctx, R.string.EgyptianLivingCondensing), item);
        intent.putExtra(ResourceUtil.getString(ctx, R.string.DigitalOnlyUnlessJapanese), 14);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    // Show the initial notification for a queued task.
    private void notifyPending() {
        PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(), 0);
        androidx.core.app.NotificationCompat.Builder nb = new androidx.core.app.NotificationCompat.Builder(context, ResourceUtil.getString(context, R.string.CosmogramFeministDegree))
                .setContentTitle(item.name)
                .setContentText(ResourceUtil.getString(context, R.string.ChardinPhysicalAssociationMartin))
                .setContentIntent(pi)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setOngoing(false).setPriority(1);
        // The sign of the id keeps audio and video jobs for the same URL apart: urlHash 42 gives
        // notification id 42 for audio and -42 for video.
        notifier.notify(audioMode ? item.urlHash : -item.urlHash, nb.build());

        Intent intent = new Intent(ResourceUtil.getString(context, R.string.FieldsDominantAstronomical));
        intent.putExtra(ResourceUtil.getString(context, R.string.EgyptianLivingCondensing), item);
        // Code 1 for audio and 2 for video mark the queued state.
        intent.putExtra(ResourceUtil.getString(context, R.string.DigitalOnlyUnlessJapanese), audioMode ? 1 : 2);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    // Show the "starting download" notification.
    private void notifyDownloading() {
        PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(), 0);
        androidx.core.app.NotificationCompat.Builder nb = new androidx.core.app.NotificationCompat.Builder(context, ResourceUtil.getString(context, R.string.CosmogramFeministDegree))
                .setContentTitle(item.name)
                .setContentText(ResourceUtil.getString(context, R.string.AcquireDorothyChineseeditContainedAntirealism))
                .setContentIntent(pi)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setOngoing(false).setPriority(1);
        // Uses the same signed id, so this replaces the queued notification instead of adding a
        // second one.
        notifier.notify(audioMode ? item.urlHash : -item.urlHash, nb.build());

        Intent intent = new Intent(ResourceUtil.getString(context, R.string.FieldsDominantAstronomical));
        intent.putExtra(ResourceUtil.getString(context, R.string.EgyptianLivingCondensing), item);
        // Codes 11 and 12 mark the downloading state. run() sends them once at start and again
        // once a source URL is known.
        intent.putExtra(ResourceUtil.getString(context, R.string.DigitalOnlyUnlessJapanese), audioMode ? 11 : 12);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    // Cancel the download notification, broadcast the stopped state and remove the output file.
    private void notifyStopped() {
        // Cancels whichever stage notification is showing under the signed id.
        notifier.cancel(audioMode ? item.urlHash : -item.urlHash);
        Intent intent = new Intent(ResourceUtil.getString(context, R.string.FieldsDominantAstronomical));
        intent.putExtra(ResourceUtil.getString(context, R.string.EgyptianLivingCondensing), item);
        // Codes 9 and 10 mark the stopped state.
        intent.putExtra(ResourceUtil.getString(context, R.string.DigitalOnlyUnlessJapanese), audioMode ? 9 : 10);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        // Removes a partly written file as well. The companion file is deleted only by run()'s
        // finally block when cancelled is set.
        if (outputFile != null) {
            try { outputFile.delete(); } catch (Exception ex) { ex.printStackTrace(); }
        }
    }

    // Replace the progress notification with an error notification that opens ErrorActivity on tap,
    // then broadcast the error and inform the service.
    private void notifyError(String errorMessage) {
        // failed is set before any notification or broadcast is sent.
        failed = true;
        Intent errIntent = new Intent(context, ErrorActivity.class);
        errIntent.putExtra(ResourceUtil.getString(context, R.string.UniverseThalesSoutheast), errorMessage);
        // A random request code makes each error PendingIntent distinct, so an earlier
        // notification's error-text extra is not reused for this one.
        PendingIntent pi = PendingIntent.getActivity(context, UUID.randomUUID().hashCode(), errIntent, 0);
        androidx.core.app.NotificationCompat.Builder nb = new androidx.core.app.NotificationCompat.Builder(context, ResourceUtil.getString(context, R.string.CosmogramFeministDegree))
                .setContentTitle(item.name)
                .setContentText(ResourceUtil.getString(context, R.string.OutsideIntentionCouldMarechalWiktionary) + ResourceUtil.getString(context, R.string.MeansElementEtymologyedit) + AppConstants.SEPARATOR + errorMessage)
                .setContentIntent(pi)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setOngoing(false)
                .setStyle(new androidx.core.app.NotificationCompat.BigTextStyle().bigText(ResourceUtil.getString(context, R.string.OutsideIntentionCouldMarechalWiktionary) + ResourceUtil.getString(context, R.string.MeansElementEtymologyedit) + AppConstants.SEPARATOR + errorMessage))
                .setPriority(1);
        // Posting under the same signed id replaces the progress notification.
        notifier.notify(audioMode ? item.urlHash : -item.urlHash, nb.build());

        // item.outputStream receives a resource string before the item is broadcast with code 7 or
        // 8.
        item.outputStream = ResourceUtil.getString(context, R.string.UniverseThalesSoutheast);
        Intent intent = new Intent(ResourceUtil.getString(context, R.string.FieldsDominantAstronomical));
        intent.putExtra(ResourceUtil.getString(context, R.string.EgyptianLivingCondensing), item);
        intent.putExtra(ResourceUtil.getString(context, R.string.DigitalOnlyUnlessJapanese), audioMode ? 7 : 8);
        intent.putExtra(ResourceUtil.getString(context, R.string.UniverseThalesSoutheast), errorMessage);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        // connectionRef is cleared before the item is handed to the service.
        this.item.connectionRef = null;

        // Also notify the service about the failed task.
        Intent svcIntent = new Intent(context, DownloadService.class);
        svcIntent.putExtra(ResourceUtil.getString(context, R.string.EgyptianLivingCondensing), this.item);
        svcIntent.putExtra(ResourceUtil.getString(context, R.string.DigitalOnlyUnlessJapanese), audioMode ? 7 : 8);
        // startService can throw, for example when the app may not start services in the
        // background; the exception is only logged.
        try { context.startService(svcIntent); } catch (Exception ex) { ex.printStackTrace(); }
    }

    // Update the notification progress bar (at most once per second) and broadcast the progress.
    private void updateProgress(androidx.core.app.NotificationCompat.Builder nb, int pct, DownloadItem item, int channel, long bytes, String label) {
        // Only the notification is throttled to once per second. The broadcast below goes out on
        // every call, so receivers see each progress callback.
        if (System.currentTimeMillis() - lastUpdateTime > 1000L) {
            lastUpdateTime = System.currentTimeMillis();
            androidx.core.app.NotificationCompat.Builder builder = nb.setProgress(100, pct, false);
            // Dividing by 1048576 converts bytes to megabytes: 5,242,880 bytes becomes 5.0 before
            // sizeFormat formats it.
            builder.setContentText(sizeFormat.format(bytes / 1048576.0f) + ResourceUtil.getString(context, R.string.ScotusMatterEssentialismBrothersFields) + label + AppConstants.SEPARATOR + ResourceUtil.getString(context, R.string.OriginHenriCenterVoyageDescription) + pct + ResourceUtil.getString(context, R.string.ReasonsCosmographyPtolemyFeminist) + ResourceUtil.getString(context, R.string.SchopenhauerSweetlandDictionaryOrdering)).setOngoing(false)
                    .setStyle(new androidx.core.app.NotificationCompat.BigTextStyle().bigText(sizeFormat.format(bytes / 1048576.0f) + ResourceUtil.getString(context, R.string.ScotusMatterEssentialismBrothersFields) + label + AppConstants.SEPARATOR + ResourceUtil.getString(context, R.string.OriginHenriCenterVoyageDescription) + pct + ResourceUtil.getString(context, R.string.ReasonsCosmographyPtolemyFeminist) + ResourceUtil.getString(context, R.string.SchopenhauerSweetlandDictionaryOrdering))).setPriority(1);
            notifier.notify(audioMode ? item.urlHash : -item.urlHash, nb.build());
        }

        // The progress broadcast carries the name, URL, urlHash, percent and size text as separate
        // extras instead of the item, with code 3 for audio and 4 for video.
        Intent intent = new Intent(ResourceUtil.getString(context, R.string.FieldsDominantAstronomical));
        intent.putExtra(ResourceUtil.getString(context, R.string.ChristianityHawkingEstablish), item.name);
        intent.putExtra(ResourceUtil.getString(context, R.string.NietzscheFragmentsWhich), item.url);
        intent.putExtra(ResourceUtil.getString(context, R.string.WhileSignsHumeQuineAfeeasiacolumbiaedu), item.urlHash);
        intent.putExtra(ResourceUtil.getString(context, R.string.AristotleIsaacEarlyChange), pct);
        intent.putExtra(ResourceUtil.getString(context, R.string.CosmismBifurcatedPassedChoiceFact), sizeFormat.format(bytes / 1024.0f / 1024.0f) + ResourceUtil.getString(context, R.string.ScotusMatterEssentialismBrothersFields) + label);
        intent.putExtra(ResourceUtil.getString(context, R.string.DigitalOnlyUnlessJapanese), audioMode ? 3 : 4);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    // Remove the progress notification and post a completion notification with an "open file" tap action,
    // then broadcast the finished state and inform the service.
    private void notifyFinished() {
        // The progress notification is removed first, then the completion notice is posted under
        // the same id.
        notifier.cancel(audioMode ? item.urlHash : -item.urlHash);

        String completeMessage = ResourceUtil.getString(context, R.string.AstronomyNeverNeedham);

        // Notification tap opens the file in an external app.
        Intent playIntent = new Intent(Intent.ACTION_VIEW);
        playIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The file is exposed through AppUtils.getFileUri, and the intent grants read permission
        // so that an external app can open it.
        Uri uri = AppUtils.getFileUri(context, outputFile);
        // The MIME type comes from one of two resource strings chosen by mode.
        playIntent.setDataAndType(uri, audioMode ? ResourceUtil.getString(context, R.string.DigitalElementWithoutDimensionsImmediately) : ResourceUtil.getString(context, R.string.SartreSignsScienceGottfriedGeneral));
        PendingIntent openPi = PendingIntent.getActivity(context, 0, playIntent, 134217728);

        PendingIntent nullPi = PendingIntent.getActivity(context, 0, new Intent(), 0);

        androidx.core.app.NotificationCompat.Builder nb = new androidx.core.app.NotificationCompat.Builder(context, ResourceUtil.getString(context, R.string.CosmogramFeministDegree))
                .setContentTitle(item.name)
                .setContentText(completeMessage)
                .setProgress(0, 0, false)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setOngoing(false).setPriority(1)
                .setContentIntent(nullPi);
        // openPi replaces the content intent set on the builder, so a tap opens the downloaded
        // file, and auto-cancel then removes the notification.
        nb.setContentIntent(openPi);
        nb.setAutoCancel(true);
        notifier.notify(audioMode ? item.urlHash : -item.urlHash, nb.build());

        Intent intent = new Intent(ResourceUtil.getString(context, R.string.FieldsDominantAstronomical));
        intent.putExtra(ResourceUtil.getString(context, R.string.EgyptianLivingCondensing), item);
        // Codes 5 and 6 mark the finished state and are also sent to the service below.
        intent.putExtra(ResourceUtil.getString(context, R.string.DigitalOnlyUnlessJapanese), audioMode ? 5 : 6);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        this.item.connectionRef = null;
        Intent svcIntent = new Intent(context, DownloadService.class);
        svcIntent.putExtra(ResourceUtil.getString(context, R.string.EgyptianLivingCondensing), item);
        svcIntent.putExtra(ResourceUtil.getString(context, R.string.DigitalOnlyUnlessJapanese), audioMode ? 5 : 6);
        try { context.startService(svcIntent); } catch (Exception ex) { ex.printStackTrace(); }
    }

    // Mark this task as queued by posting the initial "pending" notification.
    public void notifyQueued() { notifyPending(); }

    // After the file has been fully downloaded, fetch cover art and write metadata into the file tags.
    // For video tasks, skip tagging and only hand the file to MediaScanNotifier.
    public void loadCoverAndTag() {
        // Runs on the worker thread after a completed download. In the cover branch, loading is
        // asynchronous, so this method returns before the tags are written.
        try {
            if (audioMode) {
                // Fetch a cover only if AppUtils allows it and an image URL is known.
                if (!AppUtils.shouldLoadCover(context) || !org.apache.commons.lang3.StringUtils.isNotEmpty(item.thumbnailUrl) && !org.apache.commons.lang3.StringUtils.isNotEmpty(item.mediaType)) {
                    TagInfo tagInfo = new TagInfo(item.name);
                    applyMetadata(context, outputFile, item, null, tagInfo);
                } else {
                    TagInfo tagInfo = new TagInfo(item.name);
                    // Replace the image URL with one built from the item URL if that one exists.
                    if (org.apache.commons.lang3.StringUtils.isEmpty(item.mediaType) || org.apache.commons.lang3.StringUtils.isNotEmpty(item.mediaType) && !item.mediaType.contains(ResourceUtil.getString(context, R.string.HasDetectedCollingwoodCountlessNeedham))) {
                        String segmentUrl = String.format(ResourceUtil.getString(context, R.string.ImplicitLikelyScience), item.url);
                        if (HttpClient.isReachable(segmentUrl))
                            item.mediaType = segmentUrl;
                    }
                    final File destination = outputFile;
                    final TagInfo info = tagInfo;
                    // The target is kept in a static list while Picasso loads the image.
                    com.squareup.picasso.Target target = new com.squareup.picasso.Target() {
                        // Both callbacks leave the main thread: tagging or scanning runs on a new
                        // thread, and each removes its target from DownloadService.activeTargets
                        // when done.
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
                            final com.squareup.picasso.Target self = this;
                            new Thread(new Runnable() {
                                public void run() {
                                    applyMetadata(context, destination, item, bitmap, info);
                                    DownloadService.activeTargets.remove(self);
                                }
                            }).start();
                        }
                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            final com.squareup.picasso.Target self = this;
                            new Thread(new Runnable() {
                                public void run() {
                                    // On a failed load, the file is only scanned and no tags are
                                    // written.
                                    new MediaScanNotifier(context, destination);
                                    DownloadService.activeTargets.remove(self);
                                }
                            }).start();
                            e.printStackTrace();
                        }
                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {}
                    };
                    // Picasso's into() is called on the main thread, and Picasso holds a Target
                    // only weakly, so the target is first added to the static list to keep it
                    // alive until a callback removes it.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            DownloadService.activeTargets.add(target);
                            // mediaType, possibly replaced above, takes priority; thumbnailUrl is
                            // used only when mediaType is empty.
                            com.squareup.picasso.Picasso.get().load(org.apache.commons.lang3.StringUtils.isEmpty(item.mediaType) ? item.thumbnailUrl : item.mediaType).into(target);
                        }
                    });
                }
            } else {
                // Video files get no tags and are only handed to the media scanner.
                new MediaScanNotifier(context, outputFile);
            }
        } catch (InterruptedIOException ex) {
            // An interrupted network probe still lets the file be scanned, without tags.
            ex.printStackTrace();
            new MediaScanNotifier(context, outputFile);
        }
    }

    // Request cancellation: interrupt the worker thread and post the stopped state.
    public void cancel() {
        // May be called from another thread. The interrupt wakes the worker from Thread.sleep, so
        // run() leaves through its InterruptedException handler.
        cancelled = true;
        if (workerThread != null) workerThread.interrupt();
        notifyStopped();
    }

    // Returns true if the worker thread was interrupted or the cancelled flag is set.
    public boolean isCancelled() {
        // isInterrupted reads the interrupt status without clearing it, so repeated checks keep
        // returning true.
        return workerThread.isInterrupted() || cancelled;
    }

    public void setWorker(Thread t) { workerThread = t; }

    public void run() {
        // The current thread is recorded first, so cancel() and isCancelled() can reach it.
        setWorker(Thread.currentThread());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
        Notification serviceNotification = new androidx.core.app.NotificationCompat.Builder(context, ResourceUtil.getString(context, R.string.CosmogramFeministDegree))
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(ResourceUtil.getString(context, R.string.app_name))
                .setContentText(ResourceUtil.getString(context, R.string.ProcessesWikiquoteDummettMoving))
                .setContentIntent(pendingIntent)
                .build();
        // Brings FileDownloader's service into the foreground with id 1 and a generic notification
        // before any network work.
        com.liulishuo.filedownloader.FileDownloader.getImpl().insureServiceBindAsync().startForeground(1, serviceNotification);
        // The pattern comes from a resource string and must exist before the first progress
        // callback.
        sizeFormat = new DecimalFormat(ResourceUtil.getString(context, R.string.ObservationHaveDistinctEnteredModels));
        notifyDownloading();
        try {
            // If this item already exists in the local database (previously downloaded),
            // re-use the existing output path and resolved URL when possible.
            DownloadItem stored = DownloadStore.getInstance(context).find(item.url, audioMode ? 1 : 0);

            // With direct download, only item.resolvedUrl is tried. sourceUrl stays null when the
            // probe returns 0 or less.
            if (LanguageHolder.getInstance(context).directDownload) {
                // The record looked up above is not used on this path. The output path is built
                // before probing, and only item.resolvedUrl is tried.
                outputFile = buildOutputFile(item);
                long contentLen = HttpClient.fetchContentLength(item.resolvedUrl, true, false, null, 10);
                if (contentLen > 0) {
                    sourceUrl = item.resolvedUrl;
                }
            } else {
                // A stored record supplies the earlier output path, from extra for audio and from
                // sourceKey for video, the same fields this method fills further down.
                if (stored != null) {
                    if (audioMode)
                        outputFile = new File(stored.extra);
                    else
                        outputFile = new File(stored.sourceKey);
                    // The record is removed before probing. A completed download re-adds it
                    // through addAudio or addVideo, and a failure saves it again through
                    // savePending.
                    DownloadStore.getInstance(context).remove(stored);
                    long contentLen = HttpClient.fetchContentLength(stored.resolvedUrl, false, true, null, 50);
                    // Only a positive length reuses the stored URL and sets item.contentLength,
                    // which the listener falls back on when the server reports no total.
                    if (contentLen > 0) {
                        sourceUrl = stored.resolvedUrl;
                        item.contentLength = contentLen;
                    }
                }
                // Cancellation is checked between the slow network steps, so a cancel during
                // probing stops before resolution begins.
                if (isCancelled()) throw new InterruptedException();

                // Resolve the download URL.
                if (org.apache.commons.lang3.StringUtils.isEmpty(sourceUrl)) {
                    if (audioMode) {
                        // Drop the stored URL if a forced strategy is set and differs from the last one used.
                        if (item.forcedStrategy >= 0 && item.lastSuccessStrategy != item.forcedStrategy)
                            item.resolvedUrl = null;
                        // Reuse a stored URL if it still answers.
                        boolean urlValid = !org.apache.commons.lang3.StringUtils.isEmpty(item.resolvedUrl)
                                && (!org.apache.commons.lang3.StringUtils.isNotEmpty(item.resolvedUrl)
                                || HttpClient.fetchContentLength(item.resolvedUrl, false, false, null, 50) != -1);
                        // isNotEmpty is true whenever the first operand is true, so this reduces
                        // to "non-empty and the probe did not return -1". A probe result of 0
                        // therefore counts as valid here, unlike the > 0 checks above.
                        if (urlValid) {
                            sourceUrl = item.resolvedUrl;
                        } else {
                            // resolveMode is set to 3 before resolveWithFallback. When that call
                            // returns false, sourceUrl stays empty and the task fails below.
                            item.resolveMode = 3;
                            if (item.resolveWithFallback(androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context), context, false))
                                sourceUrl = item.resolvedUrl;
                            // Statistics are recorded whether resolution succeeded or not.
                            item.recordStats(context);
                        }
                        // Built after resolving, so the extension follows this run's strategy.
                        outputFile = buildOutputFile(item);
                    } else {
                        outputFile = buildOutputFile(item);
                        // Video resolution receives the current Wi-Fi and mobile state and
                        // item.repeatCount, and it supplies playbackUrl on success.
                        if (item.resolveViaTracks(context, isOnWifi(context), isOnMobile(context), item.repeatCount))
                            sourceUrl = item.playbackUrl;
                    }
                }
            }
            if (isCancelled()) throw new InterruptedException();
            // The chosen path is written into the item before the empty-URL check, so every later
            // broadcast and service intent carries it.
            if (audioMode)
                item.extra = outputFile.getAbsolutePath();
            else
                item.sourceKey = outputFile.getAbsolutePath();

            // No URL could be resolved: save the record and fail.
            if (org.apache.commons.lang3.StringUtils.isEmpty(sourceUrl)) {
                // The pending record stores the URL, path, name, kind, byte counts, an empty
                // source URL and the image URL, with mediaType preferred over thumbnailUrl.
                DownloadStore.getInstance(context).savePending(item.url, outputFile.getAbsolutePath(), item.name, audioMode ? 1 : 0, totalBytes, downloadedBytes, AppConstants.EMPTY_STRING,
                        (item.mediaType != null && !item.mediaType.isEmpty()) ? item.mediaType : item.thumbnailUrl);
                failure = new Exception(ResourceUtil.getString(context, R.string.BookFranciscoDoctrines));
                item.lastError = failure;
                // The throw lands in the generic catch below, which posts the error notification
                // with this message.
                throw failure;
            } else {
                // The downloading state is posted again now that a source URL is known.
                notifyDownloading();
            }

            // Register a FileDownloader listener that drives progress notifications and broadcasts.
            FileDownloadListener listener = new FileDownloadListener() {

                protected void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int bytesDone, int totalBytesReported) {
                    // FileDownloader reports -1 when the total is unknown; item.contentLength is
                    // then used instead, and here only the stored-URL probe sets it.
                    totalBytes = (totalBytesReported == -1) ? item.contentLength : totalBytesReported;
                    downloadedBytes = bytesDone;
                    if (progressBuilder == null) {
                        // The total is formatted once, from the first callback, and this text is
                        // reused in every later update.
                        progressText = sizeFormat.format(totalBytes / 1024.0f / 1024.0f) + ResourceUtil.getString(context, R.string.IntroducingWiktionaryRogersMoving);
                        item.sourceTag = progressText;
                        progressBuilder = new androidx.core.app.NotificationCompat.Builder(context, ResourceUtil.getString(context, R.string.CosmogramFeministDegree))
                                .setContentTitle(item.name)
                                .setContentText(String.valueOf(0) + ResourceUtil.getString(context, R.string.ScotusMatterEssentialismBrothersFields) + progressText)
                                .setProgress(100, 0, true)
                                .setSmallIcon(android.R.drawable.stat_sys_download)
                                .setStyle(new androidx.core.app.NotificationCompat.BigTextStyle().bigText(String.valueOf(0) + ResourceUtil.getString(context, R.string.ScotusMatterEssentialismBrothersFields) + progressText))
                                .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 0));
                    }
                    // Percent is computed in double and truncated, so 3,000,000 of 12,000,000
                    // bytes gives 25. An unknown size (0) gives 0.
                    updateProgress(progressBuilder, totalBytes > 0 ? (int) ((double) bytesDone / totalBytes * 100.0) : 0, item, audioMode ? 3 : 4, bytesDone, progressText);
                }
                // ResolverStats records the strategy and speed, and saves them, before running is
                // cleared, so the polling loop resumes only after this bookkeeping.
                protected void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
                    notifyFinished();
                    ResolverStats.getInstance().record(item.lastSuccessStrategy, task.getSpeed());
                    ResolverStats.getInstance().save();
                    running = false;
                }
                // A pause is handled like a cancel: the stopped state is posted and cancelled is
                // set, so run() skips storing and tagging and its finally block deletes the files.
                protected void paused(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    notifyStopped();
                    running = false;
                    cancelled = true;
                }

                protected void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
                    // Retry up to 3 times before giving up.
                    if (retryCount < 3) {
                        ++retryCount;
                        // reuse() resets the finished task so that start() can run it again with
                        // the same listener. Errors one to three restart it, and the fourth falls
                        // through to the failure handling.
                        task.reuse();
                        task.start();
                        return;
                    }
                    e.printStackTrace();
                    // Unlike the no-URL case, the pending record here keeps the resolved
                    // sourceUrl.
                    DownloadStore.getInstance(context).savePending(item.url, outputFile.getAbsolutePath(), item.name, audioMode ? 1 : 0, totalBytes, downloadedBytes, sourceUrl,
                            (item.mediaType != null && !item.mediaType.isEmpty()) ? item.mediaType : item.thumbnailUrl);
                    failure = new Exception(e);
                    item.lastError = failure;
                    // An unknown host gets a fixed resource message instead of the exception text.
                    if (e instanceof UnknownHostException)
                        notifyError(ResourceUtil.getString(context, R.string.AirSubstantialPerceptionSoutheastPeirce));
                    else {
                        // Nothing received yet with strategy 0: update the strategy setting.
                        if (downloadedBytes == 0 && item.lastSuccessStrategy == 0)
                            AppUtils.setStrategyPreference(context, 0, true);
                        notifyError(e.getMessage());
                    }
                    // running is cleared last, after the error notification and the service
                    // intent.
                    running = false;
                }

                protected void pending(com.liulishuo.filedownloader.BaseDownloadTask task, int bytesDone, int totalBytesReported) {}
                protected void warn(com.liulishuo.filedownloader.BaseDownloadTask task) {}
            };
            // Last cancellation check before the transfer starts; after this, cancellation is
            // noticed only in the polling loop.
            if (isCancelled()) throw new InterruptedException();
            // Set before the start, so a callback that ends the transfer at once is not undone.
            running = true;
            // The source URL is also sent as a request header, along with a second fixed header,
            // and setCallbackProgressTimes(150) limits how many progress callbacks the transfer
            // produces.
            downloadId = com.liulishuo.filedownloader.FileDownloader.getImpl().create(sourceUrl)
                    .setPath(outputFile.getAbsolutePath())
                    .setListener(listener)
                    .setCallbackProgressTimes(150)
                    .addHeader(ResourceUtil.getString(context, R.string.OriginAbstractDavidsonNaturalism), sourceUrl)
                    .addHeader(ResourceUtil.getString(context, R.string.FieldsThatReferBrothersCollingwood), ResourceUtil.getString(context, R.string.CarlEtymologyeditExistsBoth))
                    .start();
            // Polls every 100 ms. Thread.sleep throws InterruptedException at once if cancel()
            // interrupts this thread.
            while (running) {
                Thread.sleep(100);
                if (isCancelled()) throw new InterruptedException();
            }
            // Only a completed transfer gets here with neither condition set, because a pause sets
            // cancelled and a final error sets failure.
            if (!cancelled && failure == null) {
                if (audioMode)
                    DownloadStore.getInstance(context).addAudio(this.item.url, outputFile.getAbsolutePath(), this.item.name);
                else
                    DownloadStore.getInstance(context).addVideo(this.item.url, outputFile.getAbsolutePath(), this.item.name);
                // The file is recorded in DownloadStore before tagging starts.
                loadCoverAndTag();
            }
        } catch (InterruptedException ex) {
            // Both cancel() and the cancellation checks end here, so the stopped state is posted
            // from this thread too.
            ex.printStackTrace();
            notifyStopped();
        } catch (UnknownHostException ex) {
            ex.printStackTrace();
            // An UnknownHostException from the probes or from resolution gets the same fixed
            // message as in the listener.
            notifyError(ResourceUtil.getString(context, R.string.AirSubstantialPerceptionSoutheastPeirce));
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any other exception, including the no-URL failure thrown above, shows its own
            // message.
            notifyError(ex.getMessage());
        } finally {
            // Once the worker is cleared, a later cancel() only sets the flag and posts the
            // stopped state.
            setWorker(null);
            // Remove the output file and its companion file when the task was cancelled.
            if (cancelled && outputFile != null) {
                try { outputFile.delete(); } catch (Exception ex1) { ex1.printStackTrace(); }
                // The companion file name is the output path plus two resource strings. Both
                // deletions log failures and carry on.
                File partFile = new File(outputFile.getAbsolutePath() + ResourceUtil.getString(context, R.string.IdeaSpecialEarlyRecombination) + ResourceUtil.getString(context, R.string.RetrievedMadeAncientCambridge));
                try { partFile.delete(); } catch (Exception ex1) { ex1.printStackTrace(); }
            }
        }
    }
}
