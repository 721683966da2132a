/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * with onHandleIntent sending each intent to the handler for its action. Each handler records
 * progress through setStatus, which also writes the status to SharedPreferences so that
 * readStatus, isLoading, isBusy and isExpanding can query it from other components. The handler
 * then sends a local broadcast with the outcome. The static loadedPlaylist links operations: a
 * successful load or expand replaces it, and expand and save read it, so they need a prior load or
 * a setLoadedPlaylist call. A cancel request arrives through onStartCommand on the main thread and
 * sets flags and loader or expander states, which the worker checks after each step.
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

public class Audioplayer_1587441742_1881c757cf_PlaylistManager extends IntentService {

    /**
     * onHandleIntent dispatches on these action strings, except ACTION_CANCEL, which
     * onStartCommand handles as soon as the intent is delivered.
     */
    private static final String ACTION_LOAD =
            "com.garbenor.masteran_lovebird.Audioplayer_1587441742_1881c757cf.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
            "com.garbenor.masteran_lovebird.Audioplayer_1587441742_1881c757cf.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.garbenor.masteran_lovebird.Audioplayer_1587441742_1881c757cf.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.garbenor.masteran_lovebird.Audioplayer_1587441742_1881c757cf.PlaylistManager.action.CANCEL";

    /**
     * The RES_ID extras carry resource ids of the string arrays that handleActionExpand reads with
     * getStringArray.
     */
    private static final String EXTRA_FILES_RES_ID =
            "com.garbenor.masteran_lovebird.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.garbenor.masteran_lovebird.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.garbenor.masteran_lovebird.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.garbenor.masteran_lovebird.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.garbenor.masteran_lovebird.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILENAME =
            "com.garbenor.masteran_lovebird.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.garbenor.masteran_lovebird.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS =
            "com.garbenor.masteran_lovebird.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID =
            "com.garbenor.masteran_lovebird.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * These broadcasts go out through LocalBroadcastManager, so only receivers inside this process
     * get them; their names begin with getActionPrefix.
     */
    private static final String PLAYLIST_LOADED_ACTION =
            "com.garbenor.masteran_lovebird.Audioplayer_1587441742_1881c757cf.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_SAVED_ACTION =
            "com.garbenor.masteran_lovebird.Audioplayer_1587441742_1881c757cf.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_EXPANDED_ACTION =
            "com.garbenor.masteran_lovebird.Audioplayer_1587441742_1881c757cf.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_NOT_LOADED_ACTION =
            "com.garbenor.masteran_lovebird.Audioplayer_1587441742_1881c757cf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ERROR_ACTION =
            "com.garbenor.masteran_lovebird.Audioplayer_1587441742_1881c757cf.PlaylistManager.broadcast.ERROR";

    /**
     * SharedPreferences file shared by saveStatusPref and readStatus; STATUS_PREF is the only key
     * written to it.
     */
    private static final String preferencesName = "com.garbenor.masteran_lovebird.Audioplayer_1587441742_1881c757cf.PlaylistManager";

    private static final String STATUS_PREF = "STATUS";

    /**
     * Static, so it survives the service instance and getLoadedPlaylist can read it after the
     * service stops; broadcastLoaded, broadcastExpanded and setLoadedPlaylist replace it.
     */
    private static Playlist loadedPlaylist;
    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Kept in fields so that onStartCommand and onDestroy can cancel the instance in use; each
     * operation puts a new instance here.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader storage;
    private LocalBroadcastManager broadcaster;
    /**
     * Once a cancel request sets it, it stays true for this service instance, so later handlers on
     * the same instance see it too.
     */
    private volatile boolean cancelled;

