/*
 * Runs playlist jobs one at a time on a background worker thread: loading a playlist file,
 * expanding the loaded playlist from string-array resources, and saving it back to a file. Each
 * job passes its result through a static shared playlist, which EXPAND and SAVE read and which a
 * load or expansion replaces. Every status change is written both to a volatile field and to
 * SharedPreferences, so the static status checks can read it without a service instance. Outcomes
 * reach listeners as local broadcasts carrying the filename, playlist id or status name. A CANCEL
 * request is handled at once on the main thread by setting flags that the running job checks.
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

/**
 Loads, expands and saves playlists on a worker thread
 and reports the results through local broadcasts.
 */
public class Audioplayer_1587442097_223663ad49_PlaylistManager extends IntentService {
	/**
	 * SharedPreferences file holding the persisted status under the key below; readStatus and
	 * saveStatus must use the same name and key.
	 */
	private static final String PLAYLIST_MANAGER_PREF_FILENAME = "com.garbenor.masteran_lovebird.Audioplayer_1587442097_223663ad49.PlaylistManager";
	
	private static final String PREF_STATUS = "STATUS";
	
	/**
	 * Status of the loading / expanding of the playlist.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Used to cancel loading or expanding of the playlist.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Set in onCreate, so it is null until the service is created; its broadcasts stay inside this
	 * app's process.
	 */
	private LocalBroadcastManager broadcastManager;
	
	// Static, so the loaded playlist is shared between service instances and callers.
	private static Playlist loadedPlaylist;
	
	// Kept so that running work can be cancelled.
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	public final static String ACTION_LOAD 			= "com.garbenor.masteran_lovebird.Audioplayer_1587442097_223663ad49.PlaylistManager.action.LOAD";
	public final static String ACTION_EXPAND 		= "com.garbenor.masteran_lovebird.Audioplayer_1587442097_223663ad49.PlaylistManager.action.EXPAND";
	public final static String ACTION_SAVE 			= "com.garbenor.masteran_lovebird.Audioplayer_1587442097_223663ad49.PlaylistManager.action.SAVE";
	public final static String ACTION_CANCEL		= "com.garbenor.masteran_lovebird.Audioplayer_1587442097_223663ad49.PlaylistManager.action.CANCEL";
	
	public final static String BROADCAST_PLAYLIST_LOADED_ACTION 			= "com.garbenor.masteran_lovebird.Audioplayer_1587442097_223663ad49.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public final static String BROADCAST_PLAYLIST_NOT_LOADED_ACTION			= "com.garbenor.masteran_lovebird.Audioplayer_1587442097_223663ad49.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public final static String BROADCAST_PLAYLIST_EXPANDED_ACTION 			= "com.garbenor.masteran_lovebird.Audioplayer_1587442097_223663ad49.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public final static String BROADCAST_PLAYLIST_SAVED_ACTION 				= "com.garbenor.masteran_lovebird.Audioplayer_1587442097_223663ad49.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public final static String BROADCAST_PLAYLIST_ERROR_ACTION 				= "com.garbenor.masteran_lovebird.Audioplayer_1587442097_223663ad49.PlaylistManager.broadcast.ERROR";
	
	private final static String EXTRA_FILENAME		= "com.garbenor.masteran_lovebird.PlaylistManager.extra.FILENAME";
	private final static String EXTRA_FILES_RES_ID			= "com.garbenor.masteran_lovebird.PlaylistManager.extra.FILES_RES_ID";
	private final static String EXTRA_TITLES_RES_ID			= "com.garbenor.masteran_lovebird.PlaylistManager.extra.TITLES_RES_ID";
	private final static String EXTRA_DESCRIPTIONS_RES_ID	= "com.garbenor.masteran_lovebird.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private final static String EXTRA_TRACK_TYPES_RES_ID	= "com.garbenor.masteran_lovebird.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private final static String EXTRA_SAVE_AFTER_EXPANDING	= "com.garbenor.masteran_lovebird.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	private final static String EXTRA_PLAYLIST_ID 	= "com.garbenor.masteran_lovebird.PlaylistManager.extra.PLAYLIST_ID";
	private final static String EXTRA_STATUS 		= "com.garbenor.masteran_lovebird.PlaylistManager.extra.STATUS";
	
