/*
 * A bound and started service that keeps an in-memory map of audio items, keyed by source URI, and
 * uses it to drive downloads, cache-file loads and cache-file saves. The actual work is done by
 * other services. Four inner receivers listen for their broadcasts, update item states, the
 * pending-download set and the save/load bookkeeping, and then rebroadcast results as AudioCache
 * events. Maps are registered per cache filename in a static registry. Switching files stores the
 * current map, may save it, and either adopts a registered map or creates one and starts a load
 * for it. A counter of active downloads keeps a foreground notification up; when the counter drops
 * to zero, unsaved changes are saved and the notification is removed.
 */
package com.garbenor.masteran_lovebird;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements AudioCacheApi {

    /**
     * Names the cache file whose map is held in cache. It stays empty until the first switch. It
     * is attached to outgoing download and cancel requests so their replies can be matched against
     * it.
     */
    private String currentFileName = "";
    /**
     * A filename to load once the pending save ends, whether it was saved, cancelled or failed. It
     * is emptied when startLoad starts that name or when a load of it completes.
     */
    private String queuedFileName = "";
    /**
     * Set only when the saver confirms SAVED. It is compared with lastChangeTime, so a cancelled
     * or failed save leaves the changes counted as unsaved.
     */
    private long lastSaveTime;
    /**
     * Stamped on every item status change, completed load and merge. For example, a change at 1000
     * and a save confirmed at 1200 means nothing is unsaved, while a later change at 1500 makes
     * hasUnsavedChanges true again.
     */
    private long lastChangeTime;
    /**
     * The filename of the save request in flight, or empty. Saver replies for any other name are
     * ignored, and startSave refuses to send a second request for the same name.
     */
    private String pendingSaveName;
    /**
     * The filename of the plain load in flight, or empty. Merge-and-delete loads from requestLoad
     * do not set it.
     */
    private String pendingLoadName;
    /**
     * Shared by all instances and created lazily by putCacheMap. Because it is static, maps
     * registered here outlive the service instance that put them there.
     */
    private static Map<String, AudioCacheMap> cacheMaps;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    /**
     * The map for currentFileName. switchCacheFile and mergeAndDelete replace it, and onDestroy
     * sets it to null, which is why every public accessor checks for null.
     */
    private AudioCacheMap cache;
    LocalBroadcastManager broadcastManager;

    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Incremented each time download raises the foreground notification and decremented by
     * onDownloadFinished. It is clamped at zero.
     */
    private int activeDownloads;

    /**
     * URIs with a download in flight. The set is null rather than empty when nothing is pending,
     * and isDownloadPending treats null as "none".
     */
    private Set<String> pendingDownloads;

    /**
     * When non-null, cacheStatusListener forwards every item status change to this listener after
     * broadcasting it.
     */
    private AudioCacheApi.StatusListener statusListener;

    /**
     * A failed deletion is reported as an error message naming the file's path.
     */
    private AudioCacheMap.ItemListener itemListener = (fromUri, toPath, deleted) -> {
        // The constructor, onCreate, switchCacheFile and mergeAndDelete give this listener to the
        // maps they create or adopt, so a removal from any of them is reported here.
        if (deleted) broadcastDeleted(fromUri, toPath);
        else broadcastErrorMessage(fromUri, getString(R.string.unable_to_delete_file, toPath));
    };

    /**
     * Every status change is treated as an unsaved edit by stamping lastChangeTime, so the next
     * saveIfChanged writes the map. A STATUS_CHANGE broadcast then carries the enum name and the
     * URI.
     */
    private AudioCacheApi.StatusListener cacheStatusListener = (fromUri, status) -> {
        lastChangeTime = System.currentTimeMillis();
        Intent intent = new Intent();
        intent.setAction("com.example.masteran_lovebird.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.masteran_lovebird.extra.STATUS", status.name());
        intent.putExtra("com.example.masteran_lovebird.extra.FILE", fromUri);
        broadcastManager.sendBroadcast(intent);
        if (statusListener != null) statusListener.onStatusChanged(fromUri, status);
    };

    /**
     * Nulls the set once it empties, which mirrors the lazy creation in addPendingDownload.
     */
    private void removePendingDownload(String fromUri)
    {
        if (pendingDownloads != null) {
            pendingDownloads.remove(fromUri);
            if (pendingDownloads.isEmpty()) pendingDownloads = null;
        }
    }

    /**
     * Handles the five downloader events. An event is acted on when its AUDIO_CACHE_FILENAME
     * equals currentFileName or when its URI is already in the current map. A null filename never
     * counts as current.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String savedAudioCacheFilename = intent.getStringExtra("com.example.masteran_lovebird.extra.AUDIO_CACHE_FILENAME");
            boolean isForCurrentFile = savedAudioCacheFilename != null && savedAudioCacheFilename.equals(currentFileName);
            if ("com.example.masteran_lovebird.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.example.masteran_lovebird.extra.FROM_URI");
                // Marks the item DOWNLOADING, records it as pending and rebroadcasts the event.
                // This branch does not return, but the branches after it test other actions, so
                // none of them runs.
                if (fromUri != null && fromUri.length() > 0 && (isForCurrentFile || cache.contains(fromUri))) {
                    String toPath = intent.getStringExtra("com.example.masteran_lovebird.extra.TO_PATH");
                    cache.setState(fromUri, CacheItem.CacheState.DOWNLOADING);
                    addPendingDownload(fromUri);
                    Intent event = new Intent();
                    event.setAction("com.example.masteran_lovebird.AudioCache.broadcast.DOWNLOADING");
                    event.addCategory(Intent.CATEGORY_DEFAULT);
                    event.putExtra("com.example.masteran_lovebird.extra.FROM_URI", fromUri);
                    event.putExtra("com.example.masteran_lovebird.extra.TO_PATH", toPath);
                    broadcastManager.sendBroadcast(event);
                }
            }
            if ("com.example.masteran_lovebird.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String savedFromUri = intent.getStringExtra("com.example.masteran_lovebird.extra.FROM_URI");
                if (savedFromUri != null && savedFromUri.length() > 0) {
                    if (isForCurrentFile || cache.contains(savedFromUri)) {
                        String toPath = intent.getStringExtra("com.example.masteran_lovebird.extra.TO_PATH");
                        // The file is flagged present and the state is set to DOWNLOADED before
                        // autoplay fires. A cancelled PendingIntent is swallowed so the
                        // bookkeeping below still runs.
                        cache.setDownloaded(savedFromUri, true);
                        cache.setState(savedFromUri, CacheItem.CacheState.DOWNLOADED);
                        if (intent.getBooleanExtra("com.example.masteran_lovebird.extra.AUTOPLAY", false)) {
                            PendingIntent autoplayIntent = intent.getParcelableExtra("com.example.masteran_lovebird.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null) {
                                try {
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                }
                            }
                        }
                        // Captured before removePendingDownload, which would make
                        // isDownloadPending false. A download tagged with the current file counts
                        // as pending even if it is missing from the set, so the counter is still
                        // decremented.
                        boolean wasPending = isForCurrentFile || isDownloadPending(savedFromUri);
                        removePendingDownload(savedFromUri);
                        broadcastDownloaded(savedFromUri, toPath);
                        if (wasPending) onDownloadFinished();
                    }
                    // This also runs when the URI was handled above but the download was tagged
                    // for another file, so both maps get updated. A null or empty filename makes
                    // sendSetDownloaded return without doing anything.
                    if (!isForCurrentFile) {
                        // The download belongs to another cache file; let AudioCacheUpdater record it there.
                        String toPath = intent.getStringExtra("com.example.masteran_lovebird.extra.TO_PATH");
                        sendSetDownloaded(savedAudioCacheFilename, savedFromUri, toPath, intent);
                    }
                }
                return;
            }
            if ("com.example.masteran_lovebird.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.example.masteran_lovebird.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && (isForCurrentFile || cache.contains(fromUri))) {
                    long progressBytes = intent.getLongExtra("com.example.masteran_lovebird.extra.PROGRESS_BYTES", 0);
                    long totalBytes = intent.getLongExtra("com.example.masteran_lovebird.extra.TOTAL_BYTES", 0);
                    String toPath = intent.getStringExtra("com.example.masteran_lovebird.extra.TO_PATH");
                    // Only the last path segment is shown as the notification text.
                    String fileName = toPath != null ? fileNameOf(toPath) : "";
                    Notification notification = getNotificationBuilder()
                            .setContentText(fileName)
                            .setProgress((int) totalBytes, (int) progressBytes, false)
                            .build();
                    // Uses the same id as the foreground notification, so progress replaces that
                    // notification in place. The shared builder keeps this text until download
                    // resets it.
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
                return;
            }
            if ("com.example.masteran_lovebird.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String savedFromUri = intent.getStringExtra("com.example.masteran_lovebird.extra.FROM_URI");
                // A cancel sets the state and ends the pending entry and the counter. It sends no
                // AudioCache broadcast of its own.
                if (savedFromUri != null && savedFromUri.length() > 0 && (isForCurrentFile || cache.contains(savedFromUri))) {
                    cache.setState(savedFromUri, CacheItem.CacheState.CANCELLED);
                    if (isForCurrentFile || isDownloadPending(savedFromUri)) {
                        removePendingDownload(savedFromUri);
                        onDownloadFinished();
                    }
                }
                return;
            }
            if ("com.example.masteran_lovebird.FileDownloader.broadcast.ERROR".equals(action)) {
                String savedFromUri = intent.getStringExtra("com.example.masteran_lovebird.extra.FROM_URI");
                if (savedFromUri != null && savedFromUri.length() > 0 && (isForCurrentFile || cache.contains(savedFromUri))) {
                    cache.setState(savedFromUri, CacheItem.CacheState.ERROR);
                    String errorMessage = intent.getStringExtra("com.example.masteran_lovebird.extra.ERROR_MESSAGE");
                    // A downloader message is passed on together with the URI. Without a message,
                    // broadcastError sends the generic form with an empty FILE.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        Intent event = new Intent();
                        event.setAction("com.example.masteran_lovebird.AudioCache.broadcast.ERROR");
                        event.addCategory(Intent.CATEGORY_DEFAULT);
                        event.putExtra("com.example.masteran_lovebird.extra.ERROR_MESSAGE", errorMessage);
                        event.putExtra("com.example.masteran_lovebird.extra.FILE", savedFromUri);
                        broadcastManager.sendBroadcast(event);
                    }
                    else broadcastError();
                    if (isForCurrentFile || isDownloadPending(savedFromUri)) {
                        removePendingDownload(savedFromUri);
                        onDownloadFinished();
                    }
                }
            }
        }
    }

    /**
     * Replies are matched only against pendingSaveName. All three outcomes clear it and start any
     * queued load, but only SAVED stamps lastSaveTime.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.example.masteran_lovebird.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.example.masteran_lovebird.extra.FILENAME");
                if (filename != null && filename.equals(pendingSaveName)) {
                    lastSaveTime = System.currentTimeMillis();
                    Intent event = new Intent();
                    event.setAction("com.example.masteran_lovebird.AudioCache.broadcast.SAVED");
                    event.addCategory(Intent.CATEGORY_DEFAULT);
                    event.putExtra("com.example.masteran_lovebird.extra.FILENAME", filename);
                    broadcastManager.sendBroadcast(event);
                    // Clearing the name lets startSave accept the same filename again.
                    pendingSaveName = "";
                    if (queuedFileName != null && queuedFileName.length() > 0) {
                        startLoad(queuedFileName);
                        queuedFileName = "";
                    }
                }
                return;
            }
            if ("com.example.masteran_lovebird.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.example.masteran_lovebird.extra.FILENAME");
                if (filename != null && filename.equals(pendingSaveName)) {
                    broadcastCancelled(filename);
                    pendingSaveName = "";
                    if (queuedFileName != null && queuedFileName.length() > 0) {
                        startLoad(queuedFileName);
                        queuedFileName = "";
                    }
                }
                return;
            }
            if ("com.example.masteran_lovebird.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.example.masteran_lovebird.extra.FILENAME");
                if (filename != null && filename.equals(pendingSaveName)) {
                    broadcastError();
                    pendingSaveName = "";
                    if (queuedFileName != null && queuedFileName.length() > 0) {
                        startLoad(queuedFileName);
                        queuedFileName = "";
                    }
                }
            }
        }
    }

    /**
     * LOADED arrives for two kinds of request: merge-and-delete loads from requestLoad, and plain
     * loads from startLoad.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.example.masteran_lovebird.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.example.masteran_lovebird.extra.FILENAME");
                if (filename != null && filename.length() > 0) {
                    // If mergeAndDelete refuses, for example because this is the current file or
                    // no map is registered for the name, nothing is broadcast. pendingLoadName is
                    // left alone because requestLoad never sets it.
                    if (intent.getBooleanExtra("com.example.masteran_lovebird.extra.MERGE_AND_DELETE", false)) {
                        if (mergeAndDelete(filename)) {
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                            return;
                        }
                    }
                    else if (filename.equals(currentFileName)) {
                        // pendingLoadName still holds this filename while the switch runs. If no
                        // map is registered and switchCacheFile calls startLoad for the same name,
                        // startLoad's duplicate check drops that call.
                        switchCacheFile(filename, true);
                        if (filename.equals(queuedFileName)) queuedFileName = "";
                        lastChangeTime = System.currentTimeMillis();
                        broadcastLoaded(filename);
                        pendingLoadName = "";
                    }
                    else if (filename.equals(pendingLoadName)) pendingLoadName = "";
                }
                return;
            }
            if ("com.example.masteran_lovebird.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.example.masteran_lovebird.extra.FILENAME");
                if (filename != null && filename.equals(pendingLoadName)) {
                    broadcastCancelled(filename);
                    pendingLoadName = "";
                }
                return;
            }
            if ("com.example.masteran_lovebird.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename = intent.getStringExtra("com.example.masteran_lovebird.extra.FILENAME");
                if (intent.getBooleanExtra("com.example.masteran_lovebird.extra.MERGE_AND_DELETE", false)) {
                    // Records the name so requestLoad will not try to merge it again. markNotFound
                    // ignores a null or empty name.
                    markNotFound(AudioCacheService.this, filename);
                }
                else if (filename != null && filename.equals(pendingLoadName)) {
                    broadcastError();
                    pendingLoadName = "";
                }
                return;
            }
            if ("com.example.masteran_lovebird.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.example.masteran_lovebird.extra.FILENAME");
                // Errors from merge-and-delete loads are dropped, since no pending name belongs to
                // them.
                if (!intent.getBooleanExtra("com.example.masteran_lovebird.extra.MERGE_AND_DELETE", false)) {
                    if (filename != null && filename.equals(pendingLoadName)) {
                        broadcastError();
                        pendingLoadName = "";
                    }
                }
            }
        }
    }

    /**
     * Handles replies to sendSetDownloaded. They carry the URI as KEY and the path as PATH, and
     * they update a cache file other than the current one.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.example.masteran_lovebird.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String fromUri = intent.getStringExtra("com.example.masteran_lovebird.extra.KEY");
                if (fromUri != null && fromUri.length() > 0) {
                    String toPath = intent.getStringExtra("com.example.masteran_lovebird.extra.PATH");
                    if (intent.getBooleanExtra("com.example.masteran_lovebird.extra.AUTOPLAY", false)) {
                        PendingIntent autoplayIntent = intent.getParcelableExtra("com.example.masteran_lovebird.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            }
                            catch (PendingIntent.CanceledException e) {
                            }
                        }
                    }
                    // DOWNLOADED is broadcast in both branches. Only a pending URI also ends its
                    // pending entry and decrements the counter.
                    if (isDownloadPending(fromUri)) {
                        removePendingDownload(fromUri);
                        broadcastDownloaded(fromUri, toPath);
                        onDownloadFinished();
                    }
                    else broadcastDownloaded(fromUri, toPath);
                }
                return;
            }
            if ("com.example.masteran_lovebird.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.example.masteran_lovebird.extra.KEY");
                if (fromUri != null && fromUri.length() > 0) {
                    if (isDownloadPending(fromUri)) {
                        removePendingDownload(fromUri);
                        onDownloadFinished();
                    }
                }
                return;
            }
            if ("com.example.masteran_lovebird.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.example.masteran_lovebird.extra.KEY");
                if (fromUri != null && fromUri.length() > 0) {
                    if (isDownloadPending(fromUri)) {
                        removePendingDownload(fromUri);
                        onDownloadFinished();
                    }
                }
            }
        }
    }

    public AudioCacheService() {
        // Builds a default-size map before onCreate runs. onCreate keeps it unless it is null or
        // the EMPTY sentinel.
        cache = new AudioCacheMap(getDefaultCacheSize(), itemListener);
    }

    /**
     * Like the other broadcast helpers, this one sends through LocalBroadcastManager with the
     * default category. Only receivers registered with the same manager in this process get it,
     * and broadcastManager must already be set by onCreate.
     */
    final void broadcastDownloaded(String fromUri, String toPath) {
        Intent event = new Intent();
        event.setAction("com.example.masteran_lovebird.AudioCache.broadcast.DOWNLOADED");
        event.addCategory(Intent.CATEGORY_DEFAULT);
        event.putExtra("com.example.masteran_lovebird.extra.FROM_URI", fromUri);
        event.putExtra("com.example.masteran_lovebird.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(event);
    }

    final void broadcastDeleted(String fromUri, String toPath) {
        Intent event = new Intent();
        event.setAction("com.example.masteran_lovebird.AudioCache.broadcast.DELETED");
        event.addCategory(Intent.CATEGORY_DEFAULT);
        event.putExtra("com.example.masteran_lovebird.extra.FROM_URI", fromUri);
        event.putExtra("com.example.masteran_lovebird.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(event);
    }

    final void broadcastCancelled(String filename) {
        Intent event = new Intent();
        event.setAction("com.example.masteran_lovebird.AudioCache.broadcast.CANCELLED");
        event.addCategory(Intent.CATEGORY_DEFAULT);
        event.putExtra("com.example.masteran_lovebird.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(event);
    }

    /**
     * Carries no message and an empty FILE extra, unlike broadcastErrorMessage, which sends the
     * same action with both filled in.
     */
    final void broadcastError() {
        Intent event = new Intent();
        event.setAction("com.example.masteran_lovebird.AudioCache.broadcast.ERROR");
        event.addCategory(Intent.CATEGORY_DEFAULT);
        event.putExtra("com.example.masteran_lovebird.extra.FILE", "");
        broadcastManager.sendBroadcast(event);
    }

    final void broadcastErrorMessage(String fromUri, String errorMessage) {
        Intent event = new Intent();
        event.setAction("com.example.masteran_lovebird.AudioCache.broadcast.ERROR");
        event.addCategory(Intent.CATEGORY_DEFAULT);
        event.putExtra("com.example.masteran_lovebird.extra.ERROR_MESSAGE", errorMessage);
        event.putExtra("com.example.masteran_lovebird.extra.FILE", fromUri);
        broadcastManager.sendBroadcast(event);
    }

    final void broadcastLoaded(String filename) {
        Intent event = new Intent();
        event.setAction("com.example.masteran_lovebird.AudioCache.broadcast.LOADED");
        event.addCategory(Intent.CATEGORY_DEFAULT);
        event.putExtra("com.example.masteran_lovebird.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(event);
    }

    /**
     * Sent by download when the item is flagged downloaded and its file still exists, so no new
     * download starts.
     */
    private void broadcastAlreadyInCache(String fromUri, String toPath) {
        Intent event = new Intent();
        event.setAction("com.example.masteran_lovebird.AudioCache.broadcast.ALREADY_IN_CACHE");
        event.addCategory(Intent.CATEGORY_DEFAULT);
        event.putExtra("com.example.masteran_lovebird.extra.FROM_URI", fromUri);
        event.putExtra("com.example.masteran_lovebird.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(event);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Hands each binding client a binder built around this instance.
        return new ServiceBinder<>(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper depends on this being set first.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // A static field, so the directory is set for the class rather than for one map.
        AudioCacheMap.directory = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. The id must match the one used in
        // getNotificationBuilder. The channel is low importance, hidden on the lock screen, and
        // uses no badge, lights or vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    "audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setShowBadge(false);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The map made in the constructor has no status listener, so the listener is attached here
        // whichever map is kept.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap(getDefaultCacheSize(), itemListener);
        }
        cache.statusListener = cacheStatusListener;
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.example.masteran_lovebird.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.example.masteran_lovebird.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.example.masteran_lovebird.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.example.masteran_lovebird.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.example.masteran_lovebird.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            // Receivers are registered only when absent. Registering the saver and loader
            // receivers also moves pendingSaveName and pendingLoadName from null to empty.
            if (downloaderReceiver != null) broadcastManager.registerReceiver(downloaderReceiver, filter);
        }
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.example.masteran_lovebird.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.example.masteran_lovebird.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.example.masteran_lovebird.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                broadcastManager.registerReceiver(saverReceiver, filter);
                pendingSaveName = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter loaderFilter = new IntentFilter();
            loaderFilter.addAction("com.example.masteran_lovebird.AudioCacheLoader.broadcast.LOADED");
            loaderFilter.addAction("com.example.masteran_lovebird.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            loaderFilter.addAction("com.example.masteran_lovebird.AudioCacheLoader.broadcast.CANCELLED");
            loaderFilter.addAction("com.example.masteran_lovebird.AudioCacheLoader.broadcast.ERROR");
            loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                broadcastManager.registerReceiver(loaderReceiver, loaderFilter);
                pendingLoadName = "";
            }
        }
        if (updaterReceiver == null) {
            IntentFilter updaterFilter = new IntentFilter();
            updaterFilter.addAction("com.example.masteran_lovebird.AudioCacheUpdater.broadcast.SAVED");
            updaterFilter.addAction("com.example.masteran_lovebird.AudioCacheUpdater.broadcast.CANCELLED");
            updaterFilter.addAction("com.example.masteran_lovebird.AudioCacheUpdater.broadcast.ERROR");
            updaterFilter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                broadcastManager.registerReceiver(updaterReceiver, updaterFilter);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are removed and pendingSaveName is reset before saveIfChanged. Because of that
        // reset, startSave's duplicate check cannot block the final save, but this instance will
        // not hear its reply.
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            pendingSaveName = "";
        }
        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            pendingLoadName = "";
        }
        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        saveIfChanged();
        // Detaching both listeners stops the map from calling back into this destroyed service.
        // startSave has already registered the map under its filename, so the registry still holds
        // it.
        if (cache != null) {
            cache.statusListener = null;
            cache.itemListener = null;
        }
        cache = null;
        super.onDestroy();
    }

    /**
     * The size argument given to every map this service creates.
     */
    static int getDefaultCacheSize() {
        return 1024;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    // Remembers that the cache file no longer exists, so it is not loaded for merging again.
    private static void markNotFound(Context context, String filename) {
        if (filename != null && filename.length() > 0) {
            SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + filename, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Cuts after the last '/' or, if there is none, after the last backslash. For example,
     * "/music/a/b.mp3" gives "b.mp3", "C:\x\y.mp3" gives "y.mp3", and "song.mp3" is returned
     * unchanged.
     */
    private static String fileNameOf(final String filePathName) {
        if (filePathName == null) return "";
        String result = filePathName;
        int divPos = result.lastIndexOf('/');
        if (divPos < 0) {
            divPos = result.lastIndexOf('\\');
        }
        if (divPos >= 0) {
            result = result.substring(divPos + 1);
        }
        return result;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Expects a non-null intent with an action. START and SET_ITEM do nothing beyond starting
        // the service, and unknown actions are ignored.
        String action = intent.getAction();
        if (action.equals("com.example.masteran_lovebird.AudioCache.action.START")) {
        }
        else if (action.equals("com.example.masteran_lovebird.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.example.masteran_lovebird.extra.FILENAME");
            // A missing filename falls back to the current file. If both are empty, startSave
            // returns without saving.
            if ((filename == null || filename.length() == 0) &&
                    (currentFileName != null && currentFileName.length() > 0)) {
                filename = currentFileName;
            }
            boolean onlyIfChanged = intent.getBooleanExtra("com.example.masteran_lovebird.extra.ONLY_IF_CHANGED", false);
            // With ONLY_IF_CHANGED set, the save is skipped unless a change is newer than the last
            // confirmed save.
            if (!onlyIfChanged || hasUnsavedChanges()) {
                saveCache(filename);
            }
        }
        else if (action.equals("com.example.masteran_lovebird.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.example.masteran_lovebird.extra.FILENAME");
            if ((filename == null || filename.length() == 0) &&
                    (currentFileName != null && currentFileName.length() > 0)) {
                filename = currentFileName;
            }
            // Uses the same fallback. startLoad ignores empty names and names already being
            // loaded.
            startLoad(filename);
        }
        else if (action.equals("com.example.masteran_lovebird.AudioCache.action.SET_ITEM")) {
        }
        else if (action.equals("com.example.masteran_lovebird.AudioCache.action.DOWNLOAD")) {
            boolean overwrite = intent.getBooleanExtra("com.example.masteran_lovebird.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.example.masteran_lovebird.extra.AUTOPLAY", false);
            PendingIntent autoplayIntent = intent.getParcelableExtra("com.example.masteran_lovebird.extra.AUTOPLAY_INTENT");
            download(intent.getStringExtra("com.example.masteran_lovebird.extra.FROM_URI"), overwrite, autoplay, autoplayIntent);
        }
        else if (action.equals("com.example.masteran_lovebird.AudioCache.action.DELETE")) {
            deleteItem(intent.getStringExtra("com.example.masteran_lovebird.extra.FROM_URI"));
        }
        // START_NOT_STICKY tells the system not to recreate the service after killing it unless
        // new start requests arrive.
        return START_NOT_STICKY;
    }

    private void addPendingDownload(String fromUri) {
        // Set semantics mean a URI added twice is held once.
        if (pendingDownloads == null) pendingDownloads = new ArraySet<>();
        pendingDownloads.add(fromUri);
    }

    final boolean isDownloadPending(String fromUri) {
        return pendingDownloads != null && fromUri != null && pendingDownloads.contains(fromUri);
    }

    /**
     * Needs a map already registered under filename; otherwise nothing changes and false is
     * returned. It refuses the current file. For example, with current "a" and filename "b", map B
     * absorbs A's items, becomes cache, and is registered under "a". Then b's file is deleted,
     * notfound_b is set and "b" is dropped from the registry.
     */
    private boolean mergeAndDelete(String filename) {
        if (filename == null || filename.length() <= 0 || filename.equals(currentFileName)) return false;
        AudioCacheMap map = getCacheMap(filename);
        if (map != null) {
            if (map != null) {
                map.itemListener = itemListener;
                map.statusListener = cacheStatusListener;
                // The direction matters: the loaded map is the one that survives, and the current
                // items are merged into it.
                if (map != cache && cache != null) {
                    map.mergeFrom(cache);
                }
                cache = map;
                // If currentFileName is empty, putCacheMap ignores the call, and the adopted map
                // is held only in cache.
                putCacheMap(currentFileName, cache);
            }
            // The stream file is deleted asynchronously and its result is ignored. The in-memory
            // map is now stored under the current name.
            File cacheFile = getFileStreamPath(filename);
            String cacheFileName = cacheFile.getAbsolutePath();
            if (cacheFile.exists()) {
                FileDeleteTask task = new FileDeleteTask(success -> { /* Ignore the result. */ });
                task.execute(cacheFileName);
            }
            markNotFound(this, filename);
            if (filename != null && filename.length() > 0) {
                if (cacheMaps != null) {
                    cacheMaps.remove(filename);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * An unknown file gets a fresh map, registered at once, and a load is started for it. A known
     * map is reused. With merge, either map absorbs the previous cache. currentFileName is updated
     * in both branches.
     */
    private void switchCacheFile(String filename, boolean merge) {
        AudioCacheMap map = getCacheMap(filename);
        if (map == null) {
            AudioCacheMap previous = cache;
            cache = new AudioCacheMap(getDefaultCacheSize(), itemListener);
            if (merge && previous != null) cache.mergeFrom(previous);
            cache.statusListener = cacheStatusListener;
            putCacheMap(filename, cache);
            // The fresh map is registered before the load starts, so a later LOADED for this file
            // finds a map to adopt.
            startLoad(filename);
        }
        else {
            map.itemListener = itemListener;
            map.statusListener = cacheStatusListener;
            if (merge && cache != null && map != cache) {
                map.mergeFrom(cache);
            }
            cache = map;
        }
        currentFileName = filename;
    }

    private void saveIfChanged() {
        if (hasUnsavedChanges()) {
            // Saves only the current file, and only when a change is newer than the last confirmed
            // save.
            startSave(currentFileName, cache);
        }
    }

    private void saveCache(String filename) {
        startSave(filename, cache);
    }

    private boolean hasUnsavedChanges() {
        // Strictly greater: equal stamps count as saved, and two zero stamps mean nothing has
        // changed.
        return (lastChangeTime > lastSaveTime);
    }

    private void startSave(String filename, AudioCacheMap map) {
        // A request is skipped when the name is empty, the map is null, or a save for that same
        // name is still pending.
        if (filename == null || filename.length() <= 0 || map == null) return;
        if (filename.equals(pendingSaveName)) return;
        Intent saverIntent = new Intent(this, AudioCacheSaver.class);
        // The saver intent carries only the filename, so the map is put in the shared registry
        // under that name first.
        putCacheMap(filename, map);
        saverIntent.putExtra("com.example.masteran_lovebird.extra.FILENAME", filename);
        pendingSaveName = filename;
        // ContextCompat starts it as a foreground service on API 26 and later, and with
        // startService before that.
        ContextCompat.startForegroundService(this, saverIntent);
    }

    /**
     * Built once and shared by the foreground and progress notifications. setContentText changes
     * stay in the builder, so download resets the text to an empty string.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    private void startForegroundNotification(Notification notification) {
        // Every call bumps the counter but reuses one notification id, so a second active download
        // updates the same notification.
        ++activeDownloads;
        startForeground(R.id.audio_download_notification, notification);
    }

    private void onDownloadFinished() {
        --activeDownloads;
        // Clamping keeps an extra call from leaving the counter negative. When it reaches zero,
        // unsaved changes are saved and stopForeground(true) removes the notification.
        if (activeDownloads <= 0) {
            activeDownloads = 0;
            saveIfChanged();
            stopForeground(true);
        }
    }

    private void sendSetDownloaded(String filename, String fromUri, String toPath, Intent sourceIntent) {
        // Any empty filename, URI or path cancels the request.
        if (filename == null || filename.isEmpty()) return;
        if (fromUri == null || fromUri.isEmpty()) return;
        if (toPath == null || toPath.isEmpty()) return;
        Intent service = new Intent(
                "com.example.masteran_lovebird.AudioCacheUpdater.action.SET_DOWNLOADED",
                null,
                getApplicationContext(),
                AudioCacheUpdater.class);
        if (sourceIntent != null) {
            // Every extra from the downloader's intent, including AUTOPLAY and AUTOPLAY_INTENT, is
            // copied over. The three puts that follow then override filename, key and path.
            service.putExtras(sourceIntent.getExtras());
        }
        service.putExtra("com.example.masteran_lovebird.extra.AUDIO_CACHE_FILENAME", filename);
        service.putExtra("com.example.masteran_lovebird.extra.KEY", fromUri);
        service.putExtra("com.example.masteran_lovebird.extra.PATH", toPath);
        ContextCompat.startForegroundService(this, service);
    }

    // Returns the AudioCacheMap kept in memory for the specified filename, or null if there is none.
    public static AudioCacheMap getCacheMap(String filename) {
        // Returns null for an empty name, and also before the registry has been created.
        if (filename == null || filename.length() <= 0) return null;
        return cacheMaps != null ? cacheMaps.get(filename) : null;
    }

    /**
     * ConcurrentHashMap rejects null keys and values, so an empty name is ignored and a null map
     * turns into a removal.
     */
    public static void putCacheMap(String filename, AudioCacheMap map) {
        if (filename == null || filename.length() <= 0) return;
        if (cacheMaps == null) cacheMaps = new ConcurrentHashMap<>();
        if (cacheMaps != null) {
            if (map != null) {
                cacheMaps.put(filename, map);
            }
            else {
                cacheMaps.remove(filename);
            }
        }
    }

    final void startLoad(String filename) {
        if (filename == null || filename.length() <= 0) return;
        // A repeat request for the name already being loaded is dropped. The pending name is set
        // before the loader starts.
        if (filename.equals(pendingLoadName)) return;
        Intent loaderIntent = new Intent(this, AudioCacheLoader.class);
        loaderIntent.putExtra("com.example.masteran_lovebird.extra.FILENAME", filename);
        pendingLoadName = filename;
        startService(loaderIntent);
        if (filename.equals(queuedFileName)) queuedFileName = "";
    }

    /**
     * Needs a non-null filename. Switching to the current name does nothing. The very first named
     * file merges the unnamed working cache into its map. After that, the old map is registered
     * and saved and the new file starts without merging. For example, going from "a" to "b" saves
     * a, and b's items do not include a's.
     */
    public final void setCurrentFile(String filename) {
        if (filename.length() > 0) {
            if (cache != null) {
                if (filename.equals(currentFileName)) {
                    return;
                }
                if (currentFileName == null || currentFileName.length() <= 0) {
                    switchCacheFile(filename, true);
                    return;
                }
                putCacheMap(currentFileName, cache);
                saveCache(currentFileName);
            }
            // Also reached when cache is null, which happens after onDestroy. In that case nothing
            // is saved before the switch.
            switchCacheFile(filename, false);
        }
    }

    /**
     * Skips files flagged not-found and the current file. It does not track a pending name, so
     * repeated calls each start a merge-and-delete load.
     */
    public final void requestLoad(String filename) {
        if (filename.length() > 0) {
            boolean notFound = false;
            if (filename.length() > 0) {
                SharedPreferences prefs = getSharedPreferences("AudioCacheService", MODE_PRIVATE);
                if (prefs != null) {
                    notFound = prefs.getBoolean("notfound_" + filename, false);
                }
            }
            if (!notFound && !filename.equals(currentFileName)) {
                Intent loaderIntent = new Intent(this, AudioCacheLoader.class);
                loaderIntent.putExtra("com.example.masteran_lovebird.extra.FILENAME", filename);
                loaderIntent.putExtra("com.example.masteran_lovebird.extra.MERGE_AND_DELETE", true);
                startService(loaderIntent);
            }
        }
    }

    /**
     * These setters and the ones below pass through to the current map and are silently ignored
     * while cache is null.
     */
    @Override
    public final void setItemProgress(String fromUri, int progress) {
        if (cache != null) {
            cache.setProgress(fromUri, progress);
        }
    }

    @Override
    public final void setItemProgressWithState(String fromUri, int progress, CacheItem.CacheState state) {
        if (cache != null) {
            cache.setProgressAndState(fromUri, progress, state);
        }
    }

    @Override
    public final void setItemState(String fromUri, CacheItem.CacheState state) {
        if (cache != null) {
            cache.setState(fromUri, state);
        }
    }

    @Override
    public final String getCacheDirectory() {
        if (cache != null) {
            return cache.getDirectory();
        }
        return "";
    }

    /**
     * Same as download with no overwrite, no autoplay and no autoplay intent.
     */
    public final boolean queueDownload(String fromUri) {
        return download(fromUri, false, false, null);
    }

    /**
     * Returns true when the URI is already pending, already cached with its file present, or a
     * download was started. Returns false when there is no cache, the URI is empty, or no network
     * is available. The foreground notification starts before these checks, and the returns that
     * start no download end it again.
     */
    @Override
    public final boolean download(String fromUri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
        // A URI that is already pending returns true before the counter is touched.
        if (isDownloadPending(fromUri)) return true;
        Notification notification = getNotificationBuilder()
                .setContentText("")
                .build();
        // The counter is raised here, so each path below must end in exactly one
        // onDownloadFinished. The cached and failure paths call it directly, while a started
        // download leaves it to the downloader and updater receivers.
        startForegroundNotification(notification);
        if (cache != null && fromUri != null && fromUri.length() > 0) {
            if (!overwrite && cache.isDownloaded(fromUri)) {
                String toPath = cache.getFilePath(fromUri);
                // An item flagged downloaded whose file has vanished falls through and is
                // downloaded again.
                if (new File(toPath).exists()) {
                    cache.setState(fromUri, CacheItem.CacheState.READY);
                    broadcastAlreadyInCache(fromUri, toPath);
                    onDownloadFinished();
                    return true;
                }
            }
            if (NetworkUtils.isAvailable()) {
                cache.setState(fromUri, CacheItem.CacheState.QUEUED);
                // The directory is created before a target path inside it is chosen.
                new File(cache.getDirectory()).mkdirs();
                String uniqueFileName = cache.createTargetPath(fromUri);
                cache.setPath(fromUri, uniqueFileName);
                Intent downloadIntent = new Intent(this, FileDownloader.class);
                downloadIntent.putExtra("com.example.masteran_lovebird.extra.FROM_URI", fromUri);
                downloadIntent.putExtra("com.example.masteran_lovebird.extra.TO_PATH", cache.getFilePath(fromUri));
                downloadIntent.putExtra("com.example.masteran_lovebird.extra.ACCEPT_HEADER", "audio/*");
                downloadIntent.putExtra("com.example.masteran_lovebird.extra.AUTOPLAY", autoplay);
                // Tags the request with the current file so replies can be matched, even if the
                // user has switched files by the time the replies arrive.
                downloadIntent.putExtra("com.example.masteran_lovebird.extra.AUDIO_CACHE_FILENAME", currentFileName);
                downloadIntent.putExtra("com.example.masteran_lovebird.extra.TIMESTAMP", System.currentTimeMillis());
                if (autoplayIntent != null) {
                    downloadIntent.putExtra("com.example.masteran_lovebird.extra.AUTOPLAY_INTENT", autoplayIntent);
                }
                downloadIntent.putExtra("com.example.masteran_lovebird.extra.OVERWRITE", false);
                // text/html responses are listed as unacceptable for the downloader.
                ArrayList<String> blockedMimeTypes = new ArrayList<>();
                blockedMimeTypes.add("text/html");
                downloadIntent.putStringArrayListExtra("com.example.masteran_lovebird.extra.UNACCEPTABLE_MIME_TYPES", blockedMimeTypes);
                startService(downloadIntent);
                // The URI is marked pending only after the downloader has been started.
                addPendingDownload(fromUri);
                return true;
            }
        }
        onDownloadFinished();
        return false;
    }

    @Override
    public final void cancelDownload(String key) {
        if (cache != null && key != null && key.length() > 0) {
            CacheItem.CacheState state = cache.getState(key);
            if (state == CacheItem.CacheState.QUEUED || state == CacheItem.CacheState.DOWNLOADING) {
                Intent cancelIntent = new Intent(
                        "com.example.masteran_lovebird.FileDownloader.action.CANCEL",
                        null,
                        getApplicationContext(),
                        FileDownloader.class);
                cancelIntent.putExtra("com.example.masteran_lovebird.extra.FROM_URI", key);
                cancelIntent.putExtra("com.example.masteran_lovebird.extra.TIMESTAMP", System.currentTimeMillis());
                cancelIntent.putExtra("com.example.masteran_lovebird.extra.AUDIO_CACHE_FILENAME", currentFileName);
                startService(cancelIntent);
            }
        }
    }

    @Override
    public final boolean deleteItem(String key) {
        if (cache != null && key != null && key.length() > 0) {
            if (cache.isDownloaded(key)) {
                String toPath = cache.getFilePath(key);
                if (toPath != null && toPath.length() > 0) {
                    if (new File(toPath).exists()) {
                        // The flags change only after a successful delete. A failure leaves the
                        // item marked downloaded and sends an error naming the path.
                        FileDeleteTask task = new FileDeleteTask(success -> {
                            if (success) {
                                cache.setDownloaded(key, false);
                                cache.setState(key, CacheItem.CacheState.READY);
                                broadcastDeleted(key, toPath);
                            }
                            else broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, toPath));
                        });
                        task.execute(toPath);
                    }
                    else {
                        cache.setDownloaded(key, false);
                        cache.setState(key, CacheItem.CacheState.READY);
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * This getter and the ones below fall back to CacheItem.empty(), false or an empty string
     * while cache is null.
     */
    @Override
    public final CacheItem getItem(String key) {
        if (cache != null) {
            return cache.getItem(key);
        }
        return CacheItem.empty();
    }

    @Override
    public final boolean isItemAvailable(String key) {
        if (cache != null) {
            return cache.contains(key);
        }
        return false;
    }

    @Override
    public final boolean hasItemFile(String key) {
        if (cache != null) {
            return cache.isDownloaded(key);
        }
        return false;
    }

    @Override
    public final String getItemPath(String key) {
        if (cache != null) {
            return cache.getFilePath(key);
        }
        return "";
    }

    @Override
    public final String getItemFileName(String key) {
        if (cache != null) {
            return cache.getFileName(key);
        }
        return "";
    }

    @Override
    public final void setItemSaved(String key, boolean saved) {
        if (cache != null) {
            cache.setDownloaded(key, saved);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when a client binds again after every
        // client has unbound.
        return true;
    }
}
