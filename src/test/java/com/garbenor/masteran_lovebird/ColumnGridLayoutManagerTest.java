/*
 * Checks on an xlarge screen that ColumnGridLayoutManager, built with a preferred count of 2,
 * derives its span count from the list's width compared with the screen's. It also checks that it
 * derives the same count again after the list is detached and reattached. A list twice the
 * screen's width is expected to get 4 spans both times.
 */
package com.garbenor.masteran_lovebird;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The grid's rule on a large screen: columns near the screen's width over the preferred count. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge")
public class ColumnGridLayoutManagerTest {

    @Test
    public void reattachingComputesFromThePreferredCountAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int screenWidth = DisplayUtils.getScreenWidth(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new ColumnGridLayoutManager(activity, 2));
        FrameLayout frame = new FrameLayout(activity);
        // Twice the screen's width, so columns as wide as 2 on the screen come to 4.
        frame.addView(list, new ViewGroup.LayoutParams(2 * screenWidth, 100));
        activity.setContentView(frame);
        ShadowLooper.idleMainLooper();
        // Twice the screen's width: 4 columns are as wide as 2 would be on the screen
        assertEquals(4, ((ColumnGridLayoutManager) list.getLayoutManager()).getSpanCount());

        // Reattaching at the same width must yield 4 again, the result from the preferred 2; a
        // count built on the previous 4 would not match.
        frame.removeView(list);
        frame.addView(list, new ViewGroup.LayoutParams(2 * screenWidth, 100));
        ShadowLooper.idleMainLooper();
        assertEquals(4, ((ColumnGridLayoutManager) list.getLayoutManager()).getSpanCount());
    }
}
