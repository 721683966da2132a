/*
 * Tests seven playlist manager services and the playlist loader they use, through two nested test
 * classes under the Enclosed runner. Managers runs once per manager class. Because each manager
 * names its static methods its own way, it finds them by a name regex. It then starts the manager
 * as an IntentService under Robolectric and idles the main looper so the local broadcasts reach a
 * receiver that records them in order. The current playlist and AudioService.playlist are static
 * state shared across tests and runs, so they are cleared before and after each test. Loader
 * checks that a PlaylistLoader put into the CANCELLED state neither reads nor writes.
 */
package com.garbenor.masteran_lovebird;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InterruptedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(Enclosed.class)
public class PlaylistManagersTest {

    /**
     * Extra keys share this fixed prefix for every manager, while actions use each manager's own
     * prefix, so a key such as EXTRA + "FILENAME" is the same string whichever manager runs.
     */
    private static final String EXTRA = "com.garbenor.masteran_lovebird.PlaylistManager.extra.";

    /** Each of the seven managers, driven through its own intents. */
    @RunWith(ParameterizedRobolectricTestRunner.class)
    public static class Managers {

        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        public static List<Object[]> managers() {
            List<Object[]> managers = new ArrayList<>();
            for (Class<?> cls : new Class<?>[] {PlaylistManager.class, Audioplayer_Main_PlaylistManager.class,
                    Audioplayer_1587439700_ef998e8832_PlaylistManager.class,
                    Audioplayer_1587441598_7d42658536_PlaylistManager.class,
                    Audioplayer_1587441742_1881c757cf_PlaylistManager.class,
                    Audioplayer_1587441925_05bf27c202_PlaylistManager.class,
                    Audioplayer_1587442097_223663ad49_PlaylistManager.class}) {
                // Each row is {simple name, class}; the name only labels the run through "{0}",
                // and the constructor ignores it.
                managers.add(new Object[] {cls.getSimpleName(), cls});
            }
            return managers;
        }

        private final Class<? extends IntentService> cls;
        /**
         * run clears this list before each intent, so names() sees only the broadcasts sent for
         * that intent, in arrival order.
         */
        private final List<Intent> received = new ArrayList<>();
        private final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        };
        private Application app;
        private String prefix;

        public Managers(String name, Class<? extends IntentService> cls) {
            this.cls = cls;
        }

