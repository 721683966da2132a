/*
 * Runs the same flow as the other player screens, but with song fields and its own callback and
 * task classes. loadTrackInfo hands onAudioInfo a failure runnable, a TrackInfoRunnable and a
 * TrackInfoHandler. The text of dialog 2 is built by updateSongInfo and the subtitle is set by
 * refreshViews, both from the song fields.
 */
package com.garbenor.masteran_lovebird;

import android.content.Intent;

/**
 * Player screen whose playlist is kept by Audioplayer_1587441598_7d42658536_PlaylistManager.
 */
public class Audioplayer_Screen extends PlayerActivity {

	String songTitle;
	String songArtist;
	String songAlbum;
	String songYear;
	String songComment;
	String songDescription;
	/**
	 * While false, onCreateDialog makes no dialog 2 and refreshViews leaves the subtitle
	 * unchanged.
	 */
	boolean songInfoReady;
	String trackInfoError;

	@Override
	Class<?> manager() {
		return Audioplayer_1587441598_7d42658536_PlaylistManager.class;
	}

	@Override
	String prefix() {
		return Audioplayer_1587441598_7d42658536_PlaylistManager.getPrefix();
	}

	@Override
	Intent loadIntent(String filename) {
		return Audioplayer_1587441598_7d42658536_PlaylistManager.newLoadIntent(this, filename);
	}

	@Override
	Playlist playlist() {
		return Audioplayer_1587441598_7d42658536_PlaylistManager.getCurrentPlaylist();
	}

	@Override
	void setPlaylist(Playlist playlist) {
		Audioplayer_1587441598_7d42658536_PlaylistManager.setCurrentPlaylist(playlist);
	}

	@Override
	AudioInfoFetcher.Callback infoCallback(AudioItem item) {
		return new LoadPlaylistCallback(this, item);
	}

	@Override
	boolean infoReady() {
		return songInfoReady;
	}

	void loadTrackInfo(AudioItem item, AudioInfo info) {
		onAudioInfo(info, new TrackInfoFailureRunnable(this), new TrackInfoRunnable(this, item), new TrackInfoHandler(this, item));
	}

	void removeInfoDialog() {
		removeDialog(2);
	}

	void updateSongInfo() {
		// Each non-empty field becomes one line in this order, with songYear in the fourth place.
		makeInfoText(songTitle, songArtist, songAlbum, songYear, songComment, songDescription);
	}

	void refreshViews() {
		showArtist(songInfoReady, songArtist);
	}
}
