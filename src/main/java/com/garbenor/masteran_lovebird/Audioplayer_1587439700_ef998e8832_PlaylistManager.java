/*
 * Runs playlist LOAD, EXPAND and SAVE jobs one at a time on the IntentService worker thread and
 * reports each outcome through local broadcasts. LOAD reads a file through
 * Playlist.PlaylistLoader, rejects it as stale past a maximum age, and makes it the static current
 * playlist. EXPAND rebuilds the current playlist from string-array resources with
 * Playlist.PlaylistExpander and can save it afterwards. SAVE writes the current playlist to a
 * file. Each step records a PlaylistStatus both in a field and in SharedPreferences, where the
 * static getStatus helpers read it. CANCEL is acted on in onStartCommand on the main thread, which
 * marks the live loader and expander cancelled.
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

public class Audioplayer_1587439700_ef998e8832_PlaylistManager extends IntentService {
	/**
	 * Set by CANCEL on the main thread and read by the worker, hence volatile. Nothing in this
	 * class clears it, so it stays set for the life of this service instance.
	 */
	private volatile boolean cancelled;	
	/**
	 * Holds the loader of the running LOAD or SAVE so that onStartCommand and onDestroy can mark
	 * it cancelled from the main thread. Each loadPlaylist and savePlaylist call replaces it.
	 */
	private volatile Playlist.PlaylistLoader playlistStore;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it outlives this service instance and is reachable through getCurrentPlaylist and
	 * setCurrentPlaylist. LOAD and EXPAND replace it, and EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;
	
	public Audioplayer_1587439700_ef998e8832_PlaylistManager() {
		super("Audioplayer_1587439700_ef998e8832_PlaylistManager");
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent("com.garbenor.masteran_lovebird.Audioplayer_1587439700_ef998e8832.PlaylistManager.action.LOAD", null, context, Audioplayer_1587439700_ef998e8832_PlaylistManager.class);
		intent.putExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.FILENAME", filename);
		// A max age of 0 makes loadPlaylist skip the staleness check, so intents built here accept
		// a file of any age. Intents without this extra fall back to one day in onHandleIntent.
		intent.putExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.MAX_AGE_MILLISECS", 0l);
		return intent;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns UNKNOWN when nothing has been stored yet. valueOf throws IllegalArgumentException on
	 * a name that is not a PlaylistStatus constant, but setStatus only stores constant names.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN; 
		SharedPreferences sharedPref = context.getSharedPreferences("com.garbenor.masteran_lovebird.Audioplayer_1587439700_ef998e8832.PlaylistManager", Context.MODE_PRIVATE);
		if(sharedPref != null) {
			if(sharedPref.contains("STATUS")) {
				result = PlaylistStatus.valueOf(sharedPref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// If status is SAVING, a running save is left to finish. A loader that is loading, or
		// saving under any other status, is marked cancelled.
		if(status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isLoading() || playlistStore.isSaving())) {
			playlistStore.state = Playlist.PlaylistLoader.State.CANCELLED;
		}
		if(playlistExpander != null && (playlistExpander.isStarted() || playlistExpander.isExpanding())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the main thread as each intent arrives, while onHandleIntent works through queued
	 * intents one at a time, so CANCEL has to be handled here to reach a job already running. The
	 * intent still goes to super, which queues it, and onHandleIntent then ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			String action = intent.getAction();
			if("com.garbenor.masteran_lovebird.Audioplayer_1587439700_ef998e8832.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if(playlistStore != null) {
					playlistStore.state = Playlist.PlaylistLoader.State.CANCELLED;
				}
				if(playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		if ("com.garbenor.masteran_lovebird.Audioplayer_1587439700_ef998e8832.PlaylistManager.action.LOAD".equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.FILENAME");
			long maxAgeMillisecs = intent.getLongExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
			Playlist playlist = null;
			if(filename != null && !"".equals(filename)) {
				playlist = loadPlaylist(filename, maxAgeMillisecs);
				// Cancellation is checked before the null result because a cancelled load also
				// returns null. The flag, the loader and the expander are all checked since CANCEL
				// may have reached any of them.
				if(cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
					// Loading playlist cancelled
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				} else if(playlist == null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.garbenor.masteran_lovebird.Audioplayer_1587439700_ef998e8832.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.STATUS", status.name());
					broadcastIntent.putExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.FILENAME", filename);
					broadcastManager.sendBroadcast(broadcastIntent);
					return;
				}
			} else {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			if(playlist != null) {
				if(playlist != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.garbenor.masteran_lovebird.Audioplayer_1587439700_ef998e8832.PlaylistManager.broadcast.PLAYLIST_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Set before the broadcast goes out, so a receiver calling getCurrentPlaylist
					// gets this playlist.
					currentPlaylist = playlist;
					broadcastIntent.putExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.FILENAME", filename);
					broadcastIntent.putExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
					broadcastManager.sendBroadcast(broadcastIntent);
				}
			}
		} else if ("com.garbenor.masteran_lovebird.Audioplayer_1587439700_ef998e8832.PlaylistManager.action.EXPAND".equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			Playlist playlist = null;
			// Builds on whatever LOAD or setCurrentPlaylist last stored. With none, it ends in
			// ERROR_EXPANDING and an error broadcast carrying neither filename nor ID.
			Playlist originalPlaylist = currentPlaylist;
			if(originalPlaylist != null) {
				String playlistId = originalPlaylist.id;
				// Every resource ID must be supplied. The default 0 is not a valid resource ID, so
				// getStringArray would throw Resources.NotFoundException.
				int playlistFilesResId = intent.getIntExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesResId = intent.getIntExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptionsResId = intent.getIntExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackTypesResId = intent.getIntExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				String playlistFilename = intent.getStringExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.FILENAME");
				boolean savePlaylist = false;
				// A null filename passes this test, and savePlaylist then reports ERROR_SAVING.
				if(!"".equals(playlistFilename) && intent.getBooleanExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
					savePlaylist = true;
				}
				if(cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, originalPlaylist.id);
					return;
				} else if(originalPlaylist != null) {
					Resources resources = getResources();
					if(resources != null) {
						playlistExpander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
						if(playlistExpander != null) {
							String[] playlistFiles = resources.getStringArray(playlistFilesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							playlistExpander.keywords = originalPlaylist.keywords;
							playlistExpander.category = originalPlaylist.category;
							playlistExpander.description = originalPlaylist.description;
							playlistExpander.language = originalPlaylist.language;
							playlist = playlistExpander.expand(playlistFiles, titles, descriptions, trackTypes).build();							
						}
					}
				}
				// As in LOAD, cancellation is tested before the null check, so a cancelled
				// expansion reports CANCELLED_EXPANDING rather than ERROR_EXPANDING.
				if(playlistExpander != null && playlistExpander.isCancelled()) {
					// Expanding playlist cancelled
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				if(playlist == null) {
					// Expanding playlist error
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				if(playlist != null) {
					if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// The expanded playlist goes to AudioService before it replaces
						// currentPlaylist.
						AudioService.onPlaylistExpanded(playlist);
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.garbenor.masteran_lovebird.Audioplayer_1587439700_ef998e8832.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						broadcastIntent.putExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}

				// Saving follows the EXPANDED broadcast, so receivers first get PLAYLIST_EXPANDED
				// and then a separate PLAYLIST_SAVED or ERROR broadcast.
				if(savePlaylist) {
					savePlaylist(playlist, playlistFilename);
				}
			} else {
				// Expanding playlist error
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		} else if ("com.garbenor.masteran_lovebird.Audioplayer_1587439700_ef998e8832.PlaylistManager.action.SAVE".equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// With no current playlist, savePlaylist reports ERROR_SAVING.
			savePlaylist(currentPlaylist, intent.getStringExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.FILENAME"));
		} else if ("com.garbenor.masteran_lovebird.Audioplayer_1587439700_ef998e8832.PlaylistManager.action.CANCEL".equals(action)) {
			// Do nothing, the cancel action is handled in onStartCommand()	
		}
	}

	/**
	 * Loads the playlist from the given file.
	 * @param filename the filename to use for loading the playlist
	 * @param maxAgeMillisecs the maximum age of the playlist file in milliseconds after which the playlist is considered stale; 0 or less accepts any age
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist result = null;
		PlaylistStatus status;
		// A new loader for each call, kept in the field so a CANCEL arriving meanwhile can mark it
		// cancelled.
		playlistStore = new Playlist.PlaylistLoader();
		if(playlistStore != null) {
			try {
				// Taken before load, so the age counts from when loading started.
				long loadTime = System.currentTimeMillis();
				playlistStore.load(this, filename);
				// A cancelled load returns null without changing the status here; a failed one sets
				// ERROR_LOADING.
				if (playlistStore.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
				if(!playlistStore.isCancelled() && !playlistStore.hasFailed()) {			
					long age = loadTime - playlistStore.lastModified;
					// Example with the one-day default of 86,400,000 ms: a file modified 36 hours
					// earlier gives an age of 129,600,000, which is over the limit, so the status
					// becomes STALE and null is returned without calling toPlaylist. A negative
					// age, meaning a modification time after loadTime, is also stale.
					if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
						return result;
					}
					result = playlistStore.toPlaylist(this);							
					setStatus(PlaylistStatus.FRESH);	
					AudioService.onPlaylistLoaded(result);
				}
				return result;
			} catch(FileNotFoundException fnfe) {
				status = PlaylistStatus.NOT_FOUND; 
			} catch (IOException ioex) {
				ioex.printStackTrace();
				status = PlaylistStatus.ERROR_LOADING; 
			}
			// Passes the local status chosen by the catch blocks, which shadows the field; null is
			// returned after this.
			setStatus(status);
		}	
		return result;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Wraps the playlist in a new loader held in the field so CANCEL can reach it. Success ends in
	 * SAVED plus PLAYLIST_SAVED, and an IOException ends in ERROR_SAVING plus ERROR.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if(playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		playlistStore = new Playlist.PlaylistLoader(playlist);
		if(playlistStore == null) {
			return;
		}
		IOException exception = null;
		try {
			// Save playlist	
			playlistStore.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			exception = e;
			e.printStackTrace();
		} 
		if (exception != null) {
			// Saving playlist failed
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}

	}

	/**
	 * The status name added here was just set by setStatus on each calling path, so receivers can
	 * tell which failure happened. Filename and playlist ID are added only when known.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.garbenor.masteran_lovebird.Audioplayer_1587439700_ef998e8832.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.STATUS", status.name());
		if(filename != null) {
			broadcastIntent.putExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.FILENAME", filename);
		}
		if(playlistId != null) {
			broadcastIntent.putExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.garbenor.masteran_lovebird.Audioplayer_1587439700_ef998e8832.PlaylistManager.broadcast.PLAYLIST_SAVED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.garbenor.masteran_lovebird.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Keeps the field, used by broadcasts and onDestroy, in step with SharedPreferences, read by
	 * the static getStatus. commit writes synchronously, so the stored value is current when this
	 * returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Save status to shared preferences
		saveStatus("STATUS", status);
	}
	
	/**
	 * Volatile because the worker writes it while onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences sharedPref = getSharedPreferences("com.garbenor.masteran_lovebird.Audioplayer_1587439700_ef998e8832.PlaylistManager", Context.MODE_PRIVATE);
		if(sharedPref != null) {
			SharedPreferences.Editor prefEditor = sharedPref.edit();
			if(prefEditor != null) {
				prefEditor.putString(key, status.name());
				prefEditor.commit();
			}
		}
	}
	
	/**
	 * Shared by the action and broadcast names here; the extra keys use a different prefix.
	 */
	public static String getPrefix() {
		return "com.garbenor.masteran_lovebird.Audioplayer_1587439700_ef998e8832.PlaylistManager.";
	}
}
