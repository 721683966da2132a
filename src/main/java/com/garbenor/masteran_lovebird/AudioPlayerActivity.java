/*
 * Plugs one playlist manager and this screen's info handlers into PlayerActivity through its
 * overrides. The fields hold the values the info dialog shows. updateInfoText and refreshArtist
 * pass them on to PlayerActivity.
 */
package com.garbenor.masteran_lovebird;

import android.content.Intent;

/**
 * Player screen whose playlist is kept by Audioplayer_1587439700_ef998e8832_PlaylistManager.
 */
public class AudioPlayerActivity extends PlayerActivity {

    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoComment;
    String infoPath;
    /**
     * This is what infoReady reports, and refreshArtist passes it to showArtist together with
     * infoArtist.
     */
    boolean trackInfoReady;
    String trackInfoError;

    @Override
    Class<?> manager() {
        return Audioplayer_1587439700_ef998e8832_PlaylistManager.class;
    }

    @Override
    String prefix() {
        return Audioplayer_1587439700_ef998e8832_PlaylistManager.getPrefix();
    }

    @Override
    Intent loadIntent(String filename) {
        return Audioplayer_1587439700_ef998e8832_PlaylistManager.createLoadIntent(this, filename);
    }

    @Override
    Playlist playlist() {
        return Audioplayer_1587439700_ef998e8832_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setPlaylist(Playlist playlist) {
        Audioplayer_1587439700_ef998e8832_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    AudioInfoFetcher.Callback infoCallback(AudioItem item) {
        return new TrackInfoRequestCallback(this, item);
    }

    @Override
    boolean infoReady() {
        return trackInfoReady;
    }

    void loadTrackInfoData(AudioItem item, AudioInfo info) {
        // The fallback task and the loaded listener are tied to the item, so the info lands on the
        // track that was asked about even if the selection changed since.
        onAudioInfo(info, new TrackInfoErrorTask(this), new TrackInfoFallbackTask(this, item), new TrackInfoLoadedListener(this, item));
    }

    void removeInfoDialog() {
        // Removing dialog 2 discards its built state, so the next showDialog(2) builds it again
        // from the current fields.
        removeDialog(2);
    }

    void updateInfoText() {
        makeInfoText(infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoPath);
    }

    void refreshArtist() {
        showArtist(trackInfoReady, infoArtist);
    }
}
