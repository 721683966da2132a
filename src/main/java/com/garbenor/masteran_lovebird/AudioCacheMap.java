package com.garbenor.masteran_lovebird;

import android.net.Uri;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The cached items, keyed by the URI they come from, least recently used first. An item's path
 * is the name of its file in getDirectory(). The methods are synchronized, as the saver, loader
 * and updater use a map on their worker threads.
 */
public class AudioCacheMap {

    public interface ItemListener {
        void onItemRemoved(String key, String path, boolean deleted);
    }

    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    public volatile AudioCacheApi.StatusListener statusListener;
    public volatile ItemListener itemListener;

    private final int maxItems;
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<>(16, 0.75f, true);

    public AudioCacheMap(int maxItems, ItemListener itemListener) {
        this.maxItems = maxItems;
        this.itemListener = itemListener;
    }

    /**
     * The app's own music folder, which needs no permission. AudioCacheService sets it when it is
     * created, before the saver, loader and updater it starts make maps of their own.
     */
    static volatile File directory;

    public String getDirectory() {
        return directory != null ? directory.getPath() : "";
    }

    public synchronized boolean contains(String key) {
        return key != null && items.containsKey(key);
    }

    public synchronized CacheItem getItem(String key) {
        CacheItem item = key != null ? items.get(key) : null;
        return item != null ? item : CacheItem.empty();
    }

    public synchronized CacheItem.CacheState getState(String key) {
        return getItem(key).state;
    }

    public synchronized boolean isDownloaded(String key) {
        return getItem(key).downloaded;
    }

    public synchronized String getFileName(String key) {
        return getItem(key).path;
    }

    public synchronized String getFilePath(String key) {
        String name = getItem(key).path;
        return name.length() > 0 ? new File(getDirectory(), name).getPath() : "";
    }

    /**
     * A file name in getDirectory() from the URI's last segment that neither a file there nor
     * another item uses: "track.mp3", else "track-1.mp3", "track-2.mp3" and so on.
     */
    public synchronized String createTargetPath(String uri) {
        String name = Uri.parse(uri).getLastPathSegment();
        if (name == null || name.trim().length() == 0) name = "audio";
        name = name.replaceAll("[\\\\/:*?\"<>|]", "_");
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        File directory = new File(getDirectory());
        String candidate = name;
        for (int i = 1; isTaken(directory, candidate, uri); i++) {
            candidate = base + "-" + i + extension;
        }
        return candidate;
    }

    private boolean isTaken(File directory, String name, String key) {
        if (new File(directory, name).exists()) return true;
        for (CacheItem item : items.values()) {
            if (!item.key.equals(key) && item.path.equalsIgnoreCase(name)) return true;
        }
        return false;
    }

    public synchronized void setPath(String key, String path) {
        item(key).path = path != null ? path : "";
    }

    public synchronized void setDownloaded(String key, boolean downloaded) {
        item(key).downloaded = downloaded;
    }

    public synchronized void setProgress(String key, int progress) {
        item(key).progress = progress;
    }

    public synchronized void setProgressAndState(String key, int progress, CacheItem.CacheState state) {
        setProgress(key, progress);
        setState(key, state);
    }

    /**
     * Adds the item when it is not there, and tells statusListener when that or the state changes
     * anything.
     */
    public synchronized void setState(String key, CacheItem.CacheState state) {
        boolean changed = !items.containsKey(key);
        CacheItem item = item(key);
        if (item.state != state) changed = true;
        item.state = state;
        AudioCacheApi.StatusListener listener = statusListener;
        if (changed && listener != null) listener.onStatusChanged(key, state);
    }

    /**
     * Adds copies of the other map's items that this one lacks.
     */
    public void mergeFrom(AudioCacheMap other) {
        if (other == null || other == this) return;
        List<CacheItem> others;
        synchronized (other) {
            others = new ArrayList<>(other.items.values());
        }
        synchronized (this) {
            for (CacheItem item : others) {
                if (!items.containsKey(item.key)) {
                    items.put(item.key, new CacheItem(item.key, item.path, item.downloaded, item.state, item.progress));
                    trim();
                }
            }
        }
    }

    public synchronized void writeTo(OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(new BufferedOutputStream(out));
        data.writeInt(items.size());
        for (CacheItem item : items.values()) {
            data.writeUTF(item.key);
            data.writeUTF(item.path);
            data.writeBoolean(item.downloaded);
            data.writeUTF(item.state.name());
            data.writeInt(item.progress);
        }
        data.flush();
    }

    public synchronized void readFrom(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        int count = data.readInt();
        if (count < 0) throw new IOException("Not an audio cache file");
        for (int i = 0; i < count; i++) {
            String key = data.readUTF();
            String path = data.readUTF();
            boolean downloaded = data.readBoolean();
            String state = data.readUTF();
            int progress = data.readInt();
            try {
                items.put(key, new CacheItem(key, path, downloaded, CacheItem.CacheState.valueOf(state), progress));
            } catch (IllegalArgumentException e) {
                throw new IOException("Not an audio cache file", e);
            }
        }
    }

    private CacheItem item(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem(key, "", false, CacheItem.CacheState.READY, 0);
            items.put(key, item);
            trim();
        }
        return item;
    }

    /**
     * Past maxItems the least recently used items go, with their files.
     */
    private void trim() {
        Iterator<CacheItem> iterator = items.values().iterator();
        while (items.size() > maxItems && iterator.hasNext()) {
            CacheItem eldest = iterator.next();
            iterator.remove();
            String path = "";
            boolean deleted = true;
            if (eldest.path.length() > 0) {
                File file = new File(getDirectory(), eldest.path);
                path = file.getPath();
                deleted = file.delete() || !file.exists();
            }
            ItemListener listener = itemListener;
            if (listener != null) listener.onItemRemoved(eldest.key, path, deleted);
        }
    }
}
