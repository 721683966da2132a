package com.garbenor.masteran_lovebird;

/** Callbacks for loading a playlist for an <code>AudioItem</code>. */
final class LoadPlaylistCallback implements AudioInfoFetcher.PlaylistCallback {

	final Audioplayer_Screen owner;
	final AudioItem item;
	LoadPlaylistCallback(final Audioplayer_Screen owner, final AudioItem item) {
		super();
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onResult(final AudioInfo playlistId) {
		owner.playOnResume(item, playlistId);
	}

	@Override
	public final void onError(final String filename, final int code) {
		// Only codes -3 and -1 record the filename on the owner; other error codes are ignored.
		if (code == -3 || code == -1) {
			owner.failedFilename = filename;
		}
	}
}
