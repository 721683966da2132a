package com.garbenor.masteran_lovebird;

/**
 * Bound to one item; fetched info is handed to the activity together with that item.
 */
final class Audioplayer_1587441818_54b53e5b88$16 implements AudioInfoFetcher.PlaylistCallback {

    final Audioplayer_1587441818_54b53e5b88 this$0;

    final AudioItem val$item;

    Audioplayer_1587441818_54b53e5b88$16(Audioplayer_1587441818_54b53e5b88 audioplayer_lovebird_mod_5_0_audioplayeractivity, AudioItem audioitem) {
        this$0 =  audioplayer_lovebird_mod_5_0_audioplayeractivity;
        val$item = audioitem;
    }

    @Override
    public final void onResult(AudioInfo audioinfo) {
        Audioplayer_1587441818_54b53e5b88.access$3300(this$0, val$item, audioinfo);
    }

    @Override
    public final void onError(String s, int i) {
        // Only codes -3 and -1 keep the message in infoErrorMessage; any other code is dropped.
        if (i == -3 || i == -1) {
            this$0.infoErrorMessage = s;
        }
    }
}
