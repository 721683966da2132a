/*
 * Runs the same checks on six player screens, each a PlayerActivity subclass loaded by name. Each
 * screen comes with the letters of its expected info dialog and the name of the field holding its
 * last error, which is read by reflection. Tests save a playlist file named after the screen, open
 * the screen and let Start run the services it asked for. They then tap list rows and wait for
 * progress dialog 3 to go before reading info dialog 2. Tags are seeded per path in
 * ShadowMediaMetadataRetriever, and a local HttpServer provides a stream with no length.
 */
package com.garbenor.masteran_lovebird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.MediaMetadataRetriever;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** The six player screens, opened as the launcher does, with the test as the host. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlayerScreensTest {

    /** Tag keys, and the values seeded for them, as the letters of the dialog text below. */
    private static final String TAG_LETTERS = "TABYGP";
    /**
     * Same order as TAG_LETTERS and TAG_VALUES: index i of each array belongs together.
     */
    private static final int[] TAG_KEYS = {MediaMetadataRetriever.METADATA_KEY_TITLE, MediaMetadataRetriever.METADATA_KEY_ARTIST,
            MediaMetadataRetriever.METADATA_KEY_ALBUM, MediaMetadataRetriever.METADATA_KEY_YEAR,
            MediaMetadataRetriever.METADATA_KEY_GENRE, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST};
    private static final String[] TAG_VALUES = {"Tag Title", "Tag Artist", "Tag Album", "2001", "Tag Genre", "Tag Performer"};

    /**
     * The screen, the lines of its dialog 2 (t title, d description, p path of the track; the
     * rest tags) and its error field.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // Lowercase t, d and p come from the track; uppercase letters are tags by their index in
        // TAG_LETTERS, e.g. "TAPdp" is tag title, tag artist, tag performer, description, path.
        return Arrays.asList(new Object[][] {
                {"AudioPlayerActivity", "tABYp", "trackInfoError"},
                {"Audioplayer_Screen", "tABYd", "trackInfoError"},
                {"Audioplayer_1587441416_538f253158", "TAPdp", "lastErrorMessage"},
                {"Audioplayer_1587441742_1881c757cf", "tABGp", "lastErrorMessage"},
                {"Audioplayer_1587441818_54b53e5b88", "tABGp", "infoErrorMessage"},
                {"Audioplayer_1587442097_223663ad49", "tABGp", "trackInfoError"}});
    }

    private final Class<? extends PlayerActivity> screen;
    private final String lines;
    private final String errorField;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends PlayerActivity>> opened = new ArrayList<>();

    public PlayerScreensTest(String screen, String lines, String errorField) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the named class is not a PlayerActivity.
        this.screen = Class.forName(getClass().getPackage().getName() + "." + screen).asSubclass(PlayerActivity.class);
        this.lines = lines;
        this.errorField = errorField;
    }

    @Test
    public void listsTheArraysTracksThenTheSavedPlaylist() throws Exception {
        List<String> titles = Arrays.asList(app.getResources().getStringArray(R.array.playlist_titles));
        PlayerActivity first = open();
        // The first open is expected to run a load then an expansion; the second only a load. Both
        // list the titles from the string array.
        assertEquals(Arrays.asList("LOAD", "EXPAND"), Start.runServices());
        assertEquals(titles, Start.titles(first));

        PlayerActivity second = open();
        assertEquals(Arrays.asList("LOAD"), Start.runServices());
        assertEquals(titles, Start.titles(second));
    }

    @Test
    public void tappedFileWithTagsShowsTheTrackAndItsTags() throws Exception {
        AudioItem item = taggedFile();
        PlayerActivity activity = openAndTap(item);

        assertEquals(dialogText(item, true), infoDialogText(activity));
        // The artist tag becomes the action bar subtitle.
        assertEquals("Tag Artist", activity.getActionBar().getSubtitle());
    }

    @Test
    public void tappedStreamWithNoLengthShowsTheTrackOnly() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/live", exchange -> {
            exchange.sendResponseHeaders(200, 0); // chunked: no Content-Length
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[4096]);
            } catch (IOException e) {
                // the client hung up after the headers
            }
        });
        server.start();
        try {
            AudioItem item = new AudioItem("http://127.0.0.1:" + server.getAddress().getPort() + "/live",
                    "Live Track", "Live description", "audio/mpeg");
            addTags(item.path); // a stream of unknown length is not read for tags
            // The tagged file is tapped first so a subtitle is set; the stream tap must then clear
            // it.
            PlayerActivity activity = openAndTap(taggedFile(), item);
            assertEquals(dialogText(item, false), infoDialogText(activity));
            // the artist of the track tapped before is gone
            assertEquals("", activity.getActionBar().getSubtitle());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void tappedMissingFileShowsTheToastAndNoInfo() throws Exception {
        // This path is never created.
        String path = new File(app.getFilesDir(), "missing.mp3").getPath();
        PlayerActivity activity = openAndTap(new AudioItem(path, "Missing Track", "Gone", "audio/mpeg"));

        assertEquals(app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        // No info dialog was made.
        assertNull(shadowOf(activity).getDialogById(2));
        assertTrue(error(activity).contains(path));
    }

    @Test
    public void infoCallbackKeepsTheMessageOfCodesMinus3AndMinus1Only() throws Exception {
        // Built without setup, so no lifecycle runs; the callback is driven directly.
        PlayerActivity activity = Robolectric.buildActivity(screen).get();
        AudioInfoFetcher.Callback callback = activity.infoCallback(new AudioItem("/a.mp3", "A", "", ""));
        callback.onError("not there", -3);
        assertEquals("not there", error(activity));
        callback.onError("read failed", -1);
        assertEquals("read failed", error(activity));
        callback.onError("other", -2);
        // Code -2 is ignored, so the message from -1 stays.
        assertEquals("read failed", error(activity));
    }

    @After
    public void closeScreens() {
        // The local broadcast manager outlives a test: unregister the screens' receivers
        for (ActivityController<? extends PlayerActivity> screen : opened) {
            screen.destroy();
        }
    }

    private PlayerActivity open() {
        // setup takes the screen through create, start and resume before it is returned.
        opened.add(Robolectric.buildActivity(screen).setup());
        return opened.get(opened.size() - 1).get();
    }

    /** Opens the screen on a saved playlist of the tracks, taps each in turn and waits for the answer. */
    private PlayerActivity openAndTap(AudioItem... items) throws Exception {
        Playlist playlist = new Playlist(screen.getSimpleName(), "Test");
        playlist.tracks.addAll(Arrays.asList(items));
        // The playlist id and file name are the screen's simple name, in the app files directory.
        new Playlist.PlaylistLoader(playlist).save(app, app.getFilesDir() + "/" + screen.getSimpleName() + ".playlist");
        PlayerActivity activity = open();
        Start.runServices();
        for (int tap = 0; tap < items.length; tap++) {
            Start.list(activity).getChildAt(tap).performClick();

            // (Robolectric's removeDialog forgets the dialog without dismissing it)
            Dialog progress = shadowOf(activity).getDialogById(3);
            // Progress dialog 3 must be showing right after the click.
            assertTrue(progress instanceof ProgressDialog && progress.isShowing());
            // Up to 1000 rounds of 10 ms, about 10 seconds, idling the looper so the answer posted
            // from the fetch can run.
            for (int i = 0; i < 1000 && shadowOf(activity).getDialogById(3) != null; i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            assertNull(shadowOf(activity).getDialogById(3));
        }
        return activity;
    }

    /** A local audio file with all the tags. */
    private AudioItem taggedFile() throws IOException {
        File audio = new File(app.getFilesDir(), "tagged.mp3");
        try (FileOutputStream out = new FileOutputStream(audio)) {
            // The bytes don't matter; the shadow retriever answers tags by path alone.
            out.write(new byte[64]);
        }
        addTags(audio.getPath());
        return new AudioItem(audio.getPath(), "Local Track", "Local description", "audio/mpeg");
    }

    private String infoDialogText(PlayerActivity activity) {
        // Dialog 2 is expected to be an AlertDialog, so its message can be read.
        AlertDialog dialog = (AlertDialog) shadowOf(activity).getDialogById(2);
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    private static void addTags(String path) {
        for (int i = 0; i < TAG_KEYS.length; i++) {
            ShadowMediaMetadataRetriever.addMetadata(path, TAG_KEYS[i], TAG_VALUES[i]);
        }
    }

    /** What dialog 2 should say, with the tags or without. */
    private String dialogText(AudioItem item, boolean tags) {
        StringBuilder text = new StringBuilder();
        for (char letter : lines.toCharArray()) {
            // indexOf gives -1 for t, d and p, but those letters never reach TAG_VALUES.
            int tag = TAG_LETTERS.indexOf(letter);
            String value = letter == 't' ? item.title : letter == 'd' ? item.description : letter == 'p' ? item.path
                    : tags ? TAG_VALUES[tag] : "";
            // A newline goes only before a non-empty value once text exists. For "tABYd" without
            // tags, the empty A, B and Y add nothing, giving title, newline, description.
            text.append(text.length() > 0 && !value.isEmpty() ? "\n" : "").append(value);
        }
        return text.toString();
    }

    private String error(PlayerActivity activity) throws ReflectiveOperationException {
        // The field is looked up on the screen class itself under the name given by the parameter.
        return (String) screen.getDeclaredField(errorField).get(activity);
    }
}
