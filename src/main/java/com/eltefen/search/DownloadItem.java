/*
 * Holds one media item's metadata and list-row state, together with six network strategies that
 * turn its page URL into a downloadable stream URL. resolveWithFallback tries the strategies in
 * the order read from StrategySettings, round after round, until one succeeds; runStrategy runs a
 * single one. Each strategy wrapper broadcasts the item before and after its attempt, stamps
 * lastAttemptTime, and reports through recordResult, which keeps the succeeded and failed index
 * lists and currentStrategy up to date. A resolver succeeds only after
 * HttpClient.fetchContentLength returns a positive size for the candidate URL; it then stores
 * resolvedUrl and resolved. Interrupts are rethrown, and other errors are printed and become a
 * false result. recordStats later adds the per-item lists to counters kept in preferences.
 */
package com.eltefen.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.SparseArray;
import android.webkit.URLUtil;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.schabi.newpipe.extractor.h_2;

/**
 * Download Item.
 *
 * A media item together with the strategies that resolve its page URL into a downloadable
 * stream URL. A successful strategy stores the URL in resolvedUrl and its length in contentLength.
 */
public class DownloadItem implements Serializable {
    // Object constants.
    private static final String logTag = DownloadItem.class.getSimpleName();

    /**
     * A strategy returns true once it has resolved a URL. The interface extends Serializable
     * because the strategies array is a non-transient field of this Serializable item, so the
     * anonymous implementations are serialized with it.
     */
    interface Strategy extends Serializable {
        boolean attempt(LocalBroadcastManager resultsReceiver, Context context) throws InterruptedIOException, InterruptedException;
    }

    // Remote data.
    final String url;
    /**
     * Always url.hashCode(): every constructor computes it, and the copy constructor takes it over
     * unchanged.
     */
    private final int cacheKey;
    /**
     * Byte length reported by fetchContentLength for the resolved URL. It is set by every resolver
     * except resolveViaProxyApi, and also by fetchAlternateLink. The copy constructor does not
     * copy it, so a copy starts at 0.
     */
    long contentLength;
    String description;
    String name;
    String author;
    String pageUrl;
    String thumbnailUrl;
    float scale;
    String language;
    String tag;
    /**
     * Also overwritten by the extraction task in resolveWithExtractor when that task supplies
     * track data.
     */
    String mediaType;
    String extra;
    String sourceKey;

    String format;

    // Caching metadata.
    String mediaSubtype;

    /**
     * The four-argument constructor sets both dimensions to 100; the copy constructor carries them
     * over.
     */
    int width;
    int height;

    int repeatCount = 1;

    String sourceTag;

    boolean autoplay = false;
    boolean looping;

    boolean enabled = false;
    boolean live;

    // Flags.
    boolean muted;
    boolean busy;

    /**
     * Set from the secureDownload constructor argument and kept by copies.
     */
    boolean secure = false;
    int hitCount = 0;
    int missCount = 0;

    /**
     * Written by each strategy wrapper just before its resolver runs. recordResult subtracts it
     * from the current time to get the elapsed seconds of a successful attempt.
     */
    private long lastAttemptTime;
    /**
     * Index of the resolver currently running, or -1. Resolvers 1 to 5 set it on entry;
     * resolveViaProxyApi does not. recordResult puts it back to -1 after any failure, and after
     * the first success of a given index.
     */
    int currentStrategy = -1;
    /**
     * Index of the most recent successful strategy; recordResult updates it on every success,
     * repeated or not.
     */
    int lastSuccessStrategy = -1;
    boolean resolved = false;
    /**
     * Number of passes resolveWithFallback makes over the strategy order, or over the forced
     * strategy.
     */
    int maxRounds = 1;
    Exception lastError = null;
    /**
     * Passed as the proxy flag to most fetchContentLength calls. resolveByPolling and
     * resolveViaSearch pass a literal false instead.
     */
    private boolean useProxy = false;
    /**
     * Strategy indexes in first-seen order, each at most once. One index can appear in both lists
     * if it failed on one attempt and succeeded on another. recordStats reads both lists.
     */
    ArrayList<Integer> failedStrategies = new ArrayList<>();
    ArrayList<Integer> succeededStrategies = new ArrayList<>();
    /**
     * Handed through to every fetchContentLength call. It is not assigned in this class, so its
     * value comes from code in the same package.
     */
    AtomicReference<HttpURLConnection> connectionRef;

    int bitRate = 0;
    /**
     * Same value as cacheKey, except with the single-argument constructor, which leaves it at 0.
     */
    int urlHash;

    /**
     * When it is 0 or more, resolveWithFallback runs only strategies[forcedStrategy], skipping the
     * order, the exclusions and the mobile check.
     */
    int forcedStrategy = -1;

    int id;
    /**
     * Final stream URL set by the resolvers. In cache mode, resolveWithExtractor puts its result
     * in cachedUrl instead and restores this field.
     */
    String resolvedUrl;
    String cachedUrl;
    long startOffset;
    /**
     * Output of resolveViaTracks; it is kept separate from resolvedUrl and is reset at the start
     * of each call.
     */
    String playbackUrl;
    int retryCount;

    /**
     * The array position is the strategy index used by recordResult, runStrategy, forcedStrategy
     * and the order and exclusion lists from StrategySettings. Every wrapper follows the same
     * pattern: broadcast, stamp the time, resolve, record, broadcast again. The field initializer
     * runs for each new instance, copies included, so every item's wrappers act on that item's own
     * fields.
     */
    private final Strategy[] strategies = new Strategy[]{
            new Strategy() {
                @Override
                public boolean attempt (LocalBroadcastManager resultsReceiver, Context context) throws InterruptedIOException {
                    // This first broadcast lets a receiver show the item before the attempt
                    // starts; the second, after recordResult, shows the outcome.
                    dispatchIntent(resultsReceiver);
                    lastAttemptTime = System.currentTimeMillis();
                    // This resolver leaves currentStrategy as it is, so the item does not report
                    // index 0 as running.
                    boolean result = resolveViaProxyApi(context);
                    recordResult(result, 0);
                    dispatchIntent(resultsReceiver);
                    return result;
                }
            },
            new Strategy() {
                @Override
                public boolean attempt (LocalBroadcastManager resultsReceiver, Context context) {
                    dispatchIntent(resultsReceiver);
                    lastAttemptTime = System.currentTimeMillis();
                    boolean result = fetchDirectLink(context);
                    recordResult(result, 1);
                    dispatchIntent(resultsReceiver);
                    return result;
                }
            },
            new Strategy() {
                @Override
                public boolean attempt (LocalBroadcastManager resultsReceiver, Context context) throws InterruptedIOException, InterruptedException {
                    dispatchIntent(resultsReceiver);
                    lastAttemptTime = System.currentTimeMillis();
                    // May block for over twenty seconds while resolveFromSignedApi polls, so
                    // callers must not run this on a thread that has to stay responsive.
                    boolean result = resolveFromSignedApi(context);
                    recordResult(result, 2);
                    dispatchIntent(resultsReceiver);
                    return result;
                }
            },
            new Strategy() {
                @Override
                public boolean attempt (LocalBroadcastManager resultsReceiver, Context context) throws InterruptedIOException, InterruptedException {
                    dispatchIntent(resultsReceiver);
                    lastAttemptTime = System.currentTimeMillis();
                    // Blocks while resolveByPolling waits, up to 10 or 30 seconds after the last
                    // changed response.
                    boolean result = resolveByPolling(context);
                    recordResult(result, 3);
                    dispatchIntent(resultsReceiver);
                    return result;
                }
            },
            new Strategy() {
                @Override
                public boolean attempt (LocalBroadcastManager resultsReceiver, Context context) throws InterruptedException {
                    dispatchIntent(resultsReceiver);
                    boolean result;
                    try {
                        lastAttemptTime = System.currentTimeMillis();
                        // Runs in non-cache mode, so a success sets resolved and contentLength
                        // instead of writing cachedUrl.
                        result = resolveWithExtractor(context, false);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Rethrowing skips both recordResult and the closing broadcast, so an
                        // interrupted attempt is counted as neither success nor failure.
                        throw e;
                    }
                    recordResult(result, 4);
                    dispatchIntent(resultsReceiver);
                    return result;
                }

            },
            new Strategy() {
                @Override
                public boolean attempt (LocalBroadcastManager resultsReceiver, Context context) throws InterruptedIOException {
                    dispatchIntent(resultsReceiver);
                    boolean result;
                    try {
                        lastAttemptTime = System.currentTimeMillis();
                        result = resolveViaSearch(context);
                    } catch (InterruptedIOException e) {
                        e.printStackTrace();
                        // As with strategy 4, an interrupt leaves no record and sends only the
                        // opening broadcast.
                        throw e;
                    }
                    recordResult(result, 5);
                    dispatchIntent(resultsReceiver);
                    return result;
                }
            }};

