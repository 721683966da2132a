/*
 * Fetcher callback that passes a successful result, together with the requested item, to the
 * activity's loadTrackInfoData.
 */
package com.garbenor.masteran_lovebird;

final class TrackInfoRequestCallback implements AudioInfoFetcher.Callback {
    final AudioPlayerActivity owner;
    final AudioItem item;

    TrackInfoRequestCallback(AudioPlayerActivity activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResult(AudioInfo info) {
        this.owner.loadTrackInfoData(this.item, info);
    }

    @Override
    public final void onError(String message, int status) {
        // Only statuses -3 and -1 store the message in trackInfoError; other codes leave it
        // unchanged.
        if (status == -3 || status == -1) {
            this.owner.trackInfoError = message;
        }
    }
}
