package com.garbenor.masteran_lovebird;

import android.widget.Toast;

final class Audioplayer_1587441818_54b53e5b88$19 implements Runnable {

    final Audioplayer_1587441818_54b53e5b88 this$0;

    Audioplayer_1587441818_54b53e5b88$19(Audioplayer_1587441818_54b53e5b88 audioplayer_lovebird_mod_5_0_audioplayeractivity) {
        this$0 =  audioplayer_lovebird_mod_5_0_audioplayeractivity;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG; dialog 3 is removed and no info dialog opens.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
