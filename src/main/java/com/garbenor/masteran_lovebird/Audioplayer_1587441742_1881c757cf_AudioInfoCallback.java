/*
 * Carries one item's fetch outcome back to its Audioplayer_1587441742_1881c757cf screen. Calls
 * arrive on the fetcher's own thread, not the main thread.
 */
package com.garbenor.masteran_lovebird;

final class Audioplayer_1587441742_1881c757cf_AudioInfoCallback
        implements AudioInfoFetcher.Callback {
    final Audioplayer_1587441742_1881c757cf activity;
    final AudioItem item;

    Audioplayer_1587441742_1881c757cf_AudioInfoCallback(Audioplayer_1587441742_1881c757cf activity, AudioItem audioitem) {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void onResult(AudioInfo info) {
        // AudioInfoFetcher calls this after onError as well, with null, so loadTrackInfo also sees
        // failures.
        activity.loadTrackInfo(item, info);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 keep their message in lastErrorMessage. All other codes are
        // ignored.
        if (code == -3 || code == -1) {
            activity.lastErrorMessage = message;
        }
    }
}
