/*
 * Drives the service tab through its refusals and error paths under Robolectric. Each test signs
 * in its own mobile number through ServiceJobs.main, opens one service tile and acts on the
 * fragment that tile shows. Outcomes are read from toasts, from the next started activity, from
 * PayHelper.tag, from which fragment instance is still shown, and from what the stub backend has
 * stored. AppTestSupport.drain runs after every test, whether it passed or failed.
 */
package com.solmeza.ztx.service;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.bellebex.ultimatefram.util.PayHelper;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.solmeza.ztx.AppTestSupport;
import com.solmeza.ztx.R;
import com.solmeza.ztx.loginRegister.LoginActivity;
import com.solmeza.ztx.main.MainActivity;
import com.solmeza.ztx.service.event.EventListFragment;
import com.solmeza.ztx.service.event.EventReleaseFragment;
import com.solmeza.ztx.service.event.GovernmentCommunityFragment;
import com.solmeza.ztx.service.event.OpinionFrag;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Services;

import static com.solmeza.ztx.AppTestSupport.SERVER;
import static com.solmeza.ztx.AppTestSupport.find;
import static com.solmeza.ztx.AppTestSupport.idleUntil;
import static com.solmeza.ztx.service.ServiceJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths the service jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {

    /**
     * Runs after every test, including failed ones, so each test ends through
     * AppTestSupport.drain.
     */
    @After
    public void drain() throws Exception {
        AppTestSupport.drain();
    }

    @Test
    public void aGoneSessionReturnsToLogin() throws Exception {
        MainActivity main = main("13714000001");
        // Replaces the session id that signIn stored with "gone", after MainActivity is already
        // set up, so the tile's screen works with a session id other than the one signIn returned.
        UltimatePreferenceHelper.editPreference("app_info", new String[]{"s_sess_id"}, new Object[]{"gone"});
        FragmentActivity a = tile(main, "社区公告");
        // The switch to login is not immediate, so the test polls until some activity has been
        // started before checking which one it was.
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Once login is reached, the stored session id must no longer be "gone".
        assertFalse("gone".equals(UltimatePreferenceHelper.get("app_info", "s_sess_id").get("s_sess_id")));
    }

    @Test
    public void lifeFormsRefuseWhatIsMissing() throws Exception {
        MainActivity main = main("13714000002");
        FragmentActivity a = tile(main, "物业服务");
        PropertyServiceFrag repair = shown(a, PropertyServiceFrag.class);
        // Submitting an empty repair form is refused first for the missing time.
        click(repair, R.id.tv_submit_order);
        toastShown("请选择时间");
        click(repair, R.id.tv_choose_time);
        // A time three hours ahead passes the time check, so the next submit reaches the address
        // check; this newly signed-in user has no saved address.
        pickTime(hoursAhead(3));
        click(repair, R.id.tv_submit_order);
        toastShown("还没有收货地址，请添加");
        // The service content group refuses to open until a service type has been chosen.
        click(repair, R.id.lin_service_content_group);
        toastShown("请先选择服务类型");

        a = tile(main, "快递");
        ExpressAppointFrag express = shown(a, ExpressAppointFrag.class);
        // Lets the express screen's first requests come back before anything is submitted.
        settle();
        click(express, R.id.btn_submit);
        toastShown("请选择快递公司");
        click(express, R.id.lin_express_company);
        // With a company chosen, the refusal moves on to the missing address.
        choose("顺丰速运");
        click(express, R.id.btn_submit);
        toastShown("还没有收货地址，请添加");
    }

    @Test
    public void weChatPayWithoutTheAppLeavesTheFeeUnpaid() throws Exception {
        FragmentActivity a = tile(main("13714000003"), "缴费管理");
        click(shown(a, PaymentManagerFrag.class), R.id.lin_property);
        tap(shown(a, PropertyFeeFragment.class), "缴费");
        PropertyFeePayFragment pay = shown(a, PropertyFeePayFragment.class);
        click(pay, R.id.lin_wechat);
        click(pay, R.id.tv_payments);
        // PayHelper.tag must read "0/5" after the WeChat payment is attempted; the pay screen is
        // then checked instead of any result screen.
        idleUntil(() -> "0/5".equals(PayHelper.tag));
        // This is an identity check, so the very same pay fragment must still be shown, not a
        // fresh one.
        assertTrue(shown(a, PropertyFeePayFragment.class) == pay);
    }

    @Test
    public void aPurchaseInTheDryCleanerOpensThePersonalTab() throws Exception {
        MainActivity main = main("13714000004");
        FragmentActivity shop = tile(main, "干洗");
        // Answers the dry cleaner's start with RESULT_OK, as a finished purchase would.
        // MainActivity is then expected to move its ViewPager to page 3.
        shadowOf(main).receiveResult(shop.getIntent(), Activity.RESULT_OK, new Intent());
        idleUntil(() -> find(main.getWindow().getDecorView(), ViewPager.class).getCurrentItem() == 3);
    }

    @Test
    public void aWrongSmsCodeIsRefusedByTheServer() throws Exception {
        FragmentActivity a = tile(main("13714000005"), "居民意见");
        OpinionFrag form = shown(a, OpinionFrag.class);
        type(form, R.id.et_nickname, "老陈");
        type(form, R.id.et_content, "电梯异响");
        type(form, R.id.et_phone_num, "13714000005");
        click(form, R.id.tv_get_verificationCode);
        toastShown("验证码已发送至您的手机");
        // Requesting a code disables the button, so it cannot be tapped again at once.
        assertFalse(view(form, R.id.tv_get_verificationCode).isEnabled());
        // "000000x" cannot be the code the backend sent, so submitting it must be refused.
        type(form, R.id.et_verifiCode, "000000x");
        click(form, R.id.tv_submit);
        toastShown("验证码错误");
        assertTrue(shown(a, OpinionFrag.class) == form);
        // The backend's opinions store must not hold the content, so the refusal came before
        // anything was saved.
        assertFalse(Services.stored(SERVER, "opinions").contains("电梯异响"));
    }

    @Test
    public void activityTimesMustBeInOrder() throws Exception {
        FragmentActivity a = tile(main("13714000006"), "社区党建");
        click(shown(a, GovernmentCommunityFragment.class), R.id.lin_temp2);
        right(shown(a, EventListFragment.class));
        EventReleaseFragment form = shown(a, EventReleaseFragment.class);
        // Submitting before the title, limit, address and times are filled in is refused.
        right(form);
        toastShown("请完善资料");
        type(form, R.id.et_title, "义诊");
        type(form, R.id.et_limit_num, "30");
        type(form, R.id.et_address, "社区医院");
        click(form, R.id.tv_start_time);
        // Start 2 hours in the past, end 30 hours ahead, deadline 26 hours ahead: only the start
        // breaks a rule, so the start-time toast is expected.
        pickTime(hoursAhead(-2));
        click(form, R.id.tv_end_time);
        pickTime(hoursAhead(30));
        click(form, R.id.tv_end_of_registration_time);
        pickTime(hoursAhead(26));
        right(form);
        toastShown("开始时间应大于当前时间");
        click(form, R.id.tv_start_time);
        // Start now 24 hours ahead, but the deadline at 26 hours falls after it, so the deadline
        // toast comes next.
        pickTime(hoursAhead(24));
        right(form);
        toastShown("截止时间应早于开始时间");
    }
}
