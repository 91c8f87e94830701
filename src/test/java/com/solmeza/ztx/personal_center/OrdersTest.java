/*
 * Exercises the order screens reached from the personal centre: ordinary, delivery, group-buy,
 * points and service orders, plus the two WeChat entry activities. Orders are set up with direct
 * server calls. place stores an address and one order, progress moves an order to a given status
 * from the shop's side, and sn builds the order number the server lists. Each test signs in its
 * own account, opens the matching centre row, and checks a list, tab or detail screen, often
 * re-reading server state with call. PayTask's paid flag decides whether a payment attempt ends in
 * the cancel toast; tests switch it on, and the @After method switches it off again.
 */
package com.solmeza.ztx.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;

import com.alipay.sdk.app.PayTask;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.listview.CompatPtrFrame;
import com.solmeza.ztx.AppTestSupport;
import com.solmeza.ztx.R;
import com.solmeza.ztx.personal_center.groupbuy.RefundListFragment;
import com.solmeza.ztx.personal_center.order.CommentOrderFrag;
import com.solmeza.ztx.personal_center.order.DeliveryOrderFragment;
import com.solmeza.ztx.personal_center.order.OrderInfoFrag;
import com.solmeza.ztx.personal_center.order.OrderListFrag;
import com.solmeza.ztx.personal_center.order.OrderStatusFrag;
import com.solmeza.ztx.personal_center.order.RefundApplyFrag;
import com.solmeza.ztx.personal_center.order.RefundOrderFrag;
import com.solmeza.ztx.personal_center.order.ReviewGoodsFrag;
import com.solmeza.ztx.personal_center.order.UnpaidOrderFrag;
import com.solmeza.ztx.shopping.detail.ShopPagerFrag;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import static com.solmeza.ztx.AppTestSupport.call;
import static com.solmeza.ztx.AppTestSupport.find;
import static com.solmeza.ztx.AppTestSupport.idleUntil;
import static com.solmeza.ztx.AppTestSupport.withText;
import static com.solmeza.ztx.personal_center.PersonalCentreTest.centre;
import static com.solmeza.ztx.personal_center.PersonalCentreTest.open;
import static com.solmeza.ztx.personal_center.PersonalCentreTest.text;
import static com.solmeza.ztx.personal_center.Screens.click;
import static com.solmeza.ztx.personal_center.Screens.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders (from the personal centre) and the payment results, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OrdersTest {

    @After
    public void unpaid() throws Exception {
        // Clears the paid flag after each test, so a test that turned it on cannot make the next
        // test's first payment succeed. drain follows.
        PayTask.setPaidForTest(false);
        AppTestSupport.drain();
    }

    /** Places an order of one goods through the shopping flow's endpoint; returns order_list_id and order_id. */
    static Map<String, Object> place(String sess, String shopId, String goodsId, String payType) throws Exception {
        // order_info requires an address_id, so each call stores a fresh address and reads its id
        // back from the add response.
        String address = String.valueOf(JsonFormat.formatJson(call("/main/addrecenter/add", "sess_id", sess,
                "consigneename", "收货人", "phone", "13800000000", "address", "阳光花园1栋"), "id").get("id"));
        // order_info is assembled by hand as a JSON string. It names one shop with one goods line
        // of num 2, sets is_use_integral to 0 and bonus_id to 0, and passes the given pay_type.
        // order_list_id and order_id are read from the response.
        return JsonFormat.formatJson(call("/shop/commonorder/addOrder", "sess_id", sess, "order_info",
                "{\"address_id\":\"" + address + "\",\"shop_list\":[{\"shop_id\":\"" + shopId + "\",\"goods_list\":[{\"goods_id\":\""
                        + goodsId + "\",\"num\":2}]}],\"is_use_integral\":\"0\",\"bonus_id\":\"0\",\"pay_type\":\"" + payType
                        + "\",\"delivery_time\":\"0\",\"remark\":\"\",\"invoice_info\":\"\"}"), "order_list_id", "order_id");
    }

    /** The shop's side moves the order on. */
    static void progress(Map<String, Object> order, String status) throws Exception {
        // Sends order_id as text. In these tests status 1 puts an order under the spending tab
        // with a refund button, and 2 puts it under the completed tab.
        call("/stub/personal/progress", "order_id", String.valueOf(order.get("order_id")), "status", status);
    }

    static String sn(Map<String, Object> order) {
        // The number the server lists for an order: SN followed by order_id, so order_id 7 gives
        // SN7.
        return "SN" + order.get("order_id");
    }

    private static String orderNo(Activity act, Map<String, Object> order) {
        // The label a paid or finished list shows, formatted from sn through text_f_order_no. The
        // unpaid tab builds its label from order_list_id instead.
        return act.getString(R.string.text_f_order_no, sn(order));
    }

    @Test
    public void ordinaryOrdersAreFilteredByStatusTab() throws Exception {
        String sess = AppTestSupport.signIn("13900090001", "甲");
        // Three orders for shop 1. The next two calls move the second to paid and the third to
        // finished, leaving only the first unpaid.
        Map<String, Object> unpaid = place(sess, "1", "101", "ALIPAY"), paid = place(sess, "1", "102", "ALIPAY"),
                done = place(sess, "1", "101", "WXPAY");
        progress(paid, "1");
        progress(done, "2");
        FragmentActivity act = open(centre("甲"), R.id.lin_ordinary_order);
        View tabs = Screens.shown(act, OrderPagerFragment.class).getView();

        View unpaidTab = Screens.shown(act, UnpaidOrderFrag.class).getView();
        // The unpaid tab labels its row from order_list_id, not the SN number.
        idleUntil(() -> withText(unpaidTab, act.getString(R.string.text_f_order_no, unpaid.get("order_list_id"))) != null);
        // Exactly one row here proves that the paid and finished orders are kept out of the unpaid
        // tab.
        assertEquals(1, find(unpaidTab, RecyclerView.class).getAdapter().getItemCount());
        Screens.tab(tabs, act.getString(R.string.text_spending));
        // Each tab is its own fragment, so the paid order is looked for in OrderListFrag and the
        // finished one in CommentOrderFrag below.
        idleUntil(() -> withText(Screens.shown(act, OrderListFrag.class).getView(), orderNo(act, paid)) != null);
        Screens.tab(tabs, act.getString(R.string.text_has_been_completed));
        idleUntil(() -> withText(Screens.shown(act, CommentOrderFrag.class).getView(), orderNo(act, done)) != null);
    }

    @Test
    public void payingAnUnpaidOrderThroughAlipayAndWeChat() throws Exception {
        String sess = AppTestSupport.signIn("13900090002", "乙");
        Map<String, Object> ali = place(sess, "1", "101", "ALIPAY");
        FragmentActivity act = open(centre("乙"), R.id.lin_ordinary_order);
        UnpaidOrderFrag list = Screens.shown(act, UnpaidOrderFrag.class);
        String aliNo = act.getString(R.string.text_f_order_no, ali.get("order_list_id"));
        // The unpaid row has to be on screen before its pay button can be tapped.
        idleUntil(() -> withText(list.getView(), aliNo) != null);

        clickText(list.getView(), act.getString(R.string.text_payment));
        // The paid flag is still off, so the Alipay attempt ends in the cancel toast.
        idleUntil(() -> "用户中途取消支付操作".equals(Screens.toast()));
        // After the cancel, the server still lists the order among the unpaid ones.
        assertTrue(call("/user/Myorder/unPayOrder", "sess_id", sess, "order_status", "0").contains(sn(ali)));

        PayTask.setPaidForTest(true);
        // With payment now succeeding, a second unpaid order is placed with WXPAY, and the next
        // pay tap is made while the list still holds only the first order.
        Map<String, Object> wx = place(sess, "1", "102", "WXPAY");
        clickText(list.getView(), act.getString(R.string.text_payment));
        String wxNo = act.getString(R.string.text_f_order_no, wx.get("order_list_id"));
        idleUntil(() -> withText(list.getView(), wxNo) != null);

        // The list now has two rows with the same pay text, so the button is looked up inside the
        // WeChat order's row.
        clickText((View) withText(list.getView(), wxNo).getParent(), act.getString(R.string.text_payment));
        // After the WeChat payment flow the unpaid tab still shows two rows, and the server still
        // lists the WeChat order as unpaid.
        idleUntil(() -> find(list.getView(), RecyclerView.class).getAdapter().getItemCount() == 2);
        assertTrue(call("/user/Myorder/unPayOrder", "sess_id", sess, "order_status", "0").contains(sn(wx)));
    }

    @Test
    public void deletingAnUnpaidOrder() throws Exception {
        String sess = AppTestSupport.signIn("13900090003", "丙");
        place(sess, "1", "101", "ALIPAY");
        FragmentActivity act = open(centre("丙"), R.id.lin_ordinary_order);
        View list = Screens.shown(act, UnpaidOrderFrag.class).getView();
        clickText(list, "删除订单");
        // Deleting asks for confirmation first, and only the positive button removes the order.
        click(Screens.dialog(act), R.id.tv_positive);
        idleUntil(() -> withText(list, "删除订单") == null);
        // The empty JSON array means the server holds no unpaid order for this account.
        assertEquals("[]", call("/user/Myorder/unPayOrder", "sess_id", sess, "order_status", "0"));
    }

    @Test
    public void refundNeedsAReasonThenMovesTheOrderToRefunds() throws Exception {
        String sess = AppTestSupport.signIn("13900090004", "丁");
        Map<String, Object> paid = place(sess, "1", "101", "ALIPAY");
        // The refund button appears only for paid orders, hence the move to status 1 and the
        // switch to the spending tab.
        progress(paid, "1");
        FragmentActivity act = open(centre("丁"), R.id.lin_ordinary_order);
        View tabs = Screens.shown(act, OrderPagerFragment.class).getView();
        Screens.tab(tabs, act.getString(R.string.text_spending));
        View list = Screens.shown(act, OrderListFrag.class).getView();
        clickText(list, act.getString(R.string.text_apply_for_refund));

        View apply = Screens.shown(act, RefundApplyFrag.class).getView();
        click(apply, R.id.tv_apply_refund);
        // A submit with no reason chosen is refused with this toast and stays on the apply screen.
        idleUntil(() -> act.getString(R.string.text_please_select_a_refund_reason).equals(Screens.toast()));
        // Choosing the bought-wrong reason is what lets the second submit succeed.
        click(apply, R.id.rl_bought_wrong);
        click(apply, R.id.tv_apply_refund);
        idleUntil(() -> act.getString(R.string.text_refund_success).equals(Screens.toast()));
        // A successful refund takes the order off the spending list.
        idleUntil(() -> withText(Screens.shown(act, OrderListFrag.class).getView(), orderNo(act, paid)) == null);

        Screens.tab(tabs, act.getString(R.string.text_refund_single));
        View refunds = Screens.shown(act, RefundOrderFrag.class).getView();
        // The refunds tab is pulled to refresh before the order is looked for, and its row must
        // carry the refunding label.
        Screens.pull(find(refunds, CompatPtrFrame.class));
        idleUntil(() -> withText(refunds, orderNo(act, paid)) != null);
        assertNotNull(withText(refunds, act.getString(R.string.text_refunding1)));
    }

    /** Two refunds in a row on the group-buy refund tab: each removes the row that was tapped. */
    @Test
    public void groupBuyRefundsRemoveTheRowsTapped() throws Exception {
        String sess = AppTestSupport.signIn("13900090013", "癸");
        String address = String.valueOf(JsonFormat.formatJson(call("/main/addrecenter/add", "sess_id", sess,
                "consigneename", "收货人", "phone", "13800000000", "address", "阳光花园1栋"), "id").get("id"));
        // Three group-buy orders for group 2 with buy_number 1, 2 and 3, all moved to paid. Each
        // row is then told apart by its x1, x2 or x3 count text.
        for (int n = 1; n <= 3; n++) {
            // makePayInfo wraps the order in theGroupInfo, so order_id is read in a second
            // formatJson step on that object.
            Object info = JsonFormat.formatJson(call("/user/groupbuyorder/makePayInfo", "sess_id", sess, "id", "2"), "theGroupInfo").get("theGroupInfo");
            Map<String, Object> order = JsonFormat.formatJson(info, "order_id");
            call("/user/groupbuyorder/payGrouporder", "sess_id", sess, "order_id", String.valueOf(order.get("order_id")),
                    "group_id", "2", "buy_number", String.valueOf(n), "pay_type", "ALIPAY", "id", address);
            progress(order, "1");
        }
        FragmentActivity act = open(centre("癸"), R.id.lin_group_purchase_order);
        Screens.tab(Screens.shown(act, OrderPagerFragment.class).getView(), act.getString(R.string.text_spending));
        View list = Screens.shown(act, RefundListFragment.class).getView();
        // Two passes expect the x3 row and then the x2 row to vanish in turn, each after one
        // refund button tap, while x1 stays.
        for (String tapped : new String[]{"x3", "x2"}) {
            idleUntil(() -> withText(list, tapped) != null);
            clickText(list, act.getString(R.string.text_apply_for_refund));
            View apply = Screens.shown(act, RefundApplyFrag.class).getView();
            click(apply, R.id.rl_bought_wrong);
            click(apply, R.id.tv_apply_refund);
            // isShown requires the list to be back on screen after the apply screen closes.
            // Without it, a hidden list without the text would also pass.
            idleUntil(() -> list.isShown() && withText(list, tapped) == null);
        }
        assertNotNull(withText(list, "x1"));
    }

    @Test
    public void reviewingAFinishedOrderWithAPhoto() throws Exception {
        String sess = AppTestSupport.signIn("13900090005", "戊");
        Map<String, Object> done = place(sess, "1", "101", "ALIPAY");
        // Only a finished order offers the review button on the completed tab.
        progress(done, "2");
        FragmentActivity act = open(centre("戊"), R.id.lin_ordinary_order);
        Screens.tab(Screens.shown(act, OrderPagerFragment.class).getView(), act.getString(R.string.text_has_been_completed));
        clickText(Screens.shown(act, CommentOrderFrag.class).getView(), "评价");

        ReviewGoodsFrag review = Screens.shown(act, ReviewGoodsFrag.class);
        // The review screen must list the order's goods before anything is posted.
        idleUntil(() -> withText(review.getView(), "矿泉水") != null);
        clickText(review.getView(), "发表评论");
        // Posting with no rating is refused with this toast.
        idleUntil(() -> "给个心吧!".equals(Screens.toast()));

        ((RatingBar) review.getView().findViewById(R.id.rating)).setRating(4);
        // Taps the picture button, then fakes the picked file: an 8 by 8 PNG is written to a temp
        // file.
        review.getView().findViewById(R.id.tv_ic_picture).performClick();
        File photo = File.createTempFile("review", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // The file path goes to onActivityResult as an OK result under the pickImage extra, with
        // request code 563.
        review.onActivityResult(563, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pickImage", picked));
        // The photo grid then holds exactly one item.
        idleUntil(() -> ((android.widget.GridView) review.getView().findViewById(R.id.gv)).getAdapter().getCount() == 1);

        clickText(review.getView(), "发表评论");
        // After posting, the completed list no longer offers a review button, and the server's
        // reviewed goods for the order include the item.
        idleUntil(() -> withText(Screens.shown(act, CommentOrderFrag.class).getView(), "评价") == null);
        String reviewed = call("/shop/ShopComment/getGoods", "sess_id", sess, "order_id", String.valueOf(done.get("order_id")));
        assertTrue(reviewed, reviewed.contains("矿泉水"));
    }

    @Test
    public void deliveryOrdersShowStatusAndOrderAgain() throws Exception {
        String sess = AppTestSupport.signIn("13900090006", "己");
        // Two shop 2 orders: one left unpaid and one moved to finished, so both status texts must
        // appear in the delivery list.
        Map<String, Object> waiting = place(sess, "2", "201", "ALIPAY"), done = place(sess, "2", "202", "ALIPAY");
        progress(done, "2");
        FragmentActivity act = open(centre("己"), R.id.lin_delivery_order);
        View list = Screens.shown(act, DeliveryOrderFragment.class).getView();
        idleUntil(() -> withText(list, "待付款") != null && withText(list, "订单完成") != null);
        assertNotNull(withText(list, "牛肉面"));

        // Order-again opens the shop's page, ShopPagerFrag.
        clickText(list, "再来一单");
        Screens.shown(act, ShopPagerFrag.class);
    }

    @Test
    public void deliveryOrderDetailTimelinePayCallAndCancel() throws Exception {
        String sess = AppTestSupport.signIn("13900090007", "庚");
        // The OUTLINEPAY pay type is the one the detail screens then show as cash on delivery.
        place(sess, "2", "201", "OUTLINEPAY");
        FragmentActivity act = open(centre("庚"), R.id.lin_delivery_order);
        clickText(Screens.shown(act, DeliveryOrderFragment.class).getView(), "牛肉面");

        com.solmeza.ztx.personal_center.order.OrderDetailFrag detail = Screens.shown(act, com.solmeza.ztx.personal_center.order.OrderDetailFrag.class);
        View status = Screens.shown(act, OrderStatusFrag.class).getView();
        // The timeline first shows the submitted state and the payment method; the cancel button
        // is waited for separately below.
        idleUntil(() -> withText(status, "订单已提交") != null && withText(status, "货到付款") != null);
        idleUntil(() -> withText(status, "取消订单") != null);
        View info = Screens.shown(act, OrderInfoFrag.class).getView();
        assertEquals("小厨外卖", text(info, R.id.tv_shop_name));
        assertEquals("货到付款", text(info, R.id.tv_payment_method));

        detail.getFlexibleBar().getRightTextView().performClick();
        // The title bar's right text starts a tel: intent for the shop, checked through the next
        // started activity.
        assertEquals("tel:01062000002", shadowOf(act).getNextStartedActivity().getDataString());

        clickText(status, "取消订单");
        click(Screens.dialog(act), R.id.tv_positive);
        Screens.shown(act, DeliveryOrderFragment.class);
        // Cancelling returns to the delivery list, and the server's takeout index then holds an
        // empty order_info array.
        assertTrue(call("/user/takeout/index", "sess_id", sess).contains("\"order_info\":[]"));
    }

    @Test
    public void deliveryOrderDetailPaysByAlipayAndReloads() throws Exception {
        String sess = AppTestSupport.signIn("13900090008", "辛");
        Map<String, Object> order = place(sess, "2", "201", "ALIPAY");
        FragmentActivity act = open(centre("辛"), R.id.lin_delivery_order);
        clickText(Screens.shown(act, DeliveryOrderFragment.class).getView(), "牛肉面");
        View status = Screens.shown(act, OrderStatusFrag.class).getView();
        idleUntil(() -> withText(status, "待支付") != null && withText(status, "立即付款") != null);
        clickText(status, "立即付款");
        idleUntil(() -> "用户中途取消支付操作".equals(Screens.toast()));
        // With the paid flag off, the cancel toast shows and the server status still contains
        // need_pay.
        assertTrue(call("/user/takeout/getstatus", "sess_id", sess, "order_id", String.valueOf(order.get("order_id"))).contains("need_pay"));

        PayTask.setPaidForTest(true);
        OrderStatusFrag timeline = Screens.shown(act, OrderStatusFrag.class);
        // Keeps the timeline's first item by reference. After a successful payment the adapter's
        // first item must be a different object, which shows the timeline was loaded again.
        Object before = timeline.getAdapter().getItem(0);
        clickText(status, "立即付款");
        idleUntil(() -> timeline.getAdapter().getItem(0) != before);
    }

    @Test
    public void groupBuyOrdersCancelPayRefundAndDetail() throws Exception {
        String sess = AppTestSupport.signIn("13900090009", "壬");
        // Registering for group 1 and building pay info for group 2 leaves two to-pay rows.
        call("/shop/groupbuy/register", "sess_id", sess, "group_id", "1");
        Map<String, Object> joined = JsonFormat.formatJson(JsonFormat.formatJson(
                call("/user/groupbuyorder/makePayInfo", "sess_id", sess, "id", "2"), "theGroupInfo").get("theGroupInfo"), "order_id");
        FragmentActivity act = open(centre("壬"), R.id.lin_group_purchase_order);
        View tabs = Screens.shown(act, OrderPagerFragment.class).getView();
        View toPay = Screens.shown(act, com.solmeza.ztx.personal_center.groupbuy.GroupBuyOrderFragment.class).getView();
        idleUntil(() -> withText(toPay, "大米 10kg") != null && withText(toPay, "苹果 5kg") != null);

        clickText(toPay, act.getString(R.string.text_cancel_sign_up));
        click(Screens.dialog(act), R.id.tv_positive);
        // Cancelling the sign-up removes the group 1 row, leaving only the group 2 row.
        idleUntil(() -> withText(toPay, "大米 10kg") == null);
        clickText(toPay, act.getString(R.string.text_payment));
        // Pay opens GroupOrderPaymentFragment, which is left at once through its back action.
        Screens.shown(act, com.solmeza.ztx.shopping.groupbuy.GroupOrderPaymentFragment.class).onLeftClickListener();

        // Moves the group 2 order to paid so it appears under the spending tab once that list is
        // refreshed.
        progress(joined, "1");
        Screens.tab(tabs, act.getString(R.string.text_spending));
        View paid = Screens.shown(act, com.solmeza.ztx.personal_center.groupbuy.RefundListFragment.class).getView();
        Screens.pull(find(paid, CompatPtrFrame.class));
        clickText(paid, act.getString(R.string.text_apply_for_refund));
        View apply = Screens.shown(act, RefundApplyFrag.class).getView();
        // The plans-change reason is chosen here, rather than bought-wrong, before submitting.
        click(apply, R.id.rl_plans_change);
        click(apply, R.id.tv_apply_refund);
        idleUntil(() -> act.getString(R.string.text_refund_success).equals(Screens.toast()));
        idleUntil(() -> withText(Screens.shown(act, com.solmeza.ztx.personal_center.groupbuy.RefundListFragment.class).getView(), "苹果 5kg") == null);

        Screens.tab(tabs, act.getString(R.string.text_refund_single));
        View refunds = Screens.shown(act, com.solmeza.ztx.personal_center.groupbuy.RefundProcessingFragment.class).getView();
        Screens.pull(find(refunds, CompatPtrFrame.class));
        // After a refresh, the refund tab shows the order with the refunding label, and tapping it
        // opens a detail carrying its SN number.
        idleUntil(() -> withText(refunds, act.getString(R.string.text_refunding)) != null);
        clickText(refunds, "苹果 5kg");
        View detail = Screens.shown(act, OrderDetailFragment.class).getView();
        idleUntil(() -> withText(detail, sn(joined)) != null);
    }

    @Test
    public void pointsOrdersUnderWayThenTaken() throws Exception {
        String sess = AppTestSupport.signIn("13900090010", "癸");
        String address = String.valueOf(JsonFormat.formatJson(call("/main/addrecenter/add", "sess_id", sess,
                "consigneename", "癸", "phone", "13900090010", "address", "滨江苑3栋"), "id").get("id"));
        // A points order for item 1, quantity 1, sent to a fresh address. The spending tab shows
        // its price as 500 followed by the points text.
        Map<String, Object> order = JsonFormat.formatJson(call("/shop/integralorder/addOrder", "sess_id", sess, "id", "1", "num", "1",
                "address_id", address), "order_id");
        FragmentActivity act = open(centre("癸"), R.id.lin_integral_order);
        View tabs = Screens.shown(act, OrderPagerFragment.class).getView();
        View spending = Screens.shown(act, com.solmeza.ztx.personal_center.c.IntegralSpendingFragment.class).getView();
        idleUntil(() -> withText(spending, "保温杯") != null);
        assertNotNull(withText(spending, "500" + act.getString(R.string.text_integral)));

        // Once finished, the order is found in the completed tab after a pull-to-refresh, and its
        // detail shows the address and the points price.
        progress(order, "2");
        Screens.tab(tabs, act.getString(R.string.text_has_been_completed));
        View done = Screens.shown(act, com.solmeza.ztx.personal_center.c.IntegralCompletedFragment.class).getView();
        Screens.pull(find(done, CompatPtrFrame.class));
        clickText(done, "保温杯");
        View detail = Screens.shown(act, OrderDetailFrag.class).getView();
        idleUntil(() -> withText(detail, "滨江苑3栋") != null && withText(detail, "500 积分") != null);
    }

    @Test
    public void serviceOrdersCancelTrackAndShopApplications() throws Exception {
        String sess = AppTestSupport.signIn("13900090011", "子");
        // Visit time is a Unix time in seconds one day ahead: milliseconds divided by 1000, plus
        // 86400.
        long visit = System.currentTimeMillis() / 1000 + 86400;
        call("/service/housekeep/appoint", "sess_id", sess, "cateid", "11", "visit_time", String.valueOf(visit),
                "address", "阳光花园6栋", "message", "下午来", "contact_name", "子", "mobile", "13900090011");
        String express = String.valueOf(JsonFormat.formatJson(call("/service/express/expressAppoint", "sess_id", sess,
                "expressid", "1", "default", "0", "address", "阳光花园6栋"), "appointid").get("appointid"));
        // This order is moved through progress by appointid instead of order_id.
        call("/stub/personal/progress", "appointid", express, "status", "3");
        call("/shop/Apply/apply", "sess_id", sess, "linkman", "子先生", "mail", "zi@example.com", "mobile", "13900090011",
                "address", "阳光花园底商");
        FragmentActivity act = open(centre("子"), R.id.lin_service_order);
        View tabs = Screens.shown(act, OrderPagerFragment.class).getView();

        View housekeeping = Screens.shown(act, com.solmeza.ztx.personal_center.appointment.HousekeepingOrderFragment.class).getView();
        idleUntil(() -> withText(housekeeping, "日常保洁") != null);
        // Cancelling needs a reason row, then OK, then the positive button of a confirm dialog.
        clickText(housekeeping, act.getString(R.string.text_cancel_order));
        View cancel = Screens.shown(act, com.solmeza.ztx.personal_center.appointment.CancelAppointFrag.class).getView();
        clickText(cancel, "家里没人");
        click(cancel, R.id.tv_ok);
        click(Screens.dialog(act), R.id.tv_positive);
        idleUntil(() -> act.getString(R.string.text_cancel_success).equals(Screens.toast()));
        idleUntil(() -> withText(Screens.shown(act, com.solmeza.ztx.personal_center.appointment.HousekeepingOrderFragment.class).getView(), "日常保洁") == null);
        // After the cancel, the server's housekeeping appointment list is the empty JSON array.
        assertEquals("[]", call("/service/housekeep/myAppoint", "sess_id", sess));

        Screens.tab(tabs, act.getString(R.string.text_express_order));
        clickText(Screens.shown(act, com.solmeza.ztx.personal_center.appointment.ExpressOrderFragment.class).getView(),
                act.getString(R.string.text_look_for_order));
        View track = Screens.shown(act, com.solmeza.ztx.personal_center.appointment.ExpressQueryFragment.class).getView();
        idleUntil(() -> withText(track, "快件已揽收") != null);
        // The tracking screen shows the tracking line and the state formatted through
        // text_f_logistics_state.
        assertNotNull(withText(track, act.getString(R.string.text_f_logistics_state, "揽件")));
        Screens.shown(act, com.solmeza.ztx.personal_center.appointment.ExpressQueryFragment.class).onLeftClickListener();

        // Tab titles with no string resource are matched by their literal text.
        Screens.tab(Screens.shown(act, OrderPagerFragment.class).getView(), "申请开店");
        View applies = Screens.shown(act, com.solmeza.ztx.personal_center.appointment.ShopApplyFragment.class).getView();
        idleUntil(() -> withText(applies, "子先生") != null);

        Screens.tab(Screens.shown(act, OrderPagerFragment.class).getView(), "政务订单");
        com.solmeza.ztx.personal_center.appointment.GovernmentOrderFragment government =
                Screens.shown(act, com.solmeza.ztx.personal_center.appointment.GovernmentOrderFragment.class);
        // An empty list gives no text to wait for, so drain is called directly before the adapter
        // is checked for zero items.
        AppTestSupport.drain();
        assertEquals(0, government.getAdapter().getAdapterItemCount());
    }

    /** What the WeChat app hands to the app's WXPayEntryActivity after a payment. */
    private static Intent weChatPayResult(int errCode) {
        // Builds a PayResp with the given errCode and writes it into a Bundle through toBundle for
        // the intent extras.
        com.tencent.mm.opensdk.modelpay.PayResp resp = new com.tencent.mm.opensdk.modelpay.PayResp();
        resp.errCode = errCode;
        android.os.Bundle extras = new android.os.Bundle();
        resp.toBundle(extras);
        // Also sets the token and _mmessage extras. The checksum is computed from the same empty
        // content, the same version value and the same package name that are set beside it, so the
        // four stay in agreement.
        return new Intent().putExtras(extras).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", "").putExtra("_mmessage_sdkVersion", 0x27000d00)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a("", 0x27000d00, "com.tencent.mm"));
    }

    @Test
    public void weChatPayResultsAndTheWeChatCallback() throws Exception {
        // PayHelper.tag is cleared before any result is delivered.
        com.bellebex.ultimatefram.util.PayHelper.tag = null;
        Activity paid = org.robolectric.Robolectric.buildActivity(com.solmeza.ztx.wxapi.WXPayEntryActivity.class, weChatPayResult(0)).setup().get();
        // An errCode of 0 ends in the buy-success toast, and the activity finishes.
        idleUntil(() -> paid.getString(R.string.text_buy_success).equals(Screens.toast()));
        assertTrue(paid.isFinishing());
        Activity cancelled = org.robolectric.Robolectric.buildActivity(com.solmeza.ztx.wxapi.WXPayEntryActivity.class, weChatPayResult(-2)).setup().get();
        // An errCode of -2 ends in the cancel toast, and that activity finishes too.
        idleUntil(() -> "用户中途取消支付操作".equals(Screens.toast()));
        assertTrue(cancelled.isFinishing());

        com.solmeza.ztx.wxapi.WXEntryActivity entry = org.robolectric.Robolectric.buildActivity(com.solmeza.ztx.wxapi.WXEntryActivity.class).setup().get();
        cn.sharesdk.wechat.utils.WXMediaMessage message = new cn.sharesdk.wechat.utils.WXMediaMessage();
        cn.sharesdk.wechat.utils.WXAppExtendObject extend = new cn.sharesdk.wechat.utils.WXAppExtendObject();
        extend.extInfo = "来自微信的消息";
        message.mediaObject = extend;
        // WXEntryActivity shows the extInfo of an app-extend message as a toast.
        entry.onShowMessageFromWXReq(message);
        assertEquals("来自微信的消息", Screens.toast());
    }

    @Test
    public void deliveryOrdersLoadTheNextPage() throws Exception {
        String sess = AppTestSupport.signIn("13900090012", "丑");
        // Eleven delivery orders: the first with goods 202 and the other ten with 201. A first
        // page of 10 means the 11th can only come from loadMore.
        for (int i = 0; i < 11; i++) place(sess, "2", i == 0 ? "202" : "201", "ALIPAY");
        FragmentActivity act = open(centre("丑"), R.id.lin_delivery_order);
        DeliveryOrderFragment list = Screens.shown(act, DeliveryOrderFragment.class);
        idleUntil(() -> list.getAdapter().getAdapterData().size() == 10);
        // loadMore is called directly with the arguments 10 and 9.
        list.loadMore(10, 9);
        idleUntil(() -> list.getAdapter().getAdapterData().size() == 11);
        // The first order placed is expected last, at index 10, after the next page is added.
        assertEquals("拍黄瓜", ((Map<?, ?>) list.getAdapter().getAdapterData().get(10)).get("goods_name"));
    }
}
