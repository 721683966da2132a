/*
 * Runs playlist jobs on the IntentService worker thread: it loads a playlist file with an age
 * limit, expands the loaded playlist with string-array resources, and saves a playlist, reporting
 * each outcome as a local broadcast. Every step records a PlaylistStatus in the volatile status
 * field and in private SharedPreferences under "STATUS", so the static readStatus helpers can
 * answer from any Context. The current playlist sits in a static field that outlives each service
 * instance and is read and written through getLoadedPlaylist and setLoadedPlaylist. Cancel
 * requests are seen in onStartCommand on the main thread, where they flag the running loader or
 * expander and stop the service.
 */
package com.garbenor.masteran_lovebird;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1587441925_05bf27c202_PlaylistManager extends IntentService {

    /**
     * Request actions. Save is protected, so only this package or subclasses can ask for it.
     */
    public static final String  ACTION_LOAD_PLAYLIST =
            "com.garbenor.masteran_lovebird.Audioplayer_1587441925_05bf27c202.PlaylistManager.action.LOAD",
            ACTION_EXPAND_LOADED_PLAYLIST =
                    "com.garbenor.masteran_lovebird.Audioplayer_1587441925_05bf27c202.PlaylistManager.action.EXPAND",
            ACTION_CANCEL = "com.garbenor.masteran_lovebird.Audioplayer_1587441925_05bf27c202.PlaylistManager.action.CANCEL";
    /**
     * Results go through LocalBroadcastManager, so only receivers in this process get them.
     */
    protected static final String
            ACTION_SAVE_LOADED_PLAYLIST = "com.garbenor.masteran_lovebird.Audioplayer_1587441925_05bf27c202.PlaylistManager.action.SAVE",
            BROADCAST_PLAYLIST_LOADED =
                    "com.garbenor.masteran_lovebird.Audioplayer_1587441925_05bf27c202.PlaylistManager.broadcast.PLAYLIST_LOADED",
            BROADCAST_PLAYLIST_NOT_LOADED =
                    "com.garbenor.masteran_lovebird.Audioplayer_1587441925_05bf27c202.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
            BROADCAST_PLAYLIST_EXPANDED =
                    "com.garbenor.masteran_lovebird.Audioplayer_1587441925_05bf27c202.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
            BROADCAST_PLAYLIST_SAVED =
                    "com.garbenor.masteran_lovebird.Audioplayer_1587441925_05bf27c202.PlaylistManager.broadcast.PLAYLIST_SAVED",
            BROADCAST_ERROR =
                    "com.garbenor.masteran_lovebird.Audioplayer_1587441925_05bf27c202.PlaylistManager.broadcast.ERROR";
    /**
     * Extra keys use a shorter prefix than the actions; EXTRA_STATUS holds a PlaylistStatus
     * name().
     */
    public static final String
            EXTRA_FILENAME = "com.garbenor.masteran_lovebird.PlaylistManager.extra.FILENAME",
            EXTRA_MAX_AGE_MILLISECS =
                    "com.garbenor.masteran_lovebird.PlaylistManager.extra.MAX_AGE_MILLISECS",
            EXTRA_FILES_RES_ID =
                    "com.garbenor.masteran_lovebird.PlaylistManager.extra.FILES_RES_ID",
            EXTRA_TITLES_RES_ID =
                    "com.garbenor.masteran_lovebird.PlaylistManager.extra.TITLES_RES_ID",
            EXTRA_DESCRIPTIONS_RES_ID =
                    "com.garbenor.masteran_lovebird.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            EXTRA_TRACK_TYPES_RES_ID =
                    "com.garbenor.masteran_lovebird.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            EXTRA_SAVE_AFTER_EXPANDING =
                    "com.garbenor.masteran_lovebird.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
            EXTRA_PLAYLIST_ID =
                    "com.garbenor.masteran_lovebird.PlaylistManager.extra.PLAYLIST_ID",
            EXTRA_STATUS = "com.garbenor.masteran_lovebird.PlaylistManager.extra.STATUS";
    /**
     * LOG_TAG also names the worker thread through the constructor.
     */
    private static final String LOG_TAG =
            "Audioplayer_1587441925_05bf27c202_PlaylistManager",
            SHARED_PREFERENCES_NAME =
                    "com.garbenor.masteran_lovebird.Audioplayer_1587441925_05bf27c202.PlaylistManager";


    /**
     * Static, so the playlist survives after the IntentService stops itself once its queue is
     * empty.
     */
    private static Playlist loadedPlaylist;
    /**
     * Volatile because the main thread reads and cancels it in onStartCommand and onDestroy while
     * onHandleIntent replaces it. Loads and saves share this field.
     */
    private volatile Playlist.PlaylistLoader worker;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only in onStartCommand and never reset, so after one cancel every later load or expand
     * in this instance reports cancelled.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Mirrors the stored status; broadcastError and the not-loaded broadcast read it for
     * EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    public Audioplayer_1587441925_05bf27c202_PlaylistManager() {
        super(LOG_TAG);
    }


    static Intent buildLoadIntent(
            Context context,
            String  path
    ) {
        // A max age of 0 turns the age check off. Without this extra, onHandleIntent would default
        // to one day.
        Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context,
                                   Audioplayer_1587441925_05bf27c202_PlaylistManager.class
        );

        intent.putExtra(EXTRA_FILENAME, path);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns UNKNOWN until a status has been stored. valueOf throws IllegalArgumentException if
     * the stored string is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus      status = PlaylistStatus.UNKNOWN;
        SharedPreferences   prefs = ctx.getSharedPreferences(
                SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString(
                    "STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Matches the start of every ACTION_ and BROADCAST_ string, but not the EXTRA_ keys.
     */
    public static String getActionPrefix() {
        return "com.garbenor.masteran_lovebird.Audioplayer_1587441925_05bf27c202.PlaylistManager.";
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty path ends in ERROR_SAVING with an error broadcast.
     * Otherwise the playlist is wrapped in a new loader and kept in worker, where cancel can reach
     * it. An IOException also ends in ERROR_SAVING.
     */
    private void savePlaylist(
            Playlist playlist,
            String   path
    ) {
        if (playlist == null || null == path || "".equals(path)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(path, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        worker = new Playlist.PlaylistLoader(playlist);
        if (null == worker) return;

        try {
            worker.save(this, path);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(path);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(path, null);
        }
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * These checks read the stored status, so they work when no service instance is running.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        return PlaylistStatus.EXPANDING == readStatus(ctx);
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus  status = readStatus(ctx);
        return PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus  status = readStatus(ctx);
        return PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses this manager, so requests work only after onCreate.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Flags an active load as cancelled but leaves a save running while status is SAVING; an
        // active expander is cancelled as well.
        if (status != PlaylistStatus.SAVING && null != worker &&
                (worker.isLoading() || worker.isSaving())) {
            worker.state = Playlist.PlaylistLoader.State.CANCELLED;
        }
        if (null != expander && (expander.isStarted() || expander.isExpanding())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can hand in a null intent when the service is restarted.
        if (null == intent) return;

        final String    action = intent.getAction();
        Playlist        playlist;

        if (ACTION_LOAD_PLAYLIST.equals(action)) {
            setStatus(PlaylistStatus.LOADING);

            final String filename =
                    intent.getStringExtra(EXTRA_FILENAME);
            final long    maxAgeMilli =
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

            if (null == filename || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            // loadPlaylist sets the status for each outcome.
            playlist = loadPlaylist(filename, maxAgeMilli);

            // The check covers the instance flag and the current loader. It also covers any
            // expander left in the field from an earlier expand request in this instance.
            if (cancelled ||
                    (null != worker && worker.isCancelled()) || (null != expander && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            // The status here is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
            if (null == playlist) {
                Intent notLoadedIntent = new Intent();
                notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(notLoadedIntent);
                return;
            }

            if (playlist != null) {
                Intent loadedIntent = new Intent();
                loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Only the id travels in the broadcast; receivers read the playlist through
                // getLoadedPlaylist, so it is stored before sending.
                loadedPlaylist = playlist;
                loadedIntent.putExtra(EXTRA_FILENAME, filename);
                loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                broadcastManager.sendBroadcast(loadedIntent);
            }
        }

        else if (ACTION_EXPAND_LOADED_PLAYLIST.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            playlist = loadedPlaylist;
            if (null == playlist) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            // Kept so later error broadcasts name the playlist that was asked for, not the built
            // one.
            final String     oldID = playlist.id;
            // A missing id extra falls back to 0, which is not a valid resource id, so
            // getStringArray throws Resources.NotFoundException.
            final int        filesResID =
                    intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int        titlesResID =
                    intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int        descResID =
                    intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int        trackTypesResID =
                    intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String     saveFilename =
                    intent.getStringExtra(EXTRA_FILENAME);
            // Saving happens only if SAVE_AFTER_EXPANDING is true and the filename is not the
            // empty string.
            final boolean    needToSave =
                    !"".equals(saveFilename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            Playlist         expandedPL = null;
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                return;
            } else if (null != playlist) {
                final Resources  res = getResources();
                if (null != res) {
                    // The expander copies id and title; the lines below copy artwork, author, url
                    // and flags so the built playlist keeps them.
                    expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                    if (null != expander) {
                        String[]    files = res.getStringArray(filesResID),
                                titles = res.getStringArray(titlesResID),
                                descriptions = res.getStringArray(descResID),
                                trackTypes = res.getStringArray(trackTypesResID);
                        expander.artwork = playlist.artwork;
                        expander.author = playlist.author;
                        expander.url = playlist.url;
                        expander.flags = playlist.flags;
                        expandedPL = expander.expand(files, titles, descriptions, trackTypes).build();
                    }
                }
            }
            // A cancel during expand or build overrides the result; loadedPlaylist keeps the
            // unexpanded playlist.
            if (null != expander && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, oldID);
                return;
            }

            // AudioService is notified first. loadedPlaylist is replaced before the broadcast so
            // receivers see the expanded version. Any save runs last and sets its own status and
            // broadcast after EXPANDED.
            if (null != expandedPL) {
                setStatus(PlaylistStatus.EXPANDED);
                AudioService.onPlaylistExpanded(expandedPL);
                if (expandedPL != null) {
                    Intent expandedIntent = new Intent();
                    expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    loadedPlaylist = expandedPL;
                    expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPL.id);
                    broadcastManager.sendBroadcast(expandedIntent);
                }
                if (needToSave) savePlaylist(expandedPL, saveFilename);
            } else {
                // This branch is reached when getResources returns null or the build gives null.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, oldID);
            }
        }
        else if (ACTION_SAVE_LOADED_PLAYLIST.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // savePlaylist sets SAVING again and ends in SAVED or ERROR_SAVING.
            savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        }
        else if (ACTION_CANCEL.equals(action)) {
            // The cancel already took effect in onStartCommand; this queued copy needs no further
            // work.
            ;  // Do nothing
        }
    }

    /**
     * Returns null when the file is stale, missing, unreadable, cancelled or failed, with the
     * matching status set. now is read before load, so loading time does not count toward age.
     */
    private Playlist loadPlaylist(
            final String filename,
            final long   maxAgeMilli
    ) {
        worker = new Playlist.PlaylistLoader();
        if (null == worker) return null;

        try {
            final long  now = System.currentTimeMillis();

            worker.load(this, filename);
            Playlist    playlist = null;
            // A failed load skips the block below and returns null. A cancelled load also returns
            // null but leaves status at LOADING, and onHandleIntent then sets CANCELLED_LOADING.
            if (worker.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
            if (!worker.isCancelled() && !worker.hasFailed()) {
                // Example: now 100000 and lastModified 40000 give age 60000, which is fresh under
                // a one-day limit of 86400000. A lastModified later than now gives a negative age,
                // which counts as stale.
                long  age = now - worker.lastModified;
                // A max age of zero or less accepts a file of any age
                if (maxAgeMilli > 0 && (age < 0 || age > maxAgeMilli)) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                // AudioService hears of the playlist before onHandleIntent broadcasts it.
                playlist = worker.toPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
            }
            return playlist;
        } catch (FileNotFoundException ex) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException ex) {
            ex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return null;
    }

    /**
     * The field serves this instance's broadcasts; the stored copy serves the static readers.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void saveStatus(
            String         statusColumn,
            PlaylistStatus status
    ) {
        SharedPreferences   prefs = getSharedPreferences(
                SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (null == prefs) return;

        SharedPreferences.Editor    editor = prefs.edit();
        if (null == editor) return;

        editor.putString(statusColumn, status.name());
        // commit blocks until the write finishes, so once setStatus returns, readStatus sees the
        // new value.
        editor.commit();
    }

    private void broadcastPlaylistSaved(String savedFilename) {
        Intent savedIntent = new Intent();
        savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_FILENAME, savedFilename);
        broadcastManager.sendBroadcast(savedIntent);
    }

    /**
     * Carries the current status name; filename and playlist id are added only when they are
     * non-null.
     */
    private void broadcastError(
            final String filename,
            final String playlistID
    ) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (null != filename) errorIntent.putExtra(EXTRA_FILENAME, filename);
        if (null != playlistID) errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        broadcastManager.sendBroadcast(errorIntent);
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued. That lets a cancel
     * reach the running job at once instead of waiting behind it. The cancel intent itself is
     * still queued by super.
     */
    @Override
    public int onStartCommand(
            Intent intent,
            int    flags,
            int    startId
    ) {
        if (null != intent &&
                ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (null != worker) worker.state = Playlist.PlaylistLoader.State.CANCELLED;
            if (null != expander) expander.cancel();

            // stopSelf leads to onDestroy, which repeats the loader and expander cancel checks.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