        @Before
        public void setUp() throws Exception {
            app = RuntimeEnvironment.getApplication();
            // String.matches must match the whole method name, so "getActionPrefix|getPrefix"
            // accepts exactly one of the two names.
            prefix = (String) call("getActionPrefix|getPrefix");
            IntentFilter filter = new IntentFilter();
            for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED",
                    "PLAYLIST_SAVED", "ERROR"}) {
                // For example, prefix + "broadcast.PLAYLIST_SAVED"; names() later strips the
                // prefix, so assertions compare "broadcast.PLAYLIST_SAVED".
                filter.addAction(prefix + "broadcast." + name);
            }
            // An intent matches a filter only if every category it carries is in the filter, so
            // this lets broadcasts that carry CATEGORY_DEFAULT through.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
            // Clearing both static playlists here starts each test with nothing loaded, whichever
            // manager or test ran before.
            call("setCurrentPlaylist|setLoadedPlaylist", (Object) null);
            AudioService.playlist = null;
        }

        @After
        public void tearDown() throws Exception {
            LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
            call("setCurrentPlaylist|setLoadedPlaylist", (Object) null);
        }

        @Test
        public void expandSavesThePlaylistAndLoadReadsItBack() throws Exception {
            Playlist source = new Playlist("lovebirds", "Lovebirds");
            // Every public String field still null gets "<name> of the source", so the describe()
            // comparison later proves each field survives the save and load rather than being null
            // on both sides.
            for (Field field : Playlist.class.getFields()) {
                if (field.getType() == String.class && field.get(source) == null) {
                    field.set(source, field.getName() + " of the source");
                }
            }
            // A non-default flags value makes the round trip check that field as well.
            source.flags = 5;
            call("setCurrentPlaylist|setLoadedPlaylist", source);
            String file = file();

            // Neither broadcast may carry a STATUS extra; if one did, names() would add it and the
            // list would not match.
            assertEquals(asList("broadcast.PLAYLIST_EXPANDED", "broadcast.PLAYLIST_SAVED"), run(expand(file)));
            assertEquals(PlaylistStatus.SAVED, status());
            assertTrue(new File(file).isFile());
            Playlist expanded = current();
            assertSame(expanded, AudioService.playlist);
            List<String> paths = new ArrayList<>();
            for (AudioItem track : expanded.tracks) {
                paths.add(track.path);
            }
            // Expanding builds one track per entry of R.array.playlist_files, in the same order.
            assertEquals(asList(app.getResources().getStringArray(R.array.playlist_files)), paths);

            // With nothing current, the load below must read the file; assertNotSame then confirms
            // a new object was built.
            call("setCurrentPlaylist|setLoadedPlaylist", (Object) null);
            assertEquals(asList("broadcast.PLAYLIST_LOADED"), run(load(file)));
            assertEquals(PlaylistStatus.FRESH, status());
            Playlist loaded = current();
            assertNotSame(expanded, loaded);
            assertEquals("lovebirds/Lovebirds", loaded.id + "/" + loaded.title);
            assertEquals(describe(expanded), describe(loaded));
            assertTrue(describe(loaded).contains(" of the source"));
            assertSame(loaded, AudioService.playlist);
        }

        @Test
        public void loadOfAStaleMissingOrForeignFileIsNotLoaded() throws Exception {
            String file = file();
            save(new Playlist("lovebirds", "Lovebirds"), file);
            call("setCurrentPlaylist|setLoadedPlaylist", (Object) null);
            // The file is backdated by 600000 ms (ten minutes). Against a MAX_AGE_MILLISECS of
            // 60000 ms (one minute), it is too old, so the load reports STALE.
            assertTrue(new File(file).setLastModified(System.currentTimeMillis() - 600000L));

            Intent stale = load(file).putExtra(EXTRA + "MAX_AGE_MILLISECS", 60000L);
            assertEquals(asList("broadcast.PLAYLIST_NOT_LOADED", "STALE"), run(stale));
            assertEquals(PlaylistStatus.STALE, status());
            assertEquals(asList("broadcast.PLAYLIST_NOT_LOADED", "NOT_FOUND"), run(load(file + ".missing")));
            assertEquals(PlaylistStatus.NOT_FOUND, status());
            // Content that is not a playlist fails without an exception
            Files.write(new File(file).toPath(), "not a playlist".getBytes(StandardCharsets.UTF_8));
            assertEquals(asList("broadcast.PLAYLIST_NOT_LOADED", "ERROR_LOADING"), run(load(file)));
            assertEquals(PlaylistStatus.ERROR_LOADING, status());
            // None of the three failed loads leaves a current playlist behind.
            assertNull(current());
        }

        @Test
        public void saveOrExpandWithoutAPlaylistReportsAnError() throws Exception {
            String file = file();
            // With no current playlist, both SAVE and EXPAND send broadcast.ERROR carrying a
            // STATUS extra, and the file is never created.
            assertEquals(asList("broadcast.ERROR", "ERROR_SAVING"), run(action("SAVE", file)));
            assertEquals(PlaylistStatus.ERROR_SAVING, status());
            assertEquals(asList("broadcast.ERROR", "ERROR_EXPANDING"), run(expand(file)));
            assertEquals(PlaylistStatus.ERROR_EXPANDING, status());
            assertFalse(new File(file).exists());
        }

        @Test
        public void cancelBeforeALoadEndsItAsCancelled() throws Exception {
            String file = file();
            save(new Playlist("lovebirds", "Lovebirds"), file);
            call("setCurrentPlaylist|setLoadedPlaylist", (Object) null);
            received.clear();

            // create() only builds the service; the load intent is delivered later by
            // startCommand.
            IntentServiceController<? extends IntentService> manager =
                    Robolectric.buildIntentService(cls, load(file)).create();
            // CANCEL is taken in onStartCommand, ahead of the queue
            manager.get().onStartCommand(action("CANCEL", null), 0, 1);
            // The load intent arrives as start id 2, after the CANCEL call above used id 1.
            manager.startCommand(0, 2);
            ShadowLooper.idleMainLooper();
            // The only broadcast is the cancellation; there is neither PLAYLIST_LOADED nor
            // PLAYLIST_NOT_LOADED.
            assertEquals(asList("broadcast.ERROR", "CANCELLED_LOADING"), names());
            assertEquals(PlaylistStatus.CANCELLED_LOADING, status());
            assertNull(current());
        }

        /** Calls the manager's static method whose name matches; each manager names them its own way. */
        private Object call(String names, Object... args) throws Exception {
            // The first declared static method whose name matches is taken. Parameter types are
            // not checked, so invoke throws if that method expects other arguments.
            for (Method method : cls.getDeclaredMethods()) {
                if (method.getName().matches(names) && Modifier.isStatic(method.getModifiers())) {
                    method.setAccessible(true);
                    return method.invoke(null, args);
                }
            }
            // Naming the class shows which manager lacks the method.
            throw new AssertionError(cls.getSimpleName() + " has no " + names);
        }

        private PlaylistStatus status() throws Exception {
            return (PlaylistStatus) call("readStatus|getStatus", app);
        }

        private Playlist current() throws Exception {
            return (Playlist) call("getCurrentPlaylist|getLoadedPlaylist");
        }

        private String file() {
            // Each manager uses its own file in the app's files directory, named after its class,
            // for example "PlaylistManager.playlist", so runs for different managers never share a
            // file.
            return new File(app.getFilesDir(), cls.getSimpleName() + ".playlist").getPath();
        }

        private Intent load(String file) throws Exception {
            return (Intent) call("(new|create|build)LoadIntent", app, file);
        }

        private Intent action(String name, String file) {
            // The explicit component targets this manager class. FILENAME may be null, as it is
            // for CANCEL.
            return new Intent(prefix + "action." + name, null, app, cls).putExtra(EXTRA + "FILENAME", file);
        }

        private Intent expand(String file) {
            // SAVE_AFTER_EXPANDING makes one EXPAND intent also write the file, which is why it
            // yields two broadcasts.
            return action("EXPAND", file)
                    .putExtra(EXTRA + "FILES_RES_ID", R.array.playlist_files)
                    .putExtra(EXTRA + "TITLES_RES_ID", R.array.playlist_titles)
                    .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.playlist_descriptions)
                    .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.playlist_track_types)
                    .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        }

        private void save(Playlist playlist, String file) throws Exception {
            call("setCurrentPlaylist|setLoadedPlaylist", playlist);
            // Used as a precondition by other tests, so it asserts that the save really happened
            // before the test goes on.
            assertEquals(asList("broadcast.PLAYLIST_SAVED"), run(action("SAVE", file)));
            assertEquals(PlaylistStatus.SAVED, status());
        }

        /** Runs the intent as the system would and gives the broadcasts it sent. */
        private List<String> run(Intent intent) {
            received.clear();
            // The intent is handed over with start id 1, as the system would deliver it. Idling
            // the main looper then delivers the queued local broadcasts to receiver.
            Robolectric.buildIntentService(cls, intent).create().startCommand(0, 1);
            ShadowLooper.idleMainLooper();
            return names();
        }

        /** Each broadcast's action after the prefix, followed by its status extra if it has one. */
        private List<String> names() {
            List<String> names = new ArrayList<>();
            for (Intent intent : received) {
                // For example, prefix + "broadcast.ERROR" becomes "broadcast.ERROR", and a STATUS
                // extra such as "CANCELLED_LOADING" follows it as a separate entry.
                names.add(intent.getAction().substring(prefix.length()));
                if (intent.hasExtra(EXTRA + "STATUS")) {
                    names.add(intent.getStringExtra(EXTRA + "STATUS"));
                }
            }
            return names;
        }

        private static String describe(Playlist playlist) throws Exception {
            StringBuilder text = new StringBuilder();
            // Two playlists compare equal when each public non-List field prints the same
            // name=value line and each track prints the same path,title,description,type line.
            for (Field field : Playlist.class.getFields()) {
                // List fields are skipped here because tracks are written out item by item below.
                if (field.getType() != List.class) {
                    text.append(field.getName()).append('=').append(field.get(playlist)).append('\n');
                }
            }
            for (AudioItem track : playlist.tracks) {
                text.append(track.path).append(',').append(track.title).append(',')
                        .append(track.description).append(',').append(track.type).append('\n');
            }
            return text.toString();
        }
    }

    /** The loader's rule that a cancel set from another thread stops its reading and writing. */
    @RunWith(RobolectricTestRunner.class)
    public static class Loader {

        @Test
        public void aCancelledLoaderNeitherReadsNorWrites() throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            File file = new File(app.getFilesDir(), "cancelled.playlist");
            Playlist playlist = new Playlist("lovebirds", "Lovebirds");
            playlist.tracks.add(new AudioItem("https://media.example.org/a.mp3", "A", null, "audio/mpeg"));
            // Saving first gives a file whose length is known, for the check after the cancelled
            // save.
            new Playlist.PlaylistLoader(playlist).save(app, file.getPath());
            long length = file.length();

            Playlist.PlaylistLoader reader = new Playlist.PlaylistLoader();
            // The state is set to CANCELLED before any call, as a cancel from another thread would
            // leave it.
            reader.state = Playlist.PlaylistLoader.State.CANCELLED;
            reader.load(app, file.getPath());
            assertTrue(reader.isCancelled());
            // A cancelled load yields no playlist.
            assertNull(reader.toPlaylist(app));

            // A second track makes the new save longer, so an unchanged length shows that nothing
            // was written.
            playlist.tracks.add(new AudioItem("https://media.example.org/b.mp3", "B", null, "audio/mpeg"));
            Playlist.PlaylistLoader writer = new Playlist.PlaylistLoader(playlist);
            writer.state = Playlist.PlaylistLoader.State.CANCELLED;
            try {
                writer.save(app, file.getPath());
                fail("a cancelled save returned as if saved");
            } catch (InterruptedIOException expected) {
                // The cancelled save must throw InterruptedIOException and leave the earlier file
                // exactly as long as it was.
                assertEquals(length, file.length());
            }
        }
    }
}
