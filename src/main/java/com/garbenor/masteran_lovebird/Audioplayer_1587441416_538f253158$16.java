package com.garbenor.masteran_lovebird;

/** 
 * Receives the audio file info requested for an audio item
 */
final class Audioplayer_1587441416_538f253158$16 implements AudioInfoFetcher.PlaylistCallback {
    final Audioplayer_1587441416_538f253158 owner;
    final AudioItem audioItem;

    Audioplayer_1587441416_538f253158$16(Audioplayer_1587441416_538f253158 owner, AudioItem audiofile) {
        this.owner = owner;
        this.audioItem = audiofile;
    }

	@Override
	public final void onResult(AudioInfo audiofileInfo) {		
		// Passes the item captured at request time, not the owner's current selection.
		Audioplayer_1587441416_538f253158.access$3300(owner, audioItem, audiofileInfo);
	}
	
	@Override
	public final void onError(String action, int errorCode) {
		// Remember the request for error codes -3 and -1
		if(errorCode == -3 || errorCode == -1){
   	    	owner.lastFailedAction = action;
       }
	}
};
