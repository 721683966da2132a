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

/**
 * Background service that loads, expands and saves playlists.
 * <p>
 * Requests arrive as <code>Intent</code>s with a LOAD, EXPAND, SAVE or CANCEL action.  Results are announced through local broadcasts, and the
 * service's status is kept in <code>SharedPreferences</code> so that other components can query it through the static methods of this class.
 */
public class Audioplayer_Main_PlaylistManager extends IntentService {

	/**
	 * Package name, used to identify things specific to this class when saving SharedPreferences.
	 */
	private static final String PKG_NAME = "com.garbenor.masteran_lovebird.Audioplayer_1587441818_54b53e5b88.PlaylistManager";

	/**
	 * The currently loaded playlist.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Reads playlists into memory and writes them back to storage.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;

	/**
	 * Builds expanded playlists from the currently loaded one.
	 */
	private volatile Playlist.PlaylistExpander expander;

	/** <code>true</code> if a cancellation request has been received, instructing us to cancel everything we're doing; <code>false</code> otherwise. */
	private volatile boolean cancelled;

	/** The current status of the Playlist Manager. */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * <code>LocalBroadcastManager</code> instance that allows other components in the app to receive notices of status changes.
	 */
	private LocalBroadcastManager broadcaster;

	/**
	 * @return Intent that causes the <code>PlaylistManager</code> to load the given playlist file without checking its age.
	 * @param context	  - calling Context.
	 * @param filename    - full path to playlist file.
	 */
	static Intent newLoadIntent(final Context context, final String filename) {
		Intent i = new Intent("com.garbenor.masteran_lovebird.Audioplayer_1587441818_54b53e5b88.PlaylistManager.action.LOAD", null, context, Audioplayer_Main_PlaylistManager.class);
		i.putExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.FILENAME", filename);
		// A max age of 0 makes loadPlaylist skip the age check; without this extra, onHandleIntent
		// would fall back to its one-day default.
		i.putExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return i;
	}

	/**
	 * Loads a playlist from a file.
	 * 
	 * @param filename      - full path and filename of playlist file.
	 * @param maxAgeMillisecs - maximum age of playlist, in milliseconds, that will be accepted; if the existing playlist file is older than this value, it will be considered stale, and not
	 *                      loaded.  If this value is zero (<code>0</code>), then playlist age will not be checked.
	 * @return              a {@link Playlist} object, or <code>null</code> if none was loaded.
	 */
	private Playlist loadPlaylist (final String filename, final long maxAgeMillisecs) {

		PlaylistStatus playlistStatus;
		// The loader is kept in a field so onStartCommand on the main thread, or onDestroy, can
		// mark it CANCELLED while load() runs on the worker thread.
		playlistFile = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (playlistFile != null) {
			try {
				// The time is taken before loading, so a file modified during the load gets a
				// negative age, and that counts as stale when a limit is set.
				long currentTimeInMilliSecs = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// A failed load sets ERROR_LOADING; a cancelled one returns without a status here, and
				// onHandleIntent picks CANCELLED_LOADING.
				if (playlistFile.isCancelled() || playlistFile.hasFailed()) {
					if (playlistFile.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
					return null;
				}
				long ageInMilliSecs = currentTimeInMilliSecs - playlistFile.lastModified;
				// The age is checked only for a positive limit. For example, with a limit of
				// 86400000 a file written 90000000 ms ago is stale, and so is a lastModified in
				// the future.
				if (maxAgeMillisecs > 0 && ( ageInMilliSecs < 0 || ageInMilliSecs > maxAgeMillisecs)) {
					// It's a stale file!
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				playlist = playlistFile.toPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				// AudioService hears of the playlist before currentPlaylist is assigned and before
				// onHandleIntent sends PLAYLIST_LOADED.
				AudioService.onPlaylistLoaded(playlist);
				return playlist;
			} catch (FileNotFoundException fnfe) {
				// FileNotFoundException is a subclass of IOException, so this catch has to come
				// first or NOT_FOUND would never be reported.
				playlistStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException ioe) {
				ioe.printStackTrace();
				playlistStatus =  PlaylistStatus.ERROR_LOADING;
			}
			// Only the two exception paths reach this line.
			setStatus(playlistStatus);
		}
		return playlist;
	}

	/**
	 * Retrieves the Playlist Manager's {@link PlaylistStatus status} from a <code>SharedPreferences</code> instance.
	 * <p>
	 * This method is static to allow other classes in the app to determine the last <code>PlaylistStatus</code> saved by a
	 * <code>PlaylistManager</code> service.
	 * 
	 * @param obj - reference to an object that can provide a <code>SharedPreferences</code> object, usually a <code>Context</code> or subclass thereof.
	 * @return the saved <code>PlaylistStatus</code>, or <code>PlaylistStatus.UNKNOWN</code> if no <code>PlaylistStatus</code> information is available. 
	 */
	static PlaylistStatus readStatus(final ContextWrapper obj) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		// Uses the same preference file and "STATUS" key as saveStatus, so any component with a
		// Context sees the last status the service wrote.
		SharedPreferences prefs = obj.getSharedPreferences(PKG_NAME, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				// valueOf throws IllegalArgumentException if the stored name matches no
				// PlaylistStatus constant, for example after a constant is renamed.
				playlistStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return playlistStatus;
	}

	/**
	 * Returns the prefix used for this service's names, with a period on the end.
	 * 
	 * @return package name followed by a period ("<code>.</code>").
	 */
	public static String getActionPrefix() {
		// Every action and broadcast name in this class starts with this prefix, while the extras
		// use a shorter one without the Audioplayer segment.
		return PKG_NAME + ".";
	}

	/**
	 * Sets the currently active playlist.
	 * 
	 * @param playlist - <code>Playlist</code> to set as currently active.
	 */
	static void setCurrentPlaylist(final Playlist playlist) {
		// Static and shared by all instances; EXPAND and SAVE read it as their source playlist.
		currentPlaylist = playlist;
	}

	/**
	 * Creates <code>PlaylistManager</code> instance, naming its worker thread.
	 */
	public Audioplayer_Main_PlaylistManager() {
		super("Audioplayer_1587441818_54b53e5b88_PlaylistManager");
	}

	/**
	 * Actions performed when the service is created.  In this particular case, just create a new broadcaster.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any intent is handled, because every broadcast method dereferences it.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Perform clean-up tasks.  Forcibly shut down the loader or expander if an operation is still in progress.
	 */
	@Override
	public void onDestroy() {
		// Make sure anything that was started has been shut down before exiting
		// (NOTE: If status is already SAVING, we just let it be.  If all is successful, cancelling the save would likely result in a corrupt file.)
		if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isLoading() || playlistFile.isSaving())) {
			playlistFile.state = Playlist.PlaylistLoader.State.CANCELLED;
		}
		// The expander is cancelled even while SAVING, because a save only uses the loader.
		if (expander != null && (expander.isStarted() || expander.isExpanding())) {
			expander.cancel();
		}
		// Called last, so the loader and expander are flagged before IntentService stops its
		// worker.
		super.onDestroy();
	}

