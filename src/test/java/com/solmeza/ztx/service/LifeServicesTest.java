/*
 * Drives the service tab's life services under Robolectric, one job per test, using the same
 * ServiceJobs helpers as GovernmentServicesTest. Each test opens a tile or page from the
 * MainActivity that main returns for its own phone number. It acts on the fragments that shown
 * finds, then checks toasts, texts, started intents and what the backend stored. Some tests first
 * seed records or an address through call with the session in sess, so the screens have something
 * to show or edit. The static last method parses the backend's stored lists and is shared with
 * GovernmentServicesTest. PayTask's paid switch is turned on only inside a try and reset in
 * finally.
 */
package com.solmeza.ztx.service;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.solmeza.ztx.AppTestSupport;
import com.solmeza.ztx.R;
import com.solmeza.ztx.main.MainActivity;
import com.solmeza.ztx.personal_center.MyReleaseFragment;
import com.solmeza.ztx.personal_center.OwnActivity;
import com.solmeza.ztx.personal_center.PersonalCenterFragment;
import com.solmeza.ztx.shopping.BuySuccessFragment;
import com.solmeza.ztx.shopping.detail.ShopPagerFrag;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubs.backend.Services;

import static com.solmeza.ztx.AppTestSupport.SERVER;
import static com.solmeza.ztx.AppTestSupport.call;
import static com.solmeza.ztx.AppTestSupport.find;
import static com.solmeza.ztx.AppTestSupport.idleUntil;
import static com.solmeza.ztx.AppTestSupport.started;
import static com.solmeza.ztx.AppTestSupport.withText;
import static com.solmeza.ztx.service.ServiceJobs.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The service tab's life services, one test per job. */
@RunWith(RobolectricTestRunner.class)
public class LifeServicesTest {

    /**
     * Runs after every test, passed or failed, as in GovernmentServicesTest.
     */
    @After
    public void drain() throws Exception {
        AppTestSupport.drain();
    }

    @Test
    public void homeShowsTheNoticeTickerAndDownloadsTheNewerVersion() throws Exception {
        MainActivity main = main("13712000001");
        ViewFlipper ticker = find(home(main).getView(), ViewFlipper.class);
        // The ticker is expected to hold three notices, the first of which is the water-cut
        // notice.
        idleUntil(() -> ticker.getChildCount() == 3);
        assertEquals("本周六小区停水通知", ((TextView) ticker.getChildAt(0)).getText().toString());

        // OK accepts the version dialog, which starts the apk download into the app's external
        // file path.
        choose("OK");
        File apk = new File(ExternalFileHelper.getPath("mfqq.apk", true, ExternalFileHelper.STORAGE_TYPE.FILE));
        // The file is polled until its length equals that of the expected body. Only the length is
        // compared, not the bytes, and a partly written file keeps the wait going.
        idleUntil(() -> apk.length() == "stand-in release package".length());

        // Tapping the ticker starts a new activity, which started(main) returns, and its notice
        // detail must end up titled with the first notice.
        ticker.performClick();
        FragmentActivity detail = started(main);
        NotifyDetailFragment notice = shown(detail, NotifyDetailFragment.class);
        idleUntil(() -> "本周六小区停水通知".equals(notice.getFlexTitle()));
    }

    @Test
    public void communityNoticesListAndOneNotice() throws Exception {
        FragmentActivity a = tile(main("13712000002"), "社区公告");
        NotifyListFragment list = shown(a, NotifyListFragment.class);
        // The list must show at least one notice marked 已过期 as expired.
        shows(list, "已过期");
        tap(list, "冬季供暖开始");
        NotifyDetailFragment notice = shown(a, NotifyDetailFragment.class);
        idleUntil(() -> "冬季供暖开始".equals(notice.getFlexTitle()));
    }

    @Test
    public void propertyFeeStaysUnpaidUntilThePaymentSucceeds() throws Exception {
        FragmentActivity a = tile(main("13712000003"), "缴费管理");
        click(shown(a, PaymentManagerFrag.class), R.id.lin_property);
        PropertyFeeFragment bills = shown(a, PropertyFeeFragment.class);
        tap(bills, "缴费");
        PropertyFeePayFragment pay = shown(a, PropertyFeePayFragment.class);
        // The bill's 680.00 must appear in the pay page with this exact label and two decimals.
        assertEquals("缴费金额: ¥ 680.00", text(pay, R.id.tv_money));
        click(pay, R.id.tv_payments);
        // With the paid switch off, paying is expected to end in the cancel toast and stay on the
        // pay page.
        toastShown("用户中途取消支付操作");

        try {
            // setPaidForTest(true) makes the same tap succeed and lead to BuySuccessFragment. The
            // finally block resets it so no later test pays by default.
            PayTask.setPaidForTest(true);
            click(pay, R.id.tv_payments);
            shown(a, BuySuccessFragment.class);
        } finally {
            PayTask.setPaidForTest(false);
        }
    }

