/*
 * Receives the looked-up TrackInfo for one item and copies its artist, album and genre onto the
 * activity, while title and location always come from the item. It then rebuilds the info text,
 * marks the info loaded, refreshes the artist and shows dialog 2.
 */
package com.garbenor.masteran_lovebird;

final class Audioplayer_1587441742_1881c757cf_TrackInfoHandler
        implements TrackInfoListener {
    final Audioplayer_1587441742_1881c757cf activity;
    final AudioItem item;

    Audioplayer_1587441742_1881c757cf_TrackInfoHandler(Audioplayer_1587441742_1881c757cf activity, AudioItem audioitem) {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        activity.removeDialog(3);
        activity.removeInfoDialog();
        activity.trackTitle = item.title;
        // A null trackinfo leaves artist, album and genre as empty strings rather than null, so
        // the dialog still opens.
        if (trackinfo != null) {
            activity.trackArtist = trackinfo.artist;
            activity.trackAlbum = trackinfo.album;
            activity.trackGenre = trackinfo.genre;
        } else {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
        }
        // The comment field is always cleared; TrackInfo is never read for it.
        activity.trackComment = "";
        activity.trackLocation = item.path;
        activity.updateInfoText();
        // Set after the fields are filled and before refreshArtist runs.
        activity.trackInfoLoaded = true;
        activity.refreshArtist();
        activity.showDialog(2);
    }
}
