package com.garbenor.masteran_lovebird;

import android.content.Intent;

/**
 * Player screen whose playlist is kept by PlaylistManager.
 */
public class Audioplayer_1587441416_538f253158 extends PlayerActivity {

    String trackTitle, interpret, performer, album, downloadStatus, localFilename;
    boolean audioInfoRequested;
    String lastFailedAction;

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
    AudioInfoFetcher.PlaylistCallback infoCallback(AudioItem item) {
        return new Audioplayer_1587441416_538f253158$16(this, item);
    }

    @Override
    boolean infoReady() {
        return audioInfoRequested;
    }

    static void access$3300(Audioplayer_1587441416_538f253158 screen, AudioItem item, AudioInfo info) {
        screen.onAudioInfo(info, new Audioplayer_1587441416_538f253158$19(screen), new Audioplayer_1587441416_538f253158$18(screen, item), new Audioplayer_1587441416_538f253158$17(screen, item));
    }

    static void access$5300(Audioplayer_1587441416_538f253158 screen) {
        screen.removeDialog(2);
    }

    static void access$5100(Audioplayer_1587441416_538f253158 screen) {
        screen.makeInfoText(screen.trackTitle, screen.interpret, screen.performer, screen.album, screen.downloadStatus, screen.localFilename);
    }

    static void access$5500(Audioplayer_1587441416_538f253158 screen) {
        screen.showArtist(screen.audioInfoRequested, screen.interpret);
    }
}
