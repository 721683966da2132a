package com.garbenor.masteran_lovebird;

final class Audioplayer_1587441742_1881c757cf$18
        implements Runnable {
    final Audioplayer_1587441742_1881c757cf activity;
    final AudioItem item;

    Audioplayer_1587441742_1881c757cf$18(Audioplayer_1587441742_1881c757cf audioplayer_1587441742_1881c757cf, AudioItem audioitem) {
        activity = audioplayer_1587441742_1881c757cf;
        item = audioitem;
    }

    @Override
    public final void run() {
        // Same result as a null trackinfo in $17.
        activity.removeDialog(3);
        Audioplayer_1587441742_1881c757cf.access$5300(activity);
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackComment = "";
        activity.trackLocation = item.path;
        Audioplayer_1587441742_1881c757cf.access$5100(activity);
        activity.trackInfoLoaded = true;
        Audioplayer_1587441742_1881c757cf.access$5500(activity);
        activity.showDialog(2);
    }
}
