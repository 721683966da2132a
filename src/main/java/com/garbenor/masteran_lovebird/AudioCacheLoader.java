/*
 * Each intent is handled on the IntentService worker thread, so loads run one after another. The
 * result reaches callers only as a local broadcast whose action ends in the result word.
 */
package com.garbenor.masteran_lovebird;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the cache file FILENAME from the app's files directory into a new map and registers it
 * with AudioCacheService.putCacheMap. Broadcasts LOADED, FILE_NOT_FOUND or ERROR with FILENAME
 * and the request's MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {

    private static final String PREFIX = "com.example.masteran_lovebird.";
    private static final String EXTRA_FILENAME = PREFIX + "extra.FILENAME";
    private static final String EXTRA_MERGE_AND_DELETE = PREFIX + "extra.MERGE_AND_DELETE";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        String result;
        // This map has the default size and no item listener. readFrom does not trim, so a file
        // holding more items than that keeps all of them until the next addition trims.
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
        try (InputStream in = openFileInput(filename)) {
            map.readFrom(in);
            // The map is registered only after a full read. A truncated file throws EOFException,
            // and a bad state name throws IOException from readFrom, so nothing half-read is
            // registered.
            AudioCacheService.putCacheMap(filename, map);
            result = "LOADED";
        } catch (FileNotFoundException e) {
            // This catch has to come before the IOException one below, because
            // FileNotFoundException is a subclass of it.
            result = "FILE_NOT_FOUND";
        } catch (IOException | IllegalArgumentException e) {
            result = "ERROR";
        }
        Intent event = new Intent(PREFIX + "AudioCacheLoader.broadcast." + result);
        event.addCategory(Intent.CATEGORY_DEFAULT);
        event.putExtra(EXTRA_FILENAME, filename);
        // MERGE_AND_DELETE is echoed unchanged, false when absent, so the receiver decides what a
        // load means.
        event.putExtra(EXTRA_MERGE_AND_DELETE, intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(event);
    }
}
