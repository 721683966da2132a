package com.garbenor.masteran_lovebird;

/** 
 * Receives the audio file info requested for an audio item
 */
final class Audioplayer_1587441416_538f253158_AudioInfoCallback implements AudioInfoFetcher.Callback {
    final Audioplayer_1587441416_538f253158 owner;
    final AudioItem audioItem;

    Audioplayer_1587441416_538f253158_AudioInfoCallback(Audioplayer_1587441416_538f253158 owner, AudioItem audiofile) {
        this.owner = owner;
        this.audioItem = audiofile;
    }

	@Override
	public final void onResult(AudioInfo audiofileInfo) {		
		// Passes the item captured at request time, not the owner's current selection.
		owner.loadTrackInfo(audioItem, audiofileInfo);
	}
	
	@Override
	public final void onError(String message, int errorCode) {
		// Remember the message for error codes -3 and -1
		if(errorCode == -3 || errorCode == -1){
   	    	owner.lastErrorMessage = message;
       }
	}
}
