package com.garbenor.masteran_lovebird;

/** Callbacks for loading a playlist for an <code>AudioItem</code>. */
final class LoadPlaylistCallback implements PlaylistCallbacks.PlaylistCallback {

	final Audioplayer_Screen owner;
	final AudioItem item;
	LoadPlaylistCallback(final Audioplayer_Screen owner, final AudioItem item) {
		super();
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onPlaylistCreate(final AudioInfo playlistId) {
		owner.playOnResume(item, playlistId);
	}

	@Override
	public final void onPlaylistCreateError(final String filename, final int code) {
		// Only codes -3 and -1 record the filename on the owner; other error codes are ignored.
		if (code == -3 || code == -1) {
			owner.failedFilename = filename;
		}
	}
}
