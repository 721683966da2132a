package com.garbenor.masteran_lovebird;

final class Audioplayer_1587442097_223663ad49$17 implements TrackInfoListener {
  final Audioplayer_1587442097_223663ad49 activity;
  final AudioItem item;

  Audioplayer_1587442097_223663ad49$17(Audioplayer_1587442097_223663ad49 after,
      AudioItem audioItem) {
    activity = after;
    item = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo track) {
    activity.removeDialog(3);
    Audioplayer_1587442097_223663ad49.access$5300(activity);
    activity.trackInfoTitle = item.title;

    // A null track still shows the dialog, with empty strings instead of null for artist, album
    // and genre.
    if (null != track) {
      activity.trackInfoArtist = track.artist;
      activity.trackInfoAlbum = track.album;

      activity.trackInfoGenre = track.genre;
    } else {
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoGenre = "";
    }
    activity.trackInfoComment = "";
    activity.trackInfoPath = item.path;
    Audioplayer_1587442097_223663ad49.access$5100(activity);

    // Set before showDialog(2) so the dialog reads filled-in fields.
    activity.trackInfoReady = true;

    Audioplayer_1587442097_223663ad49.access$5500(activity);
    activity.showDialog(2);
  }
}
