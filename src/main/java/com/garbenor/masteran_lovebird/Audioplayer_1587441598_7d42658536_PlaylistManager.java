/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts that carry the filename, the playlist id or
 * the status. Every step goes through setStatus, which keeps the latest PlaylistStatus in a field
 * and commits its name to a private SharedPreferences file, so the static read helpers can tell
 * any component whether work is under way. A loaded or expanded playlist is handed to AudioService
 * and kept in the static currentPlaylist, which a later expand or save reads, so an expand needs a
 * load or setCurrentPlaylist first. A cancel intent is acted on in onStartCommand on the main
 * thread, where it flags the shared loader and expander.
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

/**
 * An {@link IntentService} subclass for handling background tasks to
 * load, expand or save a Playlist. Results are reported through local broadcasts.
 */
public class Audioplayer_1587441598_7d42658536_PlaylistManager extends IntentService {

    /**
     * Shared by the action names and the preferences file name, so both are specific to this
     * player.
     */
    private static final String PREFIX = "com.garbenor.masteran_lovebird.Audioplayer_1587441598_7d42658536.";
    public static final String ACTION_PREFIX = PREFIX + "PlaylistManager.";
    // extras use a prefix without the player part
    private static final String EXTRA_PREFIX = "com.garbenor.masteran_lovebird.PlaylistManager.extra.";

    /**
     * Preferences file that holds only the last status, under KEY_LAST_CALL_RESULT.
     */
    private static final String SHARED_PREFS_FILENAME = PREFIX + "PlaylistManager";

    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    /**
     * Read by the load action: zero or less means no age limit, and an intent without this extra
     * gets a one-day limit.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    // passing in arrays of url fields, titles, descriptions and track types
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    /**
     * Ignored when the filename extra is an empty string.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * Outcome broadcasts: LOADED and EXPANDED carry the playlist id, while NOT_LOADED and ERROR
     * carry the status name.
     */
    public static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    /**
     * setStatus stores the enum's name under this key, and readStatus turns it back with valueOf.
     */
    private static final String KEY_LAST_CALL_RESULT = "STATUS";

    /**
     * Static, so the playlist outlives a single intent and service instance within the process; it
     * is written by load, expand and setCurrentPlaylist and read by expand and save.
     */
    private static Playlist currentPlaylist;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * Volatile because onStartCommand and onDestroy reach these from the main thread while
     * onHandleIntent replaces and uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set by a cancel intent and never cleared, so every later load or expand handled by this
     * instance ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * In-memory copy of the last status, read by onDestroy, broadcastError and the not-loaded
     * broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1587441598_7d42658536_PlaylistManager() {
        super("Audioplayer_1587441598_7d42658536_PlaylistManager");
    }

