package com.garbenor.masteran_lovebird;

/** Hands the fetched audio info of an <code>AudioItem</code> to Audioplayer_Screen. */
final class LoadPlaylistCallback implements AudioInfoFetcher.Callback {

	final Audioplayer_Screen owner;
	final AudioItem item;
	LoadPlaylistCallback(final Audioplayer_Screen owner, final AudioItem item) {
		super();
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onResult(final AudioInfo info) {
		owner.loadTrackInfo(item, info);
	}

	@Override
	public final void onError(final String message, final int code) {
		// Only codes -3 and -1 record the message on the owner; other error codes are ignored.
		if (code == -3 || code == -1) {
			owner.trackInfoError = message;
		}
	}
}