	private final static String EXTRA_MAX_AGE_MILLISECS = "com.garbenor.masteran_lovebird.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	public Audioplayer_1587442097_223663ad49_PlaylistManager() {
		super("Audioplayer_1587442097_223663ad49_PlaylistManager");
	}
	
	/**
	 * Creates an intent to start {@link Audioplayer_1587442097_223663ad49_PlaylistManager} service to load a playlist file.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// Sets both the action and the target class, so onHandleIntent picks the LOAD branch from
		// the action.
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1587442097_223663ad49_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);		
		// A max age of 0 turns off the staleness check in loadPlaylist; without this extra,
		// onHandleIntent would use one day.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns the loaded playlist, or null when the load fails, is cancelled or the file is stale;
	 * the reason is left in status for the caller to broadcast.
	 */
	private Playlist loadPlaylist(final String filename, final long loadFileMaxAge) {
		Playlist playlist = null;
		
		loader = new Playlist.PlaylistLoader();
		
		if (loader != null) {
			try {
				final long currentTimeMillis = System.currentTimeMillis();
				
				// The load time is read before loading, so a file written during the load can give
				// a negative age and count as stale.
				loader.load(this, filename);
				
				// When the loader reports cancelled but not failed, neither branch sets a status;
				// onHandleIntent then sets CANCELLED_LOADING.
				if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				if (!loader.isCancelled() && !loader.hasFailed())
				{
					final long fileAge = currentTimeMillis - loader.lastModified;
					
					// If LoadFileMaxAge > 0, check if the loaded file is too old.
					if ((loadFileMaxAge > 0) && ((fileAge < 0) || (fileAge > loadFileMaxAge))) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = loader.toPlaylist(this);
						
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Reads the last saved status from SharedPreferences.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		final PlaylistStatus result = PlaylistStatus.UNKNOWN;
		
		final SharedPreferences playlistManagerPreferences = context.getSharedPreferences(PLAYLIST_MANAGER_PREF_FILENAME,
				Context.MODE_PRIVATE);

		if ((playlistManagerPreferences != null) && playlistManagerPreferences.contains(PREF_STATUS)) {
			// valueOf throws IllegalArgumentException if the stored name is not a PlaylistStatus constant,
			// so renaming a constant breaks reading a status saved under the old name.
			return PlaylistStatus.valueOf(playlistManagerPreferences.getString(PREF_STATUS, result.name()));
		}
		
		return result;
	}
	
	/**
	 * Gets the common prefix of the names used by this service.
	 */
	public static String getPrefix() {
		// Same text that starts the ACTION_ and BROADCAST_ constants.
		return "com.garbenor.masteran_lovebird.Audioplayer_1587442097_223663ad49.PlaylistManager.";
	}
	
	/**
	 * Sets the currently loaded playlist.
	 */
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, is reported as ERROR_SAVING without
		// touching the file system.
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		// Kept in the field so onDestroy and onStartCommand can see the running save.
		loader = new Playlist.PlaylistLoader(playlist);
		
		if (loader == null) {
			return;
		}
		
		try {
			loader.save(/*context*/this, filename);
			
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * The field feeds broadcastError and onDestroy; the stored copy feeds the static is...()
	 * checks.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Saves the current status in SharedPreferences.
	 */
	private void saveStatus(String preferenceName, PlaylistStatus status) {
		// MODE_PRIVATE activities in the same application get access to the created file.
		// MODE_WORLD_READABLE / MODE_WORLD_WRITABLE means any application has access.
		final SharedPreferences playlistManagerPreferences = getSharedPreferences(PLAYLIST_MANAGER_PREF_FILENAME,
				Context.MODE_PRIVATE);

		if (playlistManagerPreferences != null) {
			SharedPreferences.Editor editor = playlistManagerPreferences.edit();
			
			if (editor != null) {
				editor.putString(preferenceName, status.name());
				
				// commit writes synchronously; this runs on the worker thread, so the write is
				// finished before the next step.
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_ERROR_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers learn the cause from the status name, for example NOT_FOUND or
		// CANCELLED_EXPANDING.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		
		broadcastManager.sendBroadcast(intent);
	}
	
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	
	/**
	 * These checks read the persisted status, so they work from any component without the service
	 * running.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return Audioplayer_1587442097_223663ad49_PlaylistManager.readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = Audioplayer_1587442097_223663ad49_PlaylistManager.readStatus(context);
		
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = Audioplayer_1587442097_223663ad49_PlaylistManager.readStatus(context);
		
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While saving, the loader is left alone so the file write can finish.
		if (status != PlaylistStatus.SAVING) {
			// Otherwise, saving will be aborted.
			if ((loader != null) && (loader.isLoading() || loader.isSaving())) {
				loader.state = Playlist.PlaylistLoader.State.CANCELLED;
			}
		}
		
		if ((expander != null) && (expander.isStarted() || expander.isExpanding())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {

				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				Playlist playlist;
				
				// With no max-age extra a one-day limit applies; createLoadIntent always sends 0.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				
				if ((filename != null) && (!"".equals(filename))) {
					playlist = loadPlaylist(filename, maxAge);
					
					// Also checks an expander left from an earlier EXPAND in the same instance,
					// and the cancelled flag, which stays set for the rest of this instance once
					// CANCEL arrives.
					if (cancelled
							|| (loader != null) && loader.isCancelled()
							|| (expander != null) && expander.isCancelled()) {
						
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						// Notify the initiator that the playlist has been loaded.
						
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
						    
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED_ACTION);
						    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						    // Stored before the broadcast, so a receiver calling getLoadedPlaylist
						    // already sees the new playlist.
						    setLoadedPlaylist(playlist);
						    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						    
						    broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
					else {
						Intent broadcastIntent = new Intent();
						
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED_ACTION);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status loadPlaylist left, such as STALE, NOT_FOUND or
						// ERROR_LOADING.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
				else {
					// Reached when the filename extra is null or empty.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expansion works on the playlist left by an earlier load or expansion; with none,
				// ERROR_EXPANDING is broadcast without an id.
				final Playlist playlist = getLoadedPlaylist();
				
				if (playlist != null) {
					final String playlistId = playlist.id;
					Playlist result = null;
					
					// Each resource id defaults to 0 when its extra is missing.
					final int FILES_RES_ID			= intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int TITLES_RES_ID			= intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int DESCRIPTIONS_RES_ID	= intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int TRACK_TYPES_RES_ID	= intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename still takes the flag, so a save is attempted and
					// savePlaylist reports ERROR_SAVING.
					final boolean saveAfterExpanding = ("".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)); 
					
					// A cancel that arrived before expansion started returns here without reading
					// resources.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else {
						Resources resources = getResources();
						
						if (resources != null) {
							// Only id and title go to the constructor; the other metadata is
							// copied next so the built playlist keeps it.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							
							if (expander != null) {
								String[] files 			= resources.getStringArray(FILES_RES_ID);
								String[] titles 		= resources.getStringArray(TITLES_RES_ID);
								String[] descriptions 	= resources.getStringArray(DESCRIPTIONS_RES_ID);
								String[] trackTypes 	= resources.getStringArray(TRACK_TYPES_RES_ID);
								
								expander.description = playlist.description;
								expander.artwork = playlist.artwork;
								expander.author = playlist.author;
								expander.language = playlist.language;
								
								result = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					
					// Checked after expand returns, so a cancel during expansion is reported
					// instead of a result.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else {
						if (result != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// The audio service gets the result before listeners are told.
							AudioService.onPlaylistExpanded( result );

							if (result != null) {
								Intent broadcastIntent = new Intent();
								
								broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED_ACTION);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Replaces the shared playlist, so a later SAVE writes the
								// expanded version.
								setLoadedPlaylist(result);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
							    
							    broadcastManager.sendBroadcast(broadcastIntent);
							}
							
							// Runs in the same job, after EXPANDED has been broadcast; the status
							// then moves to SAVED or ERROR_SAVING.
							if (saveAfterExpanding) {
								savePlaylist(result, filename);
							}
						}
						else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// Set here so the persisted status shows SAVING as soon as the job begins;
				// savePlaylist sets it again after its checks.
				setStatus(PlaylistStatus.SAVING);
				
				final Playlist playlist = getLoadedPlaylist();
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Do nothing; cancelling is handled in onStartCommand().
			}
		}
	}
	
	/**
	 * Handles cancel requests right away, before queued intents are processed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if (ACTION_CANCEL.equals(action)) {
				// Setting the flags here lets the running job see the cancel, which a queued
				// CANCEL intent would only reach after the job ends.
				cancelled = true;
				
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.State.CANCELLED;
				}
				
				if (expander != null) {
					expander.cancel();
				}
				
				// Stopping the service triggers onDestroy, which cancels any loader or expander
				// still working.
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
