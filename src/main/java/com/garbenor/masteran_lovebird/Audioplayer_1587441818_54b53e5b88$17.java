package com.garbenor.masteran_lovebird;

final class Audioplayer_1587441818_54b53e5b88$17 implements TrackInfoListener {

    final Audioplayer_1587441818_54b53e5b88 this$0;

    final AudioItem val$item;

    Audioplayer_1587441818_54b53e5b88$17(Audioplayer_1587441818_54b53e5b88 audioplayer_lovebird_mod_5_0_audioplayeractivity, AudioItem audioitem) {
        this$0 =  audioplayer_lovebird_mod_5_0_audioplayeractivity;
        val$item =  audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        this$0.removeDialog(3);
        Audioplayer_1587441818_54b53e5b88.access$5300(this$0);
        this$0.infoTitle = val$item.title;
        // A null trackinfo still opens the dialog, with artist, album and genre blank rather than
        // null. Title and location always come from the item.
        if (trackinfo != null) {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoGenre = trackinfo.genre;
        } else {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        this$0.infoComment = "";
        this$0.infoLocation = val$item.path;
        Audioplayer_1587441818_54b53e5b88.access$5100(this$0);
        this$0.infoDialogRequested = true;
        Audioplayer_1587441818_54b53e5b88.access$5500(this$0);
        this$0.showDialog(2);
    }
}
