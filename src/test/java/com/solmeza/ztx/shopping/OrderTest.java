/*
 * Drives the shopping order flows end to end through Robolectric: each test signs in a fresh user,
 * opens a shop, goods or main screen, clicks through the real views and popups, and checks what
 * the confirm, success or main screens then show. Server state is prepared or read back with
 * direct calls such as adding an address or listing the cart, and these are mixed with UI clicks
 * that must finish first, so most steps wait with idleUntil or waitText rather than asserting at
 * once. Payment outcome is switched through a test flag on PayTask, which the class resets after
 * every test.
 */
package com.solmeza.ztx.shopping;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.solmeza.ztx.AppTestSupport;
import com.solmeza.ztx.R;
import com.solmeza.ztx.main.MainActivity;
import com.solmeza.ztx.shopping.detail.ConfirmOrderFrag;
import com.solmeza.ztx.shopping.detail.ShopGoodsFragment;
import com.solmeza.ztx.shopping.detail.ShopPagerFrag;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static com.solmeza.ztx.AppTestSupport.call;
import static com.solmeza.ztx.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Take-out checkout, the server cart, confirming and paying orders, the success page. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * Runs after each test: clears the paid flag so a later test's Alipay step is not reported as
     * paid, then drains outstanding requests before the next sign-in.
     */
    @After
    public void unpaid() throws Exception {
        PayTask.setPaidForTest(false);
        AppTestSupport.drain();
    }

    /** Take-out: the shop notice, three goods into the floating cart, checkout. */
    @Test
    public void takeOutGoodsPickedIntoTheCartGoToCheckout() throws Exception {
        // Each test signs in its own phone number so carts, addresses and orders from other tests
        // never mix into its screens.
        AppTestSupport.signIn("13800011001", "pick");
        FragmentActivity a = ShopScreens.open(ShopPagerFrag.class, "s_shop_id", "2");
        ShopGoodsFragment goods = ShopScreens.shown(a, ShopGoodsFragment.class);
        ShopScreens.waitText(goods.getView(), "雨天配送稍慢");
        // Opens the shop notice popup; the same notice text must then appear inside it before it
        // is closed again.
        a.findViewById(R.id.lin_content).performClick();
        ShopScreens.waitText(ShopScreens.inPopup(R.id.tv_notice), "雨天配送稍慢");
        ShopScreens.inPopup(R.id.tv_close).performClick();
        // Tapping the specification label of the 牛肉面 row opens the specification popup, where 不辣
        // is picked before the item is added with the plus button.
        ShopScreens.inRow(goods.getView(), "牛肉面", R.id.tv_specifications).performClick();
        ShopScreens.inRow(ShopScreens.inPopup(R.id.rg_specifications), "不辣", View.NO_ID).performClick();
        // The picture's height is fitted to the screen; its width stays the layout's 48dp.
        assertEquals((int) (48 * a.getResources().getDisplayMetrics().density), ShopScreens.inPopup(R.id.iv_img).getLayoutParams().width);
        ShopScreens.inPopup(R.id.iv_plus).performClick();
        ShopScreens.inPopup(R.id.iv_back).performClick();
        ShopScreens.clickText(goods.getView(), "小菜");
        // Three taps on the plus of the 拍黄瓜 row put three of that item into the floating cart
        // beside the one noodle dish.
        for (int i = 0; i < 3; i++) ShopScreens.inRow(goods.getView(), "拍黄瓜", R.id.tv_ic_plus).performClick();
        // The floating cart lives in a window of its own, so every view the shadow window manager
        // holds is checked and the one containing the count badge is clicked to open the cart
        // list.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews())
            if (v.findViewById(R.id.tv_current_count) != null) v.performClick();
        // The cart list popup must show the chosen 不辣 specification, proving the spec from the
        // earlier popup reached the cart entry.
        ShopScreens.waitText(ShopScreens.inPopup(R.id.tv_clean).getRootView(), "不辣");
        TextView chosen = (TextView) a.findViewById(R.id.tv_chosen);
        // The checkout label is enabled only once the cart total reaches the shop's sending price,
        // which these four items do.
        assertTrue(chosen.isEnabled());
        chosen.performClick();
        ConfirmOrderFrag confirm = ShopScreens.shown(a, ConfirmOrderFrag.class);
        // Both the per-item line for the noodle dish and the overall total are checked on the
        // confirm screen.
        ShopScreens.waitText(confirm.getView(), "¥16.0*1");
        ShopScreens.waitText(confirm.getView(), "总计 ¥40");
    }

    /** Take-out confirm: the saved address and the red packets offered, invoice title, Alipay paid -> success page. */
    @Test
    public void takeOutOrderWithAddressAndInvoiceIsPaidWithAlipay() throws Exception {
        String sess = AppTestSupport.signIn("13800011002", "takeout");
        // The address is saved through the backend before the screen opens, so the confirm page
        // can load it as the default without any UI steps.
        call("/main/addrecenter/add", "sess_id", sess, "consigneename", "王先生", "phone", "13800000000", "address", "阳光花园3栋101");
        FragmentActivity a = ShopScreens.open(ShopPagerFrag.class, "s_shop_id", "2",
                "s_goods_list", "[{\"goods_id\":\"202\",\"shop_cat_id\":\"22\",\"goods_number\":3}]");
        ShopScreens.shown(a, ShopGoodsFragment.class);
        TextView chosen = (TextView) a.findViewById(R.id.tv_chosen);
        // Checkout is clicked only after it turns enabled, which needs the preloaded cart to be
        // priced first.
        idleUntil(chosen::isEnabled);
        chosen.performClick();
        ConfirmOrderFrag confirm = ShopScreens.shown(a, ConfirmOrderFrag.class);
        ShopScreens.waitText(confirm.getView(), "阳光花园3栋101");
        assertTrue(confirm.getView().findViewById(R.id.lin_red_picket_group).isShown());
        // The invoice title typed on its own screen is confirmed with the bar's right button and
        // must come back to the confirm screen.
        confirm.getView().findViewById(R.id.lin_receipt).performClick();
        InvoiceTitleFragment invoice = ShopScreens.shown(a, InvoiceTitleFragment.class);
        AppTestSupport.find(invoice.getView(), EditText.class).setText("阳光科技有限公司");
        invoice.getFlexibleBar().getRightTextView().performClick();
        ShopScreens.waitText(confirm.getView(), "阳光科技有限公司");
        // With the paid flag set, the Alipay step reports success, so confirming leads to the
        // success page.
        PayTask.setPaidForTest(true);
        confirm.getView().findViewById(R.id.tv_confirm).performClick();
        BuySuccessFragment success = ShopScreens.shown(a, BuySuccessFragment.class);
        // The success page receives an order type of 1 for this take-out order.
        assertEquals(1, success.getArguments().getInt("i_order_type"));
    }

    /** Ordinary goods: two into the server cart, one removed, the rest checked out. */
    @Test
    public void theServerCartListsRemovesAndChecksOut() throws Exception {
        String sess = AppTestSupport.signIn("13800011003", "cart");
        // Goods 102 goes into the server cart directly, so the cart holds two goods once 101 is
        // added through the detail page.
        call("/shop/ShopCart/add", "sess_id", sess, "goods_id", "102", "shop_id", "1", "goods_name", "薯片");
        FragmentActivity a = ShopScreens.open(GoodsDetailFragment.class, "s_shop_id", "1", "s_id", "101");
        GoodsDetailFragment detail = ShopScreens.shown(a, GoodsDetailFragment.class);
        ShopScreens.waitText(detail.getView(), "550ml");
        a.findViewById(R.id.lin_add_shopping_cart).performClick();
        // Adding to the cart is asynchronous, so the test polls the server cart until goods 101
        // appears before opening the cart screen.
        idleUntil(() -> call("/shop/ShopCart/index", "sess_id", sess).contains("\"goods_id\":\"101\""));
        detail.getFlexibleBar().getRightTextView().performClick();
        ShoppingCartFragment cart = ShopScreens.shown(a, ShoppingCartFragment.class);
        // A long press on the 薯片 row opens a dialog whose negative button removes it; the next
        // wait confirms the server no longer lists goods 102.
        ShopScreens.inRow(cart.getView(), "薯片", R.id.tv_goods_name).performLongClick();
        ShopScreens.inDialog(R.id.tv_negative).performClick();
        idleUntil(() -> !call("/shop/ShopCart/index", "sess_id", sess).contains("\"goods_id\":\"102\""));
        // Only the remaining 矿泉水 row is expected; this call is used as a check that it is still
        // listed.
        ShopScreens.inRow(cart.getView(), "矿泉水", R.id.tv_goods_name);
        // Everything left is selected before submitting, so the confirm screen receives the
        // remaining goods.
        a.findViewById(R.id.tv_ic_all).performClick();
        a.findViewById(R.id.tv_submit).performClick();
        ShopScreens.waitText(ShopScreens.shown(a, ConfirmOrderFragment2.class).getView(), "矿泉水");
    }

    /** Buy now, confirm, Alipay not paid: the order stays unpaid and the screen says so. */
    @Test
    public void buyNowConfirmedButNotPaidStaysOnTheConfirmScreen() throws Exception {
        AppTestSupport.signIn("13800011004", "buynow");
        FragmentActivity a = ShopScreens.open(GoodsDetailFragment.class, "s_shop_id", "1", "s_id", "102");
        ShopScreens.waitText(ShopScreens.shown(a, GoodsDetailFragment.class).getView(), "原味 70g");
        // Buying starts only after the shop name has been filled in, so the purchase popup works
        // with the loaded shop.
        idleUntil(() -> ((TextView) a.findViewById(R.id.tv_shop_name)).getText().length() > 0);
        a.findViewById(R.id.lin_buy_now).performClick();
        // The plus in the purchase popup raises the quantity before submitting.
        ShopScreens.inPopup(R.id.tv_plus).performClick();
        ShopScreens.inPopup(R.id.tv_submit).performClick();
        ConfirmOrderFragment2 confirm = ShopScreens.shown(a, ConfirmOrderFragment2.class);
        ShopScreens.waitText(confirm.getView(), "12");
        // All texts on the confirm screen are joined with a separator, and none may read a zero
        // discount line.
        assertFalse(String.join("|", AppTestSupport.texts(confirm.getView())).contains("- ¥ 0.00"));
        ShopScreens.chooseAddress(a, confirm);
        a.findViewById(R.id.tv_confirm).performClick();
        // With the paid flag left false, confirming ends in a toast, after which the confirm
        // screen must still be the one shown.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(confirm.isVisible());
    }

    /** Cash on delivery: the success page's "view order" takes the main tabs to the personal centre. */
    @Test
    public void successPageLeadsBackToTheMainTabs() throws Exception {
        AppTestSupport.signIn("13800011005", "success");
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        ShoppingFragment home = ShopScreens.shown(main, ShoppingFragment.class);
        // The advert is clicked only once its view carries a tag, which the home screen sets once
        // the adverts have loaded.
        idleUntil(() -> home.getView().findViewById(R.id.iv_advertising1).getTag() != null);
        home.getView().findViewById(R.id.iv_advertising1).performClick();
        // The advert click starts a new activity from the main one; the rest of the flow runs in
        // that activity.
        FragmentActivity a = AppTestSupport.started(main);
        ShopScreens.waitText(ShopScreens.shown(a, GoodsDetailFragment.class).getView(), "550ml");
        idleUntil(() -> ((TextView) a.findViewById(R.id.tv_shop_name)).getText().length() > 0);
        a.findViewById(R.id.lin_buy_now).performClick();
        ShopScreens.inPopup(R.id.tv_submit).performClick();
        ShopScreens.chooseAddress(a, ShopScreens.shown(a, ConfirmOrderFragment2.class));
        // Picking the delivery option and accepting its dialog selects cash on delivery, so
        // confirming reaches the success page without Alipay.
        a.findViewById(R.id.lin_delivery).performClick();
        ShopScreens.inDialog(R.id.tv_positive).performClick();
        a.findViewById(R.id.tv_confirm).performClick();
        ShopScreens.shown(a, BuySuccessFragment.class);
        a.findViewById(R.id.tv_look_order).performClick();
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(a);
        // The view-order button finishes the shopping activity with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Robolectric does not hand activity results back by itself, so the result of the last
        // activity started for a result is fed into the main activity by hand.
        org.robolectric.Shadows.shadowOf(main).receiveResult(org.robolectric.Shadows.shadowOf(main).peekNextStartedActivityForResult().intent,
                shadow.getResultCode(), shadow.getResultIntent());
        // The main activity answers the result by moving its pager to page 3, the personal centre
        // tab.
        assertEquals(3, AppTestSupport.find(main.getWindow().getDecorView(), android.support.v4.view.ViewPager.class).getCurrentItem());
    }
}
