/*
 * Fills the activity's track info from a TrackInfo result, after removing dialog 3 and the info
 * dialog. Title and path always come from the item, and the comment is always cleared. Then the
 * text is updated, the info is marked ready, the artist is refreshed and dialog 2 is shown.
 */
package com.garbenor.masteran_lovebird;

final class Audioplayer_1587442097_223663ad49_TrackInfoHandler implements TrackInfoListener {
  final Audioplayer_1587442097_223663ad49 activity;
  final AudioItem item;

  Audioplayer_1587442097_223663ad49_TrackInfoHandler(Audioplayer_1587442097_223663ad49 activity,
      AudioItem audioItem) {
    this.activity = activity;
    item = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo track) {
    activity.removeDialog(3);
    activity.removeInfoDialog();
    activity.trackInfoTitle = item.title;

    // A null track gives empty strings for artist, album and genre.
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
    activity.updateInfoText();

    activity.trackInfoReady = true;

    activity.refreshArtist();
    activity.showDialog(2);
  }
}
