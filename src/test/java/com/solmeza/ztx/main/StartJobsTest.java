/*
 * Covers app start under Robolectric: the splash WelcomeActivity, its guide, a push message
 * broadcast to the app, and MainActivity uploading the push token and guarding the back key.
 * splash() builds the activity and advances fake main-looper time, so delayed work has run before
 * the started activity is read. signedInBefore registers an account on the test server, saves its
 * session and logs chat in, the state the splash needs to open main. Preference files are emptied
 * before each test and AppTestSupport.drain runs after each.
 */
package com.solmeza.ztx.main;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.easemob.EMCallBack;
import com.solmeza.ztx.AppTestSupport;
import com.solmeza.ztx.R;
import com.solmeza.ztx.hx.ChatManager;
import com.solmeza.ztx.loginRegister.LoginActivity;
import com.solmeza.ztx.loginRegister.Screens;
import com.solmeza.ztx.util.MessageReceiver;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushRegisterResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splash, first-run guide, main tabs with the push token upload. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @After
    public void drain() throws Exception {
        AppTestSupport.drain();
    }

    private static WelcomeActivity splash() {
        WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Advances fake time by 2700 ms, so anything the splash posts with a delay up to then has
        // run before callers look for the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2700));
        return a;
    }

    /** A device where this account logged in before: its session and its chat login kept. */
    private static void signedInBefore(String mobile) throws Exception {
        String sessId = Screens.registerWithProfile(mobile, "secret1", "老周");
        UltimatePreferenceHelper.editPreference("app_info", new String[]{"s_sess_id"}, new Object[]{sessId});
        // The callbacks are empty, so a chat login error goes unnoticed here and only shows later
        // as a failed assertion.
        ChatManager.getInstance().login(mobile, new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String message) {
            }

            public void onProgress(int progress, String status) {
            }
        });
    }

    @Before
    public void freshDevice() {
        Screens.freshDevice();
    }

    @Test
    public void splashGoesToMainOnlyWithSessionAndChatLogin() throws Exception {
        // With the guide marked seen through i_guidance 1, a splash without a session opens login;
        // after signedInBefore, a new splash opens main.
        UltimatePreferenceHelper.editPreference("ui_display", new String[]{"i_guidance"}, new Object[]{1});
        Screens.next(splash(), LoginActivity.class);
        signedInBefore("13700000101");
        Screens.next(splash(), MainActivity.class);
    }

    @Test
    public void guideShowsOnceAndExperienceNowOpensLogin() throws Exception {
        WelcomeActivity first = splash();
        // The guide pager sits inside GuidanceFragment; it is jumped to its last page without
        // animation.
        ViewPager guide = AppTestSupport.find(first.getSupportFragmentManager().findFragmentByTag("GuidanceFragment").getView(),
                ViewPager.class);
        guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        TextView experience = null;
        // The loop keeps the last touchable TextView on that page, which must be the experience
        // button.
        for (View v : guide.getTouchables())
            if (v instanceof TextView) experience = (TextView) v;
        assertEquals(first.getString(R.string.text_experience_immediately), experience.getText().toString());
        experience.performClick();
        Screens.next(first, LoginActivity.class);
        // Leaving the guide stores i_guidance as 1, so the second splash goes straight to login
        // and has no fragment in front.
        assertEquals(1, UltimatePreferenceHelper.get("ui_display", "i_guidance").get("i_guidance"));

        WelcomeActivity second = splash();
        Screens.next(second, LoginActivity.class);
        assertEquals("[]", Screens.front(second).toString());
    }

    @Test
    public void aPushMessageSentToTheDeviceIsShown() {
        Context app = RuntimeEnvironment.getApplication();
        // The broadcast carries the push action scoped to the app package, with title, content and
        // a custom_content JSON, and the toast must start with 收到消息: and contain the content.
        app.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(app.getPackageName())
                .putExtra("title", "物业通知").putExtra("content", "今晚8点停电检修").putExtra("custom_content", "{\"key\":\"notice\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("收到消息:"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("今晚8点停电检修"));
    }

    @Test
    public void mainUploadsThePushTokenAndAsksBeforeExit() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        final String[] registered = new String[1];
        // The assertion right after registerPush shows the token reached the receiver during the
        // call, and the app stores that same token under xg_info as s_xg_token.
        XGPushBaseReceiver.registerPush(app, new MessageReceiver() {
            @Override
            public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
                registered[0] = message.getToken();
            }
        });
        assertEquals(registered[0], UltimatePreferenceHelper.get("xg_info", "s_xg_token").get("s_xg_token"));
        signedInBefore("13700000102");
        // Before main opens, the server account has no device token.
        assertNull(Screens.serverUser("13700000102", "deviceToken"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening main uploads the stored token with device type android; the server field is
        // polled until it matches.
        AppTestSupport.idleUntil(() -> registered[0].equals(Screens.serverUser("13700000102", "deviceToken")));
        assertEquals("android", Screens.serverUser("13700000102", "deviceType"));

        // A first back press only shows the press-again toast and leaves the activity running.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.text_press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }
}
