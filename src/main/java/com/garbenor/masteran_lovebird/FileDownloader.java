/*
 * As an IntentService it runs download requests one at a time on a single worker thread. CANCEL
 * requests are caught on the main thread and recorded in cancelTimes, which the worker polls
 * between chunks. Every return path of a download request sends one final DOWNLOADED, CANCELLED or
 * ERROR event. Each event copies the request's URI, path and cache filename.
 */
package com.garbenor.masteran_lovebird;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI to TO_PATH, one request at a time, and tells of it through local
 * broadcasts. The file is written next to TO_PATH and renamed when complete, so a cancelled or
 * failed download leaves no file behind.
 */
public class FileDownloader extends IntentService {

    /**
     * Every action, broadcast and extra name is built from PREFIX, so senders and receivers must
     * use the same string.
     */
    private static final String PREFIX = "com.example.masteran_lovebird.";
    private static final String ACTION_CANCEL = PREFIX + "FileDownloader.action.CANCEL";
    private static final String BROADCAST = PREFIX + "FileDownloader.broadcast.";
    private static final String EXTRA_FROM_URI = PREFIX + "extra.FROM_URI";
    private static final String EXTRA_TO_PATH = PREFIX + "extra.TO_PATH";
    private static final String EXTRA_AUDIO_CACHE_FILENAME = PREFIX + "extra.AUDIO_CACHE_FILENAME";
    private static final String EXTRA_TIMESTAMP = PREFIX + "extra.TIMESTAMP";
    private static final String EXTRA_AUTOPLAY = PREFIX + "extra.AUTOPLAY";
    private static final String EXTRA_AUTOPLAY_INTENT = PREFIX + "extra.AUTOPLAY_INTENT";

    /**
     * Minimum milliseconds between PROGRESS events, so a fast stream sends at most about two a
     * second.
     */
    private static final long PROGRESS_INTERVAL = 500;

