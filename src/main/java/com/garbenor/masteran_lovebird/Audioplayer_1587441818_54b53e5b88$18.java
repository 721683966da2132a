package com.garbenor.masteran_lovebird;

/**
 * Fills the same fields as the null case of $17, and access$5500 runs after infoDialogRequested.
 */
final class Audioplayer_1587441818_54b53e5b88$18 implements Runnable {

    final Audioplayer_1587441818_54b53e5b88 this$0;

    final AudioItem val$item;

    Audioplayer_1587441818_54b53e5b88$18(Audioplayer_1587441818_54b53e5b88 audioplayer_lovebird_mod_5_0_audioplayeractivity, AudioItem audioitem) {
        this$0 =  audioplayer_lovebird_mod_5_0_audioplayeractivity;
        val$item =  audioitem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audioplayer_1587441818_54b53e5b88.access$5300(this$0);
        this$0.infoTitle = val$item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoLocation = val$item.path;
        Audioplayer_1587441818_54b53e5b88.access$5100(this$0);
        this$0.infoDialogRequested = true;
        Audioplayer_1587441818_54b53e5b88.access$5500(this$0);
        this$0.showDialog(2);
    }
}
