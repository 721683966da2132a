/*
 * Passes what AudioInfoFetcher found for one track to the owning screen: an error message goes
 * into infoErrorMessage, then the info, null after an error, goes to loadTrackInfo.
 */
package com.garbenor.masteran_lovebird;

final class Audioplayer_1587441818_54b53e5b88_AudioInfoCallback implements AudioInfoFetcher.Callback {

    final Audioplayer_1587441818_54b53e5b88 owner;

    final AudioItem item;

    Audioplayer_1587441818_54b53e5b88_AudioInfoCallback(Audioplayer_1587441818_54b53e5b88 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onResult(AudioInfo info) {
        owner.loadTrackInfo(item, info);
    }

    @Override
    public final void onError(String message, int code) {
        // Both codes the fetcher sends, -3 and -1, keep the message.
        if (code == -3 || code == -1) {
            owner.infoErrorMessage = message;
        }
    }
}
