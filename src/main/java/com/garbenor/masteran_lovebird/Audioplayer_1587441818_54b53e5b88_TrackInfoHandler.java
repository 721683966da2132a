/*
 * Turns the tags read from one track into the owning screen's track info, with title and location
 * from the playlist item, then closes progress dialog 3 and shows info dialog 2.
 */
package com.garbenor.masteran_lovebird;

final class Audioplayer_1587441818_54b53e5b88_TrackInfoHandler implements TrackInfoListener {

    final Audioplayer_1587441818_54b53e5b88 owner;

    final AudioItem item;

    Audioplayer_1587441818_54b53e5b88_TrackInfoHandler(Audioplayer_1587441818_54b53e5b88 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        owner.removeDialog(3);
        owner.removeInfoDialog();
        owner.infoTitle = item.title;
        // Null means the tags were unreadable or all empty; blanking them keeps an earlier track's
        // values out.
        if (trackinfo != null) {
            owner.infoArtist = trackinfo.artist;
            owner.infoAlbum = trackinfo.album;
            owner.infoGenre = trackinfo.genre;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        owner.infoComment = "";
        owner.infoLocation = item.path;
        owner.updateInfoText();
        owner.infoDialogRequested = true;
        owner.refreshArtist();
        owner.showDialog(2);
    }
}
