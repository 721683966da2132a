/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * reports each outcome as a local broadcast, and saves a PlaylistStatus to private preferences so
 * other components can poll it through the static getters. A load reads a file through a
 * PlaylistLoader, can reject it by age, and stores the result as the static current playlist.
 * Expand rebuilds that current playlist from four string-array resources through a
 * PlaylistExpander and can be followed by a save, while save writes the current playlist to a
 * file. Cancel intents are handled in onStartCommand on the main thread, which sets the shared
 * volatile flag and loader or expander state that the worker checks after each step. Expand and
 * save both need a current playlist from an earlier load, expand or setCurrentPlaylist call.
 */
package com.garbenor.masteran_lovebird;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class PlaylistManager extends IntentService {

    /**
     * Actions and broadcast names share this prefix, and getActionPrefix returns it to callers.
     */
    private static final String ACTION_PREFIX = "com."
                                              +"garbenor."
                                              +"masteran_lovebird."
                                              +"Audioplayer_1587441416_538f253158"+".PlaylistManager.";

    private static final String ACTION_LOAD =           ACTION_PREFIX+"action.LOAD";
    private static final String ACTION_SAVE =           ACTION_PREFIX+"action.SAVE";
    private static final String ACTION_EXPAND =           ACTION_PREFIX+"action.EXPAND";
    private static final String ACTION_CANCEL =           ACTION_PREFIX+"action.CANCEL";

    // Extras use a shorter prefix than actions and broadcasts
    private static final String EXTRA_PREFIX =               "com.garbenor.masteran_lovebird.PlaylistManager.extra.";

    public static final String EXTRA_PLAYLIST_ID =   EXTRA_PREFIX+"PLAYLIST_ID";
    public static final String EXTRA_FILENAME =             EXTRA_PREFIX+"FILENAME";
    private static final String EXTRA_FILES_RES_ID =         EXTRA_PREFIX+"FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =        EXTRA_PREFIX+"TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =  EXTRA_PREFIX+"DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =   EXTRA_PREFIX+"TRACK_TYPES_RES_ID";
    private static final String  EXTRA_SAVE_AFTER_EXPANDING =EXTRA_PREFIX+"SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS =               EXTRA_PREFIX+"STATUS";
    /**
     * Read as a long: a load intent without it uses one day, and zero or a negative value turns
     * the age check off.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =    EXTRA_PREFIX+"MAX_AGE_MILLISECS";

    private static final String BROADCAST_PREFIX =        ACTION_PREFIX+"broadcast.";
    public static final String BROADCAST_ERROR =           BROADCAST_PREFIX+"ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED =   BROADCAST_PREFIX+"PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =   BROADCAST_PREFIX+"PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX+"PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX+"PLAYLIST_EXPANDED";

    /**
     * Set in onCreate, and every broadcast here goes through it, so results are delivered only
     * inside this app process.
     */
    private android.support.v4.content.LocalBroadcastManager  broadcaster;

    /**
     * Status is kept under one key in this private preferences file, so the static getters can
     * read it without a service instance.
     */
    private static final String PREFS_FILENAME = "com.garbenor.masteran_lovebird.Audioplayer_1587441416_538f253158.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * In-memory copy of the last status. broadcastError and the NOT_LOADED broadcast put it in
     * EXTRA_STATUS, so the failure status must be set before they run.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it outlives a single service instance. It is replaced after a successful load or
     * expand and read by expand and save.
     */
    private static Playlist currentPlaylist;

    /**
     * Written on the worker thread and read on the main thread by onStartCommand and onDestroy to
     * mark it cancelled. It holds the loader from the most recent load or save.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Set by a cancel intent and not cleared in this class; the load branch checks it after
     * loading and the expand branch checks it before expanding.
     */
    private volatile boolean cancelled;

    /**
     * Kept in a field so a cancel or onDestroy on the main thread can reach the expansion that is
     * running.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Builds an explicit load intent with a max age of 0, which skips the staleness check in
     * loadPlaylist, so any readable file is accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(
                ACTION_LOAD, null, context, PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when stale, missing, unreadable, cancelled or failed. For cancelled loads the
     * status is left as the caller set it; failed ones set ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        PlaylistStatus foundStatus;
        // Stored in the field before loading starts so a cancel arriving mid-load can mark it.
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // Taken before the read, so the age is measured from the moment the request began.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                // A failed loader sets ERROR_LOADING here and skips the block below, so the method
                // returns null.
                if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // A positive maxAge rejects playlists older than it (or dated in the future)
                    long age = now - loader.lastModified;
                    // Example: with maxAge 86400000 (one day), a file modified 90000000 ms ago
                    // gives age > maxAge, so the status becomes STALE and null is returned.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = loader.toPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService gets the playlist before onHandleIntent sends PLAYLIST_LOADED.
                    AudioService.onPlaylistLoaded(playlist);
                }
                return playlist;
            } catch (FileNotFoundException e) {
                foundStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException io) {
                io.printStackTrace();
                foundStatus = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(foundStatus);
        }

        return playlist;
    }


    /**
     * Reads the saved value, so it reflects the last setStatus from any instance and gives UNKNOWN
     * when nothing has been saved yet.
     */
    static PlaylistStatus getStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Also called by the load and expand branches before they broadcast, so receivers calling
     * getCurrentPlaylist see the new playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or an empty name fails at once with ERROR_SAVING. Otherwise the status goes
     * SAVING, then SAVED with a PLAYLIST_SAVED broadcast, or ERROR_SAVING with an error broadcast
     * on IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Wraps the playlist in a loader and keeps it in the field so a cancel can reach the
        // write.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException io) {
            io.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the field and then commits to preferences, so a static getStatus call made right
     * afterwards sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    /**
     * These helpers read the saved value, so they work from any component without a reference to
     * the service.
     */
    static boolean isExpanding(ContextWrapper cw) {
        return (getStatus(cw) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(i);
    }

    /**
     * The broadcaster must exist before onHandleIntent runs, and the framework calls onCreate
     * first.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    /**
     * commit() writes synchronously on the calling thread, which here is the worker thread.
     */
    private void saveStatus(String pref, PlaylistStatus value) {
        SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(pref, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Dispatches by action on the worker thread; a CANCEL intent or an unrecognized action does
     * nothing here.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();

        if (ACTION_LOAD.equals(action)) {
            // LOADING is saved first so isLoadingOrExpanding reports true while the file is being
            // read.
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Default when the extra is absent: one day. createLoadIntent always supplies 0.
            long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    DateUtils.DAY_IN_MILLIS);

            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

            // A cancelled loader makes loadPlaylist return null, so this test must come before the
            // null check to report CANCELLED_LOADING instead of NOT_LOADED.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            // NOT_LOADED carries the status loadPlaylist left, such as STALE, NOT_FOUND or
            // ERROR_LOADING, so receivers can tell why nothing was loaded.
            if (playlist == null) {
                Intent i = new Intent();
                i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.putExtra(EXTRA_STATUS, status.name());
                i.putExtra(EXTRA_FILENAME, filename);
                broadcaster.sendBroadcast(i);
                return;
            }

            if (playlist == null) {
                return;
            }

            Intent i = new Intent();
            i.setAction(BROADCAST_PLAYLIST_LOADED);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            // Stored before sending so receivers of PLAYLIST_LOADED find it through
            // getCurrentPlaylist.
            setCurrentPlaylist(playlist);

            i.putExtra(EXTRA_FILENAME, filename);
            i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(i);

        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion starts from whatever the last load or expand stored; if there is none, the
            // status becomes ERROR_EXPANDING.
            Playlist incompletePlaylist = PlaylistManager.getCurrentPlaylist();

            if (incompletePlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            String playlistId = incompletePlaylist.id;
            Playlist expandedPlaylist = null;
            Resources res = null;
            // Each missing resource id extra reads as 0.
            int expandedFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int expandedTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int expandedDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int expandedTrackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

            String saveAfterFilename;
            boolean savePending = false;
            saveAfterFilename = intent.getStringExtra(EXTRA_FILENAME);
            // A null filename also passes this test, so savePending follows the boolean extra, and
            // savePlaylist then rejects the null name with ERROR_SAVING.
            if (!"".equals(saveAfterFilename)) {
                savePending = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            }

            // Catches only a cancel that arrived before this point; a later cancel is seen through
            // expander.isCancelled below.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            } else {
                res = getResources();
                if (res != null) {
                    // Stored in the field before expand runs so it can be cancelled. Description,
                    // artwork, author and genre are copied from the incomplete playlist, so only
                    // the tracks come from resources.
                    expander = new Playlist.PlaylistExpander(incompletePlaylist.id, incompletePlaylist.title);

                    if (expander != null) {
                        String[] expandedFilesStrings = res.getStringArray(expandedFilesResId);
                        String[] expandedTitlesStrings = res.getStringArray(expandedTitlesResId);
                        String[] expandedDescriptionsStrings = res.getStringArray(expandedDescriptionsResId);
                        String[] expandedTrackTypesStrings = res.getStringArray(expandedTrackTypesResId);
                        expander.description = incompletePlaylist.description;
                        expander.artwork = incompletePlaylist.artwork;
                        expander.author = incompletePlaylist.author;

                        expander.genre = incompletePlaylist.genre;
                        // The arrays are passed in the order files, titles, descriptions, track
                        // types.
                        expandedPlaylist = expander.expand(
                                expandedFilesStrings,
                                expandedTitlesStrings,
                                expandedDescriptionsStrings,
                                expandedTrackTypesStrings).build();
                    }
                }
            }

            // Because this test comes first, a cancelled expander is reported as
            // CANCELLED_EXPANDING whether or not it built a playlist.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            if (expandedPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }

            setStatus(PlaylistStatus.EXPANDED);
            // Receives the expanded playlist. The current playlist is swapped just below.
            AudioService.onPlaylistExpanded(expandedPlaylist);

            if (expandedPlaylist == null) {
                return;
            }

            Intent i = new Intent();
            i.setAction(BROADCAST_PLAYLIST_EXPANDED);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            // As in the load branch, the playlist is swapped in before the broadcast.
            setCurrentPlaylist(expandedPlaylist);

            i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
            broadcaster.sendBroadcast(i);

            // Runs on the same worker thread right after the EXPANDED broadcast, so the status
            // moves from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
            if (savePending) {
                savePlaylist(expandedPlaylist, saveAfterFilename);
            }

        } else if (ACTION_SAVE.equals(action)) {
            // savePlaylist sets SAVING again for valid input or replaces it with ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);

            String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(PlaylistManager.getCurrentPlaylist(), filename);

        } else if (ACTION_CANCEL.equals(action)) {
            // Cancellation is handled in onStartCommand
        }
    }

    /**
     * The status extra comes from the field, so callers set the failure status first. Filename and
     * playlist id are added only when non-null, so receivers must allow for either being absent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            i.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(i);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * While the status is SAVING the loader is left alone; otherwise a loader that is still
     * loading or saving is marked CANCELLED. A started or running expander is cancelled in either
     * case.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isLoading() || loader.isSaving()) {
                    loader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
            }
        }

        if (expander != null) {
            if (expander.isStarted() || expander.isExpanding()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel can take effect while
     * onHandleIntent is busy. The cancel intent still goes to super and reaches onHandleIntent,
     * where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startID);
    }

    /**
     * The system creates services through a no-argument constructor, and IntentService uses the
     * name passed here for its worker thread.
     */
    public PlaylistManager() {
        super("Audioplayer_1587441416_538f253158"+"_PlaylistManager");
    }

}
