/*
 * Ties PlayerActivity to one manager class and holds the fields behind dialog 2. A tap's fetch
 * ends in this screen's AudioInfoCallback, which calls loadTrackInfo. That hands onAudioInfo an
 * error task, a fallback task and a handler. The last two fill these fields, rebuild the text, set
 * infoDialogRequested, refresh the subtitle and open dialog 2.
 */
package com.garbenor.masteran_lovebird;

import android.content.Intent;

/**
 * Player screen whose playlist is kept by Audioplayer_Main_PlaylistManager.
 */
public class Audioplayer_1587441818_54b53e5b88 extends PlayerActivity {

    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation;
    /**
     * Stays false until a fallback or handler run sets it. While it is false, PlayerActivity makes
     * no dialog 2 and showArtist leaves the subtitle as it is.
     */
    boolean infoDialogRequested;
    String infoErrorMessage;

    @Override
    Class<?> manager() {
        return Audioplayer_Main_PlaylistManager.class;
    }

    @Override
    String prefix() {
        return Audioplayer_Main_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent loadIntent(String filename) {
        return Audioplayer_Main_PlaylistManager.newLoadIntent(this, filename);
    }

    @Override
    Playlist playlist() {
        return Audioplayer_Main_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setPlaylist(Playlist playlist) {
        Audioplayer_Main_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    AudioInfoFetcher.Callback infoCallback(AudioItem item) {
        return new Audioplayer_1587441818_54b53e5b88_AudioInfoCallback(this, item);
    }

    @Override
    boolean infoReady() {
        return infoDialogRequested;
    }

    void loadTrackInfo(AudioItem item, AudioInfo info) {
        onAudioInfo(info, new Audioplayer_1587441818_54b53e5b88_TrackInfoErrorTask(this), new Audioplayer_1587441818_54b53e5b88_TrackInfoFallbackTask(this, item), new Audioplayer_1587441818_54b53e5b88_TrackInfoHandler(this, item));
    }

    void removeInfoDialog() {
        removeDialog(2);
    }

    void updateInfoText() {
        makeInfoText(infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation);
    }

    void refreshArtist() {
        showArtist(infoDialogRequested, infoArtist);
    }
}