    @Test
    public void housekeepingBookedAtTheDefaultAddressWithFivePhotos() throws Exception {
        MainActivity main = main("13712000004");
        // The address is added through the backend before the tile opens, so the form can show it
        // as the default.
        call("/main/addrecenter/add", "sess_id", sess, "phone", "13712000004", "consigneename", "小李", "address", "3号楼501");
        FragmentActivity a = tile(main, "家政服务");
        tap(shown(a, HousekeepServiceListFrag.class), "日常保洁");
        HousekeepAppointFrag form = shown(a, HousekeepAppointFrag.class);
        shows(form, "3号楼501");
        // Five photos are picked, and the booking sent must carry all five.
        pickPhotos(a, form, 5);
        click(form, R.id.tv_choose_time);
        // Three hours ahead clears the two-hour minimum that the property repair test checks.
        pickTime(hoursAhead(3));
        type(form, R.id.et_your_need, "擦窗户");
        click(form, R.id.tv_submit_order);

        CheckoutSuccessFragment done = shown(a, CheckoutSuccessFragment.class);
        assertEquals("日常保洁", text(done, R.id.tv_cate_name));
        assertEquals("擦窗户", text(done, R.id.tv_leave_message));
        // last("appointments") takes the final element, since appointments are read from the end
        // of the list.
        JsonObject booked = last("appointments");
        assertEquals("3号楼501", booked.get("address").getAsString());
        assertEquals(5, booked.getAsJsonArray("photo").size());
    }

    @Test
    public void propertyRepairTakesTheContentOfTheTypeChosenLast() throws Exception {
        FragmentActivity a = tile(main("13712000005"), "物业服务");
        PropertyServiceFrag form = shown(a, PropertyServiceFrag.class);
        settle();
        click(form, R.id.lin_service_type_group);
        choose("维修");
        click(form, R.id.lin_service_content_group);
        choose("水电维修");
        click(form, R.id.lin_service_type_group);
        choose("绿化");
        // Choosing a new service type must clear the content picked for the old type, leaving
        // tv_service_content empty.
        assertEquals("", ((TextView) form.getView().findViewById(R.id.tv_service_content)).getText().toString());
        click(form, R.id.lin_service_content_group);
        choose("修剪树木");
        // pickAddress leaves the form for the address screen; the next line waits until
        // PropertyServiceFrag is shown again before going on.
        pickAddress(a, form, R.id.lin_add_address_group, "5号楼102");
        shown(a, PropertyServiceFrag.class);
        click(form, R.id.tv_choose_time);
        // One hour ahead is rejected with the two-hour toast. The same form is then resubmitted
        // with three hours, which succeeds.
        pickTime(hoursAhead(1));
        click(form, R.id.tv_submit_order);
        toastShown("预约时间应至少大于当前两小时");

        click(form, R.id.tv_choose_time);
        pickTime(hoursAhead(3));
        click(form, R.id.tv_submit_order);
        toastShown("预约成功");
        JsonObject booked = last("appointments");
        // The booking must carry the content chosen after the second type change, not 水电维修.
        assertEquals("修剪树木", booked.get("cate_name").getAsString());
        assertEquals("5号楼102", booked.get("address").getAsString());
    }

