/*
 * Runs PhotoAlbumActivity against a fake media store: the test grants storage read permission,
 * registers Album under the MediaStore authority and opens the picker with a limit of two. It then
 * measures and lays out the image grid until three rows exist, taps three of them, presses done,
 * and checks that only the first two taps come back as picked paths.
 */
package com.bellebex.ultimatefram.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumActivityTest {

    /** The device's media store: three JPEG/PNG pictures and a GIF, newest first as asked. */
    public static class Album extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Rows hold a single value, the path, so the caller's projection must have exactly one
            // column: MatrixCursor.addRow rejects a row whose length differs from the column
            // count.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A path is kept only if the MIME type implied by its extension is among the selection
            // args; with image/jpeg and image/png asked, 4.gif is dropped and the cursor holds
            // 1.jpg, 2.png and 3.jpg in that order.
            for (String path : new String[]{"/sdcard/DCIM/1.jpg", "/sdcard/DCIM/2.png", "/sdcard/DCIM/4.gif", "/sdcard/DCIM/3.jpg"})
                if (Arrays.asList(args).contains(path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif" : "image/jpeg"))
                    cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void tappedAlbumImagesComeBackAsThePickedPaths() throws Exception {
        // Granted before the activity is built, since the picker reads external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Queries for MediaStore URIs now reach Album instead of a real media store.
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoAlbumActivity.class)
                .putExtra(PhotoAlbumActivity.SELECT_MODE, false).putExtra(PhotoAlbumActivity.MAX_SELECT, 2);
        PhotoAlbumActivity activity = Robolectric.buildActivity(PhotoAlbumActivity.class, intent).setup().get();
        PhotoAlbumActivity.ImagePickFrag pick = (PhotoAlbumActivity.ImagePickFrag)
                activity.getSupportFragmentManager().findFragmentByTag("ImagePickFrag");
        RecyclerView list = pick.getRecyclerView();
        // Up to 200 rounds: each round idles the main looper, then forces a 1080x1920 measure and
        // layout so the RecyclerView attaches child views for the rows already loaded; the loop
        // ends once three children exist.
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getChildCount() < 3); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
        }

        // Children 0 and 2 hold 1.jpg and 3.jpg, as the expected result shows; child 1, 2.png, is
        // tapped as a third pick.
        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        list.getChildAt(1).performClick(); // over the limit of 2: refused
        // The done view is passed straight to the fragment's click handler.
        pick.onClick(activity.findViewById(com.bellebex.ultimatefram.R.id.tv_done));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Exactly the two accepted paths come back; 2.png, tapped after the limit was reached, is
        // absent.
        assertEquals(Arrays.asList("/sdcard/DCIM/1.jpg", "/sdcard/DCIM/3.jpg"),
                shadowOf(activity).getResultIntent().getStringArrayListExtra(PhotoAlbumActivity.PICK_IMG));
    }
}
