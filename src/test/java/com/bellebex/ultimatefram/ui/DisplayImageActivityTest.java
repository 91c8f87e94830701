/*
 * Robolectric tests of DisplayImageActivity opened on a JSON array of three storage paths: one
 * checks the page indicator in load mode, the other checks the paths review mode returns after one
 * is unpicked. The show helper builds the shared launch intent, and the @After method uses
 * spinnersGone to wait until all three page loads have finished.
 */
package com.bellebex.ultimatefram.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DisplayImageActivityTest {

    private DisplayImageActivity activity;

    /**
     * The viewer loads the image of each of its three pages; none of the files exists, so each load fails and
     * reports it with a toast. The test ends once all three have, so that none arrives during the next test.
     */
    @After
    public void waitForTheImageLoads() throws InterruptedException {
        // Up to 1000 rounds of idling the main looper with a 10 ms sleep, about ten seconds, so
        // that work on other threads has time to post back to the main thread.
        for (int i = 0; i < 1000 && spinnersGone(activity.getWindow().getDecorView()) < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test if fewer than three spinners are hidden once the wait ends.
        assertEquals(3, spinnersGone(activity.getWindow().getDecorView()));
        // One more idle runs whatever the last load posted after hiding its spinner.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts, depth-first over the whole view tree, the views with id pro_bar whose visibility is
     * GONE; three pages with hidden spinners and no other such views give 3.
     */
    private static int spinnersGone(View v) {
        int n = v.getId() == R.id.pro_bar && v.getVisibility() == View.GONE ? 1 : 0;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += spinnersGone(((ViewGroup) v).getChildAt(i));
        return n;
    }

    /**
     * The storage load type goes in as the enum's ordinal; position picks the page to open first.
     */
    private static Intent show(String mode, int position) {
        return new Intent(RuntimeEnvironment.getApplication(), DisplayImageActivity.class)
                .putExtra(DisplayImageActivity.DATA_TYPE, DisplayImageActivity.DATA_TYPE_JSON)
                .putExtra(DisplayImageActivity.IMAGE_DATA, "[\"/sdcard/a.jpg\",\"/sdcard/b.jpg\",\"/sdcard/c.jpg\"]")
                .putExtra(DisplayImageActivity.LOAD_TYPE, UltimateImageLoaderHelper.LoadType.STORAGE.ordinal())
                .putExtra(DisplayImageActivity.POSITION, position)
                .putExtra(DisplayImageActivity.DISPLAY_MODE, mode);
    }

    @Test
    public void loadModePagesThroughTheImagesWithAnIndicator() {
        activity = Robolectric.buildActivity(DisplayImageActivity.class,
                show(DisplayImageActivity.DISPLAY_LOAD, 1)).setup().get();

        TextView indicator = activity.findViewById(R.id.tv_indicator);
        // Position 1 is the second of the three pages, so the one-based indicator reads "2/3".
        assertEquals("2/3", indicator.getText().toString());
    }

    @Test
    public void reviewModeReturnsThePicksLeftAfterUnpickingOne() {
        activity = Robolectric.buildActivity(DisplayImageActivity.class,
                show(DisplayImageActivity.DISPLAY_REVIEW, 0)).setup().get();

        // Opened at position 0, so the first path is unpicked and tv_done returns the remaining
        // two in their original order.
        activity.onRightClickListener();
        activity.findViewById(R.id.tv_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(new ArrayList<>(Arrays.asList("/sdcard/b.jpg", "/sdcard/c.jpg")),
                shadowOf(activity).getResultIntent().getStringArrayListExtra(PhotoAlbumActivity.PICK_IMG));
    }
}
