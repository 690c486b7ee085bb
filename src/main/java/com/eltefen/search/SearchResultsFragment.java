/*
 * Lists search results as rows whose buttons start downloads through DownloadService and playback
 * through PlaybackService. search() and handleSendIntent() pass a term to a SearchResultsLoader
 * built with this fragment as its SearchResultListener; onResultsLoaded appends the rows it
 * delivers, and the scroll listener asks it for another page near the end. Download and save
 * callbacks find a row by id in ResultAdapter, update its state flags and progress numbers, and
 * redraw only that row. onBindViewHolder then turns those flags into the visible buttons. The
 * context field, set in onAttach, is cast to MainActivity on many paths, and LanguageHolder's
 * liteMode hides most controls.
 */
package com.eltefen.search;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.view.ViewCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Expects a MainActivity host: the menu, progress bar, ads, speech and storage permission paths
 * all cast the context to it.
 */
public class SearchResultsFragment extends androidx.fragment.app.Fragment
        implements SearchResultListener {

    /**
     * Static, so one task reference is shared by every instance of this fragment; cancelSelection
     * cancels it with interruption allowed.
     */
    private static AsyncTask<Void, Void, Boolean> searchTask = null;

    //search loading
    private SearchResultsLoader resultsLoader;
    /**
     * Counts onItemStopped and onItemFailed callbacks; showAdIfDue shows an ad once it reaches 5
     * and sets it back to 0.
     */
    private int clickCount;

    //Views
    private RecyclerView resultsView;
    private MenuItem searchMenuItem;
    private SearchView searchView;

    //Views data
    private ResultAdapter adapter;
    private String tag = SearchResultsFragment.class.getSimpleName();
    /**
     * Host activity, set in onAttach before onCreate runs and replaced by whatever context
     * search() receives; onCreate reads it for the search service, so it must already be set.
     */
    public Context context;
    SearchManager searchManager;
    LinearLayoutManager layoutManager;

    /**
     * Cancelled and dropped by search() before a new load starts.
     */
    private SearchTask loadTask;

    //scroll states
    private int lastVisibleItem, totalItemCount, firstVisibleItem;
    /**
     * True from the moment a next-page load is requested until onResultsLoaded clears it, so
     * repeated scroll events do not request the same page again.
     */
    private boolean loadingMore = false;

    /**
     * Number of searches after which showAdIfDue shows an ad when the click counter is not yet
     * due.
     */
    private final int maxAttempts = 3;
    /**
     * Seconds left on the warning dialog's OK button; both download gates set it to 10 before each
     * countdown, so the starting 15 only holds until the first one.
     */
    private int countdownSeconds = 15;
    /**
     * Runs the countdown ticks on the thread that created the fragment; onDestroy removes every
     * pending tick.
     */
    private final Handler handler = new Handler();
    /**
     * Placeholder until onAttach resolves the theme colors; ResultHolder reads only indices 0 and
     * 1, for button tints below Lollipop.
     */
    int[] colors = {Color.LTGRAY, Color.LTGRAY, Color.LTGRAY};
    int defaultBackgroundColor = Color.WHITE;
    /**
     * Row background while an item is playing or buffering; onAttach takes it from the
     * customAttrColorPrimaryLight theme attribute, with white passed as the fallback.
     */
    int selectedBackgroundColor = Color.WHITE;
    /**
     * Adapter position of the row chosen for playback, or -1 for none; clearItems and
     * cancelSelection both reset it.
     */
    int selectedPosition = -1;
    /**
     * Searches since the last ad; search() increments it and showAdIfDue resets it once it reaches
     * maxAttempts.
     */
    private int searchCount = 0;
    /**
     * Last search term; onCreateOptionsMenu and onSearchViewChanged put it in the title and back
     * into the search view.
     */
    String query = AppConstants.EMPTY_STRING;
    int pageNumber=0;
    /**
     * Takes the host activity rather than the given context, and resolves the colors used for
     * ResultHolder tints and for row backgrounds in onBindViewHolder.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = getActivity();
        colors = AppUtils.resolveColors(this.context,
                new int[]{R.attr.colorPrimaryDark, R.attr.customAttrColorPrimaryLight},
                new int[]{R.color.customColorPrimaryDark, R.color.customColorPrimaryLight});
        defaultBackgroundColor = getResources().getColor(android.R.color.white);
        selectedBackgroundColor = AppUtils.resolveColors(this.context,
                new int[]{R.attr.customAttrColorPrimaryLight},
                new int[]{android.R.color.white})[0];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try{
            // The superclass receives null instead of savedInstanceState, and any exception it
            // throws is printed so creation carries on.
            super.onCreate(null);
        }catch (Exception x){
            x.printStackTrace();
        }
        //initialize;
        setHasOptionsMenu(true);
        // Relies on context from onAttach, which the fragment lifecycle always runs before
        // onCreate.
        searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        // search() and onCreateView repeat this null check, so whichever runs first creates the
        // single loader and the others reuse it.
        if (resultsLoader == null) {
            resultsLoader = new SearchResultsLoader(this, context, LanguageHolder
                    .getInstance(context).liteMode);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //creating views
        View rootView = inflater.inflate(R.layout.linkworldthem, container,
                false);
        this.resultsView = (RecyclerView) rootView.findViewById(R.id.humearchitecturesubjectmaindisambiguation);
        this.resultsView.setHasFixedSize(false);
        // With no item animator, the frequent notifyItemChanged calls from progress updates redraw
        // rows in place without change animations.
        this.resultsView.setItemAnimator(null);
        // The adapter outlives view recreation, so rows already loaded reappear when the view is
        // built again; the layout manager, in contrast, is new each time.
        if (adapter == null) {
            adapter = new ResultAdapter();
        }
        this.layoutManager=new LinearLayoutManager(context);
        this.resultsView.setLayoutManager(layoutManager);
        this.resultsView.setAdapter(adapter);
        this.resultsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // getChildCount is the number of rows currently laid out, not a position, so
                // adding the first visible position gives one past the last visible row.
                lastVisibleItem = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // load the next page when the end of the list is reached
                if (!loadingMore && (lastVisibleItem + firstVisibleItem) >= totalItemCount
                        && (totalItemCount>10)) {
                    // Example: 8 rows laid out from position 5 with 13 rows loaded gives 5 + 8 =
                    // 13 >= 13, and 13 > 10, so the next page is requested; with 10 or fewer rows
                    // the list never pages.
                    loadingMore = true;
                    // Passes a null term and false, where search() passes the new term and true;
                    // loadingMore stays set until onResultsLoaded clears it.
                    resultsLoader.load(null,false);
                }

            }
        });
        if(resultsLoader==null) {
            resultsLoader = new SearchResultsLoader(this, context, LanguageHolder
                    .getInstance(context).liteMode);
        }
        // search for text shared to the app.
        handleSendIntent(context);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //creating views and loading all elements/
        super.onCreateOptionsMenu(menu, inflater);
        // In lite mode no menu is inflated: an empty search loads results straight away and the
        // method ends here.
        if (LanguageHolder.getInstance(getContext()).liteMode) {
            search(AppConstants.EMPTY_STRING,getContext());
            return;
        }
        inflater.inflate(R.menu.greekdegreeorphics, menu);
        if(context instanceof MainActivity){
            try{
                // An empty or null query shows the app name as the title; otherwise the query
                // itself becomes the title.
                if(org.apache.commons.lang3.StringUtils.isEmpty(query)){
                    ((MainActivity)context).setTitle(ResourceUtil.getString(context,
                            R.string.app_name));
                }else{
                    ((MainActivity)context).setTitle(query);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(searchManager==null) {
            searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        }
        searchMenuItem = menu.findItem(R.id.developedcognitionqualitycrystalline);
        // Any failure while wiring the SearchView, such as a host that is not a MainActivity or an
        // action view of another type, leaves searchView null for the click fallback below.
        try {
            searchView = (SearchView) searchMenuItem.getActionView();
            searchView.setIconifiedByDefault(true);
            searchView.setFocusable(true);
            searchView.setSearchableInfo(
                    searchManager.getSearchableInfo(((MainActivity) context).getComponentName()));
            searchView.setQueryRefinementEnabled(true);
            // get hint from string
            searchView.setQueryHint(ResourceUtil.getString(context,R.string.DealsAstrologyZoomProofsMotion));
            searchView.setQuery(query,false);
        } catch (Exception ne) {
            searchView = null;
            ne.printStackTrace();
        }
        // Without a SearchView, tapping the menu item opens the activity's own search request
        // instead.
        if(searchView==null){
            //make menu item click event.
            try {
                searchMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return ((MainActivity) context).onSearchRequested();
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        Activity activity = getActivity();
        Intent sourceIntent = null;
        if (activity != null) {
            sourceIntent = activity.getIntent();
        }
        // open the search when the list is empty and nothing was shared to the app.
        if (adapter != null && adapter.getItemCount() == 0) {
            // Example: launched with a null action or ACTION_MAIN and no rows yet, the search
            // opens and takes focus; launched with ACTION_SEND it stays closed, since
            // handleSendIntent searches the shared text.
            if (sourceIntent != null && (sourceIntent.getAction()==null || (sourceIntent.getAction() != null && !sourceIntent.getAction().equals(Intent.ACTION_SEND)))) {
                try {
                    // If the SearchView failed to set up, the activity's search request stands in
                    // for expanding it.
                    if (searchView != null) {
                        searchView.setIconified(false);
                        searchView.requestFocusFromTouch();
                    } else {
                        ((MainActivity) context).onSearchRequested();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        if (LanguageHolder.getInstance(context).liteMode) {
            if(searchView!=null){
                searchView.setVisibility(View.GONE);
            }
            if(searchMenuItem!=null){
                searchMenuItem.setVisible(false);
            }
            search(AppConstants.EMPTY_STRING,context);
        }
    }

    /**
     * Stores the term shown in the title and search view, starts a fresh load through the loader,
     * and counts the search toward an ad. The term may be null, as when a shared intent carries no
     * text.
     */
    public void search(String term,Context context) {
        // Overwrites the fragment's context, so later casts to MainActivity use whatever the
        // caller passed.
        this.context=context;
        this.query = term;
        if(resultsLoader==null){
            resultsLoader = new SearchResultsLoader(this,
                    context, LanguageHolder.getInstance(context).liteMode);
        }
        if (resultsLoader != null) {
            // An earlier load task is cancelled with interruption allowed before the new load
            // begins.
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
            resultsLoader.load(term,true);
        }
        // Counted after the load starts, so the third search itself can bring up the ad.
        searchCount++;
        showAdIfDue();
    }

    /**
     * Searches the EXTRA_TEXT of the host activity's intent when its action is ACTION_SEND; any
     * other action, no activity, or no intent does nothing.
     */
    public void handleSendIntent(Context context) {
        if (getActivity() == null) {
            return;
        }
        Intent sourceIntent = getActivity().getIntent();
        if (sourceIntent == null) {
            //dont do anything if not an intent.
            return;
        }
        if (Intent.ACTION_SEND.equals(sourceIntent.getAction())) {
            //Set this is as the search lexeme content.
            String content = sourceIntent.getStringExtra(Intent.EXTRA_TEXT);
            search(content, context);
        }
    }

    /**
     * Shows the activity progress bar and refreshes the title on every call, even when the query
     * is unchanged.
     */
    @Override
    public void onSearchViewChanged(boolean queryChanged) {
        showProgress(searchView, context);
        if(context instanceof MainActivity){
            try{
                if(org.apache.commons.lang3.StringUtils.isEmpty(query)){
                    ((MainActivity)context).setTitle(ResourceUtil.getString(context,
                            R.string.app_name));
                }else{
                    ((MainActivity)context).setTitle(query);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Only a changed query empties the list, which also resets selectedPosition, so rows from
        // the previous term are gone before the new ones are appended.
        if (queryChanged) {
            if (adapter != null) {
                adapter.clearItems();
            }
            ViewHelper.hideKeyboard(context);
            if (searchView != null) {
                // SearchView.setIconified(true) clears non-empty query text first and collapses
                // only when the text is already empty, so the second call is what collapses a view
                // that held text; the query is then put back without submitting.
                searchView.setIconified(true);
                searchView.setIconified(true);
                searchView.clearFocus();
                searchView.setQuery(query, false);
            }
        }
    }


    /**
     * Clears loadingMore so the scroll listener may request another page, hides the progress bar,
     * and appends the rows after those already shown.
     */
    @Override
    public void onResultsLoaded(ArrayList<DownloadItem> resultItems, String query) {
        loadingMore = false;
        hideProgress(searchView);
        if (adapter != null) {
            adapter.addItems(resultItems);

        }
    }

    /**
     * Delegates to AppUtils.refreshList; any exception it throws is printed and not passed on.
     */
    @Override
    public void clearResults() {
        try {
            AppUtils.refreshList(adapter);
        } catch (Exception ne) {
            ne.printStackTrace();
        }
    }

    /**
     * Hides the progress bar and, only when AudioDownloadTask reports neither Wi-Fi nor mobile
     * data, shows a cancelable dialog whose single button just closes it.
     */
    @Override
    public void showWarningDialog() {
        hideProgress(searchView);
        if(!AudioDownloadTask.isOnWifi(context)&&!AudioDownloadTask.isOnMobile(context))
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    new ContextThemeWrapper(context, ViewHelper.resolveTheme(AppConstants.THEME_RES)));
            alertDialogBuilder.setTitle(ResourceUtil.getString(context,
                    R.string.GottfriedJapaneseLittleProvedBook))
                    .setMessage(ResourceUtil.getString(context,
                            R.string.AirSubstantialPerceptionSoutheastPeirce))
                    .setCancelable(true)
                    .setPositiveButton(ResourceUtil.getString(context, R.string.EnergyUniversalDistinctSometimes),
                            null);
            final AlertDialog alertDialog = alertDialogBuilder.create();
            // Showing a dialog for a finishing activity would fail, so it is skipped then; a
            // context that is not an Activity never shows it either.
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                alertDialog.show();
            }
        }
    }


    /**
     * Looks up the progress bar in the host MainActivity's layout; a host of another type or a
     * layout without that view makes the cast or lookup throw, which is printed and ignored.
     */
    private void showProgress(SearchView view, Context context) {
        //show progress bar
        try{
            MainActivity activity= (MainActivity)this.context;
            ProgressBar progressBar=(ProgressBar) activity .findViewById(R.id.chinesenousconcept);
            progressBar.setVisibility(View.VISIBLE);
        }catch (Exception x){
            x.printStackTrace();
        }
    }

    /**
     * Counterpart of showProgress, with the same lookup and the same printed failures.
     */
    private void hideProgress(SearchView view) {
        //hide progress bar
        try{
            MainActivity activity= (MainActivity)this.context;
            ProgressBar progressBar=activity.findViewById((R.id.chinesenousconcept));
            progressBar.setVisibility(View.GONE);
        }catch (Exception x){
            x.printStackTrace();
        }
    }



    /**
     * Marks the row's save state as finished: saved true, height 100, sourceKey copied, so with
     * SHOW_EXTRA on the row shows playButton.
     */
    public void onItemDownloaded(final DownloadItem item) {
        if (adapter != null) {
            adapter.markDownloaded(item);
        }
    }

    /**
     * Marks the row's download state as finished: downloaded true and width 100, which switches
     * the row to detailsButton.
     */
    public void onItemQueued(final DownloadItem item) {
        if (adapter != null) {
            adapter.markQueued(item);
        }
    }

    /**
     * Moves the row into saving and copies sourceKey; while saving, openButton prints height
     * between its two labels.
     */
    public void onItemSaved(final DownloadItem item) {
        if (adapter != null) {
            adapter.markSaved(item);
        }
    }

    /**
     * Moves the row into downloading and copies its stream fields; progress then arrives through
     * setItemDownloadProgress.
     */
    public void onItemLoaded(final DownloadItem item) {
        if (adapter != null) {
            adapter.markLoaded(item);
        }
    }

    /**
     * Returns the save state to its start: height 0 and all three save flags false, so saveButton
     * shows again.
     */
    public void onItemUnsaved(final DownloadItem item) {
        if (adapter != null) {
            adapter.clearSavedItem(item);
        }
    }


    /**
     * Returns the download state to its start: width 0 and all three download flags false, so
     * viewButton shows again.
     */
    public void onItemReset(final DownloadItem item) {
        if (adapter != null) {
            adapter.resetItem(item);
        }
    }

    /**
     * Clears the save flags like onItemUnsaved but keeps height, marking the row partial when some
     * progress was recorded.
     */
    public void onItemCleared(DownloadItem item) {
        if (adapter != null) {
            adapter.clearSaveState(item);
        }
    }


    /**
     * Clears the download flags but keeps width, marking the row partial when width is above 0.
     */
    public void onItemRefreshed(DownloadItem item) {
        if (adapter != null) {
            adapter.refreshItem(item);
        }
    }


    /**
     * Stores the value in the row's width, which onBindViewHolder prints on shareButton while
     * downloading.
     */
    public void setItemDownloadProgress(int itemId, int progress) {
        if (adapter != null) {
            adapter.setItemDownloadValue(itemId, progress);
        }
    }

    /**
     * Stores the value in the row's height, which onBindViewHolder prints on openButton while
     * saving.
     */
    public void setItemSaveProgress(int itemId, int progress) {
        if (adapter != null) {
            adapter.setItemSaveValue(itemId, progress);
        }
    }

    /**
     * Puts the row's save state back to pending and adds one to clickCount toward the next ad.
     */
    public void onItemStopped(final DownloadItem item) {
        if (adapter != null) {
            adapter.markStopped(item);
        }
        clickCount++;
    }


    /**
     * Puts the row's download state back to pending and adds one to clickCount toward the next ad.
     */
    public void onItemFailed(final DownloadItem item) {
        if (adapter != null) {
            adapter.markFailed(item);
        }
        clickCount++;
    }

    /**
     * Shows at most one ad per call, checking clickCount before searchCount and resetting only the
     * counter that fired. Example: with clickCount 5 and searchCount 3, the first call shows an ad
     * and zeroes clickCount; the next call finds searchCount still at 3, shows another and zeroes
     * it. Nothing happens without a context or in lite mode.
     */
    private void showAdIfDue() {
        if (context == null) {
            return;
        }
        if (LanguageHolder.getInstance(context).liteMode) {
            return;
        }
        if (clickCount > 0 && clickCount >= 5) {
            ((MainActivity) context).showAd();
            clickCount = 0;
        } else if (searchCount >= maxAttempts) {
            ((MainActivity) context).showAd();
            searchCount = 0;
        }
    }

    /**
     * Finds the row by url rather than id, then clears its download state and sets its extra to
     * null.
     */
    public void resetItemById(String linkId){
        if (adapter != null) {
            adapter.clearItemResultById(linkId);
        }
    }

    /**
     * Finds the row by url, then clears its save state and sets its sourceKey to null.
     */
    public void clearItemResult(String linkId) {
        if (adapter != null) {
            adapter.clearItemDetails(linkId);
        }
    }

    /**
     * Copies only the stream index and stream info onto the matching row and redraws it.
     */
    public void onItemUpdated(DownloadItem item) {
        if (adapter != null) {
            adapter.updateItemInfo(item);
        }
    }


    /**
     * Puts the row's item and the value 9 in the intent and starts DownloadService, with no
     * permission or warning step; shareButton taps land here.
     */
    private void startDownload(final int position, final Context context) {
        Intent sintent = new Intent(context, DownloadService.class);
        sintent.putExtra(ResourceUtil.getString(this.context,
                R.string.EgyptianLivingCondensing), adapter.getItem(position));
        sintent.putExtra(ResourceUtil.getString(this.context,
                R.string.DigitalOnlyUnlessJapanese), 9);
        context.startService(sintent);
    }

    /**
     * Same as startDownload but with the value 10; openButton taps land here.
     */
    private void startBatchDownload(final int position, final Context context) {
        Intent sintent = new Intent(context, DownloadService.class);
        sintent.putExtra(ResourceUtil.getString(this.context,
                R.string.EgyptianLivingCondensing), adapter.getItem(position));
        sintent.putExtra(ResourceUtil.getString(this.context,
                R.string.DigitalOnlyUnlessJapanese), 10);
        context.startService(sintent);
    }


    /**
     * Gate for saveButton taps. Names containing the ExpositionOutsideCovers string get an info
     * dialog and no download. Without storage permission the method only requests it, with request
     * code 3. Otherwise the download starts at once, or after the warning countdown when
     * MainActivity.warningEnabled is set. Every intent started here carries the value 2.
     */
    private void downloadWithPermission(final int position, final Context context) {
        if (adapter.getItem(position).name
                .contains(ResourceUtil.getString(context, R.string.ExpositionOutsideCovers))) {
            AlertDialog.Builder alertDialogBuilder =
                    new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle(ResourceUtil.getString(context, R.string.GottfriedJapaneseLittleProvedBook))
                    .setMessage(ResourceUtil.getString(context,
                            R.string.AfterlifeEachOmega))
                    .setPositiveButton(ResourceUtil.getString(context, android.R.string.ok), null);
            alertDialogBuilder.show();
            return;
        }
        // The request is made and the method ends; a download only starts on a later tap that
        // finds the permission granted.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions((MainActivity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
        } else {
            //show a warning dialog first.
            if (((MainActivity) context).warningEnabled) {
                AlertDialog.Builder alertDialogBuilder =
                        new AlertDialog.Builder(context);
                // The download starts from the dismiss listener. With the button disabled and
                // setCancelable(false), the dialog closes when the countdown dismisses it.
                alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Intent sintent = new Intent(context, DownloadService.class);
                        sintent.putExtra(ResourceUtil.getString(SearchResultsFragment.this.context,
                                R.string.EgyptianLivingCondensing), adapter.getItem(position));
                        sintent.putExtra(ResourceUtil.getString(SearchResultsFragment.this.context,
                                R.string.DigitalOnlyUnlessJapanese), 2);
                        context.startService(sintent);
                    }
                });
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setTitle(ResourceUtil.getString(context,
                        R.string.GottfriedJapaneseLittleProvedBook)).
                        setMessage(ResourceUtil.getString(context, R.string.GottfriedCoexistedObservable))
                        .
                                setPositiveButton(ResourceUtil.getString(context, android.R.string.ok), null);
                final AlertDialog alertDialog = alertDialogBuilder.create();
                //count down on the ok button, then close the warning.
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (countdownSeconds <= 0) {
                            alertDialog.dismiss();
                        } else {
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(ResourceUtil.
                                    getString(context, android.R.string.ok) +
                                    ResourceUtil.getString(SearchResultsFragment.this.context,
                                            R.string.OriginHenriCenterVoyageDescription)
                                    + String.valueOf(countdownSeconds) +
                                    ResourceUtil.getString(SearchResultsFragment.this.context,
                                            R.string.SchopenhauerSweetlandDictionaryOrdering));
                            countdownSeconds--;
                            handler.postDelayed(this, 1000);
                        }
                    }
                };
                // show() has to come before getButton, which returns the button only once the
                // dialog has been shown.
                alertDialog.show();
                //diable the ok button for compulsory acceptance of warning.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                // Reset here because the field is shared and a finished countdown leaves it at 0.
                countdownSeconds = 10;
                handler.postDelayed(runnable, 1000);

            } else {
                Intent sintent = new Intent(context, DownloadService.class);
                sintent.putExtra(ResourceUtil.getString(this.context,
                        R.string.EgyptianLivingCondensing), adapter.getItem(position));
                sintent.putExtra(ResourceUtil.getString(this.context,
                        R.string.DigitalOnlyUnlessJapanese), 2);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startService(sintent);
                } else {
                    context.startService(sintent);
                }
            }
        }
    }

    /**
     * Gate for viewButton taps, with the same steps as downloadWithPermission but the value 1 in
     * every intent, and a null check on the item before a direct start.
     */
    private void downloadIfAvailable(final int position, final Context context) {
        if (adapter.getItem(position).name
                .contains(ResourceUtil.getString(context, R.string.ExpositionOutsideCovers))) {
            AlertDialog.Builder alertDialogBuilder =
                    new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle(ResourceUtil.getString(context, R.string.GottfriedJapaneseLittleProvedBook))
                    .setMessage(ResourceUtil.getString(context,
                            R.string.AfterlifeEachOmega))
                    .setPositiveButton(ResourceUtil.getString(context, android.R.string.ok), null);
            alertDialogBuilder.show();
            return;
        }
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions((MainActivity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
        } else {
            //show a warning dialog first.
            if (((MainActivity) context).warningEnabled) {
                AlertDialog.Builder alertDialogBuilder =
                        new AlertDialog.Builder(context);
                alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Intent sintent = new Intent(context, DownloadService.class);
                        sintent.putExtra(ResourceUtil.getString(SearchResultsFragment.this.context,
                                R.string.EgyptianLivingCondensing), adapter.getItem(position));
                        sintent.putExtra(ResourceUtil.getString(SearchResultsFragment.this.context,
                                R.string.DigitalOnlyUnlessJapanese), 1);
                        context.startService(sintent);
                    }
                });
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setTitle(ResourceUtil.getString(context,
                        R.string.GottfriedJapaneseLittleProvedBook)).
                        setMessage(ResourceUtil.getString(context, R.string.GottfriedCoexistedObservable))
                        .
                                setPositiveButton(ResourceUtil.getString(context, android.R.string.ok), null);
                final AlertDialog alertDialog = alertDialogBuilder.create();
                //count down on the ok button, then close the warning.
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (countdownSeconds <= 0) {
                            alertDialog.dismiss();
                        } else {
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(ResourceUtil.
                                    getString(context, android.R.string.ok) +
                                    ResourceUtil.getString(SearchResultsFragment.this.context,
                                            R.string.OriginHenriCenterVoyageDescription)
                                    + String.valueOf(countdownSeconds) +
                                    ResourceUtil.getString(SearchResultsFragment.this.context,
                                            R.string.SchopenhauerSweetlandDictionaryOrdering));
                            countdownSeconds--;
                            handler.postDelayed(this, 1000);
                        }
                    }
                };
                alertDialog.show();
                //diable the ok button for compulsory acceptance of warning.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                countdownSeconds = 10;
                handler.postDelayed(runnable, 1000);

            } else {
                // A position past the end of the list gives a null item, and then nothing is
                // started.
                if (adapter.getItem(position) == null) {
                    //dont do anything.
                } else {
                    Intent sintent = new Intent(context, DownloadService.class);
                    sintent.putExtra(ResourceUtil.getString(this.context,
                            R.string.EgyptianLivingCondensing), adapter.getItem(position));
                    sintent.putExtra(ResourceUtil.getString(this.context,
                            R.string.DigitalOnlyUnlessJapanese), 1);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startService(sintent);
                    } else {
                        context.startService(sintent);
                    }
                }
            }
        }
    }

    //clears the selected item, returns whether one was selected.
    public boolean cancelSelection(){
        if(selectedPosition>=0){
            releaseResources();
            if(searchTask!=null){
                searchTask.cancel(true);
            }
            if(adapter!=null){
                // The item may already be gone from the list.
                DownloadItem item=adapter.getItem(selectedPosition);
                if(item!=null){
                    // The row returns to its idle look on the next bind: not playing, not
                    // buffering, with playback position and duration zeroed.
                    item.buffering =false;
                    item.playing =false;
                    item.playbackPosition =0;
                    item.playbackDuration =0;
                    AppUtils.refreshItem(adapter,selectedPosition);
                }
            }
            selectedPosition=-1;
            return true;
        }
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A warning countdown ends with its screen.
        handler.removeCallbacksAndMessages(null);
        releaseResources();
    }

    private void releaseResources() {

    }

    /**
     * Keeps the result rows in one list and handles long clicks for viewButton and saveButton of
     * every holder. Lookups by id or url scan from the start, change only the first match and
     * redraw that position; an id not in the list changes nothing.
     */
    class ResultAdapter extends RecyclerView.Adapter<ResultHolder> implements View.OnClickListener, View.OnLongClickListener {

        /**
         * Only ever appended to or cleared, so positions are list indexes in arrival order.
         */
        private final ArrayList<DownloadItem> items = new ArrayList<>();

        ResultAdapter() {
            setHasStableIds(false);
        }


        @Override
        public ResultHolder onCreateViewHolder(ViewGroup group, int i) {
            // Inflates a row whose root has to be a ConstraintLayout, since ResultHolder casts the
            // root view to one.
            View v = LayoutInflater.from(group.getContext())
                    .inflate(R.layout.madecontainseen, group, false);
            // The adapter is passed as both the click and the long-click listener.
            return new ResultHolder(v, context, this, this);
        }

        @Override
        public void onBindViewHolder(final ResultHolder holder,
                                     final int position) {
            // A position past the end leaves the holder as it was.
            final DownloadItem item = getItem(position);
            if (item == null) {
                return;
            }
            // Tags carry the bound position so the shared long-click handler can find the row.
            holder.itemLayout.setTag(position);
            holder.viewButton.setTag(position);
            holder.saveButton.setTag(position);
            holder.sequenceButton.setTag(position);
            holder.subtitleView.setText(item.name);
            // scale is cast to int for the bar, and a scale of exactly 0 hides the bar.
            holder.downloadProgress.setProgress((int) item.scale);
            if (item.scale == 0) {
                holder.downloadProgress.setVisibility(View.INVISIBLE);
            } else {
                holder.downloadProgress.setVisibility(View.VISIBLE);
            }
            // With a language set, the title becomes a fixed label, the separator and the
            // language; otherwise it is emptied so a recycled holder shows no old title.
            if (!org.apache.commons.lang3.StringUtils.isEmpty(item.language)) {
                holder.titleView.setText(ResourceUtil.getString(context,
                        R.string.CompletelyReidTruthBritishElements) +
                        AppConstants.SEPARATOR + item.language);
            } else {
                holder.titleView.setText(AppConstants.EMPTY_STRING);
            }
            holder.infoView.setText(item.description);
            if (context == null) {
                context = getActivity();
            }
            // Picasso loads the thumbnail into the holder's view, showing a warning icon until it
            // arrives; a null or empty URL sets that icon directly.
            if (!(item.thumbnailUrl == null) && !item.thumbnailUrl.isEmpty()) {
                Picasso.get().
                        load(item.thumbnailUrl).
                        placeholder(android.R.drawable.stat_sys_warning).
                        into(holder.thumbnailView);
            } else {
                holder.thumbnailView.setImageResource(android.R.drawable.stat_sys_warning);
            }

            holder.sequenceButton.setVisibility(View.VISIBLE);
            // Playing wins over buffering; both use the selected background, while idle rows get
            // the default one so a recycled holder loses an old highlight.
            if (item.playing) {
                holder.itemLayout.setBackgroundColor(selectedBackgroundColor);
                holder.sequenceButton.setText(ResourceUtil.getString(context,R.string.PropertiesTogetherFellowshipChineseeditIncludes));
                holder.progressBar.setVisibility(View.GONE);
                if(!LanguageHolder.getInstance(context).liteMode){
                    //show message to the user. as the status.
                    holder.statusView.setText(ResourceUtil.getString(context,R.string.SubstantialCreatedIdealism));
                }
            } else {
                // && binds tighter than ||, so extraLayout shows when the item has no stream index
                // and both stream lists are empty, or whenever SHOW_ALL is false. Nothing in bind
                // hides it again, so a holder keeps it visible once set.
                if(holder.extraLayout.getVisibility()!=View.VISIBLE) {
                    if (item.streamIndex == -1 && item.primaryStreams.size() == 0 && item.secondaryStreams.size() == 0 || !AppConstants.SHOW_ALL) {
                        holder.extraLayout.setVisibility(View.VISIBLE);
                        holder.statusView.setText(item.tag);
                    }
                }
                // Buffering shows the row spinner and brings it to the front so it draws over the
                // row's other views.
                if (item.buffering) {
                    holder.itemLayout.setBackgroundColor(selectedBackgroundColor);
                    holder.sequenceButton.setText(ResourceUtil.getString(context,R.string.GottfriedUltimatePrincipleFivevolumeFirst));
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.bringToFront();
                    if(!LanguageHolder.getInstance(context).liteMode){
                        //show message to the user. as the status.
                        holder.statusView.setText(ResourceUtil.getString(context,R.string.SubstantialCreatedIdealism));
                    }
                } else {
                    holder.itemLayout.setBackgroundColor(defaultBackgroundColor);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.statusView.setText(item.tag);
                    holder.sequenceButton.setText(ResourceUtil.getString(context,R.string.HawkingPrincipleObservedAfterWorldly));
                }
            }
            // In both modes the order is downloaded, then pending, then downloading, then idle,
            // choosing one of viewButton, shareButton or detailsButton. Example: downloading with
            // width 42 prints the first label, 42 and the closing label on shareButton, with
            // AppConstants.SEPARATOR after the first label only outside lite mode.
            if(LanguageHolder.getInstance(context).liteMode){
                holder.subtitleView.setText(item.name.toLowerCase().
                        replace(ResourceUtil.getString(context, R.string.ClearDictionarycomSuchMicrocosmosFlammarion), AppConstants.EMPTY_STRING));
                if (item.downloaded) {
                    showActionSetThree(holder);
                } else if (item.downloadPending) {
                    showActionSetTwo(holder);
                    holder.shareButton.setText(String.valueOf(
                            ResourceUtil.getString(context, R.string.GottfriedUltimatePrincipleFivevolumeFirst)));
                } else if (item.downloading) {
                    // showActionSetTwo runs only while shareButton is hidden, so repeated progress
                    // binds just update its text.
                    if (holder.shareButton.getVisibility() != View.VISIBLE) {
                        showActionSetTwo(holder);
                    }
                    holder.shareButton.setText(ResourceUtil.getString(context, R.string.EnactivismEnergyResolves) +
                            item.width + ResourceUtil.getString(context, R.string.ReasonsCosmographyPtolemyFeminist));
                } else {
                    showActionSetOne(holder);
                }
            }else {
                if (item.downloaded) {
                    showActionSetThree(holder);
                } else if (item.downloadPending) {
                    showActionSetTwo(holder);
                    holder.shareButton.setText(String.valueOf(
                            ResourceUtil.getString(context, R.string.GottfriedUltimatePrincipleFivevolumeFirst)));
                } else if (item.downloading) {
                    if (holder.shareButton.getVisibility() != View.VISIBLE) {
                        showActionSetTwo(holder);
                    }
                    holder.shareButton.setText(ResourceUtil.getString(context, R.string.EnactivismEnergyResolves) + AppConstants.SEPARATOR +
                            item.width + ResourceUtil.getString(context, R.string.ReasonsCosmographyPtolemyFeminist));
                } else {
                    showActionSetOne(holder);
                }
                // The save group appears only outside lite mode with SHOW_EXTRA on. It follows the
                // same order, with saved, savePending and saving choosing among saveButton,
                // openButton and playButton, and height as the printed value.
                if (AppConstants.SHOW_EXTRA) {
                    if (item.saved) {
                        showActionSetSix(holder);
                    } else if (item.savePending) {
                        showActionSetFive(holder);
                        holder.openButton.setText(String.valueOf(
                                ResourceUtil.getString(context, R.string.GottfriedUltimatePrincipleFivevolumeFirst)));
                    } else if (item.saving) {
                        if (holder.openButton.getVisibility() != View.VISIBLE) {
                            showActionSetFive(holder);
                        }
                        holder.openButton.setText(ResourceUtil.
                                getString(context, R.string.EnactivismEnergyResolves) + AppConstants.SEPARATOR +
                                item.height + ResourceUtil.getString(context, R.string.ReasonsCosmographyPtolemyFeminist));
                    } else {
                        showActionSetFour(holder);
                    }
                }
            }
        }

        /**
         * Sets one to three each show exactly one of viewButton, shareButton and detailsButton:
         * idle, then pending or downloading, then downloaded.
         */
        private void showActionSetOne(ResultHolder holder) {
            holder.viewButton.setVisibility(View.VISIBLE);
            holder.shareButton.setVisibility(View.GONE);
            holder.detailsButton.setVisibility(View.GONE);
        }

        private void showActionSetTwo(ResultHolder holder) {
            holder.viewButton.setVisibility(View.GONE);
            holder.shareButton.setVisibility(View.VISIBLE);
            holder.detailsButton.setVisibility(View.GONE);
        }

        private void showActionSetThree(ResultHolder holder) {
            holder.viewButton.setVisibility(View.GONE);
            holder.shareButton.setVisibility(View.GONE);
            holder.detailsButton.setVisibility(View.VISIBLE);
        }

        /**
         * Sets four to six do the same for saveButton, openButton and playButton in the save
         * group.
         */
        private void showActionSetFour(ResultHolder holder) {
            holder.saveButton.setVisibility(View.VISIBLE);
            holder.openButton.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.GONE);
        }

        private void showActionSetFive(ResultHolder holder) {

            holder.saveButton.setVisibility(View.GONE);
            holder.openButton.setVisibility(View.VISIBLE);
            holder.playButton.setVisibility(View.GONE);
        }


        private void showActionSetSix(ResultHolder holder) {

            holder.saveButton.setVisibility(View.GONE);
            holder.openButton.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.VISIBLE);
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Positions at or past the end give null instead of throwing; for example, with 3 rows,
         * position 3 returns null.
         */
        DownloadItem getItem(int position) {
            if (items.size() > position) {
                return items.get(position);
            }
            return null;
        }


        /**
         * Returns the first row whose url equals itemId, or null when none does.
         */
        DownloadItem findItemById(String itemId) {
            for (DownloadItem item : items) {
                if (item.url.equals(itemId)) {
                    return item;
                }
            }
            return null;
        }

        void clearItems() {
            // The selected row goes with the rows it was among.
            selectedPosition = -1;
            items.clear();
            notifyDataSetChanged();
        }

        /**
         * Both branches append, since inserting at 0 into an empty list is the same as adding at
         * its end; the whole list is then redrawn.
         */
        void addItems(ArrayList<DownloadItem> newItems) {
            if (items.size() == 0) {
                items.addAll(0, newItems);
            } else {
                items.addAll(items.size(), newItems);
            }
            notifyDataSetChanged();
        }

        /**
         * Puts the download group back to pending: downloadPending true, with downloading and
         * downloaded false.
         */
        void markFailed(DownloadItem item) {
            for (int st = 0; st < items.size(); st++) {
                Object tmpItem = items.get(st);
                if (tmpItem instanceof DownloadItem) {
                    DownloadItem ptmpItem = (DownloadItem) tmpItem;
                    if (ptmpItem.id == item.id) {
                        //Switch states
                        ptmpItem.downloadPending = true;
                        ptmpItem.downloaded = false;
                        ptmpItem.downloading =false;
                        notifyItemChanged(st);
                        return;
                    }
                }
            }
        }

        /**
         * Same pattern on the save group: savePending true, with saving and saved false.
         */
        void markStopped(DownloadItem item) {
            for (int st = 0; st < items.size(); st++) {
                Object tmpItem = items.get(st);
                if (tmpItem instanceof DownloadItem) {
                    DownloadItem ptmpItem = (DownloadItem) tmpItem;
                    if (ptmpItem.id == item.id) {
                        //Switch states
                        ptmpItem.savePending = true;
                        ptmpItem.saved = false;
                        ptmpItem.saving = false;
                        notifyItemChanged(st);
                        return;
                    }

                }

            }
        }

        /**
         * Copies the stream and source fields from the callback's item onto the listed row, whose
         * object is what later intents put into their extras.
         */
        void markLoaded(DownloadItem item) {
            for (int st = 0; st < items.size(); st++) {
                Object tmpItem = items.get(st);
                if (tmpItem instanceof DownloadItem) {
                    DownloadItem ptmpItem = (DownloadItem) tmpItem;
                    if (ptmpItem.id == item.id) {
                        //Switch states
                        ptmpItem.downloading = true;
                        ptmpItem.downloadPending = false;
                        ptmpItem.downloaded = false;
                        ptmpItem.extra = item.extra;
                        ptmpItem.details = item.details;
                        ptmpItem.metadata = item.metadata;
                        ptmpItem.streamIndex = item.streamIndex;
                        ptmpItem.primaryStreams = item.primaryStreams;
                        ptmpItem.secondaryStreams = item.secondaryStreams;
                        ptmpItem.streamInfo = item.streamInfo;
                        ptmpItem.streamData = item.streamData;
                        ptmpItem.primarySource = item.primarySource;
                        ptmpItem.secondarySource = item.secondarySource;
                        notifyItemChanged(st);
                        return;
                    }
                }
            }
        }

        void markSaved(DownloadItem item) {
            for (int st = 0; st < items.size(); st++) {
                Object tmpItem = items.get(st);
                if (tmpItem instanceof DownloadItem) {
                    DownloadItem ptmpItem = (DownloadItem) tmpItem;
                    if (ptmpItem.id == item.id) {
                        //Switch states
                        ptmpItem.saving = true;
                        ptmpItem.savePending = false;
                        ptmpItem.saved = false;
                        ptmpItem.sourceKey = item.sourceKey;
                        notifyItemChanged(st);
                        return;
                    }
                }
            }
        }

        /**
         * Compares against a plain int id and stores the progress as given, with no range check.
         */
        void setItemDownloadValue(final int itemId, final int progress) {
            for (int st = 0; st < items.size(); st++) {
                Object tmpItem = items.get(st);
                if (tmpItem instanceof DownloadItem) {
                    DownloadItem ptmpItem = (DownloadItem) tmpItem;
                    if (ptmpItem.id == itemId) {
                        ptmpItem.width = progress;
                        notifyItemChanged(st);
                        return;
                    }
                }
            }
        }

        void setItemSaveValue(final int itemId, final int progress) {
            for (int st = 0; st < items.size(); st++) {
                Object tmpItem = items.get(st);
                if (tmpItem instanceof DownloadItem) {
                    DownloadItem ptmpItem = (DownloadItem) tmpItem;
                    if (ptmpItem.id == itemId) {
                        ptmpItem.height = progress;
                        notifyItemChanged(st);
                        return;
                    }
                }
            }
        }


        /**
         * The enhanced for uses a separate counter st, which has to advance for every row so
         * notifyItemChanged gets the right position. Example: a matching row with width 35 becomes
         * partial before its flags are cleared.
         */
        void refreshItem(DownloadItem item) {
            int st = 0;
            for (DownloadItem ptmpItem : items) {
                if (ptmpItem.id == item.id) {
                    if (ptmpItem.width > 0) {
                        ptmpItem.partial = true;
                    }
                    ptmpItem.downloading = ptmpItem.downloaded = ptmpItem.downloadPending = false;
                    ptmpItem.extra = item.extra;
                    ptmpItem.streamIndex = item.streamIndex;
                    notifyItemChanged(st);
                    return;
                }
                st++;
            }
        }


        /**
         * Same as refreshItem for the save group, judging partial by height and copying sourceKey.
         */
        void clearSaveState(DownloadItem item) {
            int st = 0;

            for (DownloadItem ptmpItem : items) {
                if (ptmpItem.id == item.id) {
                    if (ptmpItem.height > 0) {
                        ptmpItem.partial = true;
                    }
                    ptmpItem.saving = ptmpItem.saved = ptmpItem.savePending = false;
                    ptmpItem.sourceKey = item.sourceKey;
                    notifyItemChanged(st);
                    return;
                }
                st++;
            }

        }

        /**
         * Unlike refreshItem, this resets width to 0, so the row does not count as partial
         * afterwards.
         */
        void resetItem(DownloadItem item) {
            for (int st = 0; st < items.size(); st++) {
                Object tmpItem = items.get(st);
                if (tmpItem instanceof DownloadItem) {
                    DownloadItem ptmpItem = (DownloadItem) tmpItem;
                    if (ptmpItem.id == item.id) {
                        //Switch states
                        ptmpItem.width = 0;
                        ptmpItem.downloading = false;
                        ptmpItem.downloaded = false;
                        ptmpItem.downloadPending = false;
                        ptmpItem.extra = item.extra;
                        ptmpItem.streamIndex = item.streamIndex;
                        notifyItemChanged(st);
                        return;
                    }
                }
            }
        }

        void clearSavedItem(DownloadItem item) {
            for (int st = 0; st < items.size(); st++) {
                Object tmpItem = items.get(st);
                if (tmpItem instanceof DownloadItem) {
                    DownloadItem ptmpItem = (DownloadItem) tmpItem;
                    if (ptmpItem.id == item.id) {
                        //Switch states
                        ptmpItem.height = 0;
                        ptmpItem.saving = false;
                        ptmpItem.saved = false;
                        ptmpItem.savePending = false;
                        ptmpItem.sourceKey = item.sourceKey;
                        notifyItemChanged(st);
                        return;
                    }
                }
            }
        }

         /**
          * st advances only after the instanceof check, which every element passes because the
          * list holds DownloadItem, so st stays equal to the index.
          */
         void markQueued(DownloadItem item) {
            int st = 0;
            for (Object tmpItem : items) {
                if (tmpItem instanceof DownloadItem) {
                    DownloadItem ptmpItem = (DownloadItem) tmpItem;
                    if (ptmpItem.id == item.id) {
                        //Switch states
                        ptmpItem.width = 100;
                        ptmpItem.downloading = false;
                        ptmpItem.downloaded = true;
                        ptmpItem.downloadPending = false;
                        ptmpItem.extra = item.extra;
                        notifyItemChanged(st);
                        return;
                    }
                }
                st++;
            }
        }

         void markDownloaded(DownloadItem item) {
            int st = 0;
            for (Object tmpItem : items) {
                if (tmpItem instanceof DownloadItem) {
                    DownloadItem ptmpItem = (DownloadItem) tmpItem;
                    if (ptmpItem.id == item.id) {
                        //Switch states
                        ptmpItem.height = 100;
                        ptmpItem.saving = false;
                        ptmpItem.saved = true;
                        ptmpItem.savePending = false;
                        ptmpItem.sourceKey = item.sourceKey;
                        notifyItemChanged(st);
                        return;
                    }
                }
                st++;
            }
        }

        /**
         * Matches on url; extra becomes null rather than a value copied from an item.
         */
        void clearItemResultById(String id) {
            int st = 0;
            for (Object tmpItem : items) {
                if (tmpItem instanceof DownloadItem) {
                    DownloadItem ptmpItem = (DownloadItem) tmpItem;
                    if (ptmpItem.url.equals(id)) {
                        //Switch states
                        ptmpItem.width = 0;
                        ptmpItem.downloading = false;
                        ptmpItem.downloaded = false;
                        ptmpItem.downloadPending = false;
                        ptmpItem.extra = null;
                        notifyItemChanged(st);
                        return;
                    }
                }
                st++;
            }
        }


        void clearItemDetails(String id) {
            int st = 0;
            for (Object tmpItem : items) {
                if (tmpItem instanceof DownloadItem) {
                    DownloadItem ptmpItem = (DownloadItem) tmpItem;
                    if (ptmpItem.url.equals(id)) {
                        //Switch states
                        ptmpItem.height = 0;
                        ptmpItem.saving = false;
                        ptmpItem.saved = false;
                        ptmpItem.savePending = false;
                        ptmpItem.sourceKey = null;
                        notifyItemChanged(st);
                        return;
                    }
                }
                st++;
            }
        }

        void updateItemInfo(DownloadItem item) {
            int st = 0;
            for (Object tmpItem : items) {
                if (tmpItem instanceof DownloadItem) {
                    DownloadItem ptmpItem = (DownloadItem) tmpItem;
                    if (ptmpItem.id == item.id) {
                        ptmpItem.streamIndex = item.streamIndex;
                        ptmpItem.streamInfo = item.streamInfo;
                        notifyItemChanged(st);
                        return;
                    }
                }
                st++;
            }
        }


        /**
         * Lite mode returns false so the long press is not consumed. Only viewButton and
         * saveButton reach here with a matching id, because ResultHolder later gives
         * sequenceButton its own long-click listener, which replaces this one.
         */
        @Override
        public boolean onLongClick(View view) {
            if(LanguageHolder.getInstance(view.getContext()).liteMode){
                return false;
            }
            int id = view.getId();
            if (id == R.id.stableseparationdiscoveriesviews) {
                if (view.getTag() == null || !(view.getTag() instanceof Integer)) {
                    return false;
                }


                final int position = (Integer) view.getTag();
                final DownloadItem item = adapter.getItem(position);
                // Options are offered only while the row has no download state, yet the long press
                // is consumed in every state.
                if (!item.downloaded && !item.downloading && !item.downloadPending) {

                    // One option per entry of ViewHelper.getDownloadOptions; each label carries
                    // its index st, and index 4 gets a different closing string.
                    String[] downloadOptions = new String[ViewHelper.getDownloadOptions(view.getContext()).length];
                    for (int st = 0; st < downloadOptions.length; st++) {
                        downloadOptions[st] = ResourceUtil.getString(view.getContext(), R.string.DiscussedArtRelatedAsianAbstract) +
                                AppConstants.SEPARATOR + String.valueOf(st) + AppConstants.SEPARATOR + ResourceUtil.getString(view.getContext(),
                                R.string.OriginHenriCenterVoyageDescription) + (st == 4 ?
                                ResourceUtil.getString(view.getContext(), R.string.CosmogramImmanuelCrystalline) :
                                ResourceUtil.getString(view.getContext(), R.string.AboveBegunLibertySelfIamblichus)) +
                                ResourceUtil.getString(view.getContext(), R.string.SchopenhauerSweetlandDictionaryOrdering);
                    }
                    //create alert dialog . with the options.
                    final AlertDialog dialog = new AlertDialog.Builder
                            (view.getContext())
                            .setTitle(item.name)
                            .setItems(downloadOptions, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // The chosen index goes in the intent under the
                                    // SpiritualProcessesEveryChangeSun key, with the value 1 as on
                                    // viewButton's tap path.
                                    Intent sintent = new Intent(context, DownloadService.class);
                                    sintent.putExtra(ResourceUtil.getString(context,
                                            R.string.EgyptianLivingCondensing), item);
                                    sintent.putExtra(ResourceUtil.getString(context,
                                            R.string.SpiritualProcessesEveryChangeSun), which);
                                    sintent.putExtra(ResourceUtil.getString(context,
                                            R.string.DigitalOnlyUnlessJapanese), 1);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        context.startService(sintent);
                                    } else {
                                        context.startService(sintent);
                                    }

                                }
                            }).setCancelable(true).create();
                    try {
                        dialog.show();
                    } catch (Exception w) {
                        w.printStackTrace();
                    }
                }
                return true;
            } else if (id == R.id.lifemosincludealfred) {
                // Reads the Integer position that onBindViewHolder stored in the tag.
                final int position = (Integer) view.getTag();
                final DownloadItem item = adapter.getItem(position);
                String[] downloadOptions = new String[]{
                        ResourceUtil.getString(view.getContext(), R.string.LeibnizMythologyCongregationIncludes),
                        ResourceUtil.getString(view.getContext(), R.string.PlacedPhilosophyMoon),
                        ResourceUtil.getString(view.getContext(), R.string.ObservationCambridgeOriginatorAnimaEverchanging)
                };
                //create alert dialog . with the options.
                final AlertDialog dialog = new AlertDialog.Builder
                        (view.getContext())
                        .setTitle(item.name)
                        .setItems(downloadOptions, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                Intent sintent = new Intent(context, DownloadService.class);
                                sintent.putExtra(ResourceUtil.getString(context,
                                        R.string.EgyptianLivingCondensing), item);
                                // Choice 0 sends 1080, choice 1 sends 720, and any other choice
                                // sends 1, alongside the value 2 used on saveButton's tap path.
                                sintent.putExtra(ResourceUtil.getString(context,
                                        R.string.PortalAstronomersDistinctUniversitySpace),
                                        (which == 0 ? 1080 : (which == 1 ? 720 : 1)));
                                sintent.putExtra(ResourceUtil.getString(context,
                                        R.string.DigitalOnlyUnlessJapanese), 2);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    context.startService(sintent);
                                } else {
                                    context.startService(sintent);
                                }
                            }
                        }).setCancelable(true).create();
                try {
                    dialog.show();
                } catch (Exception w) {
                    w.printStackTrace();
                }
                return true;
            }
            return false;
        }


        @Override
        public void onClick(View button) {
            if (button.getTag() == null) {
                return;
            }
            if (button.getTag() instanceof Integer) {
                return;
            }
        }
    }


    /**
     * Finds the row's views once, sets their fixed labels, typeface and tints, and wires each
     * button to a fragment method; every listener reads getLayoutPosition at tap time, so it acts
     * on the row the holder shows then.
     */
    class ResultHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener {
        final ConstraintLayout itemLayout;
        final ImageView thumbnailView;
        final TextView titleView;
        final TextView statusView;
        final TextView subtitleView;
        final ProgressBar downloadProgress;
        final TextView infoView;
        final LinearLayout extraLayout;
        /**
         * The context passed by onCreateViewHolder; speakItem casts this field, while most other
         * code reads the fragment's context.
         */
        final Context context;
        final AppCompatButton sequenceButton;
        final AppCompatButton viewButton;
        final AppCompatButton shareButton;
        final AppCompatButton saveButton;
        final AppCompatButton playButton;
        final AppCompatButton openButton;
        final ProgressBar progressBar;
        final AppCompatButton detailsButton;

        ResultHolder(View v, Context context, View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
            super(v);
            this.context = context;
            // The root view itself is the row layout, so the click listener set here is the
            // adapter's.
            this.itemLayout = (ConstraintLayout) v;
            this.itemLayout.setOnClickListener(clickListener);
            this.itemLayout.setOnLongClickListener(longClickListener);
            this.thumbnailView = (ImageView) v.findViewById(R.id.actionsubjectivismcomekripke);

            this.viewButton = (AppCompatButton) v.findViewById(R.id.stableseparationdiscoveriesviews);
            viewButton.setClickable(true);
            viewButton.setLongClickable(true);
            viewButton.setOnLongClickListener(longClickListener);
            this.shareButton = (AppCompatButton) v.findViewById(R.id.nothingnessphysicalmonism);
            this.detailsButton = (AppCompatButton) v.findViewById(R.id.divinelyentityarmstrong);
            this.saveButton = (AppCompatButton) v.findViewById(R.id.lifemosincludealfred);
            this.saveButton.setOnLongClickListener(longClickListener);
            this.openButton = (AppCompatButton) v.findViewById(R.id.chaosisismicrocosmospeircethose);
            this.playButton = (AppCompatButton) v.findViewById(R.id.attributeinteractingwilliamdivinejapanese);
            this.sequenceButton = (AppCompatButton) v.findViewById(R.id.itselfvieweddionysus);
            this.progressBar = (ProgressBar) v.findViewById(R.id.aristotleandbelievedmechanicsfragments);
            this.sequenceButton.setClickable(true);
            this.sequenceButton.setLongClickable(true);
            this.sequenceButton.setOnLongClickListener(longClickListener);
            // setAllCaps exists from API 14 onward, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                this.viewButton.setAllCaps(false);
                this.shareButton.setAllCaps(false);
                this.detailsButton.setAllCaps(false);
                this.saveButton.setAllCaps(false);
                this.openButton.setAllCaps(false);
                this.playButton.setAllCaps(false);
                this.sequenceButton.setAllCaps(false);
            }
            this.viewButton.setTypeface(AppConstants.TYPEFACE);
            this.shareButton.setTypeface(AppConstants.TYPEFACE);
            this.detailsButton.setTypeface(AppConstants.TYPEFACE);
            this.saveButton.setTypeface(AppConstants.TYPEFACE);
            this.openButton.setTypeface(AppConstants.TYPEFACE);
            this.playButton.setTypeface(AppConstants.TYPEFACE);
            this.sequenceButton.setTypeface(AppConstants.TYPEFACE);
            this.titleView = (TextView) v.findViewById(R.id.maletfromcomemarechal);
            this.titleView.setTypeface(AppConstants.TYPEFACE);
            // Below Lollipop the buttons are tinted from the colors resolved in onAttach: share
            // and open use colors[1], the rest colors[0].
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ViewCompat.setBackgroundTintList(sequenceButton,
                        ColorStateList.valueOf(colors[0]));
                ViewCompat.setBackgroundTintList(viewButton,
                        ColorStateList.valueOf(colors[0]));
                ViewCompat.setBackgroundTintList(shareButton,
                        ColorStateList.valueOf(colors[1]));
                ViewCompat.setBackgroundTintList(detailsButton,
                        ColorStateList.valueOf(colors[0]));
                ViewCompat.setBackgroundTintList(saveButton,
                        ColorStateList.valueOf(colors[0]));
                ViewCompat.setBackgroundTintList(openButton,
                        ColorStateList.valueOf(colors[1]));
                ViewCompat.setBackgroundTintList(playButton,
                        ColorStateList.valueOf(colors[0]));
            }
            this.detailsButton.setText(ResourceUtil.getString(SearchResultsFragment.this.context,
                    R.string.InanimateRogersContinuum) + AppConstants.SEPARATOR+ AppConstants.SEPARATOR+
                    ResourceUtil.getString(SearchResultsFragment.this.context,
                            R.string.HawkingPrincipleObservedAfterWorldly));
            this.playButton.setText(String.valueOf(ResourceUtil.getString(SearchResultsFragment.this.context, R.string.TheirArtEudoxusPersonalCollingwood) + AppConstants.SEPARATOR+ AppConstants.SEPARATOR
                    + ResourceUtil.getString(SearchResultsFragment.this.context,
                    R.string.HawkingPrincipleObservedAfterWorldly)));
            this.shareButton.setText(String.valueOf(
                    ResourceUtil.getString(SearchResultsFragment.this.context, R.string.GottfriedUltimatePrincipleFivevolumeFirst)));
            this.openButton.setText(String.valueOf(
                    ResourceUtil.getString(SearchResultsFragment.this.context, R.string.GottfriedUltimatePrincipleFivevolumeFirst)));
            this.viewButton.setText(String.valueOf(ResourceUtil.getString(SearchResultsFragment.this.context, R.string.InanimateRogersContinuum)));
            this.saveButton.setText(String.valueOf(ResourceUtil.getString(SearchResultsFragment.this.context, R.string.TheirArtEudoxusPersonalCollingwood)));
            // v is itemLayout, so the listener set here replaces the adapter's click listener; in
            // lite mode a row tap goes to speakItem.
            if (LanguageHolder.getInstance(this.context).liteMode) {
                //hide the 3 buttons only show 1 execution
                this.viewButton.setVisibility(View.GONE);
                this.saveButton.setVisibility(View.GONE);
                this.sequenceButton.setVisibility(View.GONE);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        speakItem(getLayoutPosition());
                    }
                });
            }

            this.detailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds a fresh DownloadItem from the url with name and extra, so the row's
                    // own object is not put in the queue.
                    final DownloadItem item = adapter.getItem(getLayoutPosition());
                    //make a playlist with a copy of this item as the only entry.
                    DownloadItem streamResolver = new DownloadItem(item.url);
                    streamResolver.name = item.name;
                    streamResolver.extra = item.extra;
                    // The static queue is replaced, not appended to, and its position is set to 0
                    // before the service is started.
                    PlaybackService.queueStarted = false;
                    PlaybackService.queue = new ArrayList<>();
                    PlaybackService.queue.add(streamResolver);
                    if (MainActivity.nowPlayingTitle != null) {
                        MainActivity.nowPlayingTitle.setText(streamResolver.name);
                    }
                    PlaybackService.queuePosition = 0;
                    Intent intent = new Intent(SearchResultsFragment.this.context, PlaybackService.class);
                    intent.putExtra(ResourceUtil.getString(SearchResultsFragment.this.context,
                            R.string.DigitalOnlyUnlessJapanese), PlaybackService.ACTION_PLAY_QUEUE);
                    intent.putExtra(ResourceUtil.getString(SearchResultsFragment.this.context,
                            R.string.HeldUnlikeContinuumAuthorsHence), 0);
                    SearchResultsFragment.this.context.startService(intent);
                }
            });
            // shareButton and openButton start the service directly, without the permission and
            // warning steps that viewButton and saveButton go through.
            this.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startDownload(getLayoutPosition(), SearchResultsFragment.this.context);
                }
            });
            this.viewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // viewButton and saveButton first count toward an ad, then run their download
                    // gates.
                    showAdIfDue();
                    downloadIfAvailable(getLayoutPosition(), SearchResultsFragment.this.context);
                }
            });
            this.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Like the details button, but the copy carries sourceKey and is started with
                    // PlaybackService.ACTION_PLAY_SINGLE.
                    final DownloadItem item = adapter.getItem(getLayoutPosition());
                    //make a playlist with a copy of this item as the only entry.
                    DownloadItem streamResolver = new DownloadItem(item.url);
                    streamResolver.name = item.name;
                    streamResolver.sourceKey = item.sourceKey;
                    PlaybackService.queueStarted = false;
                    PlaybackService.queue = new ArrayList<>();
                    PlaybackService.queue.add(streamResolver);
                    if (MainActivity.nowPlayingTitle != null) {
                        MainActivity.nowPlayingTitle.setText(streamResolver.name);
                    }
                    PlaybackService.queuePosition = 0;
                    Intent intent = new Intent(SearchResultsFragment.this.context, PlaybackService.class);
                    intent.putExtra(ResourceUtil.getString(SearchResultsFragment.this.context,
                            R.string.DigitalOnlyUnlessJapanese), PlaybackService.ACTION_PLAY_SINGLE);
                    SearchResultsFragment.this.context.startService(intent);
                }
            });
            this.openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startBatchDownload(getLayoutPosition(), SearchResultsFragment.this.context);
                }
            });
            this.saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAdIfDue();
                    downloadWithPermission(getLayoutPosition(), SearchResultsFragment.this.context);
                }
            });

            this.sequenceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A short tap passes video as true, which also advances the hint counter
                        // inside selectItem.
                        selectItem(getLayoutPosition(), context, true);
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                }
            });
            this.sequenceButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    try {
                        if(LanguageHolder.getInstance(view.getContext()).liteMode){
                            return false;
                        }
                        // Stores 11 in the hint counter; selectItem shows the hint only when it
                        // reads exactly 10, so after a long press short taps no longer bring it
                        // up.
                        PreferenceManager.getDefaultSharedPreferences(SearchResultsFragment.this.context).edit()
                                .putInt(ResourceUtil.getString(SearchResultsFragment.this.context,
                                        R.string.DogmaMaterialismBenjaminCalled), 11).apply();
                        selectItem(getLayoutPosition(), context, false);
                    } catch (Exception x) {
                        x.printStackTrace();
                    }
                    return true;
                }
            });
            this.thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    speakItem(getLayoutPosition());
                }
            });
            this.statusView = (TextView) v.findViewById(R.id.simplyexisteddimensionalyork);
            this.subtitleView = (TextView) v.findViewById(R.id.linguisticaionuniversitycomponentsludwig);
            this.downloadProgress = (ProgressBar) v.findViewById(R.id.patternquantumbecausecondensed);
            //set up the drawable.
            downloadProgress.setProgressDrawable(AppUtils.getProgressDrawable(this.context, AppConstants.THEME_RES));
            this.infoView = (TextView) v.findViewById(R.id.certainconditionedfurthermorearistotleunderstand);
            this.extraLayout = (LinearLayout) v.findViewById(R.id.intendedproofrelating);

        }


        /**
         * Selecting the row that is already selected clears selectedPosition, calls
         * setLoading(true) on the host and stops. Any other row becomes selected, is marked
         * playing and redrawn, and becomes the only entry of PlaybackService's static queue before
         * the service is started.
         */
        void selectItem(final int position, final Context context, boolean video) {

            if (selectedPosition == position) {
                if (SearchResultsFragment.this.context instanceof MainActivity) {
                    ((MainActivity) SearchResultsFragment.this.context).setLoading(true);
                }
                selectedPosition = -1;
                return;
            }
            if (selectedPosition > -1) {
                if (SearchResultsFragment.this.context instanceof MainActivity) {
                    ((MainActivity) SearchResultsFragment.this.context).setLoading(true);
                }
            }
            if (!LanguageHolder.getInstance(SearchResultsFragment.this.context).liteMode) {
                // The hint counter is read before it is incremented. Trace: starting from 0, the
                // 11th short tap reads 10 and shows the snackbar for 10000 ms; later taps read 11
                // and up and show nothing.
                int isLongClick = PreferenceManager.getDefaultSharedPreferences(SearchResultsFragment.this.context)
                        .getInt(ResourceUtil.getString(SearchResultsFragment.this.context,
                                R.string.DogmaMaterialismBenjaminCalled), 0);

                if (video) {
                    //increment hint click
                    PreferenceManager.getDefaultSharedPreferences(SearchResultsFragment.this.context).edit()
                            .putInt(ResourceUtil.getString(SearchResultsFragment.this.context,
                                    R.string.DogmaMaterialismBenjaminCalled), isLongClick
                                    + 1).apply();
                    if (isLongClick == 10) {
                        //show snackbar to inform user of long tap options.
                        ViewHelper.showSnackbar(SearchResultsFragment.this.getView(),
                                String.format(ResourceUtil.getString(SearchResultsFragment.this.context, R.string.ArmstrongLikelyBabylonianJourneyDescribes),
                                        ResourceUtil.getString(SearchResultsFragment.this.context, R.string.AccountRomansThese)), 10000,
                                ResourceUtil.getString(SearchResultsFragment.this.context, R.string.EnergyUniversalDistinctSometimes), null);
                    }
                }
            }
            //select the clicked item.
            selectedPosition = position;
            final DownloadItem item = adapter.getItem(position);
            // The two branches differ only in the mode extra. A short tap passes video=true and
            // sends PlaybackService.ACTION_PLAY_QUEUE. A long press passes false and sends
            // PlaybackService.ACTION_PLAY_SINGLE.
            if (video) {
                try {
                    item.playing = true;
                    item.buffering = false;
                    AppUtils.refreshItem(adapter, position);
                    // queueStarted is true here, while the detailsButton and playButton paths set
                    // it to false.
                    PlaybackService.queueStarted = true;
                    PlaybackService.queue = new ArrayList<>();
                    PlaybackService.queue.add(item);
                    PlaybackService.queuePosition = 0;
                    if (MainActivity.nowPlayingTitle != null) {
                        MainActivity.nowPlayingTitle.setText(item.name);
                    }
                    Intent intent = new Intent(SearchResultsFragment.this.context, PlaybackService.class);
                    intent.putExtra(ResourceUtil.getString(SearchResultsFragment.this.context,
                            R.string.DigitalOnlyUnlessJapanese), PlaybackService.ACTION_PLAY_QUEUE);
                    SearchResultsFragment.this.context.startService(intent);

                } catch (Exception e) {
                    // On any failure the row goes back to not playing and not buffering and is
                    // redrawn.
                    e.printStackTrace();
                    item.buffering = item.playing = false;
                    AppUtils.refreshItem(adapter, position);
                }
            } else {
                try {
                    item.playing = true;
                    item.buffering = false;
                    AppUtils.refreshItem(adapter, position);
                    PlaybackService.queueStarted = true;
                    PlaybackService.queue = new ArrayList<>();
                    PlaybackService.queue.add(item);
                    PlaybackService.queuePosition = 0;
                    if (MainActivity.nowPlayingTitle != null) {
                        MainActivity.nowPlayingTitle.setText(item.name);
                    }
                    Intent intent = new Intent(SearchResultsFragment.this.context, PlaybackService.class);
                    intent.putExtra(ResourceUtil.getString(SearchResultsFragment.this.context,
                            R.string.DigitalOnlyUnlessJapanese), PlaybackService.ACTION_PLAY_SINGLE);
                    SearchResultsFragment.this.context.startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    item.buffering = item.playing = false;
                    AppUtils.refreshItem(adapter, position);
                }
            }
        }

        /**
         * Passes the row's name to MainActivity.speak through the holder's context; returns early
         * when the fragment has no context or lite mode is on.
         */
        private void speakItem(int position) {
            if (SearchResultsFragment.this.context == null) {
                return;
            }
            if (LanguageHolder.getInstance(SearchResultsFragment.this.context).liteMode) {
                return;
            }
            ((MainActivity) context).speak(adapter.getItem(position).name);

        }

        @Override
        public void onClick(View view) {
        }


        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }
}
