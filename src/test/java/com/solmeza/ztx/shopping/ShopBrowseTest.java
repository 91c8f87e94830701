/*
 * Checks the browsing screens of the shopping module: search from the home tab, nearby, take-out
 * and market shop lists, a storefront and its filter for new goods, collecting a shop, goods
 * reviews and the shop details page. Each test signs in, opens a screen directly or from the main
 * activity, then waits for list rows or texts loaded from the backend before tapping onward.
 * Assertions read the row maps behind a list, the arguments handed to the next fragment, or the
 * backend's own answer, so both what is shown and what the server holds are checked.
 */
package com.solmeza.ztx.shopping;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.ultimatefram.ui.BaiduMapFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.view.CompatSearchView;
import com.solmeza.ztx.AppTestSupport;
import com.solmeza.ztx.R;
import com.solmeza.ztx.main.MainActivity;
import com.solmeza.ztx.shopping.detail.ShopDetailFrag;
import com.solmeza.ztx.shopping.detail.ShopGoodsFragment;
import com.solmeza.ztx.shopping.detail.ShopPagerFrag;
import com.solmeza.ztx.shopping.detail.ShopReviewListFrag;
import com.solmeza.ztx.shopping.detail.TakeOutShopListFrag;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Search, shop lists, storefronts, goods lists, reviews and shop details. */
@RunWith(RobolectricTestRunner.class)
public class ShopBrowseTest {

    /**
     * Runs after each test, draining outstanding requests so no response arrives during the next
     * test.
     */
    @After
    public void finishRequests() throws Exception {
        AppTestSupport.drain();
    }

    @Test
    public void searchFromHomeKeepsTheKeywordAndAGoodsRowOpensItsShop() throws Exception {
        AppTestSupport.signIn("13800010002", "search");
        // The search history is emptied first, so after one search it holds only the new keyword.
        UltimatePreferenceHelper.editPreference("user_info", new String[]{"s_record"}, new Object[]{""});
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The right text of the home bar opens the search screen inside the main activity.
        ShopScreens.shown(main, ShoppingFragment.class).getFlexibleBar().getRightTextView().performClick();
        ShopSearchFragment search = ShopScreens.shown(main, ShopSearchFragment.class);
        AppTestSupport.find(main.getWindow().getDecorView(), CompatSearchView.class).setText("面");
        search.getFlexibleBar().getRightTextView().performClick();

        List<Map<String, Object>> rows = ShopScreens.rows(search, 1);
        assertEquals("牛肉面", rows.get(0).get("title"));
        // The stored history becomes the single keyword 面, since it started empty.
        assertEquals("{s_record=面}", String.valueOf(UltimatePreferenceHelper.get("user_info", "s_record")));
        ShopScreens.tap(search, rows.get(0));
        // Tapping a goods row opens the shop pager of that goods' shop, shop 2, as its argument
        // shows.
        assertEquals("2", ShopScreens.shown(main, ShopPagerFrag.class).getArguments().get("s_shop_id"));
    }

    @Test
    public void nearbyListsTheCategorysShopsAndOpensTheStorefront() throws Exception {
        AppTestSupport.signIn("13800010003", "nearby");
        FragmentActivity a = ShopScreens.open(NearbyShopFragment.class, "s_flex_title", "周边");
        NearbyShopFragment nearby = ShopScreens.shown(a, NearbyShopFragment.class);
        a.findViewById(R.id.lin_cate).performClick();
        ShopScreens.pickInPopup("水果");
        // The 水果 category has no shops, so the list is waited on until its data is empty before
        // the next category is picked.
        AppTestSupport.idleUntil(() -> nearby.getAdapter().getAdapterData().isEmpty());
        a.findViewById(R.id.lin_cate).performClick();
        ShopScreens.pickInPopup("便利店");
        List<Map<String, Object>> rows = ShopScreens.rows(nearby, 1);
        assertEquals("阳光便利店", rows.get(0).get("shop_name"));
        // The joined texts must contain a distance of three digits with optional decimals followed
        // by m as one text, so a value such as 350.5m or 120m matches.
        AppTestSupport.idleUntil(() -> String.join("|", AppTestSupport.texts(nearby.getView())).matches(".*\\|\\d{3}(\\.\\d+)?m(\\|.*)?"));
        ShopScreens.tap(nearby, rows.get(0));
        ShopScreens.shown(a, ShopCenterFragment.class);
        // Tapping the shop row opens its storefront, which must show the shop name.
        ShopScreens.waitText(a.getWindow().getDecorView(), "阳光便利店");
    }