    /**
     * Like exhausted and flagged below, it is only carried across by the copy constructor; nothing
     * else in this class writes it.
     */
    private int stateCode = 0;
    private boolean exhausted = false;
    private boolean flagged = false;
    /**
     * The four-argument constructor sets it to true when sourceKey is non-null and non-empty.
     */
    boolean hasSignature = false;
    /**
     * Stays -1 until resolveViaProxyApi succeeds, which stores the success time here.
     */
    long cacheTimestamp = -1;


    //Copy Constructor
    public DownloadItem(DownloadItem track) {
        // The copy keeps identity, metadata and flags but not resolution bookkeeping. Its strategy
        // lists start empty, currentStrategy is -1, contentLength is 0, cachedUrl and playbackUrl
        // are null, and resolved is false even though resolvedUrl is copied.
        this.url = track.url;
        this.urlHash = track.urlHash;
        this.cacheKey = track.cacheKey;
        this.description = track.description;
        this.name = track.name;
        this.author = track.author;
        this.pageUrl = track.pageUrl;
        this.thumbnailUrl = track.thumbnailUrl;
        this.mediaType = track.mediaType;
        this.scale = track.scale;
        this.language = track.language;
        this.tag = track.tag;
        this.stateCode = track.stateCode;
        this.id = track.id;
        this.isVideo = track.isVideo;
        this.resolvedUrl = track.resolvedUrl;
        this.width = track.width;
        this.height = track.height;
        this.extra = track.extra;
        this.sourceKey = track.sourceKey;
        this.preferAudio = track.preferAudio;
        this.enabled = track.enabled;
        this.secure = track.secure;
        this.autoplay = track.autoplay;
        this.exhausted = track.exhausted;
        this.flagged = track.flagged;
        this.sizeKnown = track.sizeKnown;
        this.hasSignature = track.hasSignature;
    }

    boolean preferAudio = false;

    public DownloadItem(int id, String url, String description, String name, String author, String pageUrl, String thumbnailUrl, float scale, String language, String tag, boolean preferAudio, boolean secureDownload) {
        this.id = id;
        this.url = url; //Let Null Throw Exception Here
        // Both urlHash and cacheKey come from the same hash, so they agree for items built here.
        this.urlHash = url.hashCode();
        this.cacheKey = url.hashCode();
        this.description = description;
        this.name = name;
        this.author = author;
        this.pageUrl = pageUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.scale = scale;
        this.language = language;
        this.tag = tag;
        this.preferAudio = preferAudio;
        this.secure = secureDownload;
    }

    /**
     * Only url and cacheKey are set. urlHash stays 0 and every other field keeps its default; a
     * null url throws at hashCode.
     */
    public DownloadItem(String url) {
        this.url = url;
        this.cacheKey = url.hashCode();
    }

    /**
     * The author argument is stored in extra, not in author, which stays null.
     */
    public DownloadItem(String url, String name, String author, String sourceKey) {
        this.url = url;
        this.urlHash = url.hashCode();
        // An empty sourceKey counts as absent, the same as null.
        if (sourceKey != null && !sourceKey.isEmpty()) {
            this.hasSignature = true;
        }
        this.cacheKey = url.hashCode();
        this.name = name;
        this.extra = author;
        this.sourceKey = sourceKey;
        this.width = 100;
        this.height = 100;
    }

