/*
 * Covers the personal centre tab and the screens its rows open. These include the account summary
 * and its refresh, daily sign-in points, sharing, the dialer, profile edits, the QR card,
 * conversion codes, favourites, red packets, publications, switching zone, about us and the update
 * download. Its static helpers are also imported by the other test classes here. text reads a
 * TextView, centre returns the tab's view once the nickname matches, and open clicks a row and
 * returns the activity that click started. summary reads one field of the server's user index, so
 * tests can check what the screens show against the server.
 */
package com.solmeza.ztx.personal_center;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.solmeza.ztx.AppTestSupport;
import com.solmeza.ztx.R;
import com.solmeza.ztx.loginRegister.LoginActivity;
import com.solmeza.ztx.service.PublishMessageFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.solmeza.ztx.AppTestSupport.call;
import static com.solmeza.ztx.AppTestSupport.idleUntil;
import static com.solmeza.ztx.AppTestSupport.withText;
import static com.solmeza.ztx.personal_center.Screens.click;
import static com.solmeza.ztx.personal_center.Screens.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal centre (MainActivity's 4th tab) and the screens it opens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PersonalCentreTest {

    @After
    public void finishRequests() throws Exception {
        AppTestSupport.drain();
    }

    static String text(View root, int id) {
        // The id must exist under root and belong to a TextView. Otherwise findViewById's null or
        // the cast makes this throw.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String summary(String sess, String field) throws Exception {
        // Reads one top-level field of /user/index/index through String.valueOf. Nested objects
        // come back in printed form, and callers parse those again or match them with a regex.
        return String.valueOf(JsonFormat.formatJson(call("/user/index/index", "sess_id", sess), field).get(field));
    }

    /** The personal centre with its summary shown. */
    static View centre(String nickname) throws Exception {
        View own = Screens.personalCentre().getView();
        // Waiting for the nickname ensures the summary for the current account is on screen before
        // callers read other fields or click rows.
        idleUntil(() -> text(own, R.id.tv_nickname).equals(nickname));
        return own;
    }

    /** Clicks a row of the personal centre and returns the OwnActivity it starts. */
    static FragmentActivity open(View own, int row) throws Exception {
        click(own, row);
        // The centre's context is the hosting activity, and it is handed to AppTestSupport.started
        // to get the activity the click launched.
        return AppTestSupport.started((android.app.Activity) own.getContext());
    }

    @Test
    public void summaryShowsTheAccountAndPullToRefreshReloadsIt() throws Exception {
        String sess = AppTestSupport.signIn("13900080001", "小明");
        View own = centre("小明");
        assertEquals("阳光花园", text(own, R.id.tv_current_zone));
        // A new account starts with no favourite shops.
        assertEquals("0", text(own, R.id.tv_collect_num));

        call("/shop/Collect/add", "sess_id", sess, "shop_id", "2");
        // A favourite added on the server shows only after pull-to-refresh on ptr_refresh.
        Screens.pull(own.findViewById(R.id.ptr_refresh));
        idleUntil(() -> text(own, R.id.tv_collect_num).equals("1"));
    }

    @Test
    public void aSessionEndedElsewhereSendsTheUserToLogin() throws Exception {
        AppTestSupport.signIn("13900080003", "小刚");
        // Signs the same mobile number in again outside the app. The centre, on loading, is then
        // expected to start LoginActivity.
        call("/user/auth/login", "mobile", "13900080003", "password", "secret1");
        View own = Screens.personalCentre().getView();
        idleUntil(() -> shadowOf((android.app.Activity) own.getContext()).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf((android.app.Activity) own.getContext()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dailySignInAddsThePointsOnce() throws Exception {
        String sess = AppTestSupport.signIn("13900080002", "小红");
        View own = centre("小红");
        // Points before signing in, kept for the +5 comparison.
        int before = Integer.parseInt(text(own, R.id.tv_integral_num));

        click(own, R.id.tv_sign_in);
        // A successful sign-in disables the button.
        idleUntil(() -> !own.findViewById(R.id.tv_sign_in).isEnabled());
        assertEquals("+5", text(own, R.id.tv_integral_add));
        assertEquals(String.valueOf(before + 5), text(own, R.id.tv_integral_num));
        // regInfo comes back as printed text, so the regex keeps the single digit of is_today. For
        // example, text containing "is_today":"1" reduces to 1.
        assertEquals("1", summary(sess, "regInfo").replaceAll(".*\"is_today\":\"(\\d)\".*", "$1"));
    }

    @Test
    public void shareFromTheTitleBarReportsTheMissingApp() throws Exception {
        AppTestSupport.signIn("13900080004", "小李");
        PersonalCenterFragment tab = Screens.personalCentre();
        // The title bar's tag must be set before the share button is used.
        idleUntil(() -> tab.getFlexibleBar().getTag() != null);
        tab.getFlexibleBar().getRightTextView().performClick();
        // Choosing WeChat in the share dialog must end in the failure toast.
        clickText(Screens.dialog(tab.getActivity()), "微信");
        idleUntil(() -> "分享失败!".equals(Screens.toast()));
    }

    /** The service-phone row shows only in the variant whose manifest sets "fx_module" true. */
    @Test
    public void customerServiceOpensTheDialer() throws Exception {
        // Reads the metadata of the mutable package info and sets fx_module before the centre is
        // opened. The finally block sets it back to false, so later tests see the row hidden.
        android.os.Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
        meta.putBoolean("fx_module", true);
        try {
            AppTestSupport.signIn("13900080005", "小王");
            View own = centre("小王");
            assertTrue(own.findViewById(R.id.lin_service_phone).isShown());
            click(own, R.id.lin_service_phone);
            Intent dial = shadowOf((android.app.Activity) own.getContext()).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:0123-4567890", dial.getDataString());
        } finally {
            meta.putBoolean("fx_module", false);
        }
    }

    @Test
    public void profileEditsReachTheServerAndShow() throws Exception {
        String sess = AppTestSupport.signIn("13900080006", "小张");
        FragmentActivity act = open(centre("小张"), R.id.lin_my_data);
        MyDataFragment data = Screens.shown(act, MyDataFragment.class);
        View page = data.getView();
        idleUntil(() -> text(page, R.id.tv_nickname).equals("小张"));

        click(page, R.id.lin_sex);
        clickText(Screens.dialog(act), act.getString(R.string.text_woman));
        // Sex is picked from a dialog, and the data page shows the choice.
        idleUntil(() -> text(page, R.id.tv_sex).equals(act.getString(R.string.text_woman)));

        click(page, R.id.lin_nickname);
        NicknameFrag nickname = Screens.shown(act, NicknameFrag.class);
        // The input is set directly and saved through the title bar.
        nickname.nicknameInput.setText("张三丰");
        nickname.getFlexibleBar().getRightTextView().performClick();
        idleUntil(() -> text(page, R.id.tv_nickname).equals("张三丰"));
        // The server's userInfo is itself a nested object, so nickname is parsed from it in a
        // second step.
        assertEquals("张三丰", String.valueOf(JsonFormat.formatJson(summary(sess, "userInfo"), "nickname").get("nickname")));

        click(page, R.id.lin_personalized_signature);
        SignatureFragment signature = Screens.shown(act, SignatureFragment.class);
        signature.feedbackInput.setText("今天也要加油");
        signature.getFlexibleBar().getRightTextView().performClick();
        idleUntil(() -> text(page, R.id.tv_signature).equals("今天也要加油"));
    }

    @Test
    public void aTakenNicknameAndAWrongPasswordAreRefused() throws Exception {
        AppTestSupport.signIn("13900080007", "重名");
        // The first account only holds the nickname that is tried later; the second sign-in is the
        // account the screens use.
        AppTestSupport.signIn("13900080008", "小赵");
        FragmentActivity act = open(centre("小赵"), R.id.lin_my_data);
        View page = Screens.shown(act, MyDataFragment.class).getView();
        idleUntil(() -> text(page, R.id.tv_nickname).equals("小赵"));

        click(page, R.id.lin_nickname);
        NicknameFrag nickname = Screens.shown(act, NicknameFrag.class);
        nickname.nicknameInput.setText("重名");
        nickname.getFlexibleBar().getRightTextView().performClick();
        // A nickname another account already uses is refused with this toast.
        idleUntil(() -> "该昵称已存在!".equals(Screens.toast()));

        // Leaves the nickname screen so that My data is shown again before the password row is
        // clicked.
        nickname.onLeftClickListener();
        click(Screens.shown(act, MyDataFragment.class).getView(), R.id.lin_login_password);
        View pwd = Screens.shown(act, PasswordFrag.class).getView();
        ((EditText) pwd.findViewById(R.id.et_c_password)).setText("wrong12");
        ((EditText) pwd.findViewById(R.id.et_n_password)).setText("secret2");
        // With only two of the three fields filled, submit stays disabled.
        assertTrue(!pwd.findViewById(R.id.btn_submit).isEnabled());
        ((EditText) pwd.findViewById(R.id.et_confirm_password)).setText("secret2");
        click(pwd, R.id.btn_submit);
        // With the confirmation matching, the submit reaches the server, which rejects the wrong
        // current password.
        idleUntil(() -> "原密码错误".equals(Screens.toast()));
    }

    @Test
    public void qrCardAndAddressesShowTheAccount() throws Exception {
        String sess = AppTestSupport.signIn("13900080009", "小周");
        call("/main/addrecenter/add", "sess_id", sess, "consigneename", "周先生", "phone", "13900080009", "address", "阳光花园2栋");
        FragmentActivity act = open(centre("小周"), R.id.lin_my_data);
        View page = Screens.shown(act, MyDataFragment.class).getView();
        idleUntil(() -> text(page, R.id.tv_nickname).equals("小周"));

        click(page, R.id.lin_qr_code);
        View qr = Screens.shown(act, QrCodeFragment.class).getView();
        idleUntil(() -> text(qr, R.id.tv_nickname).equals("小周"));
        // Leaves the QR card so My data is on screen again for the address row.
        Screens.shown(act, QrCodeFragment.class).onLeftClickListener();

        click(Screens.shown(act, MyDataFragment.class).getView(), R.id.lin_shipping_address);
        View list = Screens.shown(act, com.solmeza.ztx.personal_center.address.AddressListFrag.class).getView();
        // Tapping an address opened from My data leaves the list on screen; nothing is returned to
        // a caller here.
        clickText(list, "阳光花园2栋");
        Screens.shown(act, com.solmeza.ztx.personal_center.address.AddressListFrag.class);
    }

    @Test
    public void conversionCodeLeadsToItsOrder() throws Exception {
        String sess = AppTestSupport.signIn("13900080010", "小吴");
        String address = String.valueOf(JsonFormat.formatJson(call("/main/addrecenter/add", "sess_id", sess,
                "consigneename", "吴女士", "phone", "13900080010", "address", "翠湖小区5栋"), "id").get("id"));
        // A points order is what creates a conversion code, which is read from the cdkey array of
        // cdKeyTwo.
        call("/shop/integralorder/addOrder", "sess_id", sess, "id", "1", "num", "1", "address_id", address);
        String code = String.valueOf(JsonFormat.formatArray(call("/user/index/cdKeyTwo", "sess_id", sess), "cdkey").get(0).get("cdkey"));

        FragmentActivity act = open(centre("小吴"), R.id.lin_conversion_code);
        clickText(Screens.shown(act, ConversionCodeFragment.class).getView(), "保温杯");
        View detail = Screens.shown(act, ConversionCodeFrag.class).getView();
        // The detail screen must show the same code the server reported.
        assertEquals(code, text(detail, R.id.tv_conversion_code));
        // lin_temp opens the linked order, which shows the address and the points price.
        click(detail, R.id.lin_temp);
        View order = Screens.shown(act, OrderDetailFrag.class).getView();
        idleUntil(() -> withText(order, "翠湖小区5栋") != null);
        assertNotNull(withText(order, "500 积分"));
    }

    @Test
    public void favouriteShopsListDeleteAndOpen() throws Exception {
        String sess = AppTestSupport.signIn("13900080011", "小郑");
        call("/shop/Collect/add", "sess_id", sess, "shop_id", "2");
        call("/shop/Collect/add", "sess_id", sess, "shop_id", "1");
        FragmentActivity act = open(centre("小郑"), R.id.lin_collect);
        FavoritesFrag favourites = Screens.shown(act, FavoritesFrag.class);
        idleUntil(() -> withText(favourites.getView(), "小厨外卖") != null && withText(favourites.getView(), "阳光便利店") != null);

        // The adapter order is not fixed, so the index of the shop to delete is taken from
        // shop_name: 0 if it is first, otherwise 1.
        int row = "小厨外卖".equals(((java.util.Map<?, ?>) favourites.getAdapter().getItem(0)).get("shop_name")) ? 0 : 1;
        // Calls the list's menu handler directly for that position, with null and 0 as the other
        // arguments.
        favourites.onMenuItemClick(row, null, 0);
        idleUntil(() -> withText(favourites.getView(), "小厨外卖") == null);
        // The server's count of favourites drops to 1 after the delete.
        assertEquals("1", summary(sess, "collect_number"));

        clickText(favourites.getView(), "阳光便利店");
        // Tapping the remaining favourite opens ShopCenterFragment.
        Screens.shown(act, com.solmeza.ztx.shopping.ShopCenterFragment.class);
    }

    @Test
    public void redPacketsShowActiveAndExpired() throws Exception {
        AppTestSupport.signIn("13900080012", "小冯");
        FragmentActivity act = open(centre("小冯"), R.id.lin_red_picket);
        View list = Screens.shown(act, RedPacketFragment.class).getView();
        // Both red packets are listed, one with the general-use label and one with the threshold
        // line formatted with 50 and 5.
        idleUntil(() -> withText(list, "新人红包") != null && withText(list, "便利店满减") != null);
        assertNotNull(withText(list, act.getString(R.string.text_all_general)));
        assertNotNull(withText(list, act.getString(R.string.text_f_with_how_many_is_worth_much, "50", "5")));
    }

    @Test
    public void couponsAreNotOpenYet() throws Exception {
        AppTestSupport.signIn("13900080013", "小陈");
        View own = centre("小陈");
        click(own, R.id.lin_coupons);
        // The coupons row opens no screen and only shows the look-forward-to toast.
        idleUntil(() -> own.getContext().getString(R.string.text_do_please_look_forward_to).equals(Screens.toast()));
    }

    @Test
    public void myPublicationsEditAndDelete() throws Exception {
        String sess = AppTestSupport.signIn("13900080014", "小褚");
        // Stores one publication of type 2 for the account before the centre is opened.
        call("/service/Secondhands/add", "sess_id", sess, "type", "2", "title", "求购旧书桌", "info", "九成新即可", "price", "100",
                "low_price", "50", "name", "褚先生", "sex", "1", "mobile", "13900080014", "location", "阳光花园");
        View own = centre("小褚");
        click(own, R.id.lin_my_release);
        // My publications opens inside the main activity, not a new OwnActivity, so the centre's
        // own context is used.
        FragmentActivity main = (FragmentActivity) own.getContext();
        MyReleaseFragment mine = Screens.shown(main, MyReleaseFragment.class);
        idleUntil(() -> withText(mine.getView(), "求购旧书桌") != null);

        clickText(mine.getView(), main.getString(R.string.text_ic_more_operation));
        // The more-operation button opens popup 1, whose content view holds the edit and delete
        // rows.
        click(mine.findPopup(1).getContentView(), R.id.lin_edit);
        // Edit opens PublishMessageFragment, which is left at once.
        Screens.shown(main, PublishMessageFragment.class).onLeftClickListener();

        clickText(Screens.shown(main, MyReleaseFragment.class).getView(), main.getString(R.string.text_ic_more_operation));
        click(mine.findPopup(1).getContentView(), R.id.lin_del);
        idleUntil(() -> withText(mine.getView(), "求购旧书桌") == null);
        // After the delete, the server's publication list for the account is the empty JSON array.
        assertEquals("[]", call("/user/issue/index", "sess_id", sess));
    }

    @Test
    public void switchingZoneLogsOut() throws Exception {
        String sess = AppTestSupport.signIn("13900080015", "小卫");
        FragmentActivity act = open(centre("小卫"), R.id.lin_zone_mgr);
        View list = Screens.shown(act, MyZoneFragment.class).getView();
        idleUntil(() -> withText(list, "滨江苑") != null);
        View row = (View) withText(list, "滨江苑").getParent();
        // The switch button sits inside the row of the target zone, so the row is found from the
        // zone name first.
        click(row, R.id.tv_switch);
        click(Screens.dialog(act), R.id.tv_positive);
        // After confirming, a second dialog appears with the success title and must be confirmed
        // too.
        idleUntil(() -> act.getString(R.string.text_zone_be_change_success)
                .equals(((TextView) Screens.dialog(act).findViewById(R.id.tv_title)).getText().toString()));
        click(Screens.dialog(act), R.id.tv_positive);
        // That confirmation starts LoginActivity and removes s_sess_id from app_info preferences.
        // The server keeps the new zone for the old session.
        assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertNull(act.getSharedPreferences("app_info", 0).getString("s_sess_id", null));
        assertEquals("滨江苑", summary(sess, "zone_name"));
    }

    @Test
    public void aboutUsFeedbackIntroductionQrAgreementAndClearCache() throws Exception {
        AppTestSupport.signIn("13900080016", "小蒋");
        FragmentActivity act = open(centre("小蒋"), R.id.lin_about_us);
        click(Screens.shown(act, AboutUsFrag.class).getView(), R.id.lin_clean_cache);
        // Clearing cache only shows a toast.
        idleUntil(() -> "缓存已清除".equals(Screens.toast()));

        click(Screens.shown(act, AboutUsFrag.class).getView(), R.id.lin_help_and_feedback);
        FeedbackFrag feedback = Screens.shown(act, FeedbackFrag.class);
        // Feedback cannot be sent until text is entered.
        assertTrue(!feedback.getFlexibleBar().getRightTextView().isEnabled());
        feedback.feedbackInput.setText("希望增加夜间模式");
        feedback.getFlexibleBar().getRightTextView().performClick();
        idleUntil(() -> act.getString(R.string.text_feedback_submit_success).equals(Screens.toast()));

        click(Screens.shown(act, AboutUsFrag.class).getView(), R.id.lin_function_introduced);
        Screens.shown(act, com.solmeza.ztx.main.GuidanceFragment.class).onLeftClickListener();
        click(Screens.shown(act, AboutUsFrag.class).getView(), R.id.lin_qr_code);
        // The QR screen from About us is a separate fragment, QrCodeFragment2, titled by
        // text_qr_code.
        assertEquals(act.getString(R.string.text_qr_code), Screens.shown(act, QrCodeFragment2.class).getFlexTitle());
        Screens.shown(act, QrCodeFragment2.class).onLeftClickListener();

        click(Screens.shown(act, AboutUsFrag.class).getView(), R.id.lin_user_agreement);
        WebViewFragment agreement = Screens.shown(act, WebViewFragment.class);
        // The agreement's title is checked once it has been set.
        idleUntil(() -> "用户协议".equals(agreement.getFlexTitle()));
    }

    @Test
    public void versionCheckDownloadsTheUpdate() throws Exception {
        String sess = AppTestSupport.signIn("13900080017", "小沈");
        // The update package URL comes from the main index with agent android, and its content
        // length is the size the download must reach.
        String pkg = String.valueOf(JsonFormat.formatJson(call("/main/index/index", "sess_id", sess, "agent", "android"), "pkg").get("pkg"));
        int size = new java.net.URL(pkg).openConnection().getContentLength();
        // the app's file folders are kept from the first test of the run, whose temporary storage is gone by now
        java.io.File apk = new java.io.File(ExternalFileHelper.getPath("mfqq.apk", true, ExternalFileHelper.STORAGE_TYPE.FILE));
        // Creates the folder and removes any file left from before, so the length check can only
        // pass on a fresh download.
        apk.getParentFile().mkdirs();
        apk.delete();
        FragmentActivity act = open(centre("小沈"), R.id.lin_about_us);
        AboutUsFrag about = Screens.shown(act, AboutUsFrag.class);
        click(about.getView(), R.id.lin_version_update);
        // Dialog 1 of AboutUsFrag is the new-version prompt, and its positive button starts the
        // download.
        idleUntil(() -> about.findDialog(1) != null && about.findDialog(1).isShowing());
        View dialog = about.findDialog(1).getWindow().getDecorView();
        assertEquals(act.getString(R.string.text_found_the_new_version), text(dialog, R.id.tv_title));
        click(dialog, R.id.tv_positive);
        // The download counts as done once popup 1 is no longer showing and the file's length
        // equals the advertised size.
        idleUntil(() -> about.findPopup(1) != null && !about.findPopup(1).isShowing() && apk.length() == size);
    }
}
