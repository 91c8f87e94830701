/*
 * Drives the service tab's government and community pages under Robolectric, one job per test.
 * Each test starts from the MainActivity that main returns for its own phone number, then opens a
 * tile either by label or by fragment class. It finds the fragments it expects with shown and
 * works them with tap, type, click, choose and the pickers. Checks are made on toasts, visible
 * text, loaded URLs, started intents, or the newest record that LifeServicesTest.last reads back.
 * Two tests change process-wide settings (the server base URL and an application meta-data flag)
 * and put them back in finally blocks, so later tests see the defaults.
 */
package com.solmeza.ztx.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.solmeza.ztx.AppTestSupport;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.main.MainActivity;
import com.solmeza.ztx.personal_center.WebViewFragment;
import com.solmeza.ztx.service.event.EventDetailFragment;
import com.solmeza.ztx.service.event.EventListFragment;
import com.solmeza.ztx.service.event.EventReleaseFragment;
import com.solmeza.ztx.service.event.EventSendFragment;
import com.solmeza.ztx.service.event.GovernmentCommunityFragment;
import com.solmeza.ztx.service.event.GovernmentFunctionFrag;
import com.solmeza.ztx.service.event.GuideListFrag;
import com.solmeza.ztx.service.event.GuideSearchFrag;
import com.solmeza.ztx.service.event.MemberReportFrag;
import com.solmeza.ztx.service.event.MyOpinionFrag;
import com.solmeza.ztx.service.event.NotifyListFrag;
import com.solmeza.ztx.service.event.OpinionFrag;
import com.solmeza.ztx.service.event.PolicyListFrag;
import com.solmeza.ztx.service.event.VentureListFrag;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.solmeza.ztx.AppTestSupport.call;
import static com.solmeza.ztx.AppTestSupport.find;
import static com.solmeza.ztx.AppTestSupport.idleUntil;
import static com.solmeza.ztx.AppTestSupport.started;
import static com.solmeza.ztx.service.LifeServicesTest.last;
import static com.solmeza.ztx.service.ServiceJobs.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The service tab's government and community services, one test per job. */
@RunWith(RobolectricTestRunner.class)
public class GovernmentServicesTest {

    /**
     * Runs after every test, passed or failed; LifeServicesTest ends its tests with the same
     * AppTestSupport.drain call.
     */
    @After
    public void drain() throws Exception {
        AppTestSupport.drain();
    }

    @Test
    public void moreGovernmentServicesOpenTheirPages() throws Exception {
        // Here the tile is chosen by fragment class rather than by its label.
        FragmentActivity a = tile(main("13713000001"), GovernmentFunctionFrag.class);
        tap(shown(a, GovernmentFunctionFrag.class), "社保查询");
        // The fully qualified service WebViewFragment is named because the imported
        // WebViewFragment is the personal_center one. The check reads the URL the shadow WebView
        // last loaded, so no page content has to render.
        assertEquals("https://si.12333.gov.cn", shadowOf(shown(a, com.solmeza.ztx.service.WebViewFragment.class).webView.getWebView()).getLastLoadedUrl());
    }

    /**
     * The qualifier runs this test on a screen 1600dp high.
     */
    @Test
    @Config(qualifiers = "h1600dp")
    public void governmentNoticesPageOnAndOpen() throws Exception {
        FragmentActivity a = tile(main("13713000002"), "政府公告");
        NotifyListFrag list = shown(a, NotifyListFrag.class);
        shows(list, "春节期间道路交通管制");
        // loadMore is called directly rather than by scrolling. The wait below needs the adapter
        // to hold at least 7 items, so rows beyond the first load are present before the later
        // notice is tapped.
        list.loadMore(5, 5);
        RecyclerView rv = find(list.getView(), RecyclerView.class);
        idleUntil(() -> rv.getAdapter().getItemCount() >= 7);
        tap(list, "社区议事会召开通知");
        WebViewFragment notice = shown(a, WebViewFragment.class);
        // The title is polled with idleUntil rather than asserted once, so the check also passes
        // if the fragment sets it only after further looper work.
        idleUntil(() -> "社区议事会召开通知".equals(notice.getFlexTitle()));
    }

    @Test
    public void policiesListAndOne() throws Exception {
        FragmentActivity a = tile(main("13713000003"), "政策宣传");
        tap(shown(a, PolicyListFrag.class), "公租房申请条件");
        WebViewFragment policy = shown(a, WebViewFragment.class);
        idleUntil(() -> "公租房申请条件".equals(policy.getFlexTitle()));
    }

