package com.garbenor.masteran_lovebird;

import android.widget.Toast;

/**
 * Pops up a <code>Toast</code> when the track info retrieval operation fails.
 */
final class TrackInfoFailureRunnable implements Runnable {

	final Audioplayer_Screen owner;

	TrackInfoFailureRunnable(final Audioplayer_Screen owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.removeDialog(3); // track info progress dialog
		// Unlike the success paths, this leaves songInfoReady and the song fields unchanged.
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