    @Test
    public void storefrontShowsHotGoodsAndItsNewFilterListsOnlyNewGoods() throws Exception {
        AppTestSupport.signIn("13800010004", "center");
        FragmentActivity a = ShopScreens.open(ShopCenterFragment.class, "s_id", "1");
        ShopCenterFragment center = ShopScreens.shown(a, ShopCenterFragment.class);
        ListView goods = AppTestSupport.find(a.findViewById(R.id.ultimate_abs_list_view), ListView.class);
        // The ListView adapter counts header and footer views too, so they are subtracted to get
        // the two goods rows.
        AppTestSupport.idleUntil(() -> goods.getAdapter().getCount() - goods.getHeaderViewsCount() - goods.getFooterViewsCount() == 2);
        // The new-goods filter opens a goods list holding only the one new item, 薯片.
        a.findViewById(R.id.lin_on_the_new).performClick();
        GoodsListFragment list = ShopScreens.shown(a, GoodsListFragment.class);
        List<Map<String, Object>> rows = ShopScreens.rows(list, 1);
        assertEquals(1, rows.size());
        assertEquals("薯片", rows.get(0).get("title"));
        ShopScreens.tap(list, rows.get(0));
        // Tapping that row opens its detail page with its specification text.
        ShopScreens.waitText(ShopScreens.shown(a, GoodsDetailFragment.class).getView(), "原味 70g");
    }

    @Test
    public void collectAndUncollectOnTheDetailPageReachTheServerAndTheStorefrontLabel() throws Exception {
        String sess = AppTestSupport.signIn("13800010005", "collect");
        FragmentActivity a = ShopScreens.open(ShopCenterFragment.class, "s_id", "1");
        ShopScreens.shown(a, ShopCenterFragment.class);
        ShopScreens.waitText(a.getWindow().getDecorView(), "阳光便利店");
        // After the tap the label must switch to the collected text, and the backend must report
        // is_collect 1 for the shop.
        a.findViewById(R.id.tv_collect).performClick();
        ShopScreens.waitText(a.findViewById(R.id.tv_collect), a.getString(R.string.text_have_collect));
        AppTestSupport.idleUntil(() -> AppTestSupport.call("/shop/Nearby/shopDetail", "sess_id", sess, "id", "1").contains("\"is_collect\":1"));
        a.findViewById(R.id.tv_describe).performClick();
        ShopDescribeFragment describe = ShopScreens.shown(a, ShopDescribeFragment.class);
        // The describe screen is ready once the opening hours appear; its own collect label must
        // already say collected.
        ShopScreens.waitText(describe.getView(), "07:00~23:00");
        TextView collect = (TextView) describe.getView().findViewById(R.id.tv_collect);
        ShopScreens.waitText(collect, a.getString(R.string.text_have_collect));
        collect.performClick();
        // Uncollecting is checked on both sides at once: the backend reports is_collect 0 and the
        // label reads the uncollected text.
        AppTestSupport.idleUntil(() -> AppTestSupport.call("/shop/Nearby/shopDetail", "sess_id", sess, "id", "1").contains("\"is_collect\":0")
                && collect.getText().toString().equals(a.getString(R.string.text_collect)));
        // Going back must leave the storefront showing the uncollected label too, so the change
        // made on the describe screen reaches it.
        describe.getFlexibleBar().getLeftTextView().performClick();
        ShopCenterFragment center = ShopScreens.shown(a, ShopCenterFragment.class);
        assertEquals(a.getString(R.string.text_collect), ((TextView) center.getView().findViewById(R.id.tv_collect)).getText().toString());
    }

