/*
 * Drives the shopping home from a freshly set-up MainActivity for a signed-in user: it waits for
 * the recommended goods list, checks one title, taps a row, then taps a menu tile and expects the
 * take-out shop list to show.
 */
package com.solmeza.ztx.shopping;

import android.widget.GridView;
import android.widget.ListView;

import com.solmeza.ztx.AppTestSupport;
import com.solmeza.ztx.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShoppingHomeTest {

    @After
    public void finishRequests() throws Exception {
        AppTestSupport.drain();
    }

    @Test
    public void homeShowsRecommendedGoodsAndTheMenuOpensATile() throws Exception {
        AppTestSupport.signIn("13800010001", "home");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShoppingFragment home = ShopScreens.shown(main, ShoppingFragment.class);
        ListView list = (ListView) home.getAbsListView();
        // With header views the ListView's adapter counts them too, so this waits for three goods
        // rows after the headers.
        AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 3 + list.getHeaderViewsCount());
        // Position headers + 1 is the second goods row; with one header that is position 2.
        assertEquals("牛肉面", ((java.util.Map) list.getItemAtPosition(list.getHeaderViewsCount() + 1)).get("title"));
        list.performItemClick(list.getChildAt(0), 0, 0);

        GridView menu = (GridView) home.getView().findViewById(com.solmeza.ztx.R.id.gv);
        menu.performItemClick(null, 1, 1);
        assertTrue(ShopScreens.shown(AppTestSupport.started(main), com.solmeza.ztx.shopping.detail.TakeOutShopListFrag.class) != null);
    }
}
