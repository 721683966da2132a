/*
 * Closes dialog 3 and the owner's info dialog, then fills the owner's track fields from the audio
 * item alone. It then refreshes the info text and artist, marks audio info as requested and shows
 * dialog 2.
 */
package com.garbenor.masteran_lovebird;

/** Shows the audiofile info dialog without track details */
final class Audioplayer_1587441416_538f253158_TrackInfoFallbackTask implements Runnable {
    final Audioplayer_1587441416_538f253158 owner;
    final AudioItem audioItem;

    Audioplayer_1587441416_538f253158_TrackInfoFallbackTask(Audioplayer_1587441416_538f253158 owner, AudioItem audiofile) {
        this.owner = owner;
        this.audioItem = audiofile;
    }

	@Override
	public final void run() {
		owner.removeDialog(3);
  		owner.removeInfoDialog();
  			owner.trackPath = audioItem.path;
  			// Artist, title, performer and album are blanked so that values from a previously
  			// shown item do not remain.
  			owner.trackArtist = "";
  			owner.trackTitle = "";
  			owner.performer = "";
  			owner.album = "";
  			owner.trackDescription = audioItem.description;
  			owner.updateInfoText();
			owner.audioInfoRequested = true;
			owner.refreshArtist();
			owner.showDialog(2);
	}
}
