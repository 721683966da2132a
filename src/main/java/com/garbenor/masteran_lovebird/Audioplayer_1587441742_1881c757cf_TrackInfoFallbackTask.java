/*
 * Fills the activity's track fields from the item alone, taking its title and path and leaving
 * artist, album, genre and comment blank. It then rebuilds the info text, sets trackInfoLoaded,
 * refreshes the artist and shows dialog 2, in that order.
 */
package com.garbenor.masteran_lovebird;

final class Audioplayer_1587441742_1881c757cf_TrackInfoFallbackTask
        implements Runnable {
    final Audioplayer_1587441742_1881c757cf activity;
    final AudioItem item;

    Audioplayer_1587441742_1881c757cf_TrackInfoFallbackTask(Audioplayer_1587441742_1881c757cf activity, AudioItem audioitem) {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void run() {
        // Same result as a null trackinfo in _TrackInfoHandler.
        activity.removeDialog(3);
        activity.removeInfoDialog();
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackComment = "";
        activity.trackLocation = item.path;
        activity.updateInfoText();
        activity.trackInfoLoaded = true;
        activity.refreshArtist();
        activity.showDialog(2);
    }
}
