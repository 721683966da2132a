/*
 * Runnable that, when run, removes the given activity's managed dialog with id 3 and shows a long
 * toast saying the track info could not be obtained.
 */
package com.garbenor.masteran_lovebird;

import android.widget.Toast;

final class Audioplayer_1587441742_1881c757cf_TrackInfoErrorTask
        implements Runnable {
    final Audioplayer_1587441742_1881c757cf activity;

    Audioplayer_1587441742_1881c757cf_TrackInfoErrorTask(Audioplayer_1587441742_1881c757cf activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
