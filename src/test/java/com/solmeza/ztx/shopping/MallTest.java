/*
 * Walks the shopping screens end to end: integral exchange, group buying, hot sellers, new shops,
 * activity pages and promotions. Each test signs in, opens one screen through ShopScreens.open or
 * a freshly built MainActivity, and taps through rows and buttons. It then checks the arguments
 * the next fragment receives, the text it shows, the URL a WebView loads, or what the stub server
 * reports afterwards. After each test PayTask's paid switch goes back to false and
 * AppTestSupport.drain runs.
 */
package com.solmeza.ztx.shopping;

import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.solmeza.ztx.AppTestSupport;
import com.solmeza.ztx.R;
import com.solmeza.ztx.main.MainActivity;
import com.solmeza.ztx.shopping.detail.ShopGoodsFragment;
import com.solmeza.ztx.shopping.detail.ShopPagerFrag;
import com.solmeza.ztx.shopping.groupbuy.GroupBuyDetailFragment;
import com.solmeza.ztx.shopping.groupbuy.GroupBuyTabFragment;
import com.solmeza.ztx.shopping.groupbuy.GroupOrderPaymentFragment;
import com.solmeza.ztx.shopping.groupbuy.GroupPurchaseDetailFragment;
import com.solmeza.ztx.shopping.groupbuy.OpenedGroupBuyListFragment;
import com.solmeza.ztx.shopping.groupbuy.UnopenedGroupBuyListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static com.solmeza.ztx.AppTestSupport.call;
import static com.solmeza.ztx.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The integral mall, group buying, hot sellers, new shops, activities and promotions. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

    @After
    public void unpaid() throws Exception {
        // The group buy test sets the switch to true. Resetting it here means the next test starts
        // unpaid even if that test stopped midway.
        PayTask.setPaidForTest(false);
        AppTestSupport.drain();
    }

    @Test
    public void integralGoodsAreExchangedForPoints() throws Exception {
        // The session is kept so the server can be queried as this user at the end.
        String sess = AppTestSupport.signIn("13800012001", "integral");
        FragmentActivity a = ShopScreens.open(IntegralMallFragment.class, "s_flex_title", "积分商城");
        IntegralMallFragment mall = ShopScreens.shown(a, IntegralMallFragment.class);
        ShopScreens.tap(mall, ShopScreens.rows(mall, 1).get(0));
        ShopScreens.waitText(ShopScreens.shown(a, IntegralGoodsDetailFragment.class).getView(), "不锈钢 500ml");
        // The detail screen's top area must offer the back-to-top text.
        assertTrue(AppTestSupport.texts(a.findViewById(R.id.fl_top)).contains(a.getString(R.string.text_back_to_top)));
        a.findViewById(R.id.tv_exchange).performClick();
        // The exchange goes on through the dialog's negative button, and the confirm screen is
        // then expected.
        ShopScreens.inDialog(R.id.tv_negative).performClick();
        ConfirmOrderFragment confirm = ShopScreens.shown(a, ConfirmOrderFragment.class);
        ShopScreens.waitText(confirm.getView(), "保温杯");
        ShopScreens.chooseAddress(a, confirm);
        confirm.getView().findViewById(R.id.tv_confirm).performClick();
        // Order type 4 marks an integral exchange; the group buy payment below expects 3.
        assertEquals(4, ShopScreens.shown(a, BuySuccessFragment.class).getArguments().getInt("i_order_type"));
        // After the exchange, the server's detail for goods 1 reports this user's points as 500.
        assertTrue(call("/shop/IntegralShop/detail", "sess_id", sess, "id", "1").contains("\"my_integral\":500"));
    }

    /** Sign up for a coming group (the list shows it on return), then join an opened one and pay. */
    @Test
    public void groupBuySignUpThenJoinAndPay() throws Exception {
        AppTestSupport.signIn("13800012002", "group");
        FragmentActivity a = ShopScreens.open(GroupBuyTabFragment.class, "s_flex_title", "团购");
        UnopenedGroupBuyListFragment coming = ShopScreens.shown(a, UnopenedGroupBuyListFragment.class);
        ShopScreens.tap(coming, ShopScreens.rows(coming, 1).get(0));
        GroupPurchaseDetailFragment detail = ShopScreens.shown(a, GroupPurchaseDetailFragment.class);
        ShopScreens.waitText(detail.getView(), "东北新米");
        assertEquals(a.getString(R.string.text_sign_up_first), ((TextView) detail.getView().findViewById(R.id.tv_sign_up)).getText().toString());
        detail.getView().findViewById(R.id.tv_sign_up).performClick();
        // After signing up, the same button reads as cancel sign-up.
        ShopScreens.waitText(detail.getView(), a.getString(R.string.text_cancel_sign_up));
        detail.getFlexibleBar().getLeftTextView().performClick();
        // Going back through the title bar's left button must refresh the coming list to show one
        // registration. Integer.valueOf(1) is compared with equals, so a register_number held as
        // Long or String would not match.
        idleUntil(() -> Integer.valueOf(1).equals(ShopScreens.rows(coming, 1).get(0).get("register_number")));

        OpenedGroupBuyListFragment opened = ShopScreens.shown(a, OpenedGroupBuyListFragment.class);
        ShopScreens.tap(opened, ShopScreens.rows(opened, 1).get(0));
        GroupBuyDetailFragment join = ShopScreens.shown(a, GroupBuyDetailFragment.class);
        ShopScreens.waitText(join.getView(), "烟台红富士");
        // The opened group must not already show the participated text, so joining is still
        // offered.
        assertNotEquals(a.getString(R.string.text_have_participate_in),
                ((TextView) join.getView().findViewById(R.id.tv_participate_now)).getText().toString());
        join.getView().findViewById(R.id.tv_participate_now).performClick();
        GroupOrderPaymentFragment pay = ShopScreens.shown(a, GroupOrderPaymentFragment.class);
        ShopScreens.chooseAddress(a, pay);
        // One tap on plus raises the quantity from 1 to 2, which the total-of-goods text then
        // shows.
        pay.getView().findViewById(R.id.tv_ic_plus).performClick();
        assertEquals(a.getString(R.string.text_f_total_of_goods, "2"), ((TextView) pay.getView().findViewById(R.id.tv_num_of_goods)).getText().toString());
        // Marked as paid before confirming, so the payment succeeds and the success screen with
        // order type 3 appears.
        PayTask.setPaidForTest(true);
        pay.getView().findViewById(R.id.tv_confirm).performClick();
        assertEquals(3, ShopScreens.shown(a, BuySuccessFragment.class).getArguments().getInt("i_order_type"));
    }

    /** A hot goods of a take-out shop opens the shop page with that goods already in the cart. */
    @Test
    public void hotGoodsOpenTheirShopWithTheGoodsPreselected() throws Exception {
        AppTestSupport.signIn("13800012003", "hot");
        FragmentActivity a = ShopScreens.open(HotShopFragment.class, "s_flex_title", "热销");
        HotShopFragment hot = ShopScreens.shown(a, HotShopFragment.class);
        assertEquals("小厨外卖", ShopScreens.rows(hot, 1).get(0).get("shop_name"));
        // The view tagged "goods" switches the list from shops to goods; its first row then
        // becomes the 牛肉面 goods.
        a.getWindow().getDecorView().findViewWithTag("goods").performClick();
        idleUntil(() -> "牛肉面".equals(ShopScreens.rows(hot, 1).get(0).get("title")));
        ShopScreens.tap(hot, ShopScreens.rows(hot, 1).get(0));
        ShopScreens.shown(a, ShopPagerFrag.class);
        // A cart total of ¥16 on the shop page shows that the tapped goods were already added.
        ShopScreens.waitText(ShopScreens.shown(a, ShopGoodsFragment.class).getView(), "共¥16");
    }

    @Test
    public void newShopsOpenByTheirShowType() throws Exception {
        AppTestSupport.signIn("13800012004", "new");
        FragmentActivity a = ShopScreens.open(RecommendShopFragment.class, "s_flex_title", "新店推荐");
        RecommendShopFragment shops = ShopScreens.shown(a, RecommendShopFragment.class);
        // The new-shop list is read with a count of 4, and its first row must be 洁丽干洗店.
        List<Map<String, Object>> rows = ShopScreens.rows(shops, 4);
        assertEquals("洁丽干洗店", rows.get(0).get("shop_name"));
        ShopScreens.tap(shops, rows.get(0));
        // The shop id reaches ShopPagerFrag as the String "4", not a number.
        assertEquals("4", ShopScreens.shown(a, ShopPagerFrag.class).getArguments().get("s_shop_id"));
    }

    @Test
    public void anActivityOpensItsWebPageWithTheSession() throws Exception {
        String sess = AppTestSupport.signIn("13800012005", "activity");
        FragmentActivity a = ShopScreens.open(ShopActivityListFrag.class, "s_flex_title", "活动");
        ShopActivityListFrag list = ShopScreens.shown(a, ShopActivityListFrag.class);
        ShopScreens.tap(list, ShopScreens.rows(list, 1).get(0));
        ShopWebFrag page = ShopScreens.shown(a, ShopWebFrag.class);
        WebView web = AppTestSupport.find(page.getView(), WebView.class);
        // The page loads asynchronously, so the test waits until a URL has been loaded.
        idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The activity page URL is the server's base URL plus the activity id and the session id
        // that signIn returned.
        assertEquals(AppTestSupport.SERVER.baseUrl() + "/shop/activity/page?id=1&sess_id=" + sess, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void leavingTheShopHomePageShowsTheOnlyRunningPromotion() throws Exception {
        AppTestSupport.signIn("13800012006", "promo");
        // MainActivity is built directly here with no tab selected, and the shopping home is
        // expected to show.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShoppingFragment home = ShopScreens.shown(main, ShoppingFragment.class);
        GridView ads = (GridView) home.getView().findViewById(R.id.ad_gv);
        // The ad grid must hold exactly two entries before the second one, at position 1, is
        // tapped.
        idleUntil(() -> ads.getAdapter() != null && ads.getAdapter().getCount() == 2);
        ads.performItemClick(null, 1, 1);
        FragmentActivity a = AppTestSupport.started(main);
        ShopHomeFragment page = ShopScreens.shown(a, ShopHomeFragment.class);
        assertEquals(AppTestSupport.SERVER.baseUrl() + "/shop/home", shadowOf(AppTestSupport.find(page.getView(), WebView.class)).getLastLoadedUrl());
        // Leaving the shop home page through the title bar must open the promotion detail for id
        // "201".
        page.getFlexibleBar().getLeftTextView().performClick();
        assertEquals("201", ShopScreens.shown(a, PromotionDetailFragment.class).getArguments().get("s_id"));
    }
}