    /**
     * Creates an intent for this service to perform a load. Stale data in the Playlist will <b>not</b>
     * be considered an error, since no maximum age is set.<br>
     * <br>
     <b>Intent Extras</b> used by the input intent:<br>
     <b>Extra</b>: EXTRA_FILENAME: the filename of the playlist<br>
     */
    static Intent newLoadIntent(Context context, String filename) {

        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587441598_7d42658536_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Zero is passed explicitly because onHandleIntent would otherwise fall back to a one-day
        // limit.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Constructs and returns the Playlist object from the file specified.
     *
     * @param filename       The filename to load the Playlist object from
     * @param maxFileAgeMsec The maximum number of milliseconds old the file can be before it is considered
     *                       stale; zero or less for no limit
     * @return The Playlist object, or null if it could not be loaded
     */
    private Playlist loadPlaylist(String filename, long maxFileAgeMsec) {

        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before load, so the age is measured from when the load began.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled load returns null and leaves the status as the caller set it, which
                // is LOADING from onHandleIntent; a failed one sets ERROR_LOADING.
                if (loader.isCancelled() || loader.hasFailed()) {

                    // nothing to load
                    if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                } else {
                    // Example: with a one-day limit, a file last modified 25 hours before now has
                    // an age above 86,400,000 ms and becomes STALE; a negative age, meaning a
                    // modification time after now, is also STALE.
                    long age = now - loader.lastModified;
                    if ((maxFileAgeMsec <= 0) || ((age >= 0) && (age <= maxFileAgeMsec))) {

                        // load was successful and in the acceptable time window
                        playlist = loader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // hand the loaded Playlist to the audio service
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        // found the Playlist, but it is too old

                        setStatus(PlaylistStatus.STALE);
                    }
                }

            } catch (FileNotFoundException e) {
                // A missing file counts as NOT_FOUND rather than as a load error, and playlist
                // stays null.
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);

            }
        }
        // Null unless the status was set to FRESH.
        return playlist;
    }

    /**
     * Returns UNKNOWN when nothing was ever saved; valueOf throws IllegalArgumentException if the
     * stored string is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFS_FILENAME, MODE_PRIVATE);
        if ((settings != null) && settings.contains(KEY_LAST_CALL_RESULT)) {
            String resultString = settings.getString(KEY_LAST_CALL_RESULT, PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(resultString);
        }
        return result;
    }

    /**
     * Prefix of the intent actions and broadcasts.
     */
    public static String getPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Use this to synchronously set the current playlist without starting a load operation.
     * @param newCurrentPlaylist
     */
    static void setCurrentPlaylist(Playlist newCurrentPlaylist) {
        // Changes neither the saved status nor sends a broadcast.
        currentPlaylist = newCurrentPlaylist;
    }

    /**
     * A null playlist or a null or empty filename ends in an error broadcast without touching the
     * loader; otherwise a loader built around the playlist writes it, ending in SAVED or
     * ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if ((playlist == null) || (filename == null) || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // save it
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) return; // not sure that this can ever happen...
            try {
                loader.save(this, filename);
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
     * The field is updated before persisting, so a broadcast built right after this call carries
     * the new status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(KEY_LAST_CALL_RESULT, status);
    }

    private void broadcastSaved(String filename) {

        Intent responseIntent = new Intent();
        responseIntent.setAction(ACTION_PLAYLIST_SAVED);
        responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
        responseIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(responseIntent);
    }

    private void saveStatus(String key, PlaylistStatus status) {

        SharedPreferences settings = getSharedPreferences(SHARED_PREFS_FILENAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the worker thread, so the status is stored before
                // the broadcast that follows and readStatus in another component sees it.
                editor.commit();
            }
        }
    }

    /**
     * The current status name tells receivers which failure occurred; the filename and id are
     * added only when they are not null.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent responseIntent = new Intent();
        responseIntent.setAction(ACTION_ERROR);
        responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
        responseIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            responseIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            responseIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(responseIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Gets the current expanding status from the saved value.
     *
     * @param context
     * @return
     */
    static boolean isExpanding(ContextWrapper context) {
        boolean result = false;
        // Reads the persisted value rather than the field, so callers need no reference to the
        // running service.
        PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.EXPANDING) {
            result = true;
        }
        return result;
    }

    /**
     * Gets an indicator of whether we are currently in an expanding phase or a loading phase.
     *
     * @param context
     * @return
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        boolean result = false;
        PlaylistStatus status = readStatus(context);
        if ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING)) {
            result = true;
        }
        return result;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        boolean result = false;
        PlaylistStatus status = readStatus(context);
        // True during a save or an expand, since an expand may go on to save.
        if ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING)) {
            result = true;
        }
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled, because every outcome is sent through it.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running or pending load is cancelled, but not while SAVING, so a save's loader is not
        // set to CANCELLED.
        if ((status != PlaylistStatus.SAVING) && (loader != null) && ((loader.isLoading()) || (loader.isSaving()))) {
            loader.state = Playlist.PlaylistLoader.State.CANCELLED;
        }
        // Only an expander that has started or is running is cancelled.
        if (expander != null && ((expander.isStarted()) || (expander.isExpanding()))) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Entry point for the intents this service handles.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is saved first, so isLoadingOrExpanding reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Example: an intent from newLoadIntent carries 0 and loads a file of any age,
                // while an intent without the extra rejects files older than 86,400,000 ms.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS); // default to a day

                Playlist playlist = null;

                if ((filename == null) || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // A cancel wins over the load's result even if a playlist was read, and the
                    // outcome is CANCELLED_LOADING.
                    if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                // good result
                                Intent responseIntent = new Intent();
                                responseIntent.setAction(ACTION_PLAYLIST_LOADED);
                                responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before the broadcast is sent, so a receiver calling
                                // getCurrentPlaylist gets the new playlist.
                                currentPlaylist = playlist;
                                responseIntent.putExtra(EXTRA_FILENAME, filename);
                                responseIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(responseIntent);
                            }
                        } else {

                            // not a good result
                            Intent responseIntent = new Intent();
                            responseIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                            responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // NOT_FOUND, STALE or ERROR_LOADING.
                            responseIntent.putExtra(EXTRA_STATUS, status.name());
                            responseIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(responseIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on whatever is currently held; with nothing held it ends in
                // ERROR_EXPANDING with no id.
                final Playlist unexpandedPlaylist = currentPlaylist;
                if (unexpandedPlaylist != null) {
                    final String playlistId = unexpandedPlaylist.id;
                    final int urlFieldsResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    final boolean savePlaylistAfterExpanding = ((!"".equals(filename)) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)));

                    Playlist playlist = null;

                    // A cancel that came earlier stops the expand before any resource is read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.id);
                        return;
                    } else if (unexpandedPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {

                            // The expander is built from the current playlist's id and title and
                            // also takes its description, artwork, author and version.
                            expander = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.title);
                            if (expander != null) {

                                // do the expansion
                                String[] urlFields = resources.getStringArray(urlFieldsResID);
                                String[] titles = resources.getStringArray(titlesResID);
                                String[] descriptions = resources.getStringArray(descriptionsResID);
                                String[] trackTypes = resources.getStringArray(trackTypesResID);
                                expander.description = unexpandedPlaylist.description;
                                expander.artwork = unexpandedPlaylist.artwork;
                                expander.author = unexpandedPlaylist.author;
                                expander.version = unexpandedPlaylist.version;

                                // Blocks the worker thread until the expander returns; a cancel
                                // from another thread is checked afterwards through isCancelled.
                                playlist = expander.expand(urlFields, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Cancellation is checked before the result, so a playlist built before a
                    // cancel is discarded.
                    if ((expander != null) && (expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService, currentPlaylist and the broadcast all use the expanded
                        // playlist.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {

                            Intent responseIntent = new Intent();
                            responseIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            responseIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(responseIntent);
                        }

                        // The save runs after the EXPANDED broadcast and moves the saved status on
                        // to SAVING and then SAVED or ERROR_SAVING.
                        if (savePlaylistAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // Reached when resources were unavailable or the expander produced no
                        // playlist.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // Saves currentPlaylist; if none is held, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));

            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            // Handled here because onHandleIntent would see this intent only after the work
            // running ahead of it in the queue had finished.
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

        // The cancel intent is still passed on, so it also reaches onHandleIntent, where it does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
