/*
 * Drives the cache service under Robolectric, where starting another service is only recorded.
 * Each test makes a fresh service and feeds it action intents through onStartCommand. It then pops
 * the recorded start of the helper IntentService it asked for (downloader, saver, loader, updater)
 * and runs that service by hand. A local HttpServer picks each response from the end of the
 * request path. A local broadcast receiver gathers every cache broadcast into events, which
 * event() searches newest first. A start must come before the next() or run() that consumes it,
 * and the main looper must be idled before posted work and local broadcasts show up.
 */
package com.garbenor.masteran_lovebird;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives AudioCacheService through its intents and API, playing the host for the services it
 * starts, against an HTTP server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    /**
     * Prefix shared by action, broadcast and extra names: start builds
     * "<P>AudioCache.action.<action>" and "<P>extra.<extra>", and setUp registers
     * "<P>AudioCache.broadcast.<name>".
     */
    private static final String P = "com.example.masteran_lovebird.";
    /**
     * Body of every ordinary track; setUp fills it with each index cast to byte, so the values
     * wrap, e.g. index 200 holds (byte) 200 = -56, and assertArrayEquals on the cached file checks
     * it byte for byte.
     */
    private static final byte[] TRACK = new byte[20000];

    /**
     * Grows for the whole test; only savedCacheLoadsIntoANewService clears it, so that a later
     * ERROR search cannot find an older broadcast.
     */
    private final List<Intent> events = new ArrayList<>();
    /**
     * Controllers to destroy, both before a new service is made and in tearDown.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            events.add(intent);
        }
    };
    private Application app;
    private HttpServer server;
    /**
     * Server root URL with the port the OS picked, ending in a slash so a track name can be
     * appended directly.
     */
    private String base;

    @Before
    public void setUp() throws IOException {
        for (int i = 0; i < TRACK.length; i++) TRACK[i] = (byte) i;
        app = RuntimeEnvironment.getApplication();
        // Port 0 asks the OS for any free port; backlog 0 leaves the queue length to the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path goes to serve, which decides the response by the path's suffix.
        server.createContext("/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        IntentFilter filter = new IntentFilter();
        for (String name : new String[] {"DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "ERROR", "SAVED", "LOADED"}) {
            filter.addAction(P + "AudioCache.broadcast." + name);
        }
        // An intent that carries a category only matches a filter that lists it, so
        // CATEGORY_DEFAULT is added in case the broadcasts carry it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        // Destroys services before unregistering the receiver, so broadcasts sent while a service
        // shuts down still land in events; the server goes last with no delay.
        for (ServiceController<?> service : services) service.destroy();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        server.stop(0);
    }

    /** track.mp3 and the like: audio; missing.mp3: 404; page.mp3: HTML; slow.mp3: 1 KB each 10 ms. */
    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.endsWith("missing.mp3")) {
                // Length -1 sends the 404 with no body at all.
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            boolean slow = path.endsWith("slow.mp3");
            exchange.getResponseHeaders().set("Content-Type", path.endsWith("page.mp3") ? "text/html; charset=utf-8" : "audio/mpeg");
            // slow.mp3 promises 500 * 1024 = 512000 bytes up front but sends 1 KB per 10 ms, about
            // 5 seconds in all, which leaves the cancel test time to act mid-transfer.
            exchange.sendResponseHeaders(200, slow ? 500 * 1024 : TRACK.length);
            OutputStream out = exchange.getResponseBody();
            if (!slow) out.write(TRACK);
            for (int i = 0; slow && i < 500; i++) {
                out.write(new byte[1024]);
                out.flush();
                Thread.sleep(10);
            }
        } catch (IOException | InterruptedException e) {
        } finally {
            // Closed in finally, so the exchange also ends when the client hangs up mid-body and
            // the write fails into the empty catch.
            exchange.close();
        }
    }

    /** A new service; the one before it is destroyed, as only one runs at a time. */
    private AudioCacheService service() {
        for (ServiceController<?> service : services) service.destroy();
        services.clear();
        // create() runs only onCreate; commands are then delivered by start calling onStartCommand
        // directly.
        ServiceController<AudioCacheService> controller = Robolectric.buildService(AudioCacheService.class).create();
        services.add(controller);
        return controller.get();
    }

    private void start(AudioCacheService service, String action, String extra, String value) {
        Intent intent = new Intent(P + "AudioCache.action." + action);
        intent.putExtra(P + "extra." + extra, value);
        service.onStartCommand(intent, 0, 1);
        // Idling runs whatever the service posted to the main thread, including local broadcasts,
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** The next start of that service; the starts of others before it are dropped. */
    private Intent next(Class<?> cls) {
        Intent intent;
        // Each call pops one recorded start, so starts of other classes met on the way are
        // consumed and lost; failing when none matches makes a missing start an error.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(cls.getName())) return intent;
        }
        fail("no start of " + cls.getSimpleName());
        return null;
    }

    private void run(Class<? extends IntentService> cls) {
        // Runs the whole lifecycle on the popped intent; downloaded asserts right after this
        // returns, so the tests rely on the work being done by then.
        Robolectric.buildIntentService(cls, next(cls)).create().startCommand(0, 1).destroy();
    }

    private String downloaded(AudioCacheService service, String name) {
        String uri = base + name;
        start(service, "DOWNLOAD", "FROM_URI", uri);
        run(FileDownloader.class);
        assertTrue(service.hasItemFile(uri));
        return uri;
    }

    private Intent event(String name) {
        // Searching from the end returns the latest broadcast of that name, e.g. the second ERROR
        // in the failed-downloads loop rather than the first.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).getAction().equals(P + "AudioCache.broadcast." + name)) return events.get(i);
        }
        fail("no " + name + " broadcast");
        return null;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 seconds, idling the main looper each round so results
        // posted from worker threads can arrive.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    @Test
    public void downloadKeepsTheFileAndASecondRequestFindsItCached() throws IOException {
        AudioCacheService service = service();
        String uri = downloaded(service, "track.mp3");
        File file = new File(service.getItemPath(uri));
        // The cached file sits directly in the app's external Music directory.
        assertEquals(app.getExternalFilesDir(Environment.DIRECTORY_MUSIC), file.getParentFile());
        assertArrayEquals(TRACK, Files.readAllBytes(file.toPath()));
        assertEquals(CacheItem.CacheState.DOWNLOADED, service.getItem(uri).state);
        assertEquals(file.getPath(), event("DOWNLOADED").getStringExtra(P + "extra.TO_PATH"));

        // The repeat request is answered from the cache: an ALREADY_IN_CACHE broadcast, foreground
        // stopped and no new downloader start recorded.
        start(service, "DOWNLOAD", "FROM_URI", uri);
        assertEquals(file.getPath(), event("ALREADY_IN_CACHE").getStringExtra(P + "extra.TO_PATH"));
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(shadowOf(app).getNextStartedService());
        // Another URI with the same last segment gets a file of its own.
        String other = downloaded(service, "other/track.mp3");
        // Both URIs end in track.mp3, yet the paths differ and the first file's bytes stay intact.
        assertNotEquals(file.getPath(), service.getItemPath(other));
        assertArrayEquals(TRACK, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void failedDownloadsEndInErrorWithNoFile() {
        AudioCacheService service = service();
        // Each pair is a request path and text the error message must contain: the status for the
        // 404, the content type for the HTML page.
        for (String[] request : new String[][] {{"missing.mp3", "HTTP 404"}, {"page.mp3", "text/html"}}) {
            String uri = base + request[0];
            start(service, "DOWNLOAD", "FROM_URI", uri);
            run(FileDownloader.class);
            assertEquals(CacheItem.CacheState.ERROR, service.getItem(uri).state);
            assertFalse(service.hasItemFile(uri));
            // No file exists at the planned path, not merely no record of one.
            assertFalse(new File(service.getItemPath(uri)).exists());
            Intent error = event("ERROR");
            assertEquals(uri, error.getStringExtra(P + "extra.FILE"));
            assertTrue(error.getStringExtra(P + "extra.ERROR_MESSAGE").contains(request[1]));
        }
    }

    @Test
    public void cancelStopsARunningDownloadAndKeepsNoFile() throws InterruptedException {
        AudioCacheService service = service();
        String uri = base + "slow.mp3";
        start(service, "DOWNLOAD", "FROM_URI", uri);
        String path = service.getItemPath(uri);
        // Started as the system does, so the download runs on the IntentService's worker thread.
        ServiceController<FileDownloader> downloader = Robolectric.buildService(FileDownloader.class).create();
        downloader.get().onStartCommand(next(FileDownloader.class), 0, 1);
        // Waits until the partial file has bytes and the item is DOWNLOADING, so the cancel lands
        // during the transfer.
        waitFor(() -> new File(path + ".part").length() > 0
                && service.getItem(uri).state == CacheItem.CacheState.DOWNLOADING);
        service.cancelDownload(uri);
        // cancelDownload records another FileDownloader start; it goes to the same running
        // instance with startId 2.
        downloader.get().onStartCommand(next(FileDownloader.class), 0, 2);
        waitFor(() -> service.getItem(uri).state == CacheItem.CacheState.CANCELLED);
        downloader.destroy();
        // Neither the final file nor its .part file may remain.
        assertFalse(new File(path).exists());
        assertFalse(new File(path + ".part").exists());
        assertFalse(service.hasItemFile(uri));
    }

    @Test
    public void deleteRemovesTheFileAndAVanishedFileIsFetchedAgain() throws InterruptedException {
        AudioCacheService service = service();
        String uri = downloaded(service, "deleted.mp3");
        File file = new File(service.getItemPath(uri));
        start(service, "DELETE", "FROM_URI", uri);
        // Polled because the file may be removed after the DELETE command returns.
        waitFor(() -> !service.hasItemFile(uri));
        assertFalse(file.exists());
        assertEquals(file.getPath(), event("DELETED").getStringExtra(P + "extra.TO_PATH"));

        String vanished = downloaded(service, "vanished.mp3");
        // The file is removed without telling the service, so the next DOWNLOAD must start the
        // downloader again instead of reporting a cache hit.
        assertTrue(new File(service.getItemPath(vanished)).delete());
        start(service, "DOWNLOAD", "FROM_URI", vanished);
        assertEquals(vanished, next(FileDownloader.class).getStringExtra(P + "extra.FROM_URI"));
        start(service, "DELETE", "FROM_URI", vanished);
        assertFalse(service.hasItemFile(vanished));
    }

    @Test
    public void savedCacheLoadsIntoANewService() {
        AudioCacheService first = service();
        String uri = downloaded(first, "kept.mp3");
        String path = first.getItemPath(uri);
        start(first, "SAVE_CACHE", "FILENAME", "saved.cache");
        run(AudioCacheSaver.class);
        assertEquals("saved.cache", event("SAVED").getStringExtra(P + "extra.FILENAME"));
        // Static, so it outlives the first service; the saved.cache entry is set to null before
        // the second service starts.
        AudioCacheService.putCacheMap("saved.cache", null);

        AudioCacheService second = service();
        start(second, "LOAD_CACHE", "FILENAME", "saved.cache");
        run(AudioCacheLoader.class);
        // An extra idle for results the loader posted to the main thread.
        ShadowLooper.idleMainLooper();
        second.setCurrentFile("saved.cache");
        assertTrue(second.hasItemFile(uri));
        assertEquals(path, second.getItemPath(uri));
        // Loaded while it was not current, it is loaded again on request.
        start(second, "LOAD_CACHE", "FILENAME", "saved.cache");
        run(AudioCacheLoader.class);

        // Cleared so event("ERROR") can only find a broadcast from the missing.cache load.
        events.clear();
        start(second, "LOAD_CACHE", "FILENAME", "missing.cache");
        run(AudioCacheLoader.class);
        event("ERROR");
    }

    @Test
    public void requestLoadMergesAnotherCacheFileAndDeletesIt() throws InterruptedException {
        AudioCacheService first = service();
        String uri = downloaded(first, "merged.mp3");
        start(first, "SAVE_CACHE", "FILENAME", "other.cache");
        run(AudioCacheSaver.class);
        AudioCacheService.putCacheMap("other.cache", null);

        AudioCacheService second = service();
        String own = base + "own.mp3";
        // An item of the service's own, set before the merge, must still be there afterwards.
        second.setItemState(own, CacheItem.CacheState.READY);
        second.requestLoad("other.cache");
        run(AudioCacheLoader.class);
        assertTrue(second.hasItemFile(uri));
        assertTrue(second.isItemAvailable(own));
        assertEquals("other.cache", event("LOADED").getStringExtra(P + "extra.FILENAME"));
        // Polled because deleting the merged file may happen after the loader returns.
        waitFor(() -> !app.getFileStreamPath("other.cache").exists());
        // Merged or missing files are not asked for again.
        second.requestLoad("other.cache");
        second.requestLoad("missing.cache");
        run(AudioCacheLoader.class);
        second.requestLoad("missing.cache");
        // Neither file produced a new loader start.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void downloadForAnotherCacheFileIsRecordedInThatFile() throws IOException {
        AudioCacheService service = service();
        // What was cached under no file goes into the first file selected.
        String earlier = downloaded(service, "earlier.mp3");
        service.setCurrentFile("a.cache");
        assertTrue(service.hasItemFile(earlier));
        String uri = base + "elsewhere.mp3";
        start(service, "DOWNLOAD", "FROM_URI", uri);
        // The current file changes while the download is still pending; the updater then runs
        // after the downloader.
        service.setCurrentFile("b.cache");
        run(FileDownloader.class);
        run(AudioCacheUpdater.class);
        String path = event("DOWNLOADED").getStringExtra(P + "extra.TO_PATH");
        assertTrue(new File(path).exists());
        // The item is not in b.cache, the file now current.
        assertFalse(service.isItemAvailable(uri));
        // A separate map reads a.cache straight from app file storage, showing the download was
        // recorded there with the same path.
        AudioCacheMap saved = new AudioCacheMap(10, null);
        try (InputStream in = app.openFileInput("a.cache")) {
            saved.readFrom(in);
        }
        assertTrue(saved.isDownloaded(uri));
        assertEquals(path, saved.getFilePath(uri));
    }

    @Test
    public void fullCacheDropsTheLeastRecentlyUsedItemAndItsFile() {
        AudioCacheService service = service();
        String older = base + "older.mp3";
        // Added first, before the downloaded item.
        service.setItemState(older, CacheItem.CacheState.READY);
        String uri = downloaded(service, "dropped.mp3");
        File file = new File(service.getItemPath(uri));
        // Reading older makes it used more recently than the downloaded item, so dropped.mp3
        // becomes the least recently used.
        service.getItem(older);
        // older, dropped.mp3 and these size - 2 items fill the cache to exactly its default size,
        // so nothing is dropped yet.
        for (int i = 0; i < AudioCacheService.getDefaultCacheSize() - 2; i++) {
            service.setItemState(base + i, CacheItem.CacheState.READY);
        }
        assertTrue(file.exists());
        // One item past the default size evicts dropped.mp3 and deletes its file, while older
        // survives because it was read.
        service.setItemState(base + "newest.mp3", CacheItem.CacheState.READY);
        assertFalse(service.isItemAvailable(uri));
        assertTrue(service.isItemAvailable(older));
        assertFalse(file.exists());
        // The DELETED broadcast arrives only after the main looper runs.
        ShadowLooper.idleMainLooper();
        assertEquals(file.getPath(), event("DELETED").getStringExtra(P + "extra.TO_PATH"));
    }
}
