package com.garbenor.masteran_lovebird;

/**
 * One entry of the audio cache: the URI it was fetched from (key) and the name of its file in
 * the cache directory (path).
 */
public class CacheItem {

    public enum CacheState { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    public String key;
    public String path;
    public boolean downloaded;
    public CacheState state;
    public int progress;

    public CacheItem(String key, String path, boolean downloaded, CacheState state, int progress) {
        this.key = key;
        this.path = path;
        this.downloaded = downloaded;
        this.state = state;
        this.progress = progress;
    }

    public static CacheItem empty() {
        return new CacheItem("", "", false, CacheState.READY, 0);
    }
}
