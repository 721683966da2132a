package com.garbenor.masteran_lovebird;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Looks at a track's audio, an http(s) URL or a local file, off the main thread.
 */
final class AudioInfoFetcher {

    /** Told what a look at a track's audio found. */
    interface Callback {
        /** The audio's info, or null when it could not be looked at (after onError). */
        void onResult(AudioInfo info);

        /** Code -3: the audio does not exist; -1: any other I/O failure. */
        void onError(String message, int code);
    }

    private AudioInfoFetcher() {
    }

    static void fetch(final AudioItem item, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AudioInfo info = null;
                try {
                    info = new AudioInfo(item.path, length(item.path));
                } catch (FileNotFoundException e) {
                    callback.onError(e.getMessage(), -3);
                } catch (IOException e) {
                    callback.onError(e.getMessage(), -1);
                }
                callback.onResult(info);
            }
        }, "AudioInfoFetcher").start();
    }

    /** Reads the tags of the audio and tells the listener on the main thread, null if none. */
    static void fetchTrackInfo(final AudioInfo info, final TrackInfoListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final TrackInfo trackInfo = readTags(info.path);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTrackInfo(trackInfo);
                    }
                });
            }
        }, "AudioInfoFetcher").start();
    }

    private static boolean isHttp(String path) {
        return path.startsWith("http://") || path.startsWith("https://");
    }

    /** Length in bytes, -1 when the audio does not tell it (a live stream). */
    private static long length(String path) throws IOException {
        if (isHttp(path)) {
            HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
            try {
                int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                    throw new FileNotFoundException(path + ": HTTP 404");
                }
                if (code >= 400) {
                    throw new IOException(path + ": HTTP " + code);
                }
                return connection.getContentLengthLong();
            } finally {
                connection.disconnect();
            }
        }
        File file = new File(path);
        if (!file.exists()) {
            throw new FileNotFoundException(path + " does not exist");
        }
        try (FileInputStream in = new FileInputStream(file)) {
            return in.getChannel().size();
        } catch (FileNotFoundException e) {
            // The file is there but can't be opened
            throw new IOException(e.getMessage());
        }
    }

    private static TrackInfo readTags(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (isHttp(path)) {
                retriever.setDataSource(path, new HashMap<String, String>());
            } else {
                retriever.setDataSource(path);
            }
            TrackInfo trackInfo = new TrackInfo();
            trackInfo.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            trackInfo.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            trackInfo.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            trackInfo.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            trackInfo.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            trackInfo.performer = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
            if (trackInfo.title == null && trackInfo.artist == null && trackInfo.album == null
                    && trackInfo.year == null && trackInfo.genre == null && trackInfo.performer == null) {
                return null;
            }
            return trackInfo;
        } catch (RuntimeException e) {
            // setDataSource throws IllegalArgumentException or RuntimeException for unreadable audio
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException e) {
                // Nothing more to free
            }
        }
    }
}