	/**
	 * Handles cancellation requests as soon as they arrive, instead of queueing them behind the work in progress.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// This runs on the main thread while onHandleIntent works through its queue on the
			// worker thread, so a CANCEL caught here reaches work already in progress.
			if ("com.garbenor.masteran_lovebird.Audioplayer_1587441818_54b53e5b88.PlaylistManager.action.CANCEL".equals(action)) { // Cancellation request
				// Nothing resets this flag, so later LOAD and EXPAND requests handled by this
				// instance also report as cancelled.
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = Playlist.PlaylistLoader.State.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf(); // Don't wait for intent wrapper to shut it down
			}
		}
		// The CANCEL intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Runs the service to load, expand or save playlists.
	 * <p>
	 * Accepted actions are LOAD (reads the playlist file given by the FILENAME extra, optionally checking its age against MAX_AGE_MILLISECS),
	 * EXPAND (expands the current playlist with the string array resources given by the FILES, TITLES, DESCRIPTIONS and TRACK_TYPES resource ID
	 * extras, and optionally saves the result when SAVE_AFTER_EXPANDING is set), SAVE (writes the current playlist to FILENAME) and CANCEL.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			String filename, playlistId;
			if ("com.garbenor.masteran_lovebird.Audioplayer_1587441818_54b53e5b88.PlaylistManager.action.LOAD".equals(action)) { // Load
				setStatus(PlaylistStatus.LOADING);
				// Retrieve parameters from intent
				filename = intent.getStringExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.FILENAME");
				// Maximum age in milliseconds, one day if not provided
				long maxAgeInMilliSecs = intent.getLongExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				// A null or empty filename reports ERROR_LOADING without creating a loader.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					Playlist playlist = this.loadPlaylist(filename, maxAgeInMilliSecs);
					// Cancellation is checked before the result. A playlist that loaded just
					// before CANCEL is not broadcast and does not become currentPlaylist, although
					// AudioService has already been told of it.
					if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						if (playlist != null) {
							Intent loadedIntent = new Intent();
							loadedIntent.setAction("com.garbenor.masteran_lovebird.Audioplayer_1587441818_54b53e5b88.PlaylistManager.broadcast.PLAYLIST_LOADED");
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist changes only on this success path, so EXPAND and
							// SAVE see the new playlist afterwards.
							currentPlaylist = playlist;
							loadedIntent.putExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.FILENAME", filename);
							loadedIntent.putExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
							broadcaster.sendBroadcast(loadedIntent); // Broadcast intent to let any listeners know the playlist was loaded successfully
						}
					}
					else {
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction("com.garbenor.masteran_lovebird.Audioplayer_1587441818_54b53e5b88.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries whatever status loadPlaylist left: STALE, NOT_FOUND or
						// ERROR_LOADING.
						notLoadedIntent.putExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.STATUS", status.name());
						notLoadedIntent.putExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.FILENAME", filename);
						broadcaster.sendBroadcast(notLoadedIntent);
					}
				}
			}
			else if ("com.garbenor.masteran_lovebird.Audioplayer_1587441818_54b53e5b88.PlaylistManager.action.EXPAND".equals(action)) { // Expand
				setStatus(PlaylistStatus.EXPANDING);
				// Retrieve parameters from intent
				Playlist source = currentPlaylist;
				// EXPAND works from currentPlaylist, so a successful LOAD or setCurrentPlaylist
				// must come first in this process.
				if (source == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else {
					// Reference to playlist ID for error handling
					playlistId = source.id;
					// All four resource IDs must be supplied. The default 0 is not a valid
					// resource, and getStringArray would throw Resources.NotFoundException.
					int filesResId = intent.getIntExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypeResId = intent.getIntExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename = intent.getStringExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.FILENAME");
					boolean save = false;
					// Only an empty string turns saving off. With a null filename
					// SAVE_AFTER_EXPANDING still applies, and savePlaylist then ends in
					// ERROR_SAVING.
					if (!"".equals(filename)) { // Non-blank filename provided in Intent
						// So if SAVE_AFTER_EXPANDING is set to TRUE, we go ahead and set save to TRUE so we know we should save after expanding.
						save = intent.getBooleanExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}

					// Start expanding
					Playlist playlist;
					if (cancelled) { // Requested cancellation
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.id);
						playlist = null;
						return;
					}
					else if (source != null) {
						Resources res = getResources();
						if (res != null) {
							// Assigned to the field before expanding so onStartCommand and
							// onDestroy can cancel it mid-run.
							expander = new Playlist.PlaylistExpander(source.id, source.title);
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypeResId);
								// The expanded playlist keeps the source's id and title from the
								// constructor, plus this metadata.
								expander.author = source.author;
								expander.date = source.date;
								expander.description = source.description;
								expander.copyright = source.copyright;
								playlist = expander.expand(files, titles, descriptions, trackTypes).build();
							}
							else { // Expander is null: unrecoverable error
								playlist = null;
							}
						}
						else { // Resources is null: unrecoverable error
							playlist = null;
						}
					}
					else { // playlist is null; have nothing to expand
						playlist = null;
					}

					if (expander != null) {
						// Cancellation takes precedence, so a playlist built before the cancel is
						// dropped.
						if (expander.isCancelled()) { // Requested cancellation
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, playlistId);
						}
						else if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService receives the expanded playlist, and is told before
							// currentPlaylist changes.
							AudioService.onPlaylistExpanded(playlist);

							if (playlist != null) {
								Intent expandedIntent = new Intent();
								expandedIntent.setAction("com.garbenor.masteran_lovebird.Audioplayer_1587441818_54b53e5b88.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The expanded playlist replaces currentPlaylist, so a later SAVE
								// writes the expanded version.
								currentPlaylist = playlist;
								expandedIntent.putExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
								broadcaster.sendBroadcast(expandedIntent);
							}

							// Saving comes after PLAYLIST_EXPANDED, so listeners hear of the
							// expansion before PLAYLIST_SAVED or a save error.
							if (save) {
								// Save playlist if "save" variable is set to true at top of method
								savePlaylist(playlist, filename);
							}
						}
						else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
					else {
						// Expander is null; nothing exists for us to retrieve whether it's been cancelled
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			}
			else if ("com.garbenor.masteran_lovebird.Audioplayer_1587441818_54b53e5b88.PlaylistManager.action.SAVE".equals(action)) {
				// SAVING also stops onDestroy from cancelling the save that follows.
				setStatus(PlaylistStatus.SAVING);
				// A null currentPlaylist ends in ERROR_SAVING.
				Playlist playlist = currentPlaylist;
				filename = intent.getStringExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			}
			else if ("com.garbenor.masteran_lovebird.Audioplayer_1587441818_54b53e5b88.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancel activity
				// Handled in onStartCommand, so nothing to do here.
			}
		}
	}

	/**
	 * Saves a playlist to the specified filename.
	 * 
	 * @param playlist - playlist to save.
	 * @param filename - full path and filename for saved playlist.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		// A null playlist, or a null or empty filename, falls through to ERROR_SAVING.
		if (playlist != null && filename != null && !"".equals(filename)) {
			// Set again because EXPAND arrives here with status EXPANDED, and onDestroy relies on
			// SAVING to leave a save running.
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field, so a CANCEL from now on targets this save.
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if (playlistFile == null) {
				return;
			}
			try {
				// SAVED and its broadcast follow only if save returns without an IOException.
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// If we got this far, something went wrong
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Sets the <code>PlaylistStatus</code> for this <code>PlaylistManager</code> service.
	 * 
	 * @param status - <code>PlaylistStatus</code> to set for this service.
	 */
	private void setStatus(final PlaylistStatus status) {
		// The field feeds broadcastError; the persisted copy is what readStatus and the static
		// helpers see.
		this.status = status;
		saveStatus("STATUS", status);
	}

