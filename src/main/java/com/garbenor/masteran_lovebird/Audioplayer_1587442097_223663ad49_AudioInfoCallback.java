/*
 * Passes a fetched AudioInfo and its AudioItem to the activity's loadTrackInfo. On error, only
 * codes -3 and -1 store the message in trackInfoError; other codes are dropped.
 */
package com.garbenor.masteran_lovebird;

final class Audioplayer_1587442097_223663ad49_AudioInfoCallback implements AudioInfoFetcher.Callback {
  final Audioplayer_1587442097_223663ad49 activity;
  final AudioItem item;

  Audioplayer_1587442097_223663ad49_AudioInfoCallback(Audioplayer_1587442097_223663ad49 activity,
      AudioItem audioItem) {
    this.activity = activity;
    item = audioItem;
  }

  @Override
  public final void onResult(AudioInfo info) {
    activity.loadTrackInfo(item, info);
  }

  @Override
  public final void onError(String error, int code) {
    if (code == -3 || code == -1) {
      activity.trackInfoError = error;
    }
  }
}
