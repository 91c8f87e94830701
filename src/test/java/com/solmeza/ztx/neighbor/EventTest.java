/*
 * Robolectric tests of the neighborhood event screens. Each test sets up users and events with
 * server calls, reaches the event list through the social tab's sub-tab at index 2, and checks
 * both the views and the server's replies. Screens started for a result are only recorded by
 * Robolectric, so the tests build SocialActivity from the recorded intent. When a flow finishes,
 * the test hands the result back to the caller itself. Each wait on loading goes through
 * waitUntil.
 */
package com.solmeza.ztx.neighbor;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bellebex.ultimatefram.view.pupupwindow.TimePopupWindow;
import com.bellebex.ultimatefram.view.wheel.WheelView;
import com.solmeza.ztx.R;
import com.solmeza.ztx.main.MainActivity;
import com.solmeza.ztx.neighbor.event.EventDetailFragment;
import com.solmeza.ztx.neighbor.event.EventInputFragment;
import com.solmeza.ztx.neighbor.event.EventListFragment;
import com.solmeza.ztx.neighbor.event.EventPublishFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.solmeza.ztx.AppTestSupport.call;
import static com.solmeza.ztx.AppTestSupport.signIn;
import static com.solmeza.ztx.AppTestSupport.texts;
import static com.solmeza.ztx.neighbor.PostBarTest.row;
import static com.solmeza.ztx.neighbor.SocialTestSupport.openSocialTab;
import static com.solmeza.ztx.neighbor.SocialTestSupport.openSubTab;
import static com.solmeza.ztx.neighbor.SocialTestSupport.shown;
import static com.solmeza.ztx.neighbor.SocialTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 1500dp screen height qualifier gives lists room to lay out more rows than the default device
 * size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class EventTest {

    @Before
    public void dropStaleRequests() throws Exception {
        SocialTestSupport.dropStaleRequests();
    }

    /**
     * Times are Unix seconds taken from the current clock: start is one day (86400 s) ahead, end
     * is two days ahead, and the sign-up deadline is one hour (3600 s) ahead. With now = 1000,
     * start = 87400, end = 173800 and deadline = 4600, so the deadline falls before the start.
     */
    static void publishEvent(String sessId, String title) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        call("/sns/event/sendEvent", "sess_id", sessId, "title", title, "address", "小区会所", "person_limit", "20",
                "start_time", String.valueOf(now + 86400), "end_time", String.valueOf(now + 2 * 86400), "deadline", String.valueOf(now + 3600), "text", "欢迎参加");
    }

    @Test
    public void signUpForAnActivityAndCancel() throws Exception {
        publishEvent(signIn("13900001431", "物业小陈"), "中秋游园会");
        // This user signs in after the publisher, and the server check below queries with this
        // session.
        String me = signIn("13900001432", "居民老刘");
        EventListFragment events = (EventListFragment) openSubTab(openSocialTab(), 2);
        android.support.v7.widget.RecyclerView list = events.getUltimateRecycler().mRecyclerView;
        // The row's status button toggles. The first click signs up, and the wait watches for the
        // row's label to switch to the cancel text.
        row(list, "中秋游园会").findViewById(R.id.tv_status_action).performClick();
        waitUntil(() -> texts(row(list, "中秋游园会")).contains(events.getString(R.string.text_cancel_sign_up)));
        // Checks on the server that the sign-up was recorded for this user, not only shown in the
        // row.
        assertTrue(call("/sns/event/index", "sess_id", me).contains("\"is_join\":1"));
        // A second click on the same button cancels, and the label returns to the sign-up text.
        row(list, "中秋游园会").findViewById(R.id.tv_status_action).performClick();
        waitUntil(() -> texts(row(list, "中秋游园会")).contains(events.getString(R.string.text_sign_up)));
    }

    @Test
    public void anActivityShowsItsParticipants() throws Exception {
        publishEvent(signIn("13900001433", "业委会"), "植树活动");
        signIn("13900001434", "小朋友");
        SocialFragment social = openSocialTab();
        EventListFragment events = (EventListFragment) openSubTab(social, 2);
        row(events.getUltimateRecycler().mRecyclerView, "植树活动").performClick();
        // The row click starts an activity for a result, so the detail screen is reached by
        // building SocialActivity from the intent Robolectric recorded.
        SocialActivity host = Robolectric.buildActivity(SocialActivity.class, shadowOf(social.getActivity()).getNextStartedActivityForResult().intent).setup().visible().get();
        EventDetailFragment detail = shown(host, EventDetailFragment.class);
        waitUntil(() -> texts(detail.getView()).contains("植树活动"));
        // A newly published event has no participants yet, shown as 0人.
        assertTrue(texts(detail.getView()).contains("0人"));
        detail.getView().findViewById(R.id.tv_status).performClick();
        // After signing up, both the count text and the participant grid must show the one new
        // member.
        waitUntil(() -> texts(detail.getView()).contains("1人") && ((GridView) detail.getView().findViewById(R.id.gv)).getAdapter().getCount() == 1);
        assertEquals("取消报名", ((TextView) detail.getView().findViewById(R.id.tv_status)).getText().toString());
    }

    /** Opens the time picker of a field, turns its day wheel by days and confirms. */
    private static void pickDay(EventInputFragment input, int field, int days) {
        input.getView().findViewById(field).performClick();
        TimePopupWindow picker = (TimePopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        WheelView day = picker.getContentView().findViewById(R.id.day);
        // The wheel moves relative to its current item: days = 0 confirms the preselected day, and
        // days = 2 moves it two items on.
        day.setCurrentItem(day.getCurrentItem() + days);
        picker.getContentView().findViewById(R.id.tv_submit).performClick();
    }

    @Test
    public void publishAnActivityInTwoSteps() throws Exception {
        signIn("13900001435", "组织者");
        SocialFragment social = openSocialTab();
        MainActivity main = (MainActivity) social.getActivity();
        EventListFragment events = (EventListFragment) openSubTab(social, 2);
        events.getUltimateRecycler().getCustomFloatingActionView().performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        SocialActivity host = Robolectric.buildActivity(SocialActivity.class, open).setup().visible().get();
        EventInputFragment input = shown(host, EventInputFragment.class);

        ((EditText) input.getView().findViewById(R.id.et_title)).setText("羽毛球友谊赛");
        // Only the title is filled in, so pressing the right bar button must produce the
        // please-improve-info toast instead of moving on.
        input.getFlexibleBar().getRightTextView().performClick();
        waitUntil(() -> host.getString(R.string.text_please_improvedInfo).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) input.getView().findViewById(R.id.et_limit_num)).setText("8");
        ((EditText) input.getView().findViewById(R.id.et_address)).setText("体育馆");
        // Start is one day on and end is two days on; the registration deadline stays on the
        // preselected day.
        pickDay(input, R.id.tv_start_time, 1);
        pickDay(input, R.id.tv_end_time, 2);
        pickDay(input, R.id.tv_end_of_registration_time, 0);
        // With every field filled, the same button moves to EventPublishFragment inside the same
        // host.
        input.getFlexibleBar().getRightTextView().performClick();

        EventPublishFragment publish = shown(host, EventPublishFragment.class);
        ((EditText) publish.getView().findViewById(R.id.et_dynamic)).setText("自带球拍");
        publish.getFlexibleBar().getRightTextView().performClick();
        // Publishing finishes the host, and its result code must be RESULT_OK.
        waitUntil(host::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        // Robolectric does not deliver results back, so the result is passed to MainActivity with
        // the original intent. Only after that is the list expected to show the new event.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
        waitUntil(() -> texts(events.getUltimateRecycler().mRecyclerView).contains("羽毛球友谊赛"));
    }
}
