package com.garbenor.masteran_lovebird;

import android.content.Intent;

/**
 * Player screen whose playlist is kept by Audioplayer_Main_PlaylistManager.
 */
public class Audioplayer_1587441818_54b53e5b88 extends PlayerActivity {

    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoLocation;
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
    AudioInfoFetcher.PlaylistCallback infoCallback(AudioItem item) {
        return new Audioplayer_1587441818_54b53e5b88$16(this, item);
    }

    @Override
    boolean infoReady() {
        return infoDialogRequested;
    }

    static void access$3300(Audioplayer_1587441818_54b53e5b88 screen, AudioItem item, AudioInfo info) {
        screen.onAudioInfo(info, new Audioplayer_1587441818_54b53e5b88$19(screen), new Audioplayer_1587441818_54b53e5b88$18(screen, item), new Audioplayer_1587441818_54b53e5b88$17(screen, item));
    }

    static void access$5300(Audioplayer_1587441818_54b53e5b88 screen) {
        screen.removeDialog(2);
    }

    static void access$5100(Audioplayer_1587441818_54b53e5b88 screen) {
        screen.makeInfoText(screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoGenre, screen.infoComment, screen.infoLocation);
    }

    static void access$5500(Audioplayer_1587441818_54b53e5b88 screen) {
        screen.showArtist(screen.infoDialogRequested, screen.infoArtist);
    }
}
