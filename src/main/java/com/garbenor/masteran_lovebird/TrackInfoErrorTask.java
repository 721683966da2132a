/*
 * Runnable that removes the activity's dialog 3 and shows a long toast saying track info could not
 * be retrieved.
 */
package com.garbenor.masteran_lovebird;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
    final AudioPlayerActivity owner;

    TrackInfoErrorTask(AudioPlayerActivity activity) {
        this.owner = activity;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
