/*
 * Opens the sticker store, a package's detail page and an emoji's detail page as Robolectric
 * activities, and checks what they show once the server has answered. Each screen loads its data
 * asynchronously. Every test therefore first awaits the adapter or visibility it needs, then reads
 * views by their numeric ids.
 */
package com.ixdetec.bqmmsdk;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.ixdetec.b.a.model.entity.EmoticonPackage;
import com.ixdetec.b.a.model.entity.EmoticonCategory;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.ui.store.EmojiDetail;
import com.ixdetec.bqmmsdk.ui.store.EmojiPackageDetail;
import com.ixdetec.bqmmsdk.ui.store.EmojiStore;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class StoreTest extends SdkTestBase {

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void storeListsCategoriesWithTheirPackagesUnderTheBanner() throws Exception {
        final ExpandableListView list = (ExpandableListView) Robolectric.buildActivity(EmojiStore.class).setup().get().findViewById(0xC9);
        // The store is ready once its adapter is set and the banner header has been added.
        await(() -> list.getExpandableListAdapter() != null && list.getHeaderViewsCount() == 1);
        // The server answers with two categories; the first is named "热门表情".
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("热门表情", ((EmoticonCategory) list.getExpandableListAdapter().getGroup(0)).getName());
        // Builds the view of the first category's first row, with no view to recycle.
        ViewGroup row = (ViewGroup) list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals("小猫", ((TextView) row.findViewById(404)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(410).getVisibility());
        // The banner pager found in the header holds two pages.
        assertEquals(2, ((ViewPager) list.findViewById(0x12D)).getAdapter().getCount());
    }

    @Test
    public void packageDetailShowsItsEmojis() throws Exception {
        EmoticonPackage emoticonPackage = new EmoticonPackage();
        emoticonPackage.setGuid("cat");
        emoticonPackage.setName("小猫");
        // Only guid and name are set; the emoji grid is filled from the server's answer.
        final Activity a = Robolectric.buildActivity(EmojiPackageDetail.class, new Intent().putExtra("EmoticionPackages", emoticonPackage)).setup().get();
        await(() -> ((GridView) a.findViewById(607)).getAdapter() != null);
        assertEquals(2, ((GridView) a.findViewById(607)).getAdapter().getCount());
        assertEquals("小猫", text(a, 602));
        // A package not yet downloaded shows the download label.
        assertEquals(a.getString(R.string.bqmm_download), text(a, 604));
    }

    @Test
    public void emojiDetailShowsItsPackage() throws Exception {
        Emoji emoji = new Emoji();
        emoji.setPackageId("dog");
        emoji.setMainImage("http://127.0.0.1:" + server.port() + "/img/dog/dog-run.gif");
        final Activity a = Robolectric.buildActivity(EmojiDetail.class, new Intent().putExtra("Emoji_Detail", emoji)).setup().get();
        // The wait ends when the view with this id turns visible after the package answer arrives;
        // the view checked next must then be gone.
        await(() -> a.findViewById(132).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(131).getVisibility());
        assertEquals("小狗", text(a, 124));
    }
}