    /**
     * Success and failure are kept apart. On success the index becomes lastSuccessStrategy and is
     * added once to succeededStrategies; currentStrategy is reset only the first time that index
     * succeeds. On failure currentStrategy is always reset and the index is added once to
     * failedStrategies.
     */
    private void recordResult(boolean result, int strategy) {
        if (result) {
            lastSuccessStrategy = strategy;
            if (!succeededStrategies.contains(strategy)) {
                succeededStrategies.add(strategy);
                currentStrategy = -1;
            }
        } else {
            currentStrategy = -1;
            if (!failedStrategies.contains(strategy)) {
                failedStrategies.add(strategy);
            }
        }
        if (result) {
            // The cast applies to the millisecond difference before the division, so 2500 ms gives
            // 2500 / 1000 = 2 seconds. Only successes reach ResolverStats.
            int sec = (int) (System.currentTimeMillis() - lastAttemptTime) / 1000;
            ResolverStats.getInstance().record(strategy, result, sec);
        }
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Sends the item as a Serializable extra, with the integer 13 under a second key. The action
     * and key names come from string resources through the application context, not a caller's
     * context.
     */
    private void dispatchIntent(LocalBroadcastManager resultsReceiver) {
        // A null manager means no broadcast; runStrategy relies on this to run quietly.
        if (resultsReceiver == null) return;
        Intent intent = new Intent(ResourceUtils.getString(StrategySettings.getAppContext(), R.string.FieldsDominantAstronomical));
        intent.putExtra(ResourceUtils.getString(StrategySettings.getAppContext(), R.string.DigitalOnlyUnlessJapanese), 13);
        intent.putExtra(ResourceUtils.getString(StrategySettings.getAppContext(), R.string.EgyptianLivingCondensing), this);
        resultsReceiver.sendBroadcast(intent);
    }

    /**
     * Runs a single strategy without progress broadcasts.
     * @param hash Target Strategy index; 0 only waits
     * @param context Context for preferences and resources
     * @return Success
     * @throws InterruptedIOException
     * @throws InterruptedException
     */
    boolean runStrategy(int hash, Context context) throws InterruptedIOException, InterruptedException {
        if (hash == 0) { //Strategy Delay
            Thread.sleep(2000L);
            return true;
        }
        // Passes a null manager, so the wrapper sends no broadcasts, but recordResult still runs.
        return strategies[hash].attempt(null, context);
    }

    /**
     * Performs playback resolution on the current thread, using fallbacks.  If Extractor is set to
     * true, skip the other strategies and use only Extractor.
     * @param extractor Use only the Extractor strategy, in cache mode, up to three tries
     * @param context Context for preferences and resources
     * @return Success
     */
    boolean resolveWithFallback(LocalBroadcastManager resultsReceiver, Context context, boolean extractor) throws InterruptedException, InterruptedIOException {
        // Extractor mode bypasses the wrappers, so it sends no broadcasts and records nothing in
        // the strategy lists.
        try {
            if (extractor) {
                // The first call plus loop passes i = 1 and i = 2 give at most three calls; once
                // one succeeds, the later passes make no call.
                boolean result = resolveWithExtractor(context, true);
                for (int i = 1; i < 3; i++) {
                    if (!result) {
                        result = resolveWithExtractor(context, true);
                    }
                }
                return result;
            }
            boolean success = false;
            // The exclusion list is read once per call, but the order is re-read for every slot
            // below.
            ArrayList<Integer> excluded = StrategySettings.getExcludedStrategies(context);
            //Forced Strategy
            if (forcedStrategy >= 0) {
                // Repeats the forced strategy up to maxRounds times. A forced 0 gives up after its
                // first failure; any other index uses all rounds.
                for (int j = 1; j <= maxRounds; j++) {
                    boolean succeeded = strategies[forcedStrategy].attempt(resultsReceiver, context);
                    if (succeeded) {
                        success = true;
                        return success;
                    } else {
                        if (forcedStrategy == 0) return success;
                    }
                }
                return success;
            }
            //Strategy Progression
            for (int i = 1; i <= maxRounds; i++) {
                for (int k = 0; k < strategies.length; k++) {
                    // The order array must hold at least as many entries as strategies, each a
                    // valid index from 0 to 5, or the lookups below throw.
                    int[] strategyOrder = StrategySettings.getStrategyOrder(context);
                    if (excluded.contains(strategyOrder[k])) {
                        continue;
                    }
                    // Strategy 0 is skipped while on mobile data, whatever the order says.
                    if (AudioDownloadTask.isOnMobile(context) && strategyOrder[k] == 0) {
                        continue;
                    }
                    boolean succeeded = strategies[strategyOrder[k]].attempt(resultsReceiver, context);
                    if (succeeded) {
                        success = true;
                        // The first success ends this round and, through the check below, the
                        // whole call; later strategies in the order are not tried.
                        break;
                    }
                }
                if (success) return true;
            }
            return success;
        } catch (InterruptedException | InterruptedIOException x) {
            x.printStackTrace();
            throw x;
        }
    }

    /**
     * Resolves a playback URL for the page; from the second attempt on, the alternate link is tried first.
     * @param context Application Context for preferences inquiries and resources
     * @param isAudio Preference settings for MP3 vs MP4
     * @param pushNotification Whether the secondary quality setting applies
     * @param initialAttempt Attempt number
     * @return Success
     */
    boolean resolveViaTracks(Context context, boolean isAudio, boolean pushNotification, int initialAttempt) throws InterruptedException, InterruptedIOException {
        // Cleared first so a value left by an earlier call can't be mistaken for this call's
        // result; the wait loop below depends on null meaning not found yet.
        playbackUrl = null;
        // The alternate link is tried only from the second attempt on. A non-null result returns
        // at once, and fetchAlternateLink has already set contentLength.
        if (initialAttempt > 1) {
            playbackUrl = fetchAlternateLink(context);
            if (playbackUrl != null) return true;
        }

        // The same test decides between entries 22 and 18 in the task callback below.
        boolean bestQuality = StrategySettings.isPrimaryEnabled(context) && isAudio ||
                StrategySettings.isSecondaryEnabled(context) && pushNotification;
        org.schabi.newpipe.extractor.j.c video = null;
        try {
            video = h_2.a(0).c(pageUrl);
            video.b();
            org.schabi.newpipe.extractor.j.i selectedStream = null;
            for (org.schabi.newpipe.extractor.j.i stream : video.p()) {
                // Streams whose e() is true are skipped. The first remaining stream is taken; a
                // later one replaces it when its d() matches. Because && binds tighter than ||, a
                // match on the second string replaces the choice even when bestQuality is false,
                // while the first string counts only when bestQuality is true. The last match
                // wins.
                if (!stream.e()) {
                    if (selectedStream == null) {
                        selectedStream = stream;
                    } else if (bestQuality && stream.d().equals(ResourceUtils.getString(context, R.string.AllExistsChina))
                            ||
                            stream.d().equals(ResourceUtils.getString(context, R.string.ZodiacVaporBelievedWell))) {
                        selectedStream = stream;
                    }
                }
            }
            if (selectedStream != null) {
                playbackUrl = selectedStream.a();
                long fileSize;
                try {
                    fileSize = HttpClient.fetchContentLength(playbackUrl, useProxy, false, connectionRef, 50);
                } catch (InterruptedIOException e) {
                    e.printStackTrace();
                    throw e;
                }
                // A found stream with no positive size is dropped, and the task below is waited
                // for.
                if (fileSize > 0) {
                    return true;
                }
                playbackUrl = null;
            }
        } catch (org.schabi.newpipe.extractor.c.b_2 e) {
            e.printStackTrace();
        } catch (InterruptedIOException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A one-element array so the anonymous class can write the chosen entry number; it starts
        // at 22.
        final int[] tag = {22};
        b.a.a.c cTask = new b.a.a.c(context) {
            @Override
            protected void onPostExecute(Object obj) {
                SparseArray<b.a.a.d> r = (SparseArray<b.a.a.d>) obj;
                this.a(r);
            }
            // Picks entry 22 under the bestQuality test and 18 otherwise, and drops to 18 when 22
            // is absent. If the chosen entry is also absent, playbackUrl stays null and the wait
            // below ends by timeout or cancellation.
            @Override public void a(SparseArray<b.a.a.d> descriptor, b.a.a.b_2 trackData) {
                if (descriptor != null) {
                    if (StrategySettings.isPrimaryEnabled(context) && isAudio ||
                            StrategySettings.isSecondaryEnabled(context) && pushNotification) {
                        tag[0] = 22;
                    } else {
                        tag[0] = 18;
                    }
                    if (tag[0] == 22 && descriptor.get(22) == null) {
                        tag[0] = 18;
                    }
                    if (descriptor.get(tag[0]) != null) {
                        playbackUrl = descriptor.get(tag[0]).a();
                    }
                }
            }
            // Cancelling right after delivery makes isCancelled true, so the wait loop below stops
            // as soon as the result has arrived, even without a URL.
            @Override protected void a(SparseArray<b.a.a.d> r) {
                super.a(r);
                this.cancel(true);
                this.onCancelled();
            }
        };
        cTask.a(pageUrl, false, false);
        long startTime = System.currentTimeMillis();
        // Checks every 100 ms and stops once a URL is set, the task is cancelled, or more than 15
        // seconds have passed.
        while (playbackUrl == null) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
                throw e;
            }
            if (StrategySettings.elapsedSeconds(startTime) > 15) break;
            if (cTask.isCancelled()) {
                break;
            }
        }
        // A task still running after the wait can't set the URL later.
        cTask.cancel(true);
        long fileSize;
        try {
            fileSize = HttpClient.fetchContentLength(playbackUrl, useProxy, false, connectionRef, 50);
        } catch (InterruptedIOException e) {
            e.printStackTrace();
            throw e;
        }
        // The URL is accepted only with a positive size; otherwise playbackUrl is cleared so
        // callers never see an unverified link.
        if (fileSize > 0) {
            return true;
        }
        playbackUrl = null;
        return false;
    }

