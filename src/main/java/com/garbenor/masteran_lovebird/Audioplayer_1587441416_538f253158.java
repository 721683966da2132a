/*
 * Wires PlaylistManager and the Audioplayer_1587441416_538f253158_ info classes into
 * PlayerActivity. A fetch result goes from the AudioInfoCallback to loadTrackInfo and then to
 * onAudioInfo. After that, the fallback task or the TrackInfoHandler fills the six fields, sets
 * audioInfoRequested and shows dialog 2. The error task only closes dialog 3 and shows a toast.
 */
package com.garbenor.masteran_lovebird;

import android.content.Intent;

/**
 * Player screen whose playlist is kept by PlaylistManager.
 */
public class Audioplayer_1587441416_538f253158 extends PlayerActivity {

    String trackTitle, trackArtist, performer, album, trackDescription, trackPath;
    /**
     * Stays false until the fallback task or the handler sets it. infoReady and refreshArtist read
     * it.
     */
    boolean audioInfoRequested;
    String lastErrorMessage;

    @Override
    Class<?> manager() {
        return PlaylistManager.class;
    }

    @Override
    String prefix() {
        return PlaylistManager.getActionPrefix();
    }

    @Override
    Intent loadIntent(String filename) {
        return PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist playlist() {
        return PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setPlaylist(Playlist playlist) {
        PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    AudioInfoFetcher.Callback infoCallback(AudioItem item) {
        return new Audioplayer_1587441416_538f253158_AudioInfoCallback(this, item);
    }

    @Override
    boolean infoReady() {
        return audioInfoRequested;
    }

    void loadTrackInfo(AudioItem item, AudioInfo info) {
        onAudioInfo(info, new Audioplayer_1587441416_538f253158_TrackInfoErrorTask(this), new Audioplayer_1587441416_538f253158_TrackInfoFallbackTask(this, item), new Audioplayer_1587441416_538f253158_TrackInfoHandler(this, item));
    }

    void removeInfoDialog() {
        removeDialog(2);
    }

    void updateInfoText() {
        // makeInfoText takes the values by position. Here performer fills the third slot and album
        // the fourth, and album is always blank after either task runs.
        makeInfoText(trackTitle, trackArtist, performer, album, trackDescription, trackPath);
    }

    void refreshArtist() {
        showArtist(audioInfoRequested, trackArtist);
    }
}
