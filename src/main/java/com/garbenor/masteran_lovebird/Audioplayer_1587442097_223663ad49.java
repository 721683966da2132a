/*
 * Ties PlayerActivity to its own playlist manager and holds the track info that dialog 2 and the
 * action bar show. The screen's AudioInfoCallback calls loadTrackInfo with each fetched result.
 * onAudioInfo then runs the error task, the fallback task or the handler. The last two fill the
 * trackInfo fields, build the text, set trackInfoReady, refresh the subtitle and open dialog 2.
 */
package com.garbenor.masteran_lovebird;

import android.content.Intent;

/**
 * Player screen whose playlist is kept by its own manager, Audioplayer_1587442097_223663ad49_PlaylistManager.
 */
public class Audioplayer_1587442097_223663ad49 extends PlayerActivity {

    String trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoGenre, trackInfoComment, trackInfoPath;
    /**
     * False until the fallback or the handler runs; PlayerActivity makes dialog 2 and sets the
     * artist subtitle only while it is true.
     */
    boolean trackInfoReady;
    String trackInfoError;

    @Override
    Class<?> manager() {
        return Audioplayer_1587442097_223663ad49_PlaylistManager.class;
    }

    @Override
    String prefix() {
        return Audioplayer_1587442097_223663ad49_PlaylistManager.getPrefix();
    }

    @Override
    Intent loadIntent(String filename) {
        return Audioplayer_1587442097_223663ad49_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist playlist() {
        return Audioplayer_1587442097_223663ad49_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setPlaylist(Playlist playlist) {
        Audioplayer_1587442097_223663ad49_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    AudioInfoFetcher.Callback infoCallback(AudioItem item) {
        return new Audioplayer_1587442097_223663ad49_AudioInfoCallback(this, item);
    }

    @Override
    boolean infoReady() {
        return trackInfoReady;
    }

    void loadTrackInfo(AudioItem item, AudioInfo info) {
        onAudioInfo(info, new Audioplayer_1587442097_223663ad49_TrackInfoErrorTask(this), new Audioplayer_1587442097_223663ad49_TrackInfoFallbackTask(this, item), new Audioplayer_1587442097_223663ad49_TrackInfoHandler(this, item));
    }

    void removeInfoDialog() {
        removeDialog(2);
    }

    void updateInfoText() {
        // The field order sets the line order in dialog 2, and empty fields are dropped, so a
        // blank artist leaves no empty line.
        makeInfoText(trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoGenre, trackInfoComment, trackInfoPath);
    }

    void refreshArtist() {
        showArtist(trackInfoReady, trackInfoArtist);
    }
}
