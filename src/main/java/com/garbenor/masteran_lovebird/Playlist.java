package com.garbenor.masteran_lovebird;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A playlist: its id, title, metadata and tracks.
 */
public class Playlist {

    public String id;
    public String title;
    public String description;
    public String author;
    public String artwork;
    public String genre;
    public String date;
    public String copyright;
    public String keywords;
    public String category;
    public String language;
    public String version;
    public String url;
    public int flags;
    public final List<AudioItem> tracks = new ArrayList<>();

    public Playlist(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * Reads a playlist file (a JSON object with a "tracks" array) or writes one. Another thread may
     * set state to CANCELLED; a read or write then stops before the next track.
     */
    public static class PlaylistLoader {

        public enum State { READY, LOADING, LOADED, SAVING, SAVED, FAILED, CANCELLED }

        private static final AtomicReferenceFieldUpdater<PlaylistLoader, State> STATE =
                AtomicReferenceFieldUpdater.newUpdater(PlaylistLoader.class, State.class, "state");

        public volatile State state = State.READY;
        /** The time of the file last loaded, in milliseconds since the epoch. */
        public long lastModified;
        private Playlist playlist;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        public boolean isLoading() {
            return state == State.LOADING;
        }

        public boolean isSaving() {
            return state == State.SAVING;
        }

        public boolean isCancelled() {
            return state == State.CANCELLED;
        }

        public boolean hasFailed() {
            return state == State.FAILED;
        }

        /** Moves to the next state unless a cancel came first. */
        private boolean move(State from, State to) {
            return STATE.compareAndSet(this, from, to);
        }

        /**
         * Reads the playlist file at the full path filename. Content that is not a playlist leaves
         * the loader failed.
         */
        public void load(Context context, String filename) throws IOException {
            if (!move(State.READY, State.LOADING)) {
                return;
            }
            try {
                File file = new File(filename);
                if (!file.exists()) {
                    throw new FileNotFoundException(filename);
                }
                lastModified = file.lastModified();
                String text;
                try {
                    text = read(file);
                } catch (FileNotFoundException e) {
                    // The file is there but can't be opened (a directory, no permission)
                    throw new IOException("Cannot read " + filename, e);
                }
                JSONObject json = new JSONObject(text);
                Playlist loaded = new Playlist(string(json, "id"), string(json, "title"));
                loaded.description = string(json, "description");
                loaded.author = string(json, "author");
                loaded.artwork = string(json, "artwork");
                loaded.genre = string(json, "genre");
                loaded.date = string(json, "date");
                loaded.copyright = string(json, "copyright");
                loaded.keywords = string(json, "keywords");
                loaded.category = string(json, "category");
                loaded.language = string(json, "language");
                loaded.version = string(json, "version");
                loaded.url = string(json, "url");
                loaded.flags = json.optInt("flags");
                JSONArray items = json.getJSONArray("tracks");
                for (int i = 0; i < items.length(); i++) {
                    if (isCancelled()) {
                        return;
                    }
                    JSONObject item = items.getJSONObject(i);
                    loaded.tracks.add(new AudioItem(string(item, "path"), string(item, "title"),
                            string(item, "description"), string(item, "type")));
                }
                if (move(State.LOADING, State.LOADED)) {
                    playlist = loaded;
                }
            } catch (JSONException e) {
                move(State.LOADING, State.FAILED);
            } catch (IOException e) {
                move(State.LOADING, State.FAILED);
                throw e;
            }
        }

        /**
         * @return the playlist last loaded, or null if none was.
         */
        public Playlist toPlaylist(Context context) {
            return playlist;
        }

        /**
         * Writes the playlist to the full path filename. A cancel before the file is written
         * leaves it as it was and throws an InterruptedIOException.
         */
        public void save(Context context, String filename) throws IOException {
            if (!move(State.READY, State.SAVING)) {
                throw new InterruptedIOException("Save cancelled: " + filename);
            }
            try {
                JSONObject json = new JSONObject();
                json.put("id", playlist.id);
                json.put("title", playlist.title);
                json.put("description", playlist.description);
                json.put("author", playlist.author);
                json.put("artwork", playlist.artwork);
                json.put("genre", playlist.genre);
                json.put("date", playlist.date);
                json.put("copyright", playlist.copyright);
                json.put("keywords", playlist.keywords);
                json.put("category", playlist.category);
                json.put("language", playlist.language);
                json.put("version", playlist.version);
                json.put("url", playlist.url);
                json.put("flags", playlist.flags);
                JSONArray items = new JSONArray();
                for (AudioItem track : playlist.tracks) {
                    if (isCancelled()) {
                        throw new InterruptedIOException("Save cancelled: " + filename);
                    }
                    items.put(new JSONObject().put("path", track.path).put("title", track.title)
                            .put("description", track.description).put("type", track.type));
                }
                json.put("tracks", items);
                OutputStream out = new FileOutputStream(filename);
                try {
                    out.write(json.toString().getBytes(StandardCharsets.UTF_8));
                } finally {
                    out.close();
                }
                move(State.SAVING, State.SAVED);
            } catch (JSONException e) {
                move(State.SAVING, State.FAILED);
                throw new IOException(e);
            } catch (IOException e) {
                move(State.SAVING, State.FAILED);
                throw e;
            }
        }

        private static String read(File file) throws IOException {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        }

        /** A missing key reads as null, as a null field is not written. */
        private static String string(JSONObject json, String key) {
            return json.isNull(key) ? null : json.optString(key);
        }
    }

    /**
     * Builds a playlist from an id, a title, metadata and one track per index of the arrays given
     * to expand. It is itself the playlist that build gives.
     */
    public static class PlaylistExpander extends Playlist {

        private volatile boolean started;
        private volatile boolean expanding;
        private volatile boolean cancelled;

        public PlaylistExpander(String id, String title) {
            super(id, title);
        }

        /**
         * Adds a track for each file, with the title, description and type at the same index. A
         * cancel stops it before the next track.
         */
        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            started = true;
            expanding = true;
            try {
                for (int i = 0; i < files.length && !cancelled; i++) {
                    tracks.add(new AudioItem(files[i], titles[i], descriptions[i], trackTypes[i]));
                }
            } finally {
                expanding = false;
            }
            return this;
        }

        public Playlist build() {
            started = false;
            return this;
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        /** Whether expand has begun and build has not yet given the playlist. */
        public boolean isStarted() {
            return started;
        }

        public boolean isExpanding() {
            return expanding;
        }
    }
}
