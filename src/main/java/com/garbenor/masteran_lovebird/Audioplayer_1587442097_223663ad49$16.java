package com.garbenor.masteran_lovebird;

final class Audioplayer_1587442097_223663ad49$16 implements AudioInfoFetcher.PlaylistCallback {
  final Audioplayer_1587442097_223663ad49 activity;
  final AudioItem item;

  Audioplayer_1587442097_223663ad49$16(Audioplayer_1587442097_223663ad49 after,
      AudioItem audioItem) {
    activity = after;
    item = audioItem;
  }

  @Override
  public final void onResult(AudioInfo album1) {
    // Loaded info is passed on together with the item this callback was built for.
    Audioplayer_1587442097_223663ad49.access$3300(activity, item, album1);
  }

  @Override
  public final void onError(String error, int code) {
    // Only codes -3 and -1 keep the message in trackInfoError; other codes are ignored.
    if (code == -3 || code == -1) {
      activity.trackInfoError = error;
    }
  }
}
