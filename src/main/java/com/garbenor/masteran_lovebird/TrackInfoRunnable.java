package com.garbenor.masteran_lovebird;

/**
 * Shows the song info dialog with only the metadata available from the <code>AudioItem</code>, leaving the track info fields empty.
 */
final class TrackInfoRunnable implements Runnable {

	/** <code>AudioItem</code> whose metadata is shown. */
	private final AudioItem item;

	private final Audioplayer_Screen owner;

	/**
	 * Constructor.
	 * 
	 * @param owner the <code>Activity</code> instance that shows the song info.
	 * @param item <code>AudioItem</code> whose metadata is shown.
	 */
	TrackInfoRunnable(final Audioplayer_Screen owner, final AudioItem item) {
		super();
		this.owner = owner;
		this.item = item;
	}

	/** Populates minimal metadata fields using info from <code>AudioItem</code>. */
	@Override
	public final void run() {
		owner.removeDialog(3); // track info progress dialog
		owner.removeInfoDialog();
		owner.songTitle = item.title;
		// The track info fields are blanked so values from an earlier song are not shown.
		owner.songArtist = "";
		owner.songAlbum = "";
		owner.songYear = "";
		owner.songComment = "";
		owner.songDescription = item.description;
		owner.updateSongInfo();
		owner.songInfoReady = true;
		// As in TrackInfoHandler, views are refreshed after the song fields are set and
		// songInfoReady becomes true.
		owner.refreshViews();
		owner.showDialog(2); // song info dialog
	}
}
