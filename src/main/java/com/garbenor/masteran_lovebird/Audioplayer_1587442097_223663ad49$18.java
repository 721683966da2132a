package com.garbenor.masteran_lovebird;

final class Audioplayer_1587442097_223663ad49$18 implements Runnable {
  final Audioplayer_1587442097_223663ad49 activity;
  final AudioItem item;

  Audioplayer_1587442097_223663ad49$18(Audioplayer_1587442097_223663ad49 after,
      AudioItem audioItem) {
    activity = after;
    item = audioItem;
  }

  @Override
  public final void run() {
    // Fills the same fields as the null-track case of the TrackInfoListener callback; only title
    // and path carry values.
    activity.removeDialog(3);
    Audioplayer_1587442097_223663ad49.access$5300(activity);
    activity.trackInfoTitle = item.title;
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";

    activity.trackInfoGenre = "";
    activity.trackInfoComment = "";

    activity.trackInfoPath = item.path;
    Audioplayer_1587442097_223663ad49.access$5100(activity);

    // Set before showDialog(2) so the dialog reads the filled-in fields.
    activity.trackInfoReady = true;
    Audioplayer_1587442097_223663ad49.access$5500(activity);
    activity.showDialog(2);
  }
}
