package com.garbenor.masteran_lovebird;

/**
 * Handles retrieval of <code>TrackInfo</code> instances.
 */
final class TrackInfoHandler implements TrackInfoListener {

	/** <code>AudioItem</code> for which track info should be retrieved. */
	final AudioItem item;

	final Audioplayer_Screen owner;

	/**
	 * Constructor.
	 * 
	 * @param owner the <code>Activity</code> instance whose <code>TrackInfo</code> retrieval will be handled by this instance.
	 * @param item <code>AudioItem</code> for which track info should be retrieved.
	 */
	TrackInfoHandler(final Audioplayer_Screen owner, final AudioItem item) {
		super();
		this.owner = owner;
		this.item = item;
	}

	/** Populates metadata fields and shows the song info dialog. */
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		owner.removeDialog(3); // track info progress dialog
		owner.removeInfoDialog();
		// Title and description always come from the AudioItem; only artist, album and year come
		// from the TrackInfo.
		owner.songTitle = item.title;
		if (trackInfo != null) {
			owner.songArtist = trackInfo.artist;
			owner.songAlbum = trackInfo.album;
			owner.songYear = trackInfo.year;
		}
		else {
			// Defaults to empty strings to avoid crashes
			owner.songArtist = "";
			owner.songAlbum = "";
			owner.songYear = "";
		}
		// The comment is always cleared, even when trackInfo is present.
		owner.songComment = "";
		owner.songDescription = item.description;
		owner.updateSongInfo();
		owner.songInfoReady = true;
		owner.refreshViews();
		owner.showDialog(2); // song info dialog
	}
}
