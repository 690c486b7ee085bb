/*
 * Shows one RecyclerView list that merges finished downloads read from DownloadStore with
 * downloads still running, and lets the user resume, cancel, delete, open, play or share each row.
 * The fragment keeps a single DownloadAdapter for its whole life: refresh creates it when missing
 * and fills it from a background thread, handing the store's lists back to the main looper through
 * replaceItems. Other components push progress, completion, pause and removal events through the
 * public forwarding methods, most of which do nothing while no adapter exists. Most lookups match
 * a row by urlHash together with the isVideo flag, so one URL can hold an audio row and a video
 * row at once. Row clicks start DownloadService or PlaybackService with Intents, and a confirmed
 * delete removes the row, the media library entry, the store record, the file and its MediaStore
 * row.
 */
package com.eltefen.search;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

public class DownloadListFragment extends Fragment {
    /**
     * Set in onAttach from getActivity(), not from the attach argument, so the later instanceof
     * MainActivity checks and casts act on the host activity. While it is null, completedItems and
     * pendingItems return null instead of reading the store.
     */
    public Context context;

    /**
     * Gray, black and gray are only the values before onAttach resolves the theme. ItemViewHolder
     * reads these fields when it is built, so every holder created after attach gets the theme
     * colors; the open button also uses deleteTextColor for its text.
     */
    int deleteColor = Color.GRAY,
        deleteTextColor = Color.BLACK,
        accentColor = Color.GRAY;

    // Single recycler view to host the combined list
    private RecyclerView recyclerView;

    // Keep a single adapter instance so we don't recreate and lose items
    private DownloadAdapter adapter;

    // Timer restarted on each audio progress update
    private org.apache.commons.lang3.time.StopWatch timer = new org.apache.commons.lang3.time.StopWatch();