    /**
     * The time of the latest CANCEL for each URI. It stops the downloads of that URI requested
     * before then, running or queued.
     */
    private final Map<String, Long> cancelTimes = new ConcurrentHashMap<>();

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * This runs on the main thread while onHandleIntent downloads on the worker thread, so a
     * CANCEL caught here reaches the download in progress. The CANCEL is still queued, and
     * onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
            if (fromUri != null) {
                // Without a TIMESTAMP extra the time of receipt is used, and a later CANCEL for
                // the same URI overwrites the earlier time.
                cancelTimes.put(fromUri, intent.getLongExtra(EXTRA_TIMESTAMP, System.currentTimeMillis()));
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only intents with no action are downloads; a queued CANCEL arrives here with its action
        // set and is dropped.
        if (intent == null || intent.getAction() != null) return;
        String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        // A missing TIMESTAMP reads as 0, so any CANCEL for this URI recorded with a time of 0 or
        // later stops the request.
        long timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
        if (fromUri == null || fromUri.length() == 0 || toPath == null || toPath.length() == 0) {
            broadcastError(intent, "No URI or path to download");
            return;
        }
        // Checked before connecting, so a request cancelled while still queued never opens a
        // connection.
        if (isCancelled(fromUri, timestamp)) {
            broadcast("CANCELLED", intent);
            return;
        }
        File target = new File(toPath);
        if (target.exists() && !intent.getBooleanExtra(PREFIX + "extra.OVERWRITE", false)) {
            broadcastError(intent, toPath + " exists");
            return;
        }
        broadcast("DOWNLOADING", intent);
        File partFile = new File(toPath + ".part");
        URLConnection connection = null;
        try {
            connection = new URL(fromUri).openConnection();
            // Allows 15 s to connect and 30 s between reads; a timeout throws and lands in the
            // IOException branch.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            String accept = intent.getStringExtra(PREFIX + "extra.ACCEPT_HEADER");
            if (accept != null) connection.setRequestProperty("Accept", accept);
            if (connection instanceof HttpURLConnection) {
                HttpURLConnection http = (HttpURLConnection) connection;
                int code = http.getResponseCode();
                if (code < 200 || code >= 300) {
                    broadcastError(intent, "HTTP " + code + " " + http.getResponseMessage());
                    // Returning inside try still runs the finally block, so the connection is
                    // disconnected.
                    return;
                }
            }
            String mimeType = connection.getContentType();
            if (mimeType != null) {
                // Parameters and case are stripped, so "Audio/MPEG; charset=x" becomes
                // "audio/mpeg"; UNACCEPTABLE_MIME_TYPES entries must be lowercase to match.
                mimeType = mimeType.split(";")[0].trim().toLowerCase(Locale.ROOT);
                ArrayList<String> unacceptable = intent.getStringArrayListExtra(PREFIX + "extra.UNACCEPTABLE_MIME_TYPES");
                if (unacceptable != null && unacceptable.contains(mimeType)) {
                    broadcastError(intent, "Unacceptable MIME type " + mimeType);
                    return;
                }
            }
            // Stays -1 when the server sends no length, and PROGRESS then carries -1 as
            // TOTAL_BYTES.
            long totalBytes = connection.getContentLengthLong();
            long progressBytes = 0;
            long lastProgressTime = 0;
            boolean cancelled = false;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partFile)) {
                byte[] buffer = new byte[8192];
                int count;
                // Cancellation is polled once per read of up to 8192 bytes, so a CANCEL takes
                // effect at the next chunk, and that chunk is not written.
                while ((count = in.read(buffer)) >= 0) {
                    if (isCancelled(fromUri, timestamp)) {
                        cancelled = true;
                        break;
                    }
                    out.write(buffer, 0, count);
                    progressBytes += count;
                    long now = System.currentTimeMillis();
                    // lastProgressTime starts at 0, so the first chunk always sends PROGRESS and
                    // later ones wait 500 ms. The last bytes may go unreported before DOWNLOADED.
                    if (now - lastProgressTime >= PROGRESS_INTERVAL) {
                        lastProgressTime = now;
                        Intent event = event("PROGRESS", intent);
                        event.putExtra(PREFIX + "extra.PROGRESS_BYTES", progressBytes);
                        event.putExtra(PREFIX + "extra.TOTAL_BYTES", totalBytes);
                        send(event);
                    }
                }
            }
            // The streams are already closed by try-with-resources here, so the .part file can be
            // deleted.
            if (cancelled) {
                partFile.delete();
                broadcast("CANCELLED", intent);
                return;
            }
            if (!partFile.renameTo(target)) {
                partFile.delete();
                broadcastError(intent, "Unable to write " + toPath);
                return;
            }
            Intent event = event("DOWNLOADED", intent);
            // AUTOPLAY and AUTOPLAY_INTENT are copied into DOWNLOADED only; the other events don't
            // carry them.
            event.putExtra(EXTRA_AUTOPLAY, intent.getBooleanExtra(EXTRA_AUTOPLAY, false));
            PendingIntent autoplayIntent = intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);
            event.putExtra(EXTRA_AUTOPLAY_INTENT, autoplayIntent);
            send(event);
        } catch (IOException e) {
            // Covers bad URLs, connection and read failures and timeouts, and the message is the
            // exception's toString.
            partFile.delete();
            broadcastError(intent, e.toString());
        } finally {
            if (connection instanceof HttpURLConnection) ((HttpURLConnection) connection).disconnect();
        }
    }

    /**
     * A request counts as cancelled when a CANCEL was recorded for its URI at or after the
     * request's time. With a cancel at 1500, a request at 1000 is cancelled and one at 2000 is
     * not.
     */
    private boolean isCancelled(String fromUri, long timestamp) {
        Long cancelTime = cancelTimes.get(fromUri);
        return cancelTime != null && timestamp <= cancelTime;
    }

    private Intent event(String name, Intent request) {
        Intent event = new Intent(BROADCAST + name);
        // Broadcast matching needs each intent category to be in the receiver's filter, so
        // receivers must add CATEGORY_DEFAULT.
        event.addCategory(Intent.CATEGORY_DEFAULT);
        event.putExtra(EXTRA_FROM_URI, request.getStringExtra(EXTRA_FROM_URI));
        event.putExtra(EXTRA_TO_PATH, request.getStringExtra(EXTRA_TO_PATH));
        event.putExtra(EXTRA_AUDIO_CACHE_FILENAME, request.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME));
        return event;
    }

    private void broadcast(String name, Intent request) {
        send(event(name, request));
    }

    private void broadcastError(Intent request, String message) {
        Intent event = event("ERROR", request);
        event.putExtra(PREFIX + "extra.ERROR_MESSAGE", message);
        send(event);
    }

    private void send(Intent event) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(event);
    }
}
