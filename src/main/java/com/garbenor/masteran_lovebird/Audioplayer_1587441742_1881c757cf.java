/*
 * Wires Audioplayer_1587441742_1881c757cf_PlaylistManager and this screen's own info classes into
 * PlayerActivity. A fetch result goes through Audioplayer_1587441742_1881c757cf_AudioInfoCallback
 * to loadTrackInfo, and then into onAudioInfo with an error task, a fallback task and a handler. A
 * failure with code -3 or -1 leaves its message in lastErrorMessage.
 */
package com.garbenor.masteran_lovebird;

import android.content.Intent;

/**
 * Player screen whose playlist is kept by its own manager, Audioplayer_1587441742_1881c757cf_PlaylistManager.
 */
public class Audioplayer_1587441742_1881c757cf extends PlayerActivity {

    String trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackLocation;
    /**
     * This is what infoReady reports, and refreshArtist passes it to showArtist with trackArtist.
     */
    boolean trackInfoLoaded;
    String lastErrorMessage;

    @Override
    Class<?> manager() {
        return Audioplayer_1587441742_1881c757cf_PlaylistManager.class;
    }

    @Override
    String prefix() {
        return Audioplayer_1587441742_1881c757cf_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent loadIntent(String filename) {
        return Audioplayer_1587441742_1881c757cf_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist playlist() {
        // The playlist is read and written through the manager's loaded-playlist accessors, so
        // this screen and its manager share one playlist.
        return Audioplayer_1587441742_1881c757cf_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setPlaylist(Playlist playlist) {
        Audioplayer_1587441742_1881c757cf_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    AudioInfoFetcher.Callback infoCallback(AudioItem item) {
        return new Audioplayer_1587441742_1881c757cf_AudioInfoCallback(this, item);
    }

    @Override
    boolean infoReady() {
        return trackInfoLoaded;
    }

    void loadTrackInfo(AudioItem item, AudioInfo info) {
        // The fallback task and the handler get the item passed in, not the current selection.
        onAudioInfo(info, new Audioplayer_1587441742_1881c757cf_TrackInfoErrorTask(this), new Audioplayer_1587441742_1881c757cf_TrackInfoFallbackTask(this, item), new Audioplayer_1587441742_1881c757cf_TrackInfoHandler(this, item));
    }

    void removeInfoDialog() {
        removeDialog(2);
    }

    void updateInfoText() {
        // makeInfoText takes the six values by position: title, artist, album, genre, comment,
        // location.
        makeInfoText(trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackLocation);
    }

    void refreshArtist() {
        showArtist(trackInfoLoaded, trackArtist);
    }
}
