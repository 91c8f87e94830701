/*
 * Lays out real screens at a 360 x 640 dp, xhdpi size with native graphics, so text is measured
 * and views are positioned as a phone would do it, and then checks that nothing is clipped,
 * overlaps or is hidden. Each test signs in, opens one screen, waits for its data, and inspects
 * child counts, line counts, screen positions or background opacity. The class captures the
 * ztx.server system property when it loads and puts it back after the last test, because this
 * sandbox changes it.
 */
package com.solmeza.ztx.shopping;

import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.solmeza.ztx.AppTestSupport;
import com.solmeza.ztx.R;
import com.solmeza.ztx.main.MainActivity;
import com.solmeza.ztx.neighbor.SocialFragment;
import com.solmeza.ztx.shopping.detail.ShopGoodsFragment;
import com.solmeza.ztx.shopping.detail.ShopPagerFrag;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screens laid out as a 360 x 640 dp phone lays them out, with its own text measures: every label and entry fits. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneScreenTest {

    /**
     * Native graphics run this class in a sandbox of its own, whose AppTestSupport starts another backend stand-in and
     * points the chat stand-in's system property at it; the tests after this class get the address they had.
     */
    private static final String EARLIER_SERVER = System.getProperty("ztx.server");

    /**
     * Runs after each test, draining outstanding requests so nothing from one test is still
     * running during the next sign-in.
     */
    @After
    public void finishRequests() throws Exception {
        AppTestSupport.drain();
    }

    /**
     * Restores the property exactly as found: cleared if it was unset before, otherwise set back
     * to the earlier address.
     */
    @AfterClass
    public static void giveBackTheServer() {
        if (EARLIER_SERVER == null) System.clearProperty("ztx.server");
        else System.setProperty("ztx.server", EARLIER_SERVER);
    }

    /** The shopping tab shows all its menu tiles and ads; the social tab's titles each fit on one line. */
    @Test
    public void mainTabsShowEveryTileAndTitle() throws Exception {
        AppTestSupport.signIn("13800014001", "phone");
        // The activity is made visible so its views are attached, measured and laid out, which the
        // child counts and line metrics below need.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ShoppingFragment home = ShopScreens.shown(main, ShoppingFragment.class);
        GridView menu = (GridView) home.getView().findViewById(R.id.gv), ads = (GridView) home.getView().findViewById(R.id.ad_gv);
        AppTestSupport.idleUntil(() -> ads.getAdapter() != null && ads.getAdapter().getCount() > 0);
        // Grids only create children for items that fit, so eight menu children and as many ad
        // children as adapter items mean every tile got room.
        AppTestSupport.idleUntil(() -> menu.getChildCount() == 8 && ads.getChildCount() == ads.getAdapter().getCount());

        // The bottom tab tagged 2 is the social tab.
        main.getWindow().getDecorView().findViewWithTag(2).performClick();
        SocialFragment social = ShopScreens.shown(main, SocialFragment.class);
        GridView tabs = (GridView) social.getFlexibleBar().getCustomFlexTitle();
        AppTestSupport.idleUntil(() -> tabs.getChildCount() == 5);
        for (int i = 0; i < 5; i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            // Each title must take exactly one line; the text is put in the message to show which
            // title failed.
            assertEquals(tab.getText() + " lines", 1, tab.getLineCount());
            // The laid-out text must also fit in the view's height minus its total top and bottom
            // padding, so no line is cut off vertically.
            assertTrue(tab.getText() + " height", tab.getLayout().getHeight() <= tab.getHeight() - tab.getTotalPaddingTop() - tab.getTotalPaddingBottom());
        }
    }

    @Test
    public void searchHistoryShowsEveryPastSearch() throws Exception {
        AppTestSupport.signIn("13800014002", "phone");
        // Three searches are stored in the comma-separated history, so three rows are expected.
        UltimatePreferenceHelper.editPreference("user_info", new String[]{"s_record"}, new Object[]{"薯片,面包,可乐"});
        FragmentActivity a = ShopScreens.open(ShopSearchFragment.class);
        ListView history = (ListView) ShopScreens.shown(a, ShopSearchFragment.class).getView().findViewById(R.id.lv);
        // Waiting for three children checks that every stored search got a row on the phone-sized
        // list.
        AppTestSupport.idleUntil(() -> history.getChildCount() == 3);
    }

    /** A take-out shop: the total beside the cart icon leaves 选好了 readable; the notice and the cart list are opaque. */
    @Test
    public void shopGoodsBarNoticeAndCartListAreReadable() throws Exception {
        AppTestSupport.signIn("13800014003", "phone");
        FragmentActivity a = ShopScreens.open(ShopPagerFrag.class, "s_shop_id", "2",
                "s_goods_list", "[{\"goods_id\":\"202\",\"shop_cat_id\":\"22\",\"goods_number\":3}]");
        ShopScreens.shown(a, ShopGoodsFragment.class);
        // The goods bar is measured only after checkout turns enabled, which needs the preloaded
        // cart to be priced.
        AppTestSupport.idleUntil(() -> a.findViewById(R.id.tv_chosen).isEnabled());
        // Advances the main looper clock by one second so delayed posts, such as animations of the
        // bar, finish before positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View price = a.findViewById(R.id.tv_current_price), chosen = a.findViewById(R.id.tv_chosen);
        int[] p = new int[2], c = new int[2];
        price.getLocationOnScreen(p);
        chosen.getLocationOnScreen(c);
        // The total's right edge is its left position plus its width; for example a total starting
        // at 100 px and 150 px wide ends at 250 px, so 选好了 must start at 250 px or later.
        assertTrue("total ends at " + (p[0] + price.getWidth()) + ", 选好了 starts at " + c[0], p[0] + price.getWidth() <= c[0]);

        a.findViewById(R.id.lin_content).performClick();
        // The notice popup's container, the parent of the notice text, must draw an opaque
        // background so the page under it does not show through.
        assertOpaque((View) ShopScreens.inPopup(R.id.tv_notice).getParent());
        ShopScreens.inPopup(R.id.tv_close).performClick();

        // The floating cart sits in its own window, so each window view is checked and the one
        // holding the count badge is clicked to open the cart list.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews())
            if (v.findViewById(R.id.tv_current_count) != null) v.performClick();
        View rows = (View) ShopScreens.inPopup(R.id.tv_clean).getParent();
        assertOpaque(rows);
        // The cart rows must have a height and end flush with the bottom of their parent, so the
        // list sits at the bottom edge.
        AppTestSupport.idleUntil(() -> rows.getHeight() > 0 && rows.getBottom() == ((View) rows.getParent()).getHeight());
    }

    /**
     * Fails when the view has no background at all, as well as when its drawable reports anything
     * other than PixelFormat.OPAQUE.
     */
    private static void assertOpaque(View v) {
        Drawable background = v.getBackground();
        assertTrue(v + " has no opaque background", background != null && background.getOpacity() == PixelFormat.OPAQUE);
    }
}
