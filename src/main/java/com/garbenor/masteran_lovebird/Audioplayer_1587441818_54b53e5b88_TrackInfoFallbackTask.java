/*
 * Runs on the UI thread when the fetched info has length -1, so dialog 2 shows only the item's
 * title and path.
 */
package com.garbenor.masteran_lovebird;

/**
 * Fills the same fields as the null case of Audioplayer_1587441818_54b53e5b88_TrackInfoHandler, and refreshArtist runs after infoDialogRequested is set.
 */
final class Audioplayer_1587441818_54b53e5b88_TrackInfoFallbackTask implements Runnable {

    final Audioplayer_1587441818_54b53e5b88 owner;

    final AudioItem item;

    Audioplayer_1587441818_54b53e5b88_TrackInfoFallbackTask(Audioplayer_1587441818_54b53e5b88 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        // Dropping the old dialog 2 makes showDialog(2) below build a new one from the new
        // infoText instead of reusing the stale one.
        owner.removeInfoDialog();
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoLocation = item.path;
        owner.updateInfoText();
        owner.infoDialogRequested = true;
        owner.refreshArtist();
        owner.showDialog(2);
    }
}
