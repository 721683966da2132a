/*
 * Removes dialog 3 and shows a long Toast with unable_to_get_track_info. Toast needs a Looper
 * thread, so this must be posted to one.
 */
package com.garbenor.masteran_lovebird;

import android.widget.Toast;

final class Audioplayer_1587442097_223663ad49_TrackInfoErrorTask implements Runnable {
  final Audioplayer_1587442097_223663ad49 activity;

  Audioplayer_1587442097_223663ad49_TrackInfoErrorTask(Audioplayer_1587442097_223663ad49 activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info,
                   Toast.LENGTH_LONG).show();
  }
}