    @Test
    public void opinionSentWithTheSmsCodeThenMyOpinions() throws Exception {
        FragmentActivity a = tile(main("13713000004"), "居民意见");
        OpinionFrag form = shown(a, OpinionFrag.class);
        type(form, R.id.et_nickname, "老陈");
        type(form, R.id.et_content, "小区路灯坏了");
        type(form, R.id.et_phone_num, "13713000004");
        // Requesting the code must show its toast before the code is fetched and typed.
        click(form, R.id.tv_get_verificationCode);
        toastShown("验证码已发送至您的手机");
        // The code is not read from the screen. The test calls the same endpoint with the session
        // and mobile number and takes the code from the JSON text.
        String sms = call("/government/opinion/getVerityCode", "sess_id", sess, "mobile", "13713000004");
        // The regex keeps only the digits of code_verify: a reply containing "code_verify":"4821"
        // types 4821. If the field is absent, or the reply spans lines that .* cannot cross,
        // replaceAll matches nothing and the whole reply is typed.
        type(form, R.id.et_verifiCode, sms.replaceAll(".*\"code_verify\":\"(\\d+)\".*", "$1"));
        click(form, R.id.tv_submit);
        // After a successful submit the test expects MyOpinionFrag to list the opinion just sent.
        toastShown("提交成功");
        shows(shown(a, MyOpinionFrag.class), "小区路灯坏了");
    }

    @Test
    public void guideSearchedByThemeAndDepartment() throws Exception {
        // base is saved and main runs before the URL changes, so main still talks to the real
        // server.
        String base = AppConfig.ServerUrl.baseUrl;
        MainActivity main = main("13713000005");
        AppConfig.ServerUrl.baseUrl = "http://127.0.0.1:1";
        FragmentActivity a;
        GuideSearchFrag search;
        try {
            a = tile(main, "办事指南");
            search = shown(a, GuideSearchFrag.class);
            settle();
        } finally {
            AppConfig.ServerUrl.baseUrl = base;
        }
        // The theme and department are each picked from the list that tapping their row brings up,
        // and then the search opens GuideListFrag.
        click(search, R.id.lin_theme);
        choose("户籍办理");
        click(search, R.id.lin_department);
        choose("派出所");
        click(search, R.id.tv_search);
        GuideListFrag list = shown(a, GuideListFrag.class);
        shows(list, "身份证补办");
        tap(list, "新生儿落户");
        WebViewFragment guide = shown(a, WebViewFragment.class);
        idleUntil(() -> "新生儿落户".equals(guide.getFlexTitle()));
    }

    @Test
    public void partyBranchIntroduction() throws Exception {
        FragmentActivity a = tile(main("13713000006"), "社区党建");
        // lin_temp opens the branch introduction. lin_temp1 and lin_temp2 in the next tests open
        // the member report and the activity list.
        click(shown(a, GovernmentCommunityFragment.class), R.id.lin_temp);
        WebViewFragment branch = shown(a, WebViewFragment.class);
        idleUntil(() -> "党支部介绍".equals(branch.getFlexTitle()));
    }

    @Test
    public void partyMemberReportWithPhotos() throws Exception {
        FragmentActivity a = tile(main("13713000007"), "社区党建");
        click(shown(a, GovernmentCommunityFragment.class), R.id.lin_temp1);
        MemberReportFrag form = shown(a, MemberReportFrag.class);
        type(form, R.id.et_name, "郑党员");
        click(form, R.id.tv_sex);
        // The sex chosen here as 女 is expected to reach the server as "2".
        choose("女");
        type(form, R.id.et_nationality, "汉族");
        click(form, R.id.tv_date);
        // -24 * 365 is 8760 hours back, about a year before now, as the date field.
        pickTime(hoursAhead(-24 * 365));
        type(form, R.id.et_card, "110101199001011234");
        type(form, R.id.et_address, "滨江苑3号楼");
        type(form, R.id.et_phone_num, "13713000007");
        pickPhotos(a, form, 2);
        // After two photos the grid is expected to hold 3 cells, one more than the photos.
        idleUntil(() -> ((android.widget.GridView) view(form, R.id.gv)).getAdapter().getCount() == 3);
        click(form, R.id.tv_release);
        toastShown("报备成功");
        JsonObject report = last("member_reports");
        assertEquals("2", report.get("sex").getAsString());
        // Only the two picked photos are sent, not the extra grid cell.
        assertEquals(2, report.getAsJsonArray("photo").size());
    }

