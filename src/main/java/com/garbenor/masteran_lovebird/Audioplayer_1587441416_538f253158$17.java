package com.garbenor.masteran_lovebird;

/** Show track info in audiofile info dialog */
final class Audioplayer_1587441416_538f253158$17 implements TrackInfoListener {
    final Audioplayer_1587441416_538f253158 owner;
    final AudioItem audioItem;

    Audioplayer_1587441416_538f253158$17(Audioplayer_1587441416_538f253158 owner, AudioItem audiofile) {
        this.owner = owner;
        this.audioItem = audiofile;
    }

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 is removed before dialog 2 is shown, so the two are never up together.
		owner.removeDialog(3);
  		Audioplayer_1587441416_538f253158.access$5300(owner);
  			owner.localFilename = audioItem.path;
  			if(trackInfo != null) {
  				owner.interpret = trackInfo.artist;
  				owner.trackTitle = trackInfo.title;
  				owner.performer = trackInfo.performer;
  			} else {
  				owner.interpret = "";
  				owner.trackTitle = "";
  				owner.performer = "";
  			}
  			// Album is always cleared, even when track info exists.
  			owner.album = "";
			owner.downloadStatus = audioItem.description;
			Audioplayer_1587441416_538f253158.access$5100(owner);
			owner.audioInfoRequested = true;
			Audioplayer_1587441416_538f253158.access$5500(owner);
			owner.showDialog(2);
	}
};
