/*
 * Fills the activity's track info using only the item: title and path come from the item, and
 * artist, album, genre and comment are set to empty strings. It then updates the info text, marks
 * the info ready, refreshes the artist and shows dialog 2.
 */
package com.garbenor.masteran_lovebird;

final class Audioplayer_1587442097_223663ad49_TrackInfoFallbackTask implements Runnable {
  final Audioplayer_1587442097_223663ad49 activity;
  final AudioItem item;

  Audioplayer_1587442097_223663ad49_TrackInfoFallbackTask(Audioplayer_1587442097_223663ad49 activity,
      AudioItem audioItem) {
    this.activity = activity;
    item = audioItem;
  }

  @Override
  public final void run() {
    activity.removeDialog(3);
    activity.removeInfoDialog();
    activity.trackInfoTitle = item.title;
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";

    activity.trackInfoGenre = "";
    activity.trackInfoComment = "";

    activity.trackInfoPath = item.path;
    activity.updateInfoText();

    activity.trackInfoReady = true;
    activity.refreshArtist();
    activity.showDialog(2);
  }
}
