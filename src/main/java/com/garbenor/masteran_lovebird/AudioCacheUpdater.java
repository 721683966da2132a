/*
 * Handles one intent at a time on the worker thread, and each start first goes to the foreground
 * with the shared cache notification. The update goes to the map registered with AudioCacheService
 * when there is one, so the in-memory cache and the file change together. Only when none is
 * registered is a private map read from the file, changed and written back.
 */
package com.garbenor.masteran_lovebird;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SET_DOWNLOADED records KEY as downloaded at PATH in the cache file AUDIO_CACHE_FILENAME (the
 * map registered under that name, else the file itself) and saves that file. Broadcasts SAVED
 * with KEY, PATH and the request's AUTOPLAY and AUTOPLAY_INTENT, or ERROR with KEY.
 */
public class AudioCacheUpdater extends IntentService {

    private static final String PREFIX = "com.example.masteran_lovebird.";
    private static final String EXTRA_KEY = PREFIX + "extra.KEY";
    private static final String EXTRA_PATH = PREFIX + "extra.PATH";
    private static final String EXTRA_AUTOPLAY = PREFIX + "extra.AUTOPLAY";
    private static final String EXTRA_AUTOPLAY_INTENT = PREFIX + "extra.AUTOPLAY_INTENT";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    /**
     * AudioCacheService starts this with startForegroundService, so every start goes to the
     * foreground at once.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(R.id.audio_download_notification, AudioCacheSaver.foregroundNotification(this));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or any other action is dropped without a broadcast.
        if (intent == null || !(PREFIX + "AudioCacheUpdater.action.SET_DOWNLOADED").equals(intent.getAction())) return;
        String filename = intent.getStringExtra(PREFIX + "extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra(EXTRA_KEY);
        String path = intent.getStringExtra(EXTRA_PATH);
        boolean saved = false;
        // A missing filename, key or path skips all file access and ends in ERROR.
        if (filename != null && filename.length() > 0 && key != null && path != null) {
            try {
                AudioCacheMap map = AudioCacheService.getCacheMap(filename);
                if (map == null) {
                    // When the file does not exist, openFileInput throws FileNotFoundException,
                    // which is an IOException. The result is ERROR, and no new file is created.
                    map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
                    try (InputStream in = openFileInput(filename)) {
                        map.readFrom(in);
                    }
                }
                // Only the name is stored, because item paths are names inside the cache
                // directory: ".../Music/track-1.mp3" becomes "track-1.mp3". If the key is new,
                // adding it may trim the least recently used item and delete its file.
                map.setPath(key, new File(path).getName());
                map.setDownloaded(key, true);
                // State is set last, so a status listener on the registered map sees the path and
                // the downloaded flag already in place.
                map.setState(key, CacheItem.CacheState.DOWNLOADED);
                // The whole map overwrites the file.
                try (OutputStream out = openFileOutput(filename, MODE_PRIVATE)) {
                    map.writeTo(out);
                }
                saved = true;
            } catch (IOException | IllegalArgumentException e) {
            }
        }
        Intent event = new Intent(PREFIX + "AudioCacheUpdater.broadcast." + (saved ? "SAVED" : "ERROR"));
        event.addCategory(Intent.CATEGORY_DEFAULT);
        event.putExtra(EXTRA_KEY, key);
        // Only SAVED carries the path and the autoplay data. ERROR carries just the key, which may
        // be null.
        if (saved) {
            event.putExtra(EXTRA_PATH, path);
            event.putExtra(EXTRA_AUTOPLAY, intent.getBooleanExtra(EXTRA_AUTOPLAY, false));
            // The PendingIntent is forwarded as received, or null when the request had none.
            PendingIntent autoplayIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
            event.putExtra(EXTRA_AUTOPLAY_INTENT, autoplayIntent);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(event);
    }
}
