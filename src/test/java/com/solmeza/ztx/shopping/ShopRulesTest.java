/*
 * Covers the rules and failure paths the shopping screens depend on: an expired session, blank and
 * repeated search history entries, a search with no match, a purchase limit refused by the
 * backend, a take-out cart below the sending price, and an order with no address. Each test sets
 * up its state directly, through stored preferences or backend calls, then opens one screen and
 * waits for the toast, enabled state or stored value that shows the rule held. The screen is
 * expected to stay usable after each refusal.
 */
package com.solmeza.ztx.shopping;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.view.CompatSearchView;
import com.solmeza.ztx.AppTestSupport;
import com.solmeza.ztx.R;
import com.solmeza.ztx.shopping.detail.ShopGoodsFragment;
import com.solmeza.ztx.shopping.detail.ShopPagerFrag;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.solmeza.ztx.AppTestSupport.call;
import static com.solmeza.ztx.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths the shopping jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ShopRulesTest {

    /**
     * Runs after each test, draining outstanding requests so nothing from a refused call leaks
     * into the next test.
     */
    @After
    public void finishRequests() throws Exception {
        AppTestSupport.drain();
    }

    @Test
    public void aGoneSessionSendsTheUserBackToTheEntry() throws Exception {
        AppTestSupport.signIn("13800013001", "gone");
        // The stored session id is replaced with one the backend does not know, so the first
        // request of the screen comes back refused.
        UltimatePreferenceHelper.editPreference("app_info", new String[]{"s_sess_id"}, new Object[]{"expired"});
        FragmentActivity a = ShopScreens.open(NearbyShopFragment.class, "s_flex_title", "周边");
        // The refusal must start another activity, the entry, and the stored session id must then
        // be blanked.
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("{s_sess_id=}", String.valueOf(UltimatePreferenceHelper.get("app_info", "s_sess_id")));
    }

    @Test
    public void searchHistorySkipsBlanksAndATapSearchesAgainWhileNoMatchIsToldSo() throws Exception {
        AppTestSupport.signIn("13800013002", "history");
        UltimatePreferenceHelper.editPreference("user_info", new String[]{"s_record"}, new Object[]{""});
        FragmentActivity a = ShopScreens.open(ShopSearchFragment.class);
        ShopSearchFragment search = ShopScreens.shown(a, ShopSearchFragment.class);
        ListView history = (ListView) search.getView().findViewById(R.id.lv);
        // With an empty history the list has no rows.
        assertEquals(0, history.getAdapter().getCount());
        AppTestSupport.find(a.getWindow().getDecorView(), CompatSearchView.class).setText("没有的东西");
        search.getFlexibleBar().getRightTextView().performClick();
        // A search with no match must end in the 暂无数据 toast.
        idleUntil(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));

        // The first activity is finished before the second search screen opens, so only the new
        // one is shown.
        a.finish();
        // The history 薯片,,薯片 has three parts: 薯片, a blank and 薯片 again; the list must show one
        // row, so the blank is skipped and the repeat shown once.
        UltimatePreferenceHelper.editPreference("user_info", new String[]{"s_record"}, new Object[]{"薯片,,薯片"});
        FragmentActivity b = ShopScreens.open(ShopSearchFragment.class);
        ShopSearchFragment again = ShopScreens.shown(b, ShopSearchFragment.class);
        assertEquals(1, ((ListView) again.getView().findViewById(R.id.lv)).getAdapter().getCount());
        ShopScreens.clickText(again.getView(), "薯片");
        // Tapping the history row searches again, and the result row carries the goods' subtitle.
        assertEquals("原味 70g", ShopScreens.rows(again, 1).get(0).get("subtitle"));
    }

    @Test
    public void aRefusalOfTheServerIsShownToTheUser() throws Exception {
        String sess = AppTestSupport.signIn("13800013003", "limit");
        // Five units of goods 102 go into the cart through the backend, reaching the limit before
        // the detail page adds another.
        for (int i = 0; i < 5; i++) call("/shop/ShopCart/add", "sess_id", sess, "goods_id", "102", "shop_id", "1", "goods_name", "薯片");
        FragmentActivity a = ShopScreens.open(GoodsDetailFragment.class, "s_shop_id", "1", "s_id", "102");
        ShopScreens.waitText(ShopScreens.shown(a, GoodsDetailFragment.class).getView(), "原味 70g");
        a.findViewById(R.id.lin_add_shopping_cart).performClick();
        // The backend's refusal text must be shown as a toast, and the cart must still hold five.
        idleUntil(() -> "超过限购数量".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(call("/shop/ShopCart/index", "sess_id", sess).contains("\"num\":5"));
    }

    @Test
    public void takeOutBelowTheSendPriceCannotBeCheckedOut() throws Exception {
        AppTestSupport.signIn("13800013004", "little");
        FragmentActivity a = ShopScreens.open(ShopPagerFrag.class, "s_shop_id", "2",
                "s_goods_list", "[{\"goods_id\":\"202\",\"shop_cat_id\":\"22\",\"goods_number\":1}]");
        // With one unit of goods 202 the cart stays under the shop's sending price, so the bar
        // shows the missing amount and checkout stays disabled.
        ShopScreens.waitText(ShopScreens.shown(a, ShopGoodsFragment.class).getView(), "还差¥8");
        assertFalse(a.findViewById(R.id.tv_chosen).isEnabled());
    }

    @Test
    public void anOrderWithoutAnAddressIsRefused() throws Exception {
        AppTestSupport.signIn("13800013005", "noaddress");
        // This user has no saved address, so confirming the order must be refused.
        FragmentActivity a = ShopScreens.open(GoodsDetailFragment.class, "s_shop_id", "1", "s_id", "101");
        ShopScreens.waitText(ShopScreens.shown(a, GoodsDetailFragment.class).getView(), "550ml");
        idleUntil(() -> ((TextView) a.findViewById(R.id.tv_shop_name)).getText().length() > 0);
        a.findViewById(R.id.lin_buy_now).performClick();
        ShopScreens.inPopup(R.id.tv_submit).performClick();
        ConfirmOrderFragment2 confirm = ShopScreens.shown(a, ConfirmOrderFragment2.class);
        ShopScreens.waitText(confirm.getView(), "矿泉水");
        confirm.getView().findViewById(R.id.tv_confirm).performClick();
        // The refusal is the toast asking the user to add an address; afterwards the confirm
        // button stays enabled so the user can retry.
        idleUntil(() -> a.getString(R.string.text_not_have_address_please_add).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(confirm.getView().findViewById(R.id.tv_confirm).isEnabled());
    }
}
