package com.garbenor.masteran_lovebird;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Opens one player screen under Robolectric, plays the host's part (runs the playlist manager
 * services it starts) and prints its title and the track titles it shows:
 * mvn -q test -Dtest=Start -Dscreen=AudioPlayerActivity
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen");
        assertNotNull("name the screen: -Dscreen=<screen class simple name>", screen);
        Activity activity = Robolectric.buildActivity(
                Class.forName(Start.class.getPackage().getName() + "." + screen).asSubclass(Activity.class)).setup().get();
        runServices();
        System.out.println(activity.getTitle());
        for (String title : titles(activity)) {
            System.out.println("    " + title);
        }
    }

    /** Runs the services the app started, one at a time as the host would, until none is left. */
    static List<String> runServices() throws ClassNotFoundException {
        List<String> actions = new ArrayList<String>();
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (intent == null) {
                return actions;
            }
            actions.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
            Class<? extends IntentService> service = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
            Robolectric.buildIntentService(service, intent).create().startCommand(0, 1);
        }
        throw new AssertionError("services keep being started");
    }

    /** The screen's track list. */
    static RecyclerView list(Activity activity) {
        ShadowLooper.idleMainLooper();
        return (RecyclerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The track titles the screen's list shows. */
    static List<String> titles(Activity activity) {
        RecyclerView list = list(activity);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return titles;
    }
}
