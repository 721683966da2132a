/*
 * Closes dialog 3 on the owner and shows a long toast saying track info could not be obtained. The
 * owner also serves as the toast's Context.
 */
package com.garbenor.masteran_lovebird;

import android.widget.Toast;

final class Audioplayer_1587441416_538f253158_TrackInfoErrorTask implements Runnable {
    final Audioplayer_1587441416_538f253158 owner;

    Audioplayer_1587441416_538f253158_TrackInfoErrorTask(Audioplayer_1587441416_538f253158 owner) {
        this.owner = owner;
    }

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
