package com.garbenor.masteran_lovebird;

final class Audioplayer_1587441742_1881c757cf$17
        implements TrackInfoListener {
    final Audioplayer_1587441742_1881c757cf activity;
    final AudioItem item;

    Audioplayer_1587441742_1881c757cf$17(Audioplayer_1587441742_1881c757cf audioplayer_1587441742_1881c757cf, AudioItem audioitem) {
        activity = audioplayer_1587441742_1881c757cf;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        activity.removeDialog(3);
        Audioplayer_1587441742_1881c757cf.access$5300(activity);
        activity.trackTitle = item.title;
        if (trackinfo != null) {
            activity.trackArtist = trackinfo.artist;
            activity.trackAlbum = trackinfo.album;
            activity.trackGenre = trackinfo.genre;
        } else {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
        }
        activity.trackComment = "";
        activity.trackLocation = item.path;
        Audioplayer_1587441742_1881c757cf.access$5100(activity);
        // Set after the fields are filled and before access$5500 runs.
        activity.trackInfoLoaded = true;
        Audioplayer_1587441742_1881c757cf.access$5500(activity);
        activity.showDialog(2);
    }
}