    /**
     * Makes two POSTs to numbered servers, pulls a token from the first reply with a resource
     * regex, sends it back in the second, and pulls the media link from that reply. Every
     * exception, interrupts included, is printed and becomes false. currentStrategy stays at 1 for
     * recordResult to reset.
     */
    private boolean fetchDirectLink(Context context) {
        currentStrategy = 1;
        long fileSize;
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put(ResourceUtils.getString(context, R.string.NatureMoonBodiesMilesianAntwerp), pageUrl);
            headers.put(ResourceUtils.getString(context, R.string.OutPlatonicKzmsDetectable), String.valueOf(1));
            // Math.random() is in [0, 1), so this gives 1 to 9: 0.95 × 9 = 8.55, truncated to 8,
            // plus 1 is 9. The same number is used for both requests, so both go to the same
            // numbered server.
            int randomizer = 1 + (int) (Math.random() * 9);
            String savedpage_url = String.format(ResourceUtils.getString(context, R.string.ActionTheseSimplyOperative), String.valueOf(randomizer));
            String initialPage = HttpClient.post(savedpage_url, headers, null);
            final String searchString = ResourceUtils.getString(context, R.string.MotionEnergyEnteredLater);
            Pattern tokenPattern = Pattern.compile(searchString);
            Matcher matcher = tokenPattern.matcher(initialPage);
            if (matcher.find()) {
                // Group 1 of the first regex is the value sent as a header in the second request;
                // no match means false.
                String uuid = matcher.group(1);
                headers = new HashMap<>();
                headers.put(ResourceUtils.getString(context, R.string.CosmicOppositeProcessesMaintainedYang), ResourceUtils.getString(context, R.string.ConcerningReligionsNotionHarperPresupposition));
                headers.put(ResourceUtils.getString(context, R.string.TheoreticalDorothyLondon) + ResourceUtils.getString(context, R.string.NietzscheFragmentsWhich), uuid);
                headers.put(ResourceUtils.getString(context, R.string.TheseOrphicSubstance) + ResourceUtils.getString(context, R.string.TheoreticalDorothyLondon) + ResourceUtils.getString(context, R.string.NietzscheFragmentsWhich), url);
                headers.put(ResourceUtils.getString(context, R.string.AboveBegunLibertySelfIamblichus) + ResourceUtils.getString(context, R.string.TheoreticalDorothyLondon) + ResourceUtils.getString(context, R.string.CosmicOppositeProcessesMaintainedYang), String.valueOf(128));
                savedpage_url = String.format(ResourceUtils.getString(context, R.string.FranciscoRefinedWittgensteinRepresentationNihilism), String.valueOf(randomizer));
                initialPage = HttpClient.post(savedpage_url, headers, null);
                final String searchString1 = ResourceUtils.getString(context, R.string.CalledPatternExist);
                Pattern audioPattern = Pattern.compile(searchString1);
                matcher = audioPattern.matcher(initialPage);
                String audioUrl = null;
                if (matcher.find()) {
                    // Converts Java-style escape sequences in the captured text back into
                    // characters before the size check.
                    audioUrl = org.apache.commons.lang3.StringEscapeUtils.unescapeJava(matcher.group(1));
                }
                if (audioUrl != null) {
                    fileSize = HttpClient.fetchContentLength(audioUrl, useProxy, false, connectionRef, 50);
                    if (fileSize > 0) {
                        resolvedUrl = audioUrl;
                        resolved = true;
                        contentLength = fileSize;
                        return true;
                    }
                }
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
        return false;
    }

    /**
     * Resolves a link through a multi-step form exchange. A first POST returns an object that
     * either already names the processing endpoint or gives the fields to copy into the request.
     * The method then polls that endpoint, asks for a status id, and pulls the link from the last
     * reply with a regex. It returns null on any non-interrupt failure; on success it also sets
     * contentLength.
     */
    private String fetchAlternateLink(Context context) throws InterruptedException {
        final String keyPrefix = ResourceUtils.getString(context, R.string.PatternsNotFrom);
        final String keyOpen = ResourceUtils.getString(context, R.string.MattersForMattersTerm);
        final String keyClose = ResourceUtils.getString(context, R.string.OrionUseAfter);
        try {
            Map<String, String> request = new HashMap<>();
            request.put(ResourceUtils.getString(context, R.string.AntirealismUsesGeographerpolymathEntityPhilosophical), ResourceUtils.getString(context, R.string.FromMilesianIncludeQuineGodhead));
            // Every form key except the action key and the status-id key is built as keyPrefix +
            // keyOpen + name + keyClose.
            request.put(keyPrefix + keyOpen + ResourceUtils.getString(context, R.string.OrderlyInstituteAntwerpWere) + keyClose, String.valueOf(1));
            request.put(keyPrefix + keyOpen + ResourceUtils.getString(context, R.string.IntendedActionFollowedLudwig) + keyClose, pageUrl);
            request.put(keyPrefix + keyOpen + ResourceUtils.getString(context, R.string.ImmediatelyTechnicalChardin) + keyClose, ResourceUtils.getString(context, R.string.CosmicismPhilosophyBothInitially));
            request.put(keyPrefix + keyOpen + ResourceUtils.getString(context, R.string.SeparationSublunaryHeideggerYin) + keyClose, ResourceUtils.getString(context, R.string.MilesianDifferentWittgensteinHidden));
            request.put(keyPrefix + keyOpen + ResourceUtils.getString(context, R.string.OrbsPlanetaryCondensedExistSpecial) + keyClose, String.valueOf(0));
            request.put(keyPrefix + keyOpen + ResourceUtils.getString(context, R.string.SubstanceRomansCrystalline) + keyClose, "1920" + ResourceUtils.getString(context, R.string.LittleButLunarViewingWho) + "1080");
            request.put(keyPrefix + keyOpen + ResourceUtils.getString(context, R.string.SketchLinksLudwig) + keyClose, String.valueOf(0));
            request.put(keyPrefix + keyOpen + ResourceUtils.getString(context, R.string.ProvedQualityTraditionsReligious) + keyClose, String.valueOf(0));
            request.put(keyPrefix + keyOpen + ResourceUtils.getString(context, R.string.ConstellationsTopicsExcerptDominantLanguage) + keyClose, ResourceUtils.getString(context, R.string.SystemsMeaningCosmologyPhysicalismSpheres));
            request.put(keyPrefix + keyOpen + ResourceUtils.getString(context, R.string.ImmanuelPtolemySaul) + keyClose, String.valueOf(0));
            request.put(keyPrefix + keyOpen + ResourceUtils.getString(context, R.string.PersonalMoonGreeksFeminist) + keyClose, String.valueOf(-1));
            request.put(keyPrefix + keyOpen + ResourceUtils.getString(context, R.string.HighDeterminismProvedWineTelescope) + keyClose, String.valueOf(-1));
            request.put(keyPrefix + keyOpen + ResourceUtils.getString(context, R.string.PrincipleConfirmationRogersWhen) + keyClose, String.valueOf(-1));
            request.put(keyPrefix + keyOpen + ResourceUtils.getString(context, R.string.ExceptOnlyBeliefPhenomenalism) + keyClose, String.valueOf(-1));
            request.put(keyPrefix + keyOpen + ResourceUtils.getString(context, R.string.AnaxagorasCarnapSoutheastBelief) + keyClose, String.valueOf(true));
            request.put(keyPrefix + keyOpen + ResourceUtils.getString(context, R.string.CarlChoiceCause) + keyClose, String.valueOf(-1));

            String response2 = HttpClient.post(ResourceUtils.getString(context, R.string.LookConstellationsHarperAbhors), request, null);
            JSONObject job = new JSONObject(response2);
            JSONObject res = job.getJSONObject(ResourceUtils.getString(context, R.string.MoonOperativeSpiritual));
            String processOutEndpoint;
            // If this field is present and not "0", the endpoint is used as is; otherwise title,
            // progress id, endpoint and status are copied into the form for the next requests.
            if (res.has(ResourceUtils.getString(context, R.string.VeryChardinDoiCoexistedParfit)) &&
                    !res.getString(ResourceUtils.getString(context, R.string.VeryChardinDoiCoexistedParfit)).equals(String.valueOf(0))) {
                processOutEndpoint = res.getString(ResourceUtils.getString(context, R.string.ChristianityArthurSpacetimeGeorge));
            } else {
                String title = res.getString(ResourceUtils.getString(context, R.string.DoiPoemCercopsTerm));
                String progressMonitoringId = res.getString(ResourceUtils.getString(context, R.string.BeliefRelationshipImplicitUncapitalized));
                processOutEndpoint = res.getString(ResourceUtils.getString(context, R.string.ChristianityArthurSpacetimeGeorge));
                String status = res.getString(ResourceUtils.getString(context, R.string.WouldGodLaterInstitute));
                request.put(ResourceUtils.getString(context, R.string.AntirealismUsesGeographerpolymathEntityPhilosophical), ResourceUtils.getString(context, R.string.OnlyCountlessHeavenlyAbstract));
                request.put(keyPrefix + keyOpen + ResourceUtils.getString(context, R.string.DoiPoemCercopsTerm) + keyClose, title);
                request.put(keyPrefix + keyOpen + ResourceUtils.getString(context, R.string.BeliefRelationshipImplicitUncapitalized) + keyClose, progressMonitoringId);
                request.put(keyPrefix + keyOpen + ResourceUtils.getString(context, R.string.ChristianityArthurSpacetimeGeorge) + keyClose, processOutEndpoint);
                request.put(keyPrefix + keyOpen + ResourceUtils.getString(context, R.string.WouldGodLaterInstitute) + keyClose, status);
            }
            int processOutFailsafe = 5;
            String status = ResourceUtils.getString(context, R.string.MatterThisBerkeley);
            request.put(ResourceUtils.getString(context, R.string.AntirealismUsesGeographerpolymathEntityPhilosophical), status);
            String response3 = HttpClient.post(processOutEndpoint + ResourceUtils.getString(context, R.string.ScotusMatterEssentialismBrothersFields) + ResourceUtils.getString(context, R.string.CognitionOutStrawsonEudoxus), request, null);
            JSONObject job2 = new JSONObject(response3);
            res = job2.getJSONObject(ResourceUtils.getString(context, R.string.MoonOperativeSpiritual));
            // A reply status equal to this resource string ends the method with null before any
            // polling.
            if (res.getString(ResourceUtils.getString(context, R.string.BasedCrystallineReferences)).equals(ResourceUtils.getString(context, R.string.OrphicsOrphicsReligious))) {
                return null;
            }
            // Poll until done; any change in the result restores the failsafe to 10 tries
            while (true) {
                status = res.getString(ResourceUtils.getString(context, R.string.BasedCrystallineReferences));
                if (status.equals(ResourceUtils.getString(context, R.string.ThoughtObservationNietzsche))) break;
                if (processOutFailsafe <= 0) {
                    break;
                }
                Thread.sleep(2000);
                processOutFailsafe--;
                response3 = HttpClient.post(processOutEndpoint + ResourceUtils.getString(context, R.string.ScotusMatterEssentialismBrothersFields) + ResourceUtils.getString(context, R.string.CognitionOutStrawsonEudoxus), request, null);
                JSONObject req = new JSONObject(response3);
                JSONObject res2 = req.getJSONObject(ResourceUtils.getString(context, R.string.MoonOperativeSpiritual));
                // Results are compared as whole JSON text, so any changed member counts as
                // progress.
                if (!res2.toString().equals(res.toString())) {
                    processOutFailsafe = 10;
                    res = res2;
                }
            }
            request.put(ResourceUtils.getString(context, R.string.AntirealismUsesGeographerpolymathEntityPhilosophical), ResourceUtils.getString(context, R.string.ProvedIdentitySmithSuperlunaryLeibniz));
            String response4 = HttpClient.post(ResourceUtils.getString(context, R.string.LookConstellationsHarperAbhors), request, null);
            JSONObject statusObject = new JSONObject(response4);
            JSONObject statusResult = statusObject.getJSONObject(ResourceUtils.getString(context, R.string.MoonOperativeSpiritual));
            String statusId = statusResult.getString(ResourceUtils.getString(context, R.string.VeryChardinDoiCoexistedParfit));
            // The status id goes under a plain key, without the prefix and brackets used for the
            // other form fields.
            request.put(ResourceUtils.getString(context, R.string.NietzscheFragmentsWhich), statusId);
            String finalResponse = HttpClient.post(ResourceUtils.getString(context, R.string.AncientAntwerpNightPublishing), request, null);
            final String lookString = ResourceUtils.getString(context, R.string.MainDimensionsUnwin);
            Pattern endPattern = Pattern.compile(lookString);
            Matcher matcher = endPattern.matcher(finalResponse);
            if (matcher.find()) {
                String downloadUrl = matcher.group(1);
                // The link counts only with a positive size; contentLength is set even though the
                // caller stores the link in playbackUrl.
                long fileSize = HttpClient.fetchContentLength(downloadUrl, useProxy, false, connectionRef, 50);
                if (fileSize > 0) {
                    this.contentLength = fileSize;
                    return downloadUrl;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts the page URL with a fixed action, keeps only the string-valued members of the reply's
     * nested object, and, if an endpoint member is present, polls it with GET until a done status.
     * The final link must then pass the size check. A reply without that endpoint member makes the
     * method return false without polling.
     */
    private boolean resolveFromSignedApi(Context context) throws InterruptedIOException, InterruptedException {
        currentStrategy = 2;
        Map<String, String> request = new HashMap<>();
        request.put(ResourceUtils.getString(context, R.string.OperativeImmediatelyInfluenced), ResourceUtils.getString(context, R.string.AboveBegunLibertySelfIamblichus));
        request.put(ResourceUtils.getString(context, R.string.NatureMoonBodiesMilesianAntwerp), pageUrl);
        try {
            String endpoint = ResourceUtils.getString(context, R.string.AssignedChinesePatternEverythingFurther);
            String lastStatus = null;
            String response = HttpClient.post(endpoint, request, null);
            JSONObject json = new JSONObject(response).getJSONObject(ResourceUtils.getString(context, R.string.CogitoHolisticVision));
            Map<String, String> fields = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                String key = keys.next();
                Object val = json.get(key);
                if (val instanceof String) {
                    fields.put(key, (String) val);
                }
            }
            if (fields.containsKey(ResourceUtils.getString(context, R.string.CommonArchitectureMetaphysiciansHumansInformation))) {
                endpoint = fields.get(ResourceUtils.getString(context, R.string.CommonArchitectureMetaphysiciansHumansInformation));
                response = HttpClient.get(ResourceUtils.getString(context, R.string.EtymologyeditGreeneAlsoeditSaganBoston) + endpoint);
                json = new JSONObject(response).getJSONObject(ResourceUtils.getString(context, R.string.CogitoHolisticVision));
                // lastStatus starts as null, so the first poll always counts as a change and
                // raises the failsafe to 20. A status that never changes after that allows 1 + 20
                // polls, about 21 seconds.
                int pollingFailsafe = 10;
                // Poll until done; a changed status restores the failsafe to 20 tries
                while (!json.getString(ResourceUtils.getString(context, R.string.BasedCrystallineReferences)).equals(ResourceUtils.getString(context, R.string.HenceGeneralGreekHegel))
                        && pollingFailsafe > 0) {
                    Thread.sleep(1000L);
                    pollingFailsafe--;
                    response = HttpClient.get(ResourceUtils.getString(context, R.string.EtymologyeditGreeneAlsoeditSaganBoston) + endpoint);
                    json = new JSONObject(response).getJSONObject(ResourceUtils.getString(context, R.string.CogitoHolisticVision));
                    String status = json.getString(ResourceUtils.getString(context, R.string.BasedCrystallineReferences));
                    if (!status.equals(lastStatus)) {
                        lastStatus = status;
                        pollingFailsafe = 20;
                    }
                }
                // Reached whether or not the done status arrived. If the link member is missing,
                // getString throws JSONException, which is caught and gives false.
                String downloadUrl = json.getString(ResourceUtils.getString(context, R.string.LinksEgyptianCausePlantingaRepresentation));
                long fileSize = HttpClient.fetchContentLength(downloadUrl, useProxy, false, connectionRef, 50);
                if (fileSize > 0) {
                    resolvedUrl = downloadUrl;
                    resolved = true;
                    contentLength = fileSize;
                    return true;
                }
            }
        } catch (InterruptedIOException e) {
            e.printStackTrace();
            throw e;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            throw e;
        } catch (Error | Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A GET on the formatted page gives a request id (group 1) and a polling base (group 2). The
     * method then polls that base once a second until status "1" and reads the link from the last
     * JSON reply. A response without a regex match, a null reply or a timeout all give false.
     */
    private boolean resolveByPolling(Context context) throws InterruptedIOException, InterruptedException {
        try {
            String downloadUrl = null;
            currentStrategy = 3;
            // In milliseconds, despite the name: a 10 s limit counted from the last changed
            // response, raised to 30 s below.
            int retries = 10000;
            long startTime = System.currentTimeMillis();
            String response = HttpClient.get(String.format(ResourceUtils.getString(context, R.string.ContentsHaveGeorg), ResourceUtils.getString(context, R.string.AboveBegunLibertySelfIamblichus), url));
            if (response == null) return false;
            final String searchString = ResourceUtils.getString(context, R.string.IllustratedExperienceRelativity);
            Pattern idPattern = Pattern.compile(searchString);
            Matcher idMatcher = idPattern.matcher(response);
            if (idMatcher.find()) {
                String pollingBase = idMatcher.group(2);
                String requestId = idMatcher.group(1);
                String secretToken = ResourceUtils.getString(context, R.string.AboveBegunLibertySelfIamblichus);
                String notifKey = url;
                // The current time goes into the polling URL as a nonce; it is fixed for the whole
                // polling loop.
                long nonce = System.currentTimeMillis();

                String mainUrl = pollingBase + String.format(ResourceUtils.getString(context, R.string.ZodiacOnlyVariousSpeculative),
                        secretToken, notifKey, requestId, nonce);

                String status = AppConstants.INITIAL_STATUS;
                Map<String, String> headers = new HashMap<>();
                headers.put(ResourceUtils.getString(context, R.string.OriginAbstractDavidsonNaturalism),
                        String.format(ResourceUtils.getString(context, R.string.ContentsHaveGeorg), ResourceUtils.getString(context, R.string.AboveBegunLibertySelfIamblichus), url)
                );
                URL mainUrlURL = new URL(mainUrl);
                // The host header is taken from the built polling URL, so a malformed base throws
                // MalformedURLException here, which is caught and gives false.
                headers.put(ResourceUtils.getString(context, R.string.RelatedVanAlexanderCalled), mainUrlURL.getHost());

                response = HttpClient.getWithHeaders(mainUrl, headers);
                if (response == null) return false;
                JSONObject res = null;
                // A changed response restarts the timeout; statuses 2 and 3 extend it to 30 seconds
                while (!status.equals(String.valueOf(1))) {
                    Thread.sleep(1000);
                    String previousResponse = response;
                    response = HttpClient.getWithHeaders(mainUrl, headers);
                    res = new JSONObject(response);
                    status = res.getString(ResourceUtils.getString(context, R.string.BasedCrystallineReferences));
                    // Only a changed body restarts the timer. For example, a status that stays "2"
                    // with identical replies fails 30 s after the last change.
                    if (response != null && !response.equals(previousResponse)) {
                        startTime = System.currentTimeMillis();
                        if (status.equals(String.valueOf(1))) {
                            break;
                        }
                    }
                    if (response != null) {
                        if (status.equals(String.valueOf(2)) || status.equals(String.valueOf(3))) {
                            retries = 30000;
                        }
                    }
                    if (System.currentTimeMillis() - startTime > retries) return false;
                }
                // If the loop body never ran, no JSON was parsed, so there is no link to read.
                if (res == null) return false;
                downloadUrl = res.getString(ResourceUtils.getString(context, R.string.FragmentsYinGreek));
                // Unlike most resolvers, this check passes false as the proxy flag.
                long fileSize = HttpClient.fetchContentLength(downloadUrl, false, false, connectionRef, 50);
                if (fileSize > 0) {
                    resolved = true;
                    resolvedUrl = downloadUrl;
                    contentLength = fileSize;
                    return true;
                }
            } else {
                return false;
            }
        } catch (InterruptedIOException | InterruptedException e) {
            e.printStackTrace();
            throw e;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Needs an API key cached in preferences with its fetch time. A key older than 90 minutes is
     * fetched again: the item URL and its Encoder form go in a POST, and the reply is decoded with
     * the last two characters dropped. The key then goes into a GET whose JSON state 100 means
     * success. A failed refresh leaves the key null and returns false; it does not fall back to
     * the stored key.
     */
    private boolean resolveViaProxyApi(Context context) throws InterruptedIOException {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The default of 0 makes the age larger than 90 minutes on first use, so a key is always
        // fetched then.
        long keyTimestamp = preferences.getLong(ResourceUtils.getString(context, R.string.TheyResolvesBeen), 0);
        String apiKey = null;
        long keyAge = System.currentTimeMillis() - keyTimestamp;
        // The stored key is refreshed after 90 minutes
        if (keyAge > 90L * 60L * 1000) {
            Map<String, String> params = new HashMap<>();
            try {
                params.put(ResourceUtils.getString(context, R.string.TheseOrphicSubstance), this.url);
                params.put(ResourceUtils.getString(context, R.string.EmptyUltimateBodiesOrganismBroad), ResourceUtils.getString(context, R.string.jumipZhpo));
                Encoder codec = new Encoder();
                byte[] enc = codec.encode(this.url);
                params.put(ResourceUtils.getString(context, R.string.PaulPeirceKosmosHeavens), Encoder.encodeToString(enc));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                final String searchString = ResourceUtils.getString(context, R.string.OdysseyMoreLater);
                String url1 = searchString + ResourceUtils.getString(context, R.string.SignsObservationeditHoratio);
                String response = HttpClient.post(url1, params, null);
                byte[] plain = new Encoder().decode(response);
                apiKey = new String(plain);
                // Decoded text shorter than two characters makes substring throw; the catch below
                // turns that into a missing key.
                apiKey = apiKey.substring(0, apiKey.length() - 2);
                boolean valid = org.apache.commons.lang3.StringUtils.isNotEmpty(apiKey);
                // Only a non-empty key is stored, and the timestamp moves only together with it,
                // so an empty reply is retried on the next call.
                if (valid) {
                    preferences.edit().putString(ResourceUtils.getString(context, R.string.BelowMalebrancheGreene), apiKey)
                            .putLong(ResourceUtils.getString(context, R.string.TheyResolvesBeen), System.currentTimeMillis()).apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            apiKey = preferences.getString(ResourceUtils.getString(context, R.string.BelowMalebrancheGreene), null);
        }
        // Returning here skips the finally block below, so calls with no key are not counted.
        if (org.apache.commons.lang3.StringUtils.isEmpty(apiKey)) {
            return false;
        }
        final String requestFormat = ResourceUtils.getString(context, R.string.AlvinGeorgeTerm);
        String url1 = String.format(requestFormat, this.url, apiKey);
        String response = HttpClient.get(url1);

        boolean result = false;
        try {
            if (response == null) return false;
            JSONObject tokens = new JSONObject(response);
            int state = tokens.getInt(ResourceUtils.getString(context, R.string.RerikhismLibertyNutshellInitiallyDuns));
            if (state == 100) {

                String urlKey = ResourceUtils.getString(context, R.string.NatureMoonBodiesMilesianAntwerp);
                url1 = tokens.getString(urlKey);
                Uri phyUrl = Uri.parse(url1);
                String access = ResourceUtils.getString(context, R.string.FilledSaulInterpretationsRecombinationPhilosopher);
                // The final URL is host + path + a resource string + the original query. guessUrl
                // then adds a scheme, since getHost and getPath leave it out.
                String spacer = phyUrl.getHost() + phyUrl.getPath() + access + org.apache.commons.lang3.StringUtils.defaultString(phyUrl.getQuery());
                String finalUrl = URLUtil.guessUrl(spacer);
                long fileLength = HttpClient.fetchContentLength(finalUrl, useProxy, false, connectionRef, 50);
                if (fileLength > 0) {
                    resolvedUrl = finalUrl;
                    resolved = true;
                    // This resolver sets cacheTimestamp but not contentLength.
                    cacheTimestamp = System.currentTimeMillis();
                    result = true;
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        } finally {
            // Runs on every path through the try, including a null reply, so the processing count
            // grows by one per key-holding call; the success count grows only when result is true.
            int processingCount = preferences.getInt(ResourceUtils.getString(context, R.string.DeityFriedrichMultiverseExisted), 0);
            preferences.edit().putInt(ResourceUtils.getString(context, R.string.DeityFriedrichMultiverseExisted), processingCount + 1).apply();
            if (result) {
                int succeededCount = preferences.getInt(ResourceUtils.getString(context, R.string.OrderPhilosophicalAnimaZodiac), 0);
                preferences.edit().putInt(ResourceUtils.getString(context, R.string.OrderPhilosophicalAnimaZodiac), succeededCount + 1).apply();
            }
        }
        return result;
    }

    /**
     * Resolves an audio stream through the extractor, falling back to the extraction task.
     * In cache mode the found URL goes to cachedUrl and resolvedUrl keeps its earlier value.
     * @param context Context for resources
     * @param isCache Cache mode
     * @return Success
     * @throws InterruptedException
     */
    private boolean resolveWithExtractor(Context context, boolean isCache) throws InterruptedException {
        // In cache mode the current resolvedUrl is saved and put back at the end, so the found URL
        // appears only in cachedUrl. In normal mode resolvedUrl is cleared and restored to null on
        // failure.
        String rollbackUrl;
        try {
            if (isCache) {
                rollbackUrl = resolvedUrl;
            } else {
                resolvedUrl = null;
                currentStrategy = 4;
                rollbackUrl = null;
            }
            org.schabi.newpipe.extractor.j.c info = h_2.a(0).c(pageUrl);
            info.b();
            long fileSize = 0;
            for (org.schabi.newpipe.extractor.j.a_2 stream : info.o()) {
                // Takes the first stream from o() whose b() text, lowercased, equals the resource
                // string; no match leaves resolvedUrl as it was before the loop.
                if (stream.b().toString().toLowerCase().equals(ResourceUtils.getString(context, R.string.CosmogramImmanuelCrystalline))) {
                    resolvedUrl = stream.a();
                    break;
                }
            }
            fileSize = HttpClient.fetchContentLength(resolvedUrl, useProxy, false, connectionRef, 50);
            // The extraction task runs only when the first pass found nothing usable, that is no
            // URL or no positive size.
            if (resolvedUrl == null || fileSize <= 0) {
                resolvedUrl = null;
                b.a.a.c cTask = new b.a.a.c(context) {
                    @Override
                    protected void onPostExecute(Object obj) {
                        SparseArray<b.a.a.d> r = (SparseArray<b.a.a.d>) obj;
                        this.a(r);
                    }

                    // Takes the first entry present in the order 141, 140, 172, 171. Track data,
                    // when supplied, overwrites mediaType and mediaSubtype even in cache mode.
                    @Override
                    public void a(SparseArray<b.a.a.d> descriptor, b.a.a.b_2 trackData) {
                        if (descriptor != null) {
                            if (descriptor.get(141) != null) {
                                resolvedUrl = descriptor.get(141).a();
                            } else if (descriptor.get(140) != null) {
                                resolvedUrl = descriptor.get(140).a();
                            } else if (descriptor.get(172) != null) {
                                resolvedUrl = descriptor.get(172).a();
                            } else if (descriptor.get(171) != null) {
                                resolvedUrl = descriptor.get(171).a();
                            }
                        }
                        if (trackData != null) {
                            mediaType = trackData.a();
                            mediaSubtype = trackData.b();
                        }
                    }

                    @Override
                    protected void a(SparseArray<b.a.a.d> r) {
                        super.a(r);
                        this.cancel(true);
                        this.onCancelled();
                    }
                };
                cTask.a(pageUrl, true, true);
                long startTime = System.currentTimeMillis();
                // Checks once a second and stops on a URL, on cancellation, or after more than 10
                // seconds.
                while (true) {
                    if (resolvedUrl != null) break;
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        throw e;
                    }
                    if (StrategySettings.elapsedSeconds(startTime) > 10) break;
                    if (cTask.isCancelled()) {

                        break;
                    }
                }
                // A task still running after the wait can't set the URL later.
                cTask.cancel(true);
                fileSize = HttpClient.fetchContentLength(resolvedUrl, useProxy, false, connectionRef, 50);
                if (resolvedUrl != null && fileSize > 0) {
                    // A cache-mode success leaves resolved and contentLength unchanged, since the
                    // main URL is put back.
                    if (isCache) {
                        cachedUrl = resolvedUrl;
                        resolvedUrl = rollbackUrl;
                    } else {
                        resolved = true;
                        contentLength = fileSize;
                    }
                    return true;
                } else {
                    resolvedUrl = rollbackUrl;
                    return false;
                }
            } else {
                if (isCache) {
                    cachedUrl = resolvedUrl;
                    resolvedUrl = rollbackUrl;
                } else {
                    contentLength = fileSize;
                    resolved = true;
                }
                return true;
            }
        } catch (InterruptedException x) {
            x.printStackTrace();
            throw x;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses up to four POSTs. The first sends the page URL and returns a key; the second sends that
     * key and returns a base URL and a parameter object. The third posts those parameters as form
     * fields and yields a token by regex; the fourth posts the token and must answer with status 1
     * and a URL member. Each JSON step wraps its payload as a JSON string under a single form key.
     */
    private boolean resolveViaSearch(Context context) throws InterruptedIOException {
        try {
            currentStrategy = 5;
            String urlToPost = ResourceUtils.getString(context, R.string.BranchEntitiesBecameDeityConstant) + ResourceUtils.getString(context, R.string.SublunaryCertainCombinationDualism);
            final JSONObject postData = new JSONObject();
            postData.put(ResourceUtils.getString(context, R.string.NatureMoonBodiesMilesianAntwerp), pageUrl);
            postData.put(ResourceUtils.getString(context, R.string.DigitalOnlyUnlessJapanese), ResourceUtils.getString(context, R.string.PerfectFixedResolvesWhichHistory));
            final Map<String, String> bodyData = new HashMap<>();
            bodyData.put(ResourceUtils.getString(context, R.string.CogitoHolisticVision), postData.toString());
            String response = HttpClient.post(urlToPost, bodyData, null);

            if (response != null) {
                JSONObject responseJson = new JSONObject(response);
                if (!responseJson.has(ResourceUtils.getString(context, R.string.CosmogramMysticalTreatiseHawkingSeparation))) {
                    return false;
                }
                String siteKey = responseJson.getString(ResourceUtils.getString(context, R.string.CosmogramMysticalTreatiseHawkingSeparation));

                postData.remove(ResourceUtils.getString(context, R.string.DigitalOnlyUnlessJapanese));
                postData.remove(ResourceUtils.getString(context, R.string.NatureMoonBodiesMilesianAntwerp));
                postData.put(ResourceUtils.getString(context, R.string.NietzscheFragmentsWhich), siteKey);
                postData.put(ResourceUtils.getString(context, R.string.DigitalOnlyUnlessJapanese), ResourceUtils.getString(context, R.string.ExpressionsAristotleMartinHoratioGeographerpolymath));

                bodyData.remove(ResourceUtils.getString(context, R.string.CogitoHolisticVision));
                bodyData.put(ResourceUtils.getString(context, R.string.CogitoHolisticVision), postData.toString());

                response = HttpClient.post(urlToPost, bodyData, null);
                if (response != null) {
                    responseJson = new JSONObject(response);
                    if (responseJson.has(ResourceUtils.getString(context, R.string.EachCondensedModality)) &&
                            responseJson.has(ResourceUtils.getString(context, R.string.IseasThatAntwerpGeneralIamblichus))) {
                        String baseUrl = URLUtil.guessUrl(responseJson.getString(ResourceUtils.getString(context, R.string.EachCondensedModality)));
                        // A base that is not https has one resource string replaced by another
                        // before use.
                        if (!URLUtil.isHttpsUrl(baseUrl)) {
                            baseUrl = baseUrl.replace(ResourceUtils.getString(context, R.string.InfinityViewCenterBringsExperience),
                                    ResourceUtils.getString(context, R.string.DerekSimilarlyEpistemology));
                        }

                        JSONObject paramsJson = responseJson.getJSONObject(ResourceUtils.getString(context, R.string.IseasThatAntwerpGeneralIamblichus));
                        bodyData.remove(ResourceUtils.getString(context, R.string.CogitoHolisticVision));
                        // Parameter values are sent as their toString forms, so nested objects are
                        // posted as JSON text.
                        for (Iterator<String> it = paramsJson.keys(); it.hasNext();) {
                            String key = it.next();
                            bodyData.put(key, paramsJson.get(key).toString());
                        }
                        String urlToExtract = baseUrl + ResourceUtils.getString(context, R.string.CondensingSynonymouslyWhiteheadInterpretations);
                        response = HttpClient.post(urlToExtract, bodyData, null);
                        if (response != null) {
                            final String searchString = ResourceUtils.getString(context, R.string.FranciscoRussellSuperstringsProofs);
                            Pattern tokenPattern = Pattern.compile(searchString);
                            Matcher tokenMatcher = tokenPattern.matcher(response);
                            if (tokenMatcher.find()) {
                                String token = tokenMatcher.group(1);
                                final Map<String, String> parseData = new HashMap<>();
                                JSONObject parseJson = new JSONObject().put(
                                        ResourceUtils.getString(context, R.string.CosmogramMysticalTreatiseHawkingSeparation),
                                        token
                                ).put(
                                        ResourceUtils.getString(context, R.string.DigitalOnlyUnlessJapanese),
                                        ResourceUtils.getString(context, R.string.YulsmanAristotelianMichaelIdeas)
                                );
                                parseData.put(ResourceUtils.getString(context, R.string.CogitoHolisticVision), parseJson.toString());
                                // This local url shadows the item's url field for the rest of the
                                // block.
                                final String url = baseUrl + ResourceUtils.getString(context, R.string.SublunaryCertainCombinationDualism);
                                response = HttpClient.post(url, parseData, null);
                                if (response != null) {
                                    JSONObject selectorResponse = new JSONObject(response);
                                    if (!selectorResponse.has(ResourceUtils.getString(context, R.string.KindsEuropeanIncludeLanguageBoston))) {
                                        return false;
                                    }
                                    int status = selectorResponse.getInt(ResourceUtils.getString(context, R.string.KindsEuropeanIncludeLanguageBoston));
                                    if (status != 1) {
                                        return false;
                                    }

                                    if (!selectorResponse.has(ResourceUtils.getString(context, R.string.NatureMoonBodiesMilesianAntwerp))) {
                                        return false;
                                    } else {
                                        // The returned URL member is only checked for presence;
                                        // the download URL is built from baseUrl and the token
                                        // with a format string.
                                        urlToExtract = String.format(ResourceUtils.getString(context, R.string.InformationHolisticPeter), baseUrl, token);
                                        // Unlike the other resolvers, this call passes true as its
                                        // third argument and false as the proxy flag.
                                        long fileSize = HttpClient.fetchContentLength(urlToExtract, false, true, connectionRef, 50);
                                        if (fileSize > 0) {
                                            resolvedUrl = urlToExtract;
                                            resolved = true;
                                            contentLength = fileSize;
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (InterruptedIOException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Adds this item's per-strategy success and failure counts to the preferences.
     */
    void recordStats(Context context) {
        // Nothing is written when no strategy has run on this item.
        if (succeededStrategies.size() == 0 && failedStrategies.size() == 0) {
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Each listed index bumps its own counter, whose key is a resource prefix followed by the
        // index. Example: succeeded [2] and failed [0, 2] add one to success-2, failure-0 and
        // failure-2. The lists are not cleared, so calling this twice counts them twice.
        for (int strategyId : succeededStrategies) {
            int prevCount = preferences.getInt(ResourceUtils.getString(StrategySettings.getAppContext(), R.string.GeorgeBringsRelativityDescription) + strategyId, 0);
            int roundSuccessCount = prevCount + 1;
            editor.putInt(ResourceUtils.getString(StrategySettings.getAppContext(), R.string.GeorgeBringsRelativityDescription) + strategyId, roundSuccessCount);
        }
        for (int strategyId : failedStrategies) {
            int prevCount = preferences.getInt(ResourceUtils.getString(StrategySettings.getAppContext(), R.string.SpiritualProcessesEveryChangeSun) + strategyId, 0);
            int roundFailureCount = prevCount + 1;
            editor.putInt(ResourceUtils.getString(StrategySettings.getAppContext(), R.string.SpiritualProcessesEveryChangeSun) + strategyId, roundFailureCount);
        }
        editor.apply();
    }

    /**
     * Only the copy constructor writes it in this class; otherwise it keeps its default.
     */
    boolean sizeKnown = false;

    // Download list row state.
    boolean isVideo;
    boolean paused;
    int progress;
    int secondaryProgress;
    String status;
    String message;
    String outputStream;
    int remaining;
    String resumeInfo;
    boolean audioFinished;
    boolean videoFinished;

    // Search result row state: the audio side (downloading, width) and the video side (saving,
    // height), and playback.
    boolean downloaded, downloadPending, downloading;
    boolean saved, savePending, saving;
    boolean partial;
    boolean playing, buffering;
    long playbackPosition, playbackDuration;
    int resolveMode;
    int streamIndex = -1;
    /**
     * Each instance starts with empty lists, copies included, because the copy constructor does
     * not carry them over.
     */
    ArrayList<String> primaryStreams = new ArrayList<>();
    ArrayList<String> secondaryStreams = new ArrayList<>();
    String details, metadata, streamInfo, streamData, primarySource, secondarySource;
}
