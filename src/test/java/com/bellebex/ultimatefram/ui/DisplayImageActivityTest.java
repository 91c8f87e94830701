package com.bellebex.ultimatefram.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;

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
        DisplayImageActivity activity = Robolectric.buildActivity(DisplayImageActivity.class,
                show(DisplayImageActivity.DISPLAY_LOAD, 1)).setup().get();

        TextView indicator = activity.findViewById(R.id.tv_indicator);
        assertEquals("2/3", indicator.getText().toString());
    }

    @Test
    public void reviewModeReturnsThePicksLeftAfterUnpickingOne() {
        DisplayImageActivity activity = Robolectric.buildActivity(DisplayImageActivity.class,
                show(DisplayImageActivity.DISPLAY_REVIEW, 0)).setup().get();

        activity.onRightClickListener();
        activity.findViewById(R.id.tv_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(new ArrayList<>(Arrays.asList("/sdcard/b.jpg", "/sdcard/c.jpg")),
                shadowOf(activity).getResultIntent().getStringArrayListExtra(PhotoAlbumActivity.PICK_IMG));
    }
}
