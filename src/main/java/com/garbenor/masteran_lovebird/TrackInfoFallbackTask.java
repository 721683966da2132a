/*
 * Runnable that fills the activity's track info from the AudioItem alone, with empty artist,
 * album, year and comment, then refreshes the text and artist and shows dialog 2.
 */
package com.garbenor.masteran_lovebird;

final class TrackInfoFallbackTask implements Runnable {
    final AudioPlayerActivity owner;
    final AudioItem item;

    TrackInfoFallbackTask(AudioPlayerActivity activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        // Same fields and order as TrackInfoLoadedListener with no lookup data.
        this.owner.removeDialog(3);
        this.owner.removeInfoDialog();
        this.owner.infoTitle = this.item.title;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoYear = "";
        this.owner.infoComment = "";
        this.owner.infoPath = this.item.path;
        this.owner.updateInfoText();
        // Set before refreshArtist and showDialog(2) so both see the fields filled above.
        this.owner.trackInfoReady = true;
        this.owner.refreshArtist();
        this.owner.showDialog(2);
    }
}
