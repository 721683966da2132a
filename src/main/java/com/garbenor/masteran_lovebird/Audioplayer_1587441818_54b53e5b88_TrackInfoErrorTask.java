/*
 * Runs on the UI thread when the fetch returns no info at all, leaving the info fields and
 * infoDialogRequested as they were.
 */
package com.garbenor.masteran_lovebird;

import android.widget.Toast;

final class Audioplayer_1587441818_54b53e5b88_TrackInfoErrorTask implements Runnable {

    final Audioplayer_1587441818_54b53e5b88 owner;

    Audioplayer_1587441818_54b53e5b88_TrackInfoErrorTask(Audioplayer_1587441818_54b53e5b88 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        // Dialog 3 is removed and no info dialog opens.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