    public Audioplayer_1587441742_1881c757cf_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1587441742_1881c757cf_PlaylistManager");
    }

    // Access filename and maxAgeMillisecs, invoke manager,
    // then access Playlist and broadcast results.
    private void handleActionLoad(Intent intent) {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // With no age extra, the limit defaults to one day; createLoadIntent sends 0, which turns
        // off the age check in loadPlaylist.
        long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
        // An empty filename is passed to broadcastError as-is and lands in the extras; a null one
        // is left out.
        if (filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_LOADING);
            broadcastError(filename, null);
            return;
        }
        Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
        // The cancel check comes after loading and overrides whatever status loadPlaylist set,
        // even when a playlist was read.
        if (cancelled ||
                (storage != null && storage.isCancelled()) ||
                (expander != null && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
            return;
        }
        // A null result covers STALE, NOT_FOUND and ERROR_LOADING; broadcastNotLoaded carries that
        // status name so receivers can tell which one.
        if (playlist != null) {
            broadcastLoaded(playlist, filename);
        } else {
            broadcastNotLoaded(filename);
        }
    }

    // Handle the load action, hiding the nitty-gritty.
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist result = null;
        // Each load creates a new loader, which replaces any earlier one in the field that cancel
        // and onDestroy act on.
        storage = new Playlist.PlaylistLoader();
        if (storage != null) {
            try {
                // Time is taken before reading, so the age is measured from the start of the load.
                long now = System.currentTimeMillis();
                storage.load(Audioplayer_1587441742_1881c757cf_PlaylistManager.this, filename);
                // For a cancelled or invalid header nothing is read and the result stays null; an
                // invalid one sets ERROR_LOADING, a cancelled one is ended by handleActionLoad.
                if (storage.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                if ( !storage.isCancelled() && !storage.hasFailed()) {
                    // Example: with a one-day limit of 86400000 and lastModified two days back,
                    // the age is 172800000, which is over the limit, so the status is STALE and
                    // null is returned. A negative age, from a timestamp in the future, is also
                    // STALE. A limit of 0 or less skips this check.
                    long ageInMillisecs = now - storage.lastModified;
                    if (maxAgeMillisecs > 0
                            && (ageInMillisecs < 0 || ageInMillisecs > maxAgeMillisecs)) {
                        // Don't actually load the items, just report that the file is too old.
                        setStatus(PlaylistStatus.STALE);
                        return result;
                    }
                    // AudioService is told before the broadcast; loadedPlaylist is set later,
                    // inside broadcastLoaded.
                    result = storage.toPlaylist(Audioplayer_1587441742_1881c757cf_PlaylistManager.this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(result);
                }
            } catch (FileNotFoundException e) {
                // The FileNotFoundException catch must come before the IOException catch, because
                // Java rejects a subclass catch placed after its superclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    // Access Playlist, invoke manager, then broadcast results.
    private void handleActionExpand(Intent intent) {
        setStatus(PlaylistStatus.EXPANDING);
        // Copied to a local so that a setLoadedPlaylist call during the expand cannot swap the
        // base partway through.
        Playlist basePlaylist = loadedPlaylist;
        Playlist expandedPlaylist = null;
        String playlistId = null;
        if (basePlaylist != null) {
            playlistId = basePlaylist.id;
            // Extract the supplementary data.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // An empty filename turns off saving. A null filename keeps the flag, and savePlaylist
            // then rejects the save with ERROR_SAVING.
            boolean saveAfterExpanding = "".equals(filename) ? false :
                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            // This checks a cancel that arrived before the expander exists; later cancels are
            // caught through expander.isCancelled.
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, basePlaylist.id);
                return;
            } else if (basePlaylist != null) {
                Resources resources = getResources();
                if (resources != null) {
                    // Kept in the field so a cancel can reach it while expand runs.
                    expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.title);
                    if (expander != null) {
                        // The four arrays go to expand in this order: files, titles, descriptions,
                        // track types. The description, category, author and language metadata is
                        // copied from the base playlist.
                        String[] suppFiles = resources.getStringArray(filesResId);
                        String[] suppTitles = resources.getStringArray(titlesResId);
                        String[] suppDescriptions = resources.getStringArray(descriptionsResId);
                        String[] suppTrackTypes = resources.getStringArray(trackTypesResId);
                        expander.description = basePlaylist.description;
                        expander.category = basePlaylist.category;
                        expander.author = basePlaylist.author;
                        expander.language = basePlaylist.language;
                        expandedPlaylist = expander
                                .expand(suppFiles, suppTitles, suppDescriptions, suppTrackTypes)
                                .build();
                    }
                }
            }
            // Checked after build too, since a cancel can land during expand.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            if (expandedPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService gets the expanded playlist; loadedPlaylist becomes the expanded one
                // only inside broadcastExpanded.
                AudioService.onPlaylistExpanded(expandedPlaylist);
                broadcastExpanded(expandedPlaylist);
                // The save runs after the EXPANDED broadcast, so listeners get the expanded event
                // before the saved one, and the status then moves on to SAVING and then SAVED or
                // ERROR_SAVING.
                if (saveAfterExpanding) {
                    savePlaylist(expandedPlaylist, filename);
                }
                return;
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
        }

        // Reached only when no playlist was loaded, so the error carries neither a filename nor an
        // id.
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
    }

    // Access Playlist and filename, invoke manager, then broadcast results.
    private void handleActionSave(Intent intent) {
        setStatus(PlaylistStatus.SAVING);
        // Saves whatever playlist is loaded now; if it is null, savePlaylist reports ERROR_SAVING.
        Playlist playlist = loadedPlaylist;
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(playlist, filename);
    }

    // Handle the save action, hiding the nitty-gritty.
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null ||
                filename == null ||
                "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // Set again here because expand calls savePlaylist directly, without passing through
        // handleActionSave.
        setStatus(PlaylistStatus.SAVING);
        // The loader that wraps the playlist goes in the storage field, so a cancel request can
        // reach it, though onDestroy leaves it alone while the status is SAVING.
        storage = new Playlist.PlaylistLoader(playlist);
        if (storage != null) {
            try {
                storage.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * The in-memory value feeds broadcast extras and onDestroy; the persisted copy lets the static
     * queries work without a service instance.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        // Save the status in persistent storage.
        saveStatusPref(STATUS_PREF, newStatus);
    }

    private void saveStatusPref(String statusPref, PlaylistStatus newStatusValue) {
        SharedPreferences prefs = getSharedPreferences(preferencesName, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor statusEditor = prefs.edit();
            if (statusEditor != null) {
                statusEditor.putString(statusPref, newStatusValue.name());
                // commit writes synchronously, which blocks the calling thread, usually the
                // worker, until the write finishes.
                statusEditor.commit();
            }
        }
    }

    static Intent createLoadIntent(Context context, String filename) {
        // Setting the max age to 0 turns off the staleness check, so a file of any age is loaded.
        Intent result = new Intent(ACTION_LOAD, null, context, Audioplayer_1587441742_1881c757cf_PlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, filename);
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return result;
    }

    private void broadcastLoaded(Playlist playlist, String filename) {
        Intent playlistLoadedIntent = new Intent();
        playlistLoadedIntent.setAction(PLAYLIST_LOADED_ACTION);
        playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // loadedPlaylist is set before sending, so a receiver that calls getLoadedPlaylist gets
        // the new playlist.
        loadedPlaylist = playlist;
        playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
        playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(playlistLoadedIntent);
    }

    private void broadcastSaved(String filename) {
        Intent playlistSavedIntent = new Intent();
        playlistSavedIntent.setAction(PLAYLIST_SAVED_ACTION);
        playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playlistSavedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(playlistSavedIntent);
    }

    private void broadcastExpanded(Playlist playlist) {
        Intent expandedIntent = new Intent();
        expandedIntent.setAction(PLAYLIST_EXPANDED_ACTION);
        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // As with a load, loadedPlaylist is replaced before the broadcast so receivers see the
        // expanded playlist.
        loadedPlaylist = playlist;
        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(expandedIntent);
    }

    private void broadcastNotLoaded(String filename) {
        Intent playlistNotLoadedIntent = new Intent();
        playlistNotLoadedIntent.setAction(PLAYLIST_NOT_LOADED_ACTION);
        playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
        playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(playlistNotLoadedIntent);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(ERROR_ACTION);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status extra tells receivers which step failed or was cancelled, since all errors
        // share one action.
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(errorIntent);
    }

    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // Returns UNKNOWN when nothing was stored; valueOf throws IllegalArgumentException if the
        // stored text is not a PlaylistStatus name.
        SharedPreferences prefs = context.getSharedPreferences(preferencesName, MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_PREF)) {
            result = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING also counts as loading here.
        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    static boolean isBusy(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // LOADING does not count as busy; only SAVING and EXPANDING do.
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    public static String getActionPrefix() {
        return "com.garbenor.masteran_lovebird.Audioplayer_1587441742_1881c757cf.PlaylistManager.";
    }

    @Override
    public void onCreate() {
        // Every broadcast helper uses broadcaster, so it is assigned here, before any intent is
        // handled.
        super.onCreate();
        // Get a handle to the LocalBroadcastManager early, before any request to broadcast.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Abort any running operations.
        if (status != PlaylistStatus.SAVING &&
                storage != null &&
                (storage.isLoading() || storage.isSaving()) ) {
            storage.state = Playlist.PlaylistLoader.State.CANCELLED;
        }
        if (expander != null &&
                (expander.isStarted() || expander.isExpanding()) ) {
            expander.cancel();
        }

        super.onDestroy();
    }

    // Kick off the overall processing.
    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one intent at a time; a null intent is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                handleActionLoad(intent);
            } else if (ACTION_EXPAND.equals(action)) {
                handleActionExpand(intent);
            } else if (ACTION_SAVE.equals(action)) {
                handleActionSave(intent);
            } else if ( ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread when the intent is delivered, so a cancel takes effect while the
        // worker is still busy with an earlier request.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // Cancel any running operations.
                if (storage != null) {
                    storage.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // After the stop request, the intent still goes to super, which queues it for
                // onHandleIntent, where a cancel does nothing.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
