package com.garbenor.masteran_lovebird;

final class Audioplayer_1587441742_1881c757cf$16
        implements AudioInfoFetcher.PlaylistCallback {
    final Audioplayer_1587441742_1881c757cf activity;
    final AudioItem item;

    Audioplayer_1587441742_1881c757cf$16(Audioplayer_1587441742_1881c757cf audioplayer_1587441742_1881c757cf, AudioItem audioitem) {
        activity = audioplayer_1587441742_1881c757cf;
        item = audioitem;
    }

    @Override
    public final void onResult(AudioInfo audioinfo) {
        Audioplayer_1587441742_1881c757cf.access$3300(activity, item, audioinfo);
    }

    @Override
    public final void onError(String s, int i) {
        // Only codes -3 and -1 keep their message in lastErrorMessage. All other codes are
        // ignored.
        if (i == -3 || i == -1) {
            activity.lastErrorMessage = s;
        }
    }
}
