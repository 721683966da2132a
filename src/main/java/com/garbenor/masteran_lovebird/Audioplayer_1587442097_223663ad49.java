package com.garbenor.masteran_lovebird;

import android.content.Intent;

/**
 * Player screen whose playlist is kept by its own manager, Audioplayer_1587442097_223663ad49_PlaylistManager.
 */
public class Audioplayer_1587442097_223663ad49 extends PlayerActivity {

    String trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoGenre, trackInfoComment, trackInfoPath;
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
    AudioInfoFetcher.PlaylistCallback infoCallback(AudioItem item) {
        return new Audioplayer_1587442097_223663ad49$16(this, item);
    }

    @Override
    boolean infoReady() {
        return trackInfoReady;
    }

    static void access$3300(Audioplayer_1587442097_223663ad49 screen, AudioItem item, AudioInfo info) {
        screen.onAudioInfo(info, new Audioplayer_1587442097_223663ad49$19(screen), new Audioplayer_1587442097_223663ad49$18(screen, item), new Audioplayer_1587442097_223663ad49$17(screen, item));
    }

    static void access$5300(Audioplayer_1587442097_223663ad49 screen) {
        screen.removeDialog(2);
    }

    static void access$5100(Audioplayer_1587442097_223663ad49 screen) {
        screen.makeInfoText(screen.trackInfoTitle, screen.trackInfoArtist, screen.trackInfoAlbum, screen.trackInfoGenre, screen.trackInfoComment, screen.trackInfoPath);
    }

    static void access$5500(Audioplayer_1587442097_223663ad49 screen) {
        screen.showArtist(screen.trackInfoReady, screen.trackInfoArtist);
    }
}