    @Test
    public void partyActivitySignUpAndCancel() throws Exception {
        FragmentActivity a = tile(main("13713000008"), "社区党建");
        click(shown(a, GovernmentCommunityFragment.class), R.id.lin_temp2);
        EventListFragment list = shown(a, EventListFragment.class);
        shows(list, "重温入党誓词");
        // Signing up from the list row should raise the row's count to 1人. Cancelling from the
        // detail page then brings it back to 0人.
        tap(list, "报名");
        toastShown("报名成功");
        shows(list, "1人");
        tap(list, "重温入党誓词");
        EventDetailFragment detail = shown(a, EventDetailFragment.class);
        shows(detail, "取消报名");
        click(detail, R.id.tv_status);
        shows(detail, "0人");
    }

    @Test
    public void partyActivityPublishedWithAPhoto() throws Exception {
        FragmentActivity a = tile(main("13713000009"), "社区党建");
        click(shown(a, GovernmentCommunityFragment.class), R.id.lin_temp2);
        EventListFragment list = shown(a, EventListFragment.class);
        // No pull animation: Robolectric's clock stands still while the looper runs, so it would never end.
        find(list.getView(), PtrFrameLayout.class).setDurationToCloseHeader(0);
        find(list.getView(), PtrFrameLayout.class).setDurationToClose(0);
        // right(list) is expected to open the release form, as the next line waits for.
        right(list);
        EventReleaseFragment form = shown(a, EventReleaseFragment.class);
        type(form, R.id.et_title, "植树活动");
        type(form, R.id.et_limit_num, "20");
        type(form, R.id.et_address, "滨江公园");
        click(form, R.id.tv_end_of_registration_time);
        // The registration deadline is 24 hours ahead, the start 48 and the end 50, so the
        // deadline comes before the start and the start before the end.
        pickTime(hoursAhead(24));
        click(form, R.id.tv_start_time);
        pickTime(hoursAhead(48));
        click(form, R.id.tv_end_time);
        pickTime(hoursAhead(50));
        // The form goes on to EventSendFragment, and a third right publishes and returns to the
        // list.
        right(form);
        EventSendFragment send = shown(a, EventSendFragment.class);
        type(send, R.id.et_dynamic, "带上铁锹");
        pickPhotos(a, send, 1);
        right(send);
        shows(shown(a, EventListFragment.class), "植树活动");
        // last("events") takes the first element of the stored list, as for every list except
        // appointments.
        assertEquals("带上铁锹", last("events").get("text").getAsString());
    }

    @Test
    public void employmentListsInBothVariants() throws Exception {
        FragmentActivity a = tile(main("13713000010"), "就业创业");
        tap(shown(a, VentureListFrag.class), "大学生创业补贴申报");
        WebViewFragment venture = shown(a, WebViewFragment.class);
        idleUntil(() -> "大学生创业补贴申报".equals(venture.getFlexTitle()));

        // This is the live mutable package info of the application, so the flag set here is what
        // the app reads when the next tile is opened.
        Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
        // With taiyuanModify true, the employment tile is expected to open EntrepreneurNoticeFrag
        // instead of VentureListFrag.
        meta.putBoolean("taiyuanModify", true);
        try {
            a = tile(main("13713000011"), "就业创业");
            tap(shown(a, EntrepreneurNoticeFrag.class), "春季招聘会");
            WebViewFragment notice = shown(a, WebViewFragment.class);
            idleUntil(() -> "春季招聘会".equals(notice.getFlexTitle()));
        } finally {
            // Removing the key restores the default variant for later tests, even if the steps
            // above fail.
            meta.remove("taiyuanModify");
        }
    }

    @Test
    public void productCooperationDialsItsNumber() throws Exception {
        MainActivity main = main("13713000012");
        // The home page's right action starts a separate activity; started(main) is expected to
        // return that activity.
        right(home(main));
        CooperationFragment page = shown(started(main), CooperationFragment.class);
        click(page, R.id.tv_phone);
        Intent dial = shadowOf(page.getActivity()).getNextStartedActivity();
        // The dial intent's data must be tel: followed by exactly the number shown in tv_phone.
        assertEquals("tel:" + text(page, R.id.tv_phone), dial.getData().toString());
    }
}