    /** A review written of a finished order is listed first under its goods, whose two reviews now show the "more" link. */
    @Test
    public void goodsReviewsShowTheirCount() throws Exception {
        String sess = AppTestSupport.signIn("13800010006", "reviews");
        // An order for goods 201 is placed straight through the backend, and its order_id is read
        // from the JSON reply.
        String order = String.valueOf(JsonFormat.formatJson(AppTestSupport.call("/shop/commonorder/addOrder", "sess_id", sess, "order_info",
                "{\"shop_list\":[{\"shop_id\":\"2\",\"goods_list\":[{\"goods_id\":\"201\",\"num\":1}]}],\"is_use_integral\":\"0\",\"pay_type\":\"ALIPAY\"}"),
                "order_id").get("order_id"));
        // The backend stub moves the order to status 2, which counts as finished so a review can
        // be added.
        AppTestSupport.call("/stub/personal/progress", "order_id", order, "status", "2");
        // The review is sent for goods 201 with a score of 4 and its own text, which must appear
        // on the detail page.
        AppTestSupport.call("/shop/ShopComment/add", "sess_id", sess, "goods_list", new JSONObject().put("order_id", order)
                .put("shop_id", "2").put("goods_list", "[{\"goods_id\":\"201\",\"score\":4,\"content\":\"汤很鲜\"}]").toString());
        FragmentActivity a = ShopScreens.open(GoodsDetailFragment.class, "s_shop_id", "2", "s_id", "201");
        GoodsDetailFragment detail = ShopScreens.shown(a, GoodsDetailFragment.class);
        ShopScreens.waitText(detail.getView(), "汤很鲜");
        ShopScreens.clickText(detail.getView(), a.getString(R.string.text_all_comments));
        // The full review list must show the new review first, above the one the goods already
        // had.
        List<Map<String, Object>> rows = ShopScreens.rows(ShopScreens.shown(a, GoodsReviewFragment.class), 2);
        assertEquals("汤很鲜", rows.get(0).get("content"));
        assertEquals("面很筋道", rows.get(1).get("content"));
    }

    @Test
    public void takeOutListFiltersOnTheServerAndOpensTheShopPage() throws Exception {
        AppTestSupport.signIn("13800010007", "takeout");
        FragmentActivity a = ShopScreens.open(TakeOutShopListFrag.class, "s_flex_title", "外卖");
        TakeOutShopListFrag list = ShopScreens.shown(a, TakeOutShopListFrag.class);
        // The list is ready once its default sort label shows; its first shop is then checked.
        ShopScreens.waitText(list.getView(), "综合排序");
        assertEquals("小厨外卖", ShopScreens.rows(list, 1).get(0).get("shop_name"));
        // The 免配送费 filter in tab 1 leaves no shops, so the list is waited on until empty before
        // 满减优惠 is tried.
        ShopScreens.pickTab(list, 1, "免配送费");
        AppTestSupport.idleUntil(() -> list.getAdapter().getAdapterData().isEmpty());
        ShopScreens.pickTab(list, 1, "满减优惠");
        List<Map<String, Object>> rows = ShopScreens.rows(list, 1);
        ShopScreens.tap(list, rows.get(0));
        // Tapping the filtered row opens the shop pager of shop 2.
        assertEquals("2", ShopScreens.shown(a, ShopPagerFrag.class).getArguments().get("s_shop_id"));
    }

    @Test
    public void marketListOpensTheShopPageWithGoodsReviewsAndMerchantTabs() throws Exception {
        AppTestSupport.signIn("13800010008", "market");
        FragmentActivity a = ShopScreens.open(MarketShopFragment.class, "s_flex_title", "超市");
        MarketShopFragment list = ShopScreens.shown(a, MarketShopFragment.class);
        List<Map<String, Object>> rows = ShopScreens.rows(list, 1);
        assertEquals("邻里超市", rows.get(0).get("shop_name"));
        ShopScreens.tap(list, rows.get(0));
        ShopScreens.shown(a, ShopPagerFrag.class);
        // The market shop page holds goods, reviews and merchant tabs; each fragment must be
        // found, and the goods tab must list 洗衣液.
        ShopScreens.waitText(ShopScreens.shown(a, ShopGoodsFragment.class).getView(), "洗衣液");
        assertTrue(ShopScreens.shown(a, ShopReviewListFrag.class) != null);
        ShopDetailFrag merchant = ShopScreens.shown(a, ShopDetailFrag.class);
        ShopScreens.waitText(merchant.getView(), "滨江苑商业街1号");
        merchant.getView().findViewById(R.id.lin_address_group).performClick();
        // Tapping the merchant address opens the map screen with the shop's latitude, compared
        // within 0.001.
        assertEquals(39.9, ShopScreens.shown(a, BaiduMapFrag.class).getArguments().getDouble("d_latitude"), 0.001);
    }
}
