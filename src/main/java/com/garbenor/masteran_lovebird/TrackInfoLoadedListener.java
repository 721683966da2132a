/*
 * Listener that copies a TrackInfo result into the activity's info fields, taking title and path
 * from the AudioItem and artist, album and year from the result, then updates the text, marks the
 * info ready and shows dialog 2.
 */
package com.garbenor.masteran_lovebird;

final class TrackInfoLoadedListener implements TrackInfoListener {
    final AudioPlayerActivity owner;
    final AudioItem item;

    TrackInfoLoadedListener(AudioPlayerActivity activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Fields are filled and trackInfoReady set before refreshArtist and showDialog(2),
        // so both see this track.
        this.owner.removeDialog(3);
        this.owner.removeInfoDialog();
        this.owner.infoTitle = this.item.title;
        // A null result gives the same outcome as TrackInfoFallbackTask: artist, album and year
        // become empty strings, not null.
        if (info != null) {
            this.owner.infoArtist = info.artist;
            this.owner.infoAlbum = info.album;
            this.owner.infoYear = info.year;
        } else {
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoYear = "";
        }
        // The comment field stays empty even when a result is present.
        this.owner.infoComment = "";
        this.owner.infoPath = this.item.path;
        this.owner.updateInfoText();
        this.owner.trackInfoReady = true;
        this.owner.refreshArtist();
        this.owner.showDialog(2);
    }
}