    @Test
    public void expressPickupAtAnotherAddress() throws Exception {
        FragmentActivity a = tile(main("13712000006"), "快递");
        ExpressAppointFrag form = shown(a, ExpressAppointFrag.class);
        settle();
        click(form, R.id.lin_express_company);
        choose("中通快递");
        pickAddress(a, form, R.id.tv_ic_add_address, "8号楼301");
        // The form is looked up again after the address step rather than reusing form.
        click(shown(a, ExpressAppointFrag.class), R.id.btn_submit);
        toastShown("预约成功");
        JsonObject booked = last("appointments");
        assertEquals("中通快递", booked.get("express_name").getAsString());
        // default is expected as "1" even though a different address was picked.
        assertEquals("1", booked.get("default").getAsString());
        assertEquals("13911112222", booked.get("phone").getAsString());
        // After booking, the activity is expected to start OwnActivity.
        assertEquals(OwnActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rentalsInThreeTabsAndOneHouse() throws Exception {
        FragmentActivity a = tile(main("13712000007"), "房屋租售");
        RentalHousingTabFrag tabs = shown(a, RentalHousingTabFrag.class);
        shows(tabs, "2室1厅1卫  整租");
        // Item 2 is the third tab; its row is tapped to open the sale detail.
        find(tabs.getView(), ViewPager.class).setCurrentItem(2);
        tap(tabs, "翠湖小区三居出售");
        RentalHouseDetailFrag house = shown(a, RentalHouseDetailFrag.class);
        assertEquals("180万", text(house, R.id.tv_rent));
        assertEquals("3室2厅1卫", text(house, R.id.tv_house_type));
    }

    @Test
    public void houseListingPublishedWithPhotos() throws Exception {
        FragmentActivity a = tile(main("13712000008"), "房屋租售");
        RentalHousingTabFrag tabs = shown(a, RentalHousingTabFrag.class);
        right(tabs);
        HouseReleaseFragment form = shown(a, HouseReleaseFragment.class);
        // ids and values pair by index, so both arrays must keep the same length and order.
        int[] ids = {R.id.et_name, R.id.et_area, R.id.et_room, R.id.et_hall, R.id.et_rest, R.id.et_no_tier, R.id.et_all_tier,
                R.id.et_square, R.id.et_money, R.id.et_describe, R.id.et_nickname, R.id.et_phone_num};
        String[] values = {"滨江苑一居", "滨江苑1号楼", "1", "1", "1", "2", "11", "50", "1500", "拎包入住", "孙先生", "13712000008"};
        for (int i = 0; i < ids.length; i++) type(form, ids[i], values[i]);
        click(form, R.id.lin_decorate);
        choose("精装修");
        pickPhotos(a, form, 2);
        click(form, R.id.tv_release);
        toastShown("发布成功");
        // tabs is the page the form was opened from. Its list must show the new listing's 1, 1, 1
        // rooms in the same two-space layout as the seeded rows.
        shows(tabs, "1室1厅1卫  整租");
        JsonObject listed = last("rentals");
        assertEquals("滨江苑一居", listed.get("title").getAsString());
        // floors is built from the two floor fields: 2 and 11 become "2/11".
        assertEquals("2/11", listed.get("floors").getAsString());
        assertEquals("精装修", listed.get("decoration").getAsString());
        assertEquals(2, listed.getAsJsonArray("photo").size());
    }

    @Test
    public void secondHandSellAndBuyListsAndAnItem() throws Exception {
        FragmentActivity a = tile(main("13712000009"), "二手物品");
        SecondHandFrag tabs = shown(a, SecondHandFrag.class);
        // Tab 1 holds wanted ads and tab 0 the items for sale; the sale item is tapped from tab 0.
        find(tabs.getView(), ViewPager.class).setCurrentItem(1);
        shows(tabs, "求购婴儿车");
        find(tabs.getView(), ViewPager.class).setCurrentItem(0);
        tap(tabs, "九成新自行车");
        GoodsDetailFragment item = shown(a, GoodsDetailFragment.class);
        assertEquals("300元", text(item, R.id.tv_money));
        assertEquals("13900000003", text(item, R.id.tv_mobile));
    }

    @Test
    public void secondHandItemForSaleNeedsTwoPhotos() throws Exception {
        FragmentActivity a = tile(main("13712000010"), "二手物品");
        SecondHandFrag tabs = shown(a, SecondHandFrag.class);
        right(tabs);
        PublishMessageFragment form = shown(a, PublishMessageFragment.class);
        type(form, R.id.et_title, "八成新书桌");
        type(form, R.id.et_describe, "实木");
        type(form, R.id.et_price, "120");
        type(form, R.id.et_nickname, "吴女士");
        type(form, R.id.et_phone_num, "13712000010");
        type(form, R.id.et_area, "滨江苑");
        pickPhotos(a, form, 1);
        click(form, R.id.tv_release);
        // One photo is rejected with a toast. A second pickPhotos adds to the first, so the next
        // release carries two.
        toastShown("请选择至少两张图片!");
        pickPhotos(a, form, 1);
        click(form, R.id.tv_release);
        toastShown("发布成功");
        shows(tabs, "八成新书桌");
        JsonObject item = last("secondhands");
        assertEquals(2, item.getAsJsonArray("photo").size());
        assertEquals("120", item.get("price").getAsString());
    }

    @Test
    public void myWantedAdAndMyHouseEditedFromMyPublications() throws Exception {
        MainActivity main = main("13712000015");
        // type "2" is a wanted ad, which the test then edits from the personal centre's list of
        // publications.
        call("/service/Secondhands/add", "sess_id", sess, "type", "2", "title", "求购旧冰箱", "info", "双门", "low_price", "100",
                "price", "300", "name", "冯先生", "sex", "1", "mobile", "13712000015", "location", "阳光花园");
        call("/service/rentalhouse/add", "sess_id", sess, "type", "2", "title", "合租次卧", "place_info", "翠湖小区", "room", "3", "hall", "1",
                "bathroom", "1", "rent", "900", "area", "15", "floors", "4/6", "landlord", "冯先生", "mobile", "13712000015", "sex", "1");
        // Page 3 is the personal centre tab, where lin_my_release opens MyReleaseFragment.
        main.selectPage(3);
        click(shown(main, PersonalCenterFragment.class), R.id.lin_my_release);
        MyReleaseFragment mine = shown(main, MyReleaseFragment.class);
        edit(mine, "求购旧冰箱");
        PublishMessageFragment ad = shown(main, PublishMessageFragment.class);
        // The edit form is expected to be filled with the stored price of 300.
        assertEquals("300", text(ad, R.id.et_price));
        type(ad, R.id.et_price, "350");
        click(ad, R.id.tv_release);
        toastShown("发布成功");
        assertEquals("350", last("secondhands").get("price").getAsString());

        // The publications list is looked up again, since the edit above went through other
        // screens.
        edit(shown(main, MyReleaseFragment.class), "合租次卧");
        HouseReleaseFragment house = shown(main, HouseReleaseFragment.class);
        // The house form's fields are filled after it appears, so the rent is polled until it
        // reads 900.
        idleUntil(() -> "900".equals(text(house, R.id.et_money)));
        type(house, R.id.et_money, "950");
        pickPhotos(main, house, 1);
        // One picked photo plus the grid's extra cell gives 2.
        idleUntil(() -> ((GridView) view(house, R.id.gv)).getAdapter().getCount() == 2);
        click(house, R.id.tv_release);
        toastShown("编辑成功！");
        assertEquals("950", last("rentals").get("rent").getAsString());
        // Only the one newly picked photo is sent with the edited listing.
        assertEquals(1, last("rentals").getAsJsonArray("photo").size());
    }

    /** Opens the edit/delete menu of my publication with that title and taps edit. */
    private static void edit(MyReleaseFragment mine, String title) throws Exception {
        // The title must be present before the row is climbed.
        shows(mine, title);
        View row = withText(mine.getView(), title);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.findViewById(R.id.tv_option).performClick();
        // tv_option opens a popup window. Its edit entry is found in the popup window the
        // application opened last.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lin_edit).performClick();
    }

    @Test
    public void phoneDirectoryDialsTheEntry() throws Exception {
        FragmentActivity a = tile(main("13712000011"), "便民电话");
        tap(shown(a, ConveniencePhoneFragment.class), "社区医院");
        // Tapping a directory entry must start a dial intent for that entry's number, not a call.
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-80000002", dial.getData().toString());
    }

    @Test
    public void dryCleanerShopFindsItsShop() throws Exception {
        FragmentActivity a = tile(main("13712000012"), "干洗");
        ShopPagerFrag shop = shown(a, ShopPagerFrag.class);
        // Item 2 of the shop pager is expected to list the dry cleaner.
        find(shop.getView(), ViewPager.class).setCurrentItem(2);
        shows(shop, "洁丽干洗店");
    }

    @Test
    public void shopApplicationNeedsAValidEmail() throws Exception {
        FragmentActivity a = tile(main("13712000013"), "店铺申请");
        ShopApplyFragment form = shown(a, ShopApplyFragment.class);
        type(form, R.id.et_name, "周老板");
        type(form, R.id.et_phone_num, "13712000013");
        // "zhou@" has no domain, so apply is rejected with the email toast; the full address below
        // then succeeds.
        type(form, R.id.et_mailbox, "zhou@");
        type(form, R.id.et_address, "商业街8号");
        click(form, R.id.tv_apply_for);
        toastShown("请输入有效的邮箱!");
        type(form, R.id.et_mailbox, "zhou@example.com");
        click(form, R.id.tv_apply_for);
        toastShown("申请成功!");
        // A successful application finishes the activity, and the test waits for that.
        idleUntil(a::isFinishing);
    }

    @Test
    public void moreLifeServicesOpenTheirPages() throws Exception {
        FragmentActivity a = tile(main("13712000014"), MoreServiceFrag.class);
        tap(shown(a, MoreServiceFrag.class), "火车票");
        WebViewFragment page = shown(a, WebViewFragment.class);
        assertEquals("火车票", page.getFlexTitle());
        // Here the page title must equal the tapped label, and the shadow WebView must have loaded
        // that service's site.
        assertEquals("https://www.12306.cn", shadowOf(page.webView.getWebView()).getLastLoadedUrl());
    }

    /** The newest entry the stand-in stored in that list. */
    static JsonObject last(String what) {
        // The backend's stored list is read as JSON text and parsed as an array.
        JsonArray a = new JsonParser().parse(Services.stored(SERVER, what)).getAsJsonArray();
        // appointments take the last element and every other list takes the first. With 3
        // appointments stored, index 2 is read; for rentals, index 0.
        return a.get(what.equals("appointments") ? a.size() - 1 : 0).getAsJsonObject();
    }
}
