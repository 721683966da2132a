package com.garbenor.masteran_lovebird;

/** Shows the audiofile info dialog without track details */
final class Audioplayer_1587441416_538f253158$18 implements Runnable {
    final Audioplayer_1587441416_538f253158 owner;
    final AudioItem audioItem;

    Audioplayer_1587441416_538f253158$18(Audioplayer_1587441416_538f253158 owner, AudioItem audiofile) {
        this.owner = owner;
        this.audioItem = audiofile;
    }

	@Override
	public final void run() {
		// Fallback path: every text field is blanked so nothing from an earlier item remains in
		// dialog 2.
		owner.removeDialog(3);
  		Audioplayer_1587441416_538f253158.access$5300(owner);
  			owner.localFilename = audioItem.path;
  			owner.interpret = "";
  			owner.trackTitle = "";
  			owner.performer = "";
  			owner.album = "";
  			owner.downloadStatus = audioItem.description;
  			Audioplayer_1587441416_538f253158.access$5100(owner);
			owner.audioInfoRequested = true;
			Audioplayer_1587441416_538f253158.access$5500(owner);
			owner.showDialog(2);
	}
};
