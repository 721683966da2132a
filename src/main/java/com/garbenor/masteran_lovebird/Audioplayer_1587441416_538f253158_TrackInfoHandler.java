/*
 * Closes dialog 3 and the owner's info dialog, then copies the item's path and description into
 * the owner, along with artist, title and performer from trackInfo. Those three become empty
 * strings when trackInfo is null, and album is always cleared. After that it refreshes the text
 * and artist and shows dialog 2.
 */
package com.garbenor.masteran_lovebird;

/** Show track info in audiofile info dialog */
final class Audioplayer_1587441416_538f253158_TrackInfoHandler implements TrackInfoListener {
    final Audioplayer_1587441416_538f253158 owner;
    final AudioItem audioItem;

    Audioplayer_1587441416_538f253158_TrackInfoHandler(Audioplayer_1587441416_538f253158 owner, AudioItem audiofile) {
        this.owner = owner;
        this.audioItem = audiofile;
    }

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
  		owner.removeInfoDialog();
  			owner.trackPath = audioItem.path;
  			if(trackInfo != null) {
  				owner.trackArtist = trackInfo.artist;
  				owner.trackTitle = trackInfo.title;
  				owner.performer = trackInfo.performer;
  			} else {
  				owner.trackArtist = "";
  				owner.trackTitle = "";
  				owner.performer = "";
  			}
  			owner.album = "";
			owner.trackDescription = audioItem.description;
			// Runs only after every field is assigned, so updateInfoText and refreshArtist read
			// this item's values.
			owner.updateInfoText();
			owner.audioInfoRequested = true;
			owner.refreshArtist();
			owner.showDialog(2);
	}
}
