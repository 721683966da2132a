/*
 * Declares the calls that code bound to the cache service makes: per-URI progress and state
 * updates, starting and cancelling downloads, and reads and edits of single items by key.
 */
package com.garbenor.masteran_lovebird;

import android.app.PendingIntent;

/**
 * What AudioCacheService offers to the code bound to it.
 */
public interface AudioCacheApi {

    interface StatusListener {
        /**
         * AudioCacheMap.setState calls this only when it adds the key or the state really changes,
         * and it passes the new state.
         */
        void onStatusChanged(String key, CacheItem.CacheState state);
    }

    void setItemProgress(String fromUri, int progress);

    void setItemProgressWithState(String fromUri, int progress, CacheItem.CacheState state);

    void setItemState(String fromUri, CacheItem.CacheState state);

    String getCacheDirectory();

    boolean download(String fromUri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent);

    void cancelDownload(String key);

    boolean deleteItem(String key);

    CacheItem getItem(String key);

    boolean isItemAvailable(String key);

    boolean hasItemFile(String key);

    String getItemPath(String key);

    String getItemFileName(String key);

    void setItemSaved(String key, boolean saved);
}