    /**
     * Runs before onCreate, so context and the three colors are ready when onCreate calls refresh
     * and when the first holders are created.
     */
    @Override
    public void onAttach(Context context_) {
        super.onAttach(context_);
        this.context = getActivity();

        // Resolve theme-based colors for buttons
        deleteColor = AppUtils.resolveColors(context, new int[]{R.attr.customAttrBtnDeleteColor},
                new int[]{R.color.customColorBtnDelete})[0];
        // Each call passes one theme attribute with one fallback color resource and keeps element
        // 0 of the returned array, since only one pair is asked for.
        deleteTextColor = AppUtils.resolveColors(context, new int[]{R.attr.customAttrBtnDeleteTextColor},
                new int[]{R.color.customColorTextPrimaryWhite})[0];
        accentColor = AppUtils.resolveColors(context, new int[]{R.attr.colorPrimaryDark},
                new int[]{R.color.customColorBtnNormal})[0];
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {
            // The base class gets null rather than savedInstanceState; any exception it throws is
            // printed and creation still goes on to refresh.
            super.onCreate(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Creates the adapter here, before any view exists, so the forwarding methods below have
        // an adapter to update even while the list is off screen. context is already set by
        // onAttach, so the background read can reach the store.
        refresh(false);
    }


    // Create the main view and initialize the recycler view
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Inflate layout for this fragment
        View view = inflater.inflate(R.layout.doipieceschristianbibcodejbaar, container, false);

        // Normally onCreate has already built the adapter; this covers the case where it is still
        // null, so setAdapter below never receives null.
        if(adapter == null) {

            refresh(false);
        }

        // Get reference to the recycler view
        recyclerView = view.findViewById(R.id.journeyconcerningparticularfields);

        // Halting the list as soon as it enters SETTLING means a fling stops the moment the finger
        // lifts instead of coasting; removing this listener brings back normal fling momentum.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Stop the list as soon as it starts settling after a fling
                if(newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    recyclerView.stopScroll();
                }
            }

        });

        // Optional performance flags
       recyclerView.setItemAnimator(null);
        // With no item animator, the frequent notifyItemChanged calls from progress updates rebind
        // rows in place without animating them, and the fixed-size flag tells RecyclerView that
        // adapter changes do not alter its own size.
        recyclerView.setHasFixedSize(true);


        LinearLayoutManager llm = new LinearLayoutManager(context);

        recyclerView.setLayoutManager(llm);
        // The same adapter object is attached every time the view is rebuilt, so rows added while
        // the view was gone are still shown.
        recyclerView.setAdapter(adapter);

        return view;
    }

    // When returning to the fragment consume the refresh signal once
    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so a reload requested by another component while this fragment
        // was in the background happens when it becomes visible again.
        refreshIfFlagged();
    }

    // Consume the refresh flag exactly once and refresh the list
    void refreshIfFlagged(){
        // Reads a boolean flag from the default shared preferences; getBoolean defaults to false,
        // so a missing key means no reload. When the flag is set, refresh(true) starts a forced
        // store read and the key is removed right after, so the next resume does nothing until the
        // flag is written again.
        SharedPreferences globalPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        if(globalPrefs.getBoolean(ResourceUtil.getString(context, R.string.EarlyInfinityTrueAttempt),false)){

            refresh(true);

            // Clear so we don't refresh again on next onResume
            globalPrefs.edit().remove(ResourceUtil.getString(context, R.string.EarlyInfinityTrueAttempt)).apply();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        // Rebuilds the toolbar for the host activity and, when that is MainActivity, puts the app
        // name back as the title; a failure there is printed and the menu stays as is.
        AppUtils.updateToolbar(getActivity());

        if(context instanceof MainActivity) {
            try {
                ((MainActivity)context).setTitle(ResourceUtil.getString(context, R.string.app_name));
            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }
    }
    /**
     * Runs on the refresh worker thread. Returns the store's finished items, or null before
     * attach; replaceItems treats a null list as keep the current rows.
     */
    private ArrayList<DownloadItem> completedItems(){

        if(context != null) {

            return DownloadStore.getInstance(context).getCompletedItems();
        }

        return null;
    }

    /**
     * Same contract as completedItems but for downloads that have not finished; a null result
     * makes replaceItems add no pending rows.
     */
    private ArrayList<DownloadItem> pendingItems(){

        if(context != null){

            return DownloadStore.getInstance(context).getPendingItems();
        }

        return null;
    }

    /**
     * Returns 0 while there is no adapter; otherwise the adapter's count of finished rows that sit
     * above the matching video row.
     */
    public int markVideoFinished(final DownloadItem downloadItem, Context context){

        if(adapter == null){

            return 0;
        }

        return adapter.markVideoFinished(downloadItem, context);
    }

    public int markAudioFinished(final DownloadItem downloadItem, Context context){

        if(adapter == null){

            return 0;
        }

        return adapter.markAudioFinished(downloadItem, context);
    }

    // Forward item updates to the adapter
    public void resetAudioState(DownloadItem item, Context ctx) {
        // These forwarders all return quietly while no adapter exists, so events that arrive
        // before onCreate are dropped rather than queued.
        if (adapter == null) return;
        adapter.resetAudioState(item, ctx);
    }
    public void resetVideoState(DownloadItem item, Context ctx) {
        if (adapter == null) return;
        adapter.resetVideoState(item, ctx);
    }

    public void removeVideoEntry(DownloadItem item) {
        if (adapter == null) return;
        adapter.removeVideoEntry(item);
    }
    public void removeAudioEntry(DownloadItem item) {
        if (adapter == null) return;
        adapter.removeAudioEntry(item);
    }

    /**
     * Called when a download is paused: the adapter keeps and lifts a row that has made progress
     * or carries resumeInfo, and drops one that never started.
     */
    public void promoteVideoEntry(DownloadItem item) {
        if (adapter == null) return;
        adapter.promoteVideoEntry(item);
    }
    public void promoteAudioEntry(DownloadItem item) {
        if (adapter == null) return;
        adapter.promoteAudioEntry(item);
    }

    /**
     * t is the urlHash used to find the row and p the progress written to it; when no row matches,
     * a new one is inserted at the top.
     */
    public void upsertVideoProgress(String name, String url, int t, int p, String msg, Context ctx) {
        if (adapter == null) return;
        adapter.upsertVideoProgress(name, url, t, p, msg, ctx);
    }
    public void upsertAudioProgress(String name, String url, int t, int p, String msg, Context ctx) {
        if (adapter == null) return;
        adapter.upsertAudioProgress(name, url, t, p, msg, ctx);
    }

    /**
     * refresh creates the adapter before it returns, so the next line always has an adapter.
     * Because the fresh adapter is empty, refresh also starts a store read whose result later goes
     * through replaceItems.
     */
    public void addVideoEntry(DownloadItem item, Context ctx) {
        if (adapter == null) {
            refresh(false);
        }
        adapter.addVideoEntry(item, ctx);
    }

    public void addAudioEntry(DownloadItem item, Context ctx) {
        if (adapter == null) {
            refresh(false);
        }
        adapter.addAudioEntry(item, ctx);
    }

    // Push the remaining count of an item down to the UI
    public void updateRemaining(DownloadItem item) {
        // Only a positive remaining count is pushed; the adapter ignores zero and negative values.
        if (adapter != null) adapter.updateRemaining(item);
    }

    // When the list is empty or a reload is forced, starts a background thread
    // that pulls completed + incomplete items and pushes them into the adapter.
    public void refresh(final boolean forceStoreRead) {

        // Creates the adapter lazily, so every caller can use it right after this returns.
        if(adapter == null) {

            adapter = new DownloadAdapter();
        }


        // Reloads only when there is nothing to show or the caller forces it. For example onCreate
        // with an empty adapter always loads, while a later refresh(false) on a list holding rows
        // does nothing.
        if(adapter.getItemCount() == 0 || forceStoreRead){

            // The store is read off the main thread; only the resulting lists cross back through
            // the Handler below.
            new Thread(new Runnable() {

                @Override
                public void run() {

                    // completedItems and pendingItems return null when context is not yet set.
                    // replaceItems then keeps the current entries. It runs on the main thread,
                    // where the list is read.
                    final ArrayList<DownloadItem> fileItems = completedItems();
                    final ArrayList<DownloadItem> activeItems = pendingItems();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // forceStoreRead is passed on as forceNetworkUpdate, which decides
                            // whether rows already running in the list are kept in place of the
                            // store's pending list.
                            adapter.replaceItems(fileItems, activeItems, forceStoreRead);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Deletes the MediaStore row whose DATA column matches filePath, with the path given as the
     * selection argument and the rest of the where clause built from two string resources. The
     * content URI is picked from the path by MediaStore.Audio.Media.getContentUriForPath. Any
     * exception is printed and not passed on.
     */
    private void deleteMediaFile(final Context context, final String filePath) {
        try {
            Uri rowUri = MediaStore.Audio.Media.getContentUriForPath(filePath);

            int removedRows = context.getContentResolver().delete(
                    rowUri,
                    MediaStore.MediaColumns.DATA + ResourceUtil.getString(context, R.string.PutnamEntityWwwmerriamwebstercomPhotosAlsoedit) +
                            ResourceUtil.getString(context, R.string.FilledSaulInterpretationsRecombinationPhilosopher),
                    new String[]{ filePath }
            );

            // The app context from StrategySettings is used here, not the fragment's context, when
            // reporting the media change.
            AppUtils.notifyMediaChanged(StrategySettings.getAppContext());

            // When no row was removed, a MediaScanNotifier is built for the file; the object is
            // not kept, so whatever it does happens when it is constructed.
            if (removedRows < 1) {
                new MediaScanNotifier(context, new File(filePath));
            }

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }


    /**
     * Extends the raw RecyclerView.Adapter, which is why onBindViewHolder casts its holder. The
     * items list has running rows at the top and finished rows below: inserts go to index 0 and
     * replaceItems puts pending and running rows ahead of the store's finished list. addAudioEntry
     * and addVideoEntry rely on this order because their scans stop at the first finished row.
     */
    public class DownloadAdapter extends RecyclerView.Adapter  {

        /**
         * One holder per row; it reads the fragment's colors when built and acts as click listener
         * for the row, the open button and the delete button, and as long-click listener for the
         * row.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnLongClickListener {

            public final TextView titleView;
            final TextView subtitleView;
            final ProgressBar progressBar;
            final Button deleteButton;
            final AppCompatButton openButton;
            final TextView iconView;

            ItemViewHolder(View itemView) {
                super(itemView);

                titleView = itemView.findViewById(R.id.linguisticaionuniversitycomponentsludwig);
                subtitleView = itemView.findViewById(R.id.cosmologyeditphysicscreatedkant);

                progressBar = itemView.findViewById(R.id.orbsabstractionidealism);
                // Each progress bar gets its own drawable for the current theme resource.
                progressBar.setProgressDrawable(AppUtils.getProgressDrawable(context, AppConstants.THEME_RES));

                deleteButton = itemView.findViewById(R.id.componentsassociationenactivism);
                openButton = itemView.findViewById(R.id.waywordaionegyptian);
                iconView = itemView.findViewById(R.id.actionsubjectivismcomekripke);

                // Icon font + larger size for icon
                iconView.setTypeface(AppConstants.TYPEFACE);
                // The icon is drawn with the icon typeface as text; setTextSize with one argument
                // takes scaled pixels, so the icon is 30sp.
                iconView.setTextSize(30);

                deleteButton.setTypeface(AppConstants.TYPEFACE);
                openButton.setTypeface(AppConstants.TYPEFACE);

                // Theme colors
                ViewCompat.setBackgroundTintList(deleteButton, ColorStateList.valueOf(deleteColor));
                deleteButton.setTextColor(deleteTextColor);

                ViewCompat.setBackgroundTintList(openButton, ColorStateList.valueOf(accentColor));
                openButton.setTextColor(deleteTextColor);

                // Wire click handlers
                deleteButton.setOnClickListener(this);
                deleteButton.setClickable(true);

                openButton.setOnClickListener(this);
                openButton.setClickable(true);

                // A tap anywhere else on the row falls through to the open/play branch of onClick,
                // and a long press opens the share dialog.
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            /**
             * The row is looked up by its current layout position; getItem returns null for a
             * position outside the list, such as RecyclerView.NO_POSITION while a row is being
             * removed, and the tap is then ignored.
             */
            @Override
            public void onClick(View view) {

                // Click handler for row actions and buttons

                final DownloadItem downloadItem = adapter.getItem(getLayoutPosition());
                if (downloadItem == null) return;

                // bindItem shows the open button only on paused, unfinished rows, so this branch
                // resumes a paused download.
                if (view == openButton) {

                    // Handle resume action

                    Intent downIntent = new Intent(view.getContext(), DownloadService.class);
                    // The service receives a new DownloadItem built from the row, and only that
                    // object gets isVideo forced in the else branch below.
                    DownloadItem obj = new DownloadItem(downloadItem);

                    // Audio is chosen only for a non-video row with a non-empty extra path and
                    // gets code 1; anything else, such as an audio row whose extra is still null,
                    // is sent as video with code 2 and isVideo set to true.
                    if (org.apache.commons.lang3.StringUtils.isNotEmpty(downloadItem.extra) && !downloadItem.isVideo) {

                        downIntent.putExtra(ResourceUtil.getString(context, R.string.DigitalOnlyUnlessJapanese), 1);
                    } else {

                        obj.isVideo = true;
                        downIntent.putExtra(ResourceUtil.getString(context, R.string.DigitalOnlyUnlessJapanese), 2);
                    }

                    downIntent.putExtra(ResourceUtil.getString(context, R.string.EgyptianLivingCondensing), obj);
                    view.getContext().startService(downIntent);
                    // Clearing paused and rebinding hides the open button and switches the delete
                    // label to its cancel form right away, instead of waiting for the next update
                    // from the service.
                    downloadItem.paused = false;
                    AppUtils.refreshItem(adapter, this.getLayoutPosition());
                }

                else if (view == deleteButton) {

                    // Handle cancel/delete action

                    if (downloadItem.progress < 100 && !downloadItem.paused) {

                        // A running row is cancelled by sending the service code 9 for audio or 10
                        // for video together with a new DownloadItem built from the row; the row
                        // itself is not changed here.
                        final DownloadItem obj = new DownloadItem(downloadItem);

                        Intent downIntent = new Intent(context,DownloadService.class);

                        downIntent.putExtra(
                                ResourceUtil.getString(context, R.string.DigitalOnlyUnlessJapanese),
                                !obj.isVideo ? 9 : 10
                        );

                        downIntent.putExtra(ResourceUtil.getString(context, R.string.EgyptianLivingCondensing), obj);
                        context.startService(downIntent);
                    } else {

                        // Finished or paused rows are deleted. The item is looked up again by
                        // urlHash and type; with no match, or with neither an audio path (extra)
                        // nor a video path (sourceKey), a toast is shown and nothing is deleted.
                        final DownloadItem matchedItem = adapter.findItem(downloadItem.urlHash, downloadItem.isVideo);

                        if (matchedItem == null) {

                            Toast.makeText(context, ResourceUtil.getString(context, R.string.NortonReformerAppears), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (matchedItem.extra == null && matchedItem.sourceKey == null) {

                            Toast.makeText(context, ResourceUtil.getString(context, R.string.NortonReformerAppears), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Decides which file the dialog names and removes: the extra path for a
                        // non-video row that has one, otherwise sourceKey. For example a video row
                        // holding both paths is deleted through sourceKey.
                        final boolean isExtraDelete = matchedItem.extra != null && !matchedItem.isVideo;

                        if(context instanceof MainActivity) {

                            // No dialog is built over an activity that is already finishing.
                            if(((MainActivity)context).isFinishing()){
                                return;
                            }
                        }

                        // Confirmation dialog
                        new AlertDialog.Builder(context)
                                .setTitle(ResourceUtil.getString(context, R.string.AstronomyStrawsonLinks))
                                .setMessage(ResourceUtil.getString(context, R.string.ThoseBackHis) + FeatureFlags.lineBreak + (isExtraDelete ? matchedItem.extra : matchedItem.sourceKey))

                                .setNegativeButton(ResourceUtil.getString(context, R.string.HenceAprilBaruch),null)

                                .setPositiveButton(ResourceUtil.getString(context, R.string.EnthusiasmEasternFunctionedWellAffect), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                        // On confirm, the media library entry and the list row are
                                        // removed at once on the UI thread; the file, the store
                                        // record and the MediaStore row are handled afterwards on
                                        // a new thread.
                                        File file;

                                        if (isExtraDelete) {

                                            file = new File(matchedItem.extra);

                                            try {

                                                ((MainActivity) context).getMediaLibrary().removeAudio(matchedItem.url);
                                            } catch (Exception ex) {

                                                ex.printStackTrace();
                                            }

                                            if (adapter != null) {
                                                adapter.removeAudioById(matchedItem.urlHash);
                                            }

                                        } else {

                                            file = new File(matchedItem.sourceKey);

                                            try {

                                                ((MainActivity) context).getMediaLibrary().removeVideo(matchedItem.url);
                                            } catch (Exception ex) {

                                                ex.printStackTrace();
                                            }

                                            if (adapter != null) {

                                                adapter.removeVideoById(matchedItem.urlHash);
                                            }
                                        }

                                        AppUtils.refreshList(adapter);

                                        // file is assigned in two branches and so is not
                                        // effectively final; the final copy lets the anonymous
                                        // Thread capture it.
                                        final File file2 = file;

                                        new Thread(){
                                            @Override
                                            public void run(){
                                                // The result of delete is not checked, so the store
                                                // record and MediaStore row are removed even when
                                                // the file could not be deleted.
                                                file2.delete();

                                                if(isExtraDelete) {
                                                    DownloadStore.getInstance(context).deleteAudio(matchedItem.url);
                                                } else {
                                                    DownloadStore.getInstance(context).deleteVideo(matchedItem.url);
                                                }

                                                // Runs after the file is gone; when no MediaStore
                                                // row matched, deleteMediaFile falls back to a media
                                                // scan of the same path.
                                                deleteMediaFile(context, file2.getAbsolutePath());
                                            }
                                        }.start();
                                    }
                                }).create().show();
                    }
                } else {
                    // Handle play/open action

                    if (downloadItem == null || downloadItem.progress < 100 || context == null) return;

                    // isExtraFile starts true, so when neither path is set, file stays null and
                    // the missing-file branch below treats the row as audio.
                    File file = null;
                    boolean isExtraFile = true;

                    try {
                        // Same audio-versus-video rule as the delete flow: extra is used only for
                        // non-video rows, sourceKey otherwise.
                        if (downloadItem.extra != null && !downloadItem.isVideo) {

                            file = new File(downloadItem.extra);
                        } else if (downloadItem.sourceKey != null) {

                            file = new File(downloadItem.sourceKey);
                            isExtraFile = false;
                        }
                    } catch (Exception | Error ex) {

                        ex.printStackTrace();
                    }

                    // Only a file that still exists is opened; otherwise the row is treated as
                    // stale and cleaned up.
                    if (file != null && file.exists()) {

                        // FeatureFlags.useInternalPlayer chooses between the app's PlaybackService
                        // queue and handing the file to another app with ACTION_VIEW.
                        if (FeatureFlags.useInternalPlayer) {

                            // Internal player path

                            queuePlayback(downloadItem);
                        } else {

                            // External app open path
                            Intent openIntent = new Intent(android.content.Intent.ACTION_VIEW);
                            // The read grant lets the receiving app open the URI from
                            // AppUtils.getFileUri, and the new-task flag starts the viewer as its
                            // own task.
                            openIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);

                            if (isExtraFile) {

                                // Audio open

                                try {

                                    openIntent.setDataAndType(
                                            AppUtils.getFileUri(context, file),
                                            ResourceUtil.getString(context, R.string.DigitalElementWithoutDimensionsImmediately)
                                    );
                                    // startActivity throws when no installed app handles the type;
                                    // the catch turns that into a toast.
                                    context.startActivity(openIntent);

                                } catch (Exception ex) {

                                    Toast.makeText(context, ResourceUtil.getString(context, R.string.HawkingListIntertwinedFire), Toast.LENGTH_SHORT).show();
                                    ex.printStackTrace();
                                }

                            } else {

                                // Video open

                                try {

                                    openIntent.setDataAndType(
                                            AppUtils.getFileUri(context, file),
                                            ResourceUtil.getString(context, R.string.SartreSignsScienceGottfriedGeneral)
                                    );

                                    context.startActivity(openIntent);

                                } catch (Exception ex) {

                                    Toast.makeText(context, ResourceUtil.getString(context, R.string.MediterraneanCreatedSaidIsbn), Toast.LENGTH_SHORT).show();
                                    // A video that no other app can open is played through the
                                    // app's own playback service instead.
                                    queuePlayback(downloadItem);
                                }
                            }
                        }

                    } else {

                        // The file is gone, so drop the stale entry

                        if (isExtraFile) {

                            // The media library entry and the row are removed only when the store
                            // reports that it deleted the record, so a second tap on an already
                            // cleaned row changes nothing.
                            if (DownloadStore.getInstance(context).deleteAudio(downloadItem.url)) {
                                ((MainActivity) context).getMediaLibrary().removeAudio(downloadItem.url);
                                adapter.removeAudioById(downloadItem.urlHash);
                            }

                        } else {

                            if (DownloadStore.getInstance(context).deleteVideo(downloadItem.url)) {
                                ((MainActivity) context).getMediaLibrary().removeVideo(downloadItem.url);
                                adapter.removeVideoById(downloadItem.urlHash);
                            }
                        }
                    }

                }
            }

            /**
             * Only finished rows offer the options dialog; for others false is returned, so the
             * long press is not consumed.
             */
            @Override
            public boolean onLongClick(View view) {
                // Long-press shows options dialog

                final DownloadItem downloadItem = adapter.getItem(getLayoutPosition());

                if (downloadItem == null || downloadItem.progress < 100) return false;

                if(context instanceof MainActivity) {

                    if(((MainActivity)context).isFinishing()){
                        return false;
                    }
                }

                // The dialog lists one option, and the click handler receives its index as
                // position.
                String[] items = {
                        ResourceUtil.getString(context, R.string.ChineseMakesGeorgWhich)
                };

                // Option dialog click handlers
                new AlertDialog.Builder(context)
                        .setTitle(downloadItem.name)
                        .setItems(items, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int position) {

                                switch(position) {

                                    case 0: // Share file
                                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                        Uri shareUri = null;

                                        // Audio is shared when an extra path exists and the video
                                        // path otherwise; unlike the tap handler, isVideo is not
                                        // checked here.
                                        if (downloadItem.extra != null) {

                                            shareIntent.setType(ResourceUtil.getString(context, R.string.DigitalElementWithoutDimensionsImmediately));

                                            shareUri = AppUtils.getFileUri(context, new File(downloadItem.extra));
                                        } else {

                                            shareIntent.setType(ResourceUtil.getString(context, R.string.SartreSignsScienceGottfriedGeneral));

                                            shareUri = AppUtils.getFileUri(context, new File(downloadItem.sourceKey));
                                        }

                                        // Only a non-null URI is shared, with read permission
                                        // granted and a chooser whose title comes from a string
                                        // resource.
                                        if (shareUri != null) {

                                            shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            context.startActivity(Intent.createChooser(shareIntent, ResourceUtil.getString(context, R.string.DifferedSpeculativeSystems)));
                                        }

                                        break;

                                    case 1:
                                        try {
                                            if (downloadItem.extra != null) {
                                                downloadItem.extra.isEmpty();
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                        break;

                                    case 2: // Scan files
                                        new MediaScanNotifier(context, new File(AppUtils.getDownloadDir(getContext())));
                                        break;
                                    case 3:
                                        AppUtils.refreshList(adapter);
                                        break;
                                }
                            }
                        }).create().show();

                // Returning true consumes the long press once the dialog is shown.
                return true;
            }
        }

        DownloadAdapter() {
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only returns ItemViewHolder.
            ItemViewHolder viewHolder = (ItemViewHolder) holder;

            bindItem(viewHolder, position);
        }

        /**
         * The id is the position, so an id belongs to a slot in the list rather than to a
         * download.
         */
        @Override
        public long getItemId(int position) {

            return(position);
        }

        /**
         * The int RecyclerView passes here is the view type; with a single row layout createHolder
         * does not use it.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            // Create a row view and wrap it into a row holder

            ItemViewHolder viewHolder = createHolder(parent, position);

            return viewHolder;
        }


        /**
         * Index 0 is the top row. replaceItems can swap in a whole new list object, while the
         * other methods insert, update and remove in place and report each change by index.
         */
        private ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();



       // Search helper for items by id and type
        DownloadItem findItem(int t, boolean isVideo) {
            // Linear search returning the first row with this urlHash and type, or null; the
            // delete flow uses it to find the row again before asking for confirmation.
            for(DownloadItem item : items) {
                if(item.urlHash == t && item.isVideo == isVideo) {
                    return item;
                }
            }

            return null;
        }



        // Replace the in-memory list with fresh data from the store or active downloads
        void replaceItems(ArrayList<DownloadItem> fileItems, ArrayList<DownloadItem> activeItems, boolean forceNetworkUpdate) {
            // Rebuilds the list from the store. Forced, with a running top row: current items [A
            // 40%, B 100%], files [C, D], pending [E] give [A, C, D]; the running rows already
            // shown win and E is ignored. Otherwise the files list becomes the list and each
            // pending row is put at the top: files [C, D], pending [E, F] give [F, E, C, D].
            ArrayList<DownloadItem> activeList = activeItems;
            ArrayList<DownloadItem> inProgressList = null;

            // Only the first row is checked because running rows are kept at the top; if it is
            // finished, no running rows are shown.
            if(forceNetworkUpdate && this.items != null && this.items.size() > 0 && this.items.get(0).progress < 100) {

                inProgressList = new ArrayList<DownloadItem>();

                for(int i = 0; i < this.items.size(); i++) {
                    if(this.items.get(i).progress < 100) {
                        inProgressList.add(this.items.get(i));
                    }
                }

                activeList = null;
            }

            // A null fileItems keeps the current list. Otherwise the store's list object itself
            // becomes items, so later inserts and removals change that list.
            if (fileItems != null) {
                this.items = fileItems;
            }

            if(inProgressList != null) {
                for(int j = 0; j < inProgressList.size(); j++) {

                    // Inserting at j keeps the running rows in their old order above the store's
                    // finished rows.
                    this.items.add(j, inProgressList.get(j));
                }
            }

            if(activeList != null) {
                for(final DownloadItem item : activeList) {
                    // Each pending row is added at index 0, so pending rows end up in reverse of
                    // the order they came in.
                    this.items.add(0, item);
                }
            }

            // The change notice is posted to the main looper. RecyclerView must only be told about
            // changes on the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                // Ensure UI refresh on the main thread

                @Override
                public void run() {
                    // A full notify is used because rows may have moved, been replaced or been
                    // added anywhere in the list.
                    DownloadAdapter.this.notifyDataSetChanged();
                }
            });
        }

        // Remove a specific entry by id and type
        void removeAudioById(int t) {
            // Removes the first non-video row with this urlHash that has an audio path; a row
            // whose extra is null is left alone. The loop breaks right after the remove, so the
            // iterator never advances over the changed list, and index gives the position for
            // notifyItemRemoved.
            int index = 0;
            for(DownloadItem item : items) {
                if(item.urlHash == t && item.extra != null && !item.isVideo) {
                    items.remove(item);
                    notifyItemRemoved(index);
                    break;
                }
                index++;
            }
        }

        void removeVideoById(int t) {
            // Matches a row with this urlHash that either has a video path or is marked as video,
            // so an audio row holding a sourceKey can also be removed here. Only the first match
            // goes.
            int index = 0;
            for(DownloadItem item : items) {
                if(item.urlHash == t && (item.sourceKey != null || item.isVideo)) {
                    items.remove(item);
                    notifyItemRemoved(index);
                    break;
                }
                index++;
            }
        }



        @Override
        public int getItemCount() {
            return(items.size());
        }

        /**
         * Every view is set on every bind because holders are reused for other rows.
         */
        public void bindItem(ItemViewHolder holder, int i) {

            // Bind the list item to the RecyclerView

            DownloadItem item = items.get(i);


            holder.titleView.setText(item.name);
            holder.progressBar.setProgress(item.progress);
            holder.subtitleView.setText(item.status);

            // A positive remaining count replaces the status subtitle with two string resources, a
            // separator and the count; for example remaining 3 ends the subtitle with the
            // separator followed by 3.
            if(item.remaining > 0) {

                holder.subtitleView.setText(ResourceUtil.getString(context, R.string.WhileDavidsonThoughtWithout) + ResourceUtil.getString(context, R.string.MeansElementEtymologyedit) +  AppConstants.SEPARATOR + item.remaining);
            }

            // Finished rows hide the progress bar. Every branch sets the delete label and the
            // resume button again because holders are reused for other rows.
            if(item.progress >= 100) {

                holder.progressBar.setVisibility(View.GONE);
                holder.openButton.setVisibility(View.GONE);
                holder.deleteButton.setText(ResourceUtil.getString(context, R.string.CosmologyIdeaBenjaminInteracting) + AppConstants.SEPARATOR +  ResourceUtil.getString(context, R.string.ViewedSomewhatAuthors));
            } else {

                holder.progressBar.setVisibility(View.VISIBLE);

                // A paused row shows the open button to resume and the paused delete label; a
                // running row hides the open button and uses the platform cancel string.
                if(item.paused) {

                    holder.deleteButton.setText(ResourceUtil.getString(context, R.string.OmniverseHadTraditionsWorkSystem) +  AppConstants.SEPARATOR + ResourceUtil.getString(context, R.string.ViewedSomewhatAuthors));
                    holder.openButton.setVisibility(View.VISIBLE);
                    holder.openButton.setText(ResourceUtil.getString(context, R.string.HawkingPrincipleObservedAfterWorldly) + AppConstants.SEPARATOR + ResourceUtil.getString(context, R.string.RealmsDoicboUntilConcerning));
                } else {

                    holder.deleteButton.setText(ResourceUtil.getString(context, R.string.OmniverseHadTraditionsWorkSystem) +  AppConstants.SEPARATOR + ResourceUtil.getString(context, android.R.string.cancel));
                    holder.openButton.setVisibility(View.GONE);
                }
            }

            // The icon is a string drawn in the icon typeface set in the holder, with one string
            // for video rows and another for audio rows.
            if(item.isVideo) {

                // Video icon

                holder.iconView.setText(ResourceUtil.getString(context, R.string.TheirArtEudoxusPersonalCollingwood));
            } else {

                // Audio icon

                holder.iconView.setText(ResourceUtil.getString(context, R.string.InanimateRogersContinuum));
            }
        }

        public ItemViewHolder createHolder(ViewGroup parent,int i) {

            // attachToRoot is false because RecyclerView attaches the row view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mythologyodysseyuniversitythomasdavid, parent, false);
            return(new ItemViewHolder(view));
        }

        /**
         * Returns null instead of throwing for any index outside the list; the click handlers rely
         * on this to ignore taps on stale positions.
         */
        DownloadItem getItem(int i) {

            try {

                return(items.get(i));
            } catch (Exception ex) {

                ex.printStackTrace();
                return null;
            }
        }

        // Upsert/Modify operations

        void addAudioEntry(DownloadItem item, Context context) {

            // Scans only the running rows at the top and stops at the first finished one. If a
            // running audio row with the same urlHash exists, only its status text is reset and it
            // is rebound. Otherwise, unless the item is paused, a new audio row is built from the
            // item with no video path and progress 0, inserted at the top, and the list scrolls
            // there. Exceptions are printed.
            try {

                int index = 0;
                for (DownloadItem existingItem : items) {

                    if(existingItem.progress >= 100) {

                        break;
                    } else if (existingItem.urlHash == item.urlHash && !existingItem.isVideo) {
                        // Update the existing active item
                        existingItem.status = ResourceUtil.getString(context, R.string.ChardinPhysicalAssociationMartin);
                        notifyItemChanged(index);
                        return;
                    }
                    index++;
                }

                // A paused item never gets a new row here.
                if(!item.paused) {
                    DownloadItem newEntry = new DownloadItem(item);
                    newEntry.sourceKey = null;
                    newEntry.isVideo = false;
                    newEntry.status = ResourceUtil.getString(context, R.string.ChardinPhysicalAssociationMartin);
                    newEntry.progress = 0;

                    items.add(0, newEntry);
                    notifyItemInserted(0);

                    if (recyclerView != null) {

                        recyclerView.scrollToPosition(0);
                    }
                }
            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }

        /**
         * Video counterpart of addAudioEntry: the same scan, stopping at the first finished row,
         * and a new row has its audio path cleared and isVideo set.
         */
        void addVideoEntry(DownloadItem item, Context context) {

            try {
                int index = 0;
                for (DownloadItem existingItem : items) {

                    if(existingItem.progress >= 100) {

                        break;
                    } else if (existingItem.urlHash == item.urlHash && existingItem.isVideo) {
                        // Update the existing active item
                        existingItem.status = ResourceUtil.getString(context, R.string.ChardinPhysicalAssociationMartin);
                        notifyItemChanged(index);
                        return;
                    }
                    index++;
                }

                if(!item.paused) {
                    DownloadItem newEntry = new DownloadItem(item);
                    newEntry.isVideo = true;
                    newEntry.extra = null;
                    newEntry.status = ResourceUtil.getString(context, R.string.ChardinPhysicalAssociationMartin);
                    newEntry.progress = 0;

                    items.add(0, newEntry);
                    notifyItemInserted(0);

                    if (recyclerView != null) {

                        recyclerView.scrollToPosition(0);
                    }
                }
            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }

        /**
         * Unlike addAudioEntry, the whole list is scanned, finished rows included. A matching
         * audio row gets progress p and a status made of a prefix string, a separator and msg. For
         * example t = 42, p = 57, msg = "2 MB/s" updates the audio row with urlHash 42 to 57 with
         * that text; with no such row, a new one carrying those values is put at the top.
         */
        void upsertAudioProgress(String name, String url, int t, int p, String msg, Context context) {
            // Upsert and update two-line progress for audio items

            try {
                // StopWatch.start only works on a watch that has been reset, so reset comes first
                // on every call, whether or not the previous update reached stop.
                timer.reset();
                timer.start();

                int index = 0;
                for (DownloadItem itItem : items) {
                    if (itItem.urlHash == t && !itItem.isVideo) {
                        itItem.progress = p;
                        itItem.status = ResourceUtil.getString(context, R.string.MacrocosmPlotinusBiographyKosmos) + AppConstants.SEPARATOR  + msg;

                        notifyItemChanged(index);

                        timer.stop();

                        return;
                    }
                    index++;
                }

                // No entry yet, so add a new one at the top

                DownloadItem newEntry = new DownloadItem(url);
                newEntry.name = name;
                newEntry.urlHash = t;
                newEntry.isVideo = false;
                newEntry.progress = p;
                newEntry.status = ResourceUtil.getString(context, R.string.MacrocosmPlotinusBiographyKosmos)  + AppConstants.SEPARATOR + msg;

                items.add(0, newEntry);
                notifyItemInserted(0);

                if (recyclerView != null) {

                    recyclerView.scrollToPosition(0);
                }

               } catch (Exception ex) {

                ex.printStackTrace();
            }
        }

        /**
         * Video counterpart of upsertAudioProgress: the same full-list upsert keyed on urlHash,
         * with new rows marked as video.
         */
        void upsertVideoProgress(String name, String url, int t, int p, String msg, Context context) {
            // Upsert and update two-line progress for video items

            try {
                int index = 0;
                for (DownloadItem itItem : items) {
                    if (itItem.urlHash == t && itItem.isVideo) {
                        itItem.progress = p;
                        itItem.status = ResourceUtil.getString(context, R.string.MacrocosmPlotinusBiographyKosmos) +  AppConstants.SEPARATOR + msg;
                        notifyItemChanged(index);
                        return;
                    }
                    index++;
                }

                // No entry yet, so add a new one at the top
                DownloadItem newEntry = new DownloadItem(url);
                newEntry.name = name;
                newEntry.urlHash = t;
                newEntry.isVideo = true;
                newEntry.progress = p;
                newEntry.status = ResourceUtil.getString(context, R.string.MacrocosmPlotinusBiographyKosmos) + AppConstants.SEPARATOR + msg;

                items.add(0, newEntry);
                notifyItemInserted(0);

                if (recyclerView != null) {

                    recyclerView.scrollToPosition(0);
                }
            } catch(Exception ex) {

                ex.printStackTrace();
            }
        }

        /**
         * Removes the first non-video row with this urlHash whatever its paths are, unlike
         * removeAudioById, which also needs an audio path. Returning right after the remove keeps
         * the iterator from advancing over the changed list.
         */
        void removeAudioEntry(DownloadItem item) {

            try {
                // Delete the item and notify the adapter of the change

                int index = 0;
                for (DownloadItem existingItem : items) {
                    if (existingItem.urlHash == item.urlHash && !existingItem.isVideo) {
                        items.remove(existingItem);
                        notifyItemRemoved(index);
                        return;
                    }
                    index++;
                }
            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }

        void removeVideoEntry(DownloadItem item) {

            try {
                // Delete the item and notify the adapter of the change

                int index = 0;
                for (DownloadItem existingItem : items) {
                    if (existingItem.urlHash == item.urlHash && existingItem.isVideo) {
                        items.remove(existingItem);
                        notifyItemRemoved(index);
                        return;
                    }
                    index++;
                }
            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }

        /**
         * Handles a paused audio download. A matching row that has progress, or whose incoming
         * item carries resumeInfo, is marked paused, takes the new status and audio path, and is
         * moved to the top with a full notify. A row at progress 0 with no resumeInfo is removed
         * instead. For example progress 0 with resumeInfo null leaves the list one row shorter and
         * moves nothing.
         */
        void promoteAudioEntry(DownloadItem item) {

            try {
                DownloadItem targetObj = null;
                int index = 0;
                for(DownloadItem existingItem : items) {
                    if(existingItem.urlHash == item.urlHash && !existingItem.isVideo) {
                        // Keep an entry that has started, drop one that never did
                        if(existingItem.progress != 0 || item.resumeInfo != null) {
                            existingItem.paused = true;
                            existingItem.status = item.status;
                            existingItem.extra = item.extra;
                        } else {
                            items.remove(existingItem);
                            notifyItemRemoved(index);
                            // Dropped, so there is nothing to move up.
                            existingItem = null;
                        }

                        // The loop stops at the first match, and targetObj is null when that row
                        // was removed, so the move below is skipped.
                        targetObj = existingItem; break;
                    }
                    index++;
                }

                // Move the entry to the top of the list

                if(targetObj != null) {

                    // Removing and re-adding at index 0 shifts every row between, which is why a
                    // full notify follows rather than a single-item one.
                    items.remove(targetObj);
                    items.add(0, targetObj);

                    notifyDataSetChanged();
                }
            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }

        /**
         * Video counterpart of promoteAudioEntry; a kept row takes the new video path instead of
         * the audio path.
         */
        void promoteVideoEntry(DownloadItem item){

            try {
                DownloadItem targetObj = null;
                int index = 0;
                for(DownloadItem existingItem : items) {

                    if(existingItem.urlHash == item.urlHash && existingItem.isVideo) {
                        // Keep an entry that has started, drop one that never did
                        if(existingItem.progress != 0 || item.resumeInfo != null) {
                            existingItem.paused = true;
                            existingItem.status = item.status;
                            existingItem.sourceKey = item.sourceKey;
                        } else {
                            items.remove(existingItem);
                            notifyItemRemoved(index);
                            // Dropped, so there is nothing to move up.
                            existingItem = null;
                        }

                        targetObj = existingItem; break;
                    }
                    index++;
                }

                if(targetObj != null) {
                    items.remove(targetObj);
                    items.add(0, targetObj);

                    notifyDataSetChanged();
                }
            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }

        /**
         * Marks an audio row as running again. The status is a prefix string, followed, when the
         * item has a non-empty message, by a separator, the message, a separator and a second
         * string; otherwise AppConstants.EMPTY_STRING is appended. Only the first match is changed
         * and rebound.
         */
        void resetAudioState(DownloadItem item, Context context) {

            try {
                int index = 0;
                for(DownloadItem existingItem : items) {

                    if(existingItem.urlHash == item.urlHash && !existingItem.isVideo) {
                        existingItem.status = ResourceUtil.getString(context, R.string.MacrocosmPlotinusBiographyKosmos) +  (item.message != null && !item.message.isEmpty()
                                ? AppConstants.SEPARATOR + item.message + AppConstants.SEPARATOR + ResourceUtil.getString(context, R.string.IntroducingWiktionaryRogersMoving)
                                : AppConstants.EMPTY_STRING);

                        existingItem.paused = false; notifyItemChanged(index); return;
                    }
                    index++;
                }
            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }

        /**
         * Video counterpart of resetAudioState with the same status rule.
         */
        void resetVideoState(DownloadItem item, Context context){

            try {
                int index = 0;
                for(DownloadItem existingItem : items) {
                    if(existingItem.urlHash == item.urlHash && existingItem.isVideo) {
                        existingItem.status = ResourceUtil.getString(context, R.string.MacrocosmPlotinusBiographyKosmos) +  (item.message != null && !item.message.isEmpty()
                                ? AppConstants.SEPARATOR + item.message + AppConstants.SEPARATOR + ResourceUtil.getString(context, R.string.IntroducingWiktionaryRogersMoving)
                                : AppConstants.EMPTY_STRING);

                        existingItem.paused = false; notifyItemChanged(index); return;
                    }
                    index++;
                }
            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }

        // Returns how many finished items precede the matching entry
        int markAudioFinished(final DownloadItem item, Context context) {

            // Walks the list until the matching audio row and counts the rows before it whose
            // progress or secondaryProgress is 100. The match is set to finished, progress 100,
            // gets the audio path and a done status, and the count is returned. For [X at 100, Y
            // at 50, target] the result is 1. With no match the count covers the whole list; after
            // an exception it is the count reached so far.
            int pendingCount = 0;

            try {
                int index = 0;
                for (DownloadItem existingItem : items)
                {
                    if (existingItem.urlHash == item.urlHash && !existingItem.isVideo)
                    {
                        existingItem.audioFinished = true;
                        existingItem.progress = 100;
                        existingItem.extra = item.extra;
                        existingItem.status = ResourceUtil.getString(context, R.string.AstronomyNeverNeedham);
                        notifyItemChanged(index); return pendingCount;
                    }
                    else if (existingItem.progress == 100 || existingItem.secondaryProgress == 100)
                    {
                        pendingCount = pendingCount + 1;
                    }
                    index++;
                }

                return pendingCount;
            } catch (Exception ex) {

                ex.printStackTrace();
            }

            return pendingCount;
        }

        // Returns how many finished items precede the matching entry
        int markVideoFinished(final DownloadItem item, Context context){

            // Video counterpart of markAudioFinished: same count of finished rows above the match,
            // with the video path copied and videoFinished set.
            int pendingCount = 0;

            try {
                int index = 0;
                for (DownloadItem existingItem : items){
                    if (existingItem.urlHash == item.urlHash && existingItem.isVideo){
                        existingItem.videoFinished = true;
                        existingItem.progress = 100;
                        existingItem.sourceKey = item.sourceKey;
                        existingItem.status = ResourceUtil.getString(context, R.string.AstronomyNeverNeedham);
                        notifyItemChanged(index); return pendingCount;
                    }
                    else if (existingItem.progress == 100 || existingItem.secondaryProgress == 100){
                        pendingCount = pendingCount + 1;
                    }
                    index++;
                }

                return pendingCount;
            }
            catch (Exception ex){

                ex.printStackTrace();
            }

            return pendingCount;
        }

        // Update the remaining count of an audio entry
        void updateRemaining(DownloadItem item) {

            // Zero and negative counts are ignored, so a row keeps its last positive remaining
            // value; only audio rows are updated.
            if(item.remaining <= 0) {

                return;
            }

            try {
                int index = 0;
                for(DownloadItem existingItem : items) {

                    if(existingItem.urlHash == item.urlHash && !existingItem.isVideo) {

                        existingItem.remaining = item.remaining;
                        notifyItemChanged(index);
                        return;
                    }
                    index++;
                }
            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }

        /**
         * Writes the static queue fields of PlaybackService directly, so whatever queue was there
         * is replaced before the service is started.
         */
        private void queuePlayback(DownloadItem scanFile) {
            // Build the playback queue from finished audio items, starting at the tapped one

            PlaybackService.queueStarted = false;
            PlaybackService.queue = new ArrayList<>();

            // With an audio path, every finished row that has one is queued in list order and the
            // tapped row's place in that queue is sent. Without one, only the tapped row is queued
            // through its video path.
            if(scanFile.extra != null) {

                // Reads as i = -1; i is incremented before use, so the first queued row gets index
                // 0. For rows [A finished audio, B running, C finished audio tapped] the queue is
                // [A, C] and positionOfTarget is 1. If no queued row matches, -1 is sent.
                int i =- 1, positionOfTarget = - 1;

                for (DownloadItem downloadItem : items) {

                    if(downloadItem.progress >= 100 && downloadItem.extra != null) {
                        i = i + 1;

                        if(downloadItem.urlHash == scanFile.urlHash) {

                            positionOfTarget = i;

                            if (MainActivity.nowPlayingTitle != null) {

                                MainActivity.nowPlayingTitle.setText(downloadItem.name);
                            }
                        }

                        // Queue entries are new items carrying only url, name and the audio path.
                        DownloadItem obj = new DownloadItem(downloadItem.url);
                        obj.name = downloadItem.name;

                        obj.extra = downloadItem.extra;

                        PlaybackService.queue.add(obj);
                    }
                }

                PlaybackService.queuePosition = positionOfTarget;

                Intent intent = new Intent(context, PlaybackService.class);
                intent.putExtra(ResourceUtil.getString(context, R.string.DigitalOnlyUnlessJapanese), PlaybackService.ACTION_PLAY_QUEUE);
                // The start position is sent in the intent as well as stored in queuePosition.
                intent.putExtra(ResourceUtil.getString(context, R.string.HeldUnlikeContinuumAuthorsHence), positionOfTarget);

                context.startService(intent);
            } else {
                // Without an audio path only this item is queued

                DownloadItem obj = new DownloadItem(scanFile.url);
                obj.name = scanFile.name;
                obj.sourceKey = scanFile.sourceKey;

                PlaybackService.queueStarted = false;
                PlaybackService.queue = new ArrayList<>();
                PlaybackService.queue.add(obj);

                // A single-item queue always starts at position 0, and the service is started with
                // the single-play action instead of the queue action.
                PlaybackService.queuePosition = 0;

                if (MainActivity.nowPlayingTitle != null) {

                    MainActivity.nowPlayingTitle.setText(obj.name);
                }

                Intent intent = new Intent(context, PlaybackService.class);
                intent.putExtra(ResourceUtil.getString(context, R.string.DigitalOnlyUnlessJapanese), PlaybackService.ACTION_PLAY_SINGLE);

                context.startService(intent);
            }
        }
    }
}