	/**
	 * Announces that a playlist was saved, for downstream components to receive.
	 * 
	 * @param filename - name of file that was saved.
	 */
	private void broadcastPlaylistSaved(final String filename) {
		Intent savedIntent = new Intent();
		savedIntent.setAction("com.garbenor.masteran_lovebird.Audioplayer_1587441818_54b53e5b88.PlaylistManager.broadcast.PLAYLIST_SAVED");
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		savedIntent.putExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.FILENAME", filename);
		broadcaster.sendBroadcast(savedIntent);
	}

	/**
	 * Saves the playlist manager's current status.
	 * 
	 * @param key - key under which to save the status.
	 * @param val - <code>PlaylistStatus</code> to save.
	 */
	private void saveStatus(final String key, final PlaylistStatus val) {
		SharedPreferences prefs = getSharedPreferences(PKG_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(key, val.name());
				// commit() writes synchronously, and every setStatus caller runs on the worker
				// thread, so the main thread never waits on it.
				ed.commit();
			}
		}
	}

	/**
	 * Announces an error of this <code>PlaylistManager</code> service, for downstream components to receive.
	 * 
	 * @param filename - file to load or save, in case it was a load or save error.
	 * @param playlistId - the playlist ID, in case it was an expansion error.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.garbenor.masteran_lovebird.Audioplayer_1587441818_54b53e5b88.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is read from the field, so setStatus must run before this call for the right
		// error to be reported.
		errorIntent.putExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.STATUS", status.name());
		// Filename and playlist ID are each added only when non-null, so receivers must handle
		// either, both or neither being present.
		if (filename != null) {
			errorIntent.putExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		broadcaster.sendBroadcast(errorIntent);
	}

	/**
	 * @return the currently loaded playlist.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * @param obj - reference to an object such as a <code>Context</code> from which <code>PlaylistManager</code> status information may be retrieved.
	 * @return <code>true</code> if the saved status is <code>PlaylistStatus.{@link PlaylistStatus#EXPANDING EXPANDING}</code>;
	 *         <code>false</code> otherwise.
	 */
	static boolean isExpanding(final ContextWrapper obj) {
		// Reads the persisted status, which stays as last written after the service stops, so an
		// interrupted run can still report EXPANDING.
		return (readStatus(obj) == PlaylistStatus.EXPANDING);
	}

	/**
	 * @param obj - reference to an object such as a <code>Context</code> from which <code>PlaylistManager</code> status information may be retrieved.
	 * @return <code>true</code> if the saved status is one of <code>PlaylistStatus.{@link PlaylistStatus#LOADING LOADING}</code>,
	 *         or <code>PlaylistStatus.{@link PlaylistStatus#EXPANDING EXPANDING}</code>;
	 *         <code>false</code> otherwise.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper obj) {
		PlaylistStatus status = readStatus(obj);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * @param obj - reference to an object such as a <code>Context</code> from which <code>PlaylistManager</code> status information may be retrieved.
	 * @return <code>true</code> if the saved status is one of <code>PlaylistStatus.{@link PlaylistStatus#SAVING SAVING}</code> or
	 *         <code>PlaylistStatus.{@link PlaylistStatus#EXPANDING EXPANDING}</code>;
	 *         <code>false</code> otherwise.
	 */
	static boolean isSavingOrExpanding(final ContextWrapper obj) {
		PlaylistStatus status = readStatus(obj);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
}
