package com.garbenor.masteran_lovebird;

import android.content.Intent;

/**
 * Player screen whose playlist is kept by its own manager, Audioplayer_1587441742_1881c757cf_PlaylistManager.
 */
public class Audioplayer_1587441742_1881c757cf extends PlayerActivity {

    String trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackLocation;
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
        return Audioplayer_1587441742_1881c757cf_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setPlaylist(Playlist playlist) {
        Audioplayer_1587441742_1881c757cf_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    AudioInfoFetcher.PlaylistCallback infoCallback(AudioItem item) {
        return new Audioplayer_1587441742_1881c757cf$16(this, item);
    }

    @Override
    boolean infoReady() {
        return trackInfoLoaded;
    }

    static void access$3300(Audioplayer_1587441742_1881c757cf screen, AudioItem item, AudioInfo info) {
        screen.onAudioInfo(info, new Audioplayer_1587441742_1881c757cf$19(screen), new Audioplayer_1587441742_1881c757cf$18(screen, item), new Audioplayer_1587441742_1881c757cf$17(screen, item));
    }

    static void access$5300(Audioplayer_1587441742_1881c757cf screen) {
        screen.removeDialog(2);
    }

    static void access$5100(Audioplayer_1587441742_1881c757cf screen) {
        screen.makeInfoText(screen.trackTitle, screen.trackArtist, screen.trackAlbum, screen.trackGenre, screen.trackComment, screen.trackLocation);
    }

    static void access$5500(Audioplayer_1587441742_1881c757cf screen) {
        screen.showArtist(screen.trackInfoLoaded, screen.trackArtist);
    }
}
