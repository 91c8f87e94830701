/*
 * Exercises the account screens under Robolectric against the test HTTP server reached through
 * AppTestSupport and Screens. The flows are login, registration with zone, SMS code and password,
 * the profile step, password reset, logging out, and a session ended on the server. Each test
 * starts from emptied preference files and ends with AppTestSupport.drain. Private helpers wrap
 * the steps: click and type act on a named fragment that must be in front and then run the main
 * looper, smsCode reads the code the app stored, and inFront polls until one given fragment alone
 * is visible. Results are checked through started-activity intents, toasts, stored preferences and
 * the server's account fields.
 */
package com.solmeza.ztx.loginRegister;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;

import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.easemob.chat.EMChatManager;
import com.solmeza.ztx.AppTestSupport;
import com.solmeza.ztx.R;
import com.solmeza.ztx.main.MainActivity;
import com.solmeza.ztx.personal_center.OwnActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import static com.solmeza.ztx.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, register, profile, forgotten password, log out; and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @After
    public void drain() throws Exception {
        AppTestSupport.drain();
    }

    /**
     * Runs before every test, because the framework's preferences helper outlives a single test
     * and would otherwise carry sessions and codes over.
     */
    @Before
    public void freshDevice() {
        Screens.freshDevice();
    }

    /**
     * Runs the tasks queued on the main looper, which is where posted UI work such as toasts and
     * fragment transactions takes effect.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LoginActivity loginScreen() {
        // setup() drives the activity through create, start and resume, and idling afterwards lets
        // its first fragment be added.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        return a;
    }

    private static void click(FragmentActivity a, String fragment, int id) {
        Screens.in(a, fragment, id).performClick();
        idle();
    }

    private static void login(LoginActivity a, String mobile, String password) {
        Screens.type(a, "LoginFragment", R.id.et_account, mobile);
        Screens.type(a, "LoginFragment", R.id.et_password, password);
        click(a, "LoginFragment", R.id.btn_login);
    }

    private static String toast() {
        // Idles first so a toast posted by the last click is counted; getTextOfLatestToast returns
        // null when none was shown.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void inFront(final FragmentActivity a, final String fragment) throws Exception {
        // Passes only when the list of visible fragments is exactly that one name, so a second
        // fragment still in front keeps it waiting.
        idleUntil(() -> Screens.front(a).equals(Collections.singletonList(fragment)));
    }

    /** Asks for the code by SMS; returns the code the SMS brought (the app keeps it to check the input). */
    private static String smsCode(FragmentActivity a, String fragment, String mobile) throws Exception {
        // The stored code is removed first; otherwise a code from an earlier request could satisfy
        // the wait at once and be returned instead of the new one.
        UltimatePreferenceHelper.getEditor("ui_display").remove("s_code_verify").commit();
        Screens.type(a, fragment, R.id.et_phone_num, mobile);
        click(a, fragment, R.id.btn_get_verificationCode);
        // Polls until the app writes a code into ui_display under s_code_verify.
        idleUntil(() -> !"".equals(UltimatePreferenceHelper.get("ui_display", "s_code_verify").get("s_code_verify")));
        return (String) UltimatePreferenceHelper.get("ui_display", "s_code_verify").get("s_code_verify");
    }

    /**
     * The register and forgotten-password fragments share these field and button ids, so only the
     * fragment tag differs between callers.
     */
    private static void fillPassword(FragmentActivity a, String fragment, String code, String password) {
        Screens.type(a, fragment, R.id.et_verifiCode, code);
        Screens.type(a, fragment, R.id.et_password_first, password);
        Screens.type(a, fragment, R.id.et_password_again, password);
        click(a, fragment, R.id.btn_next);
    }

    /** Login screen -> register -> the zone list, agreement ticked, the zone tapped. */
    private static LoginActivity registerScreen(String zone) throws Exception {
        LoginActivity a = loginScreen();
        click(a, "LoginFragment", R.id.tv_register);
        // The zone fragment's root view is taken once and reused, since the zone list arrives
        // later and is waited for by its text.
        final View zones = Screens.in(a, "ZoneSelectFragment", R.id.cb_agreement).getRootView();
        idleUntil(() -> Screens.texts(zones).contains(zone));
        ((CheckBox) Screens.in(a, "ZoneSelectFragment", R.id.cb_agreement)).setChecked(true);
        Screens.clickText(zones, zone);
        // The screen moves on only after both the agreement is ticked and a zone is tapped.
        inFront(a, "RegisterSecondFragment");
        return a;
    }

    @Test
    public void loginOpensMainAndLogsInToChatByMobile() throws Exception {
        Screens.registerWithProfile("13700000201", "secret1", "阿梅");
        LoginActivity a = loginScreen();
        login(a, "13700000201", "secret1");
        Screens.next(a, MainActivity.class);
        // The chat SDK's current user must be the mobile number itself, and the nickname and
        // account are cached under user_info.
        assertEquals("13700000201", EMChatManager.getInstance().getCurrentUser());
        assertEquals("阿梅", UltimatePreferenceHelper.get("user_info", "s_nickname").get("s_nickname"));
        assertEquals("13700000201", UltimatePreferenceHelper.get("user_info", "s_account").get("s_account"));
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsAWrongPassword() throws Exception {
        Screens.registerWithProfile("13700000202", "secret1", "阿梅");
        LoginActivity a = loginScreen();
        // Empty fields are checked in order: without an account the account prompt shows, and with
        // an account but no password the password prompt shows.
        click(a, "LoginFragment", R.id.btn_login);
        assertEquals(a.getString(R.string.text_please_input_account), toast());
        Screens.type(a, "LoginFragment", R.id.et_account, "13700000202");
        click(a, "LoginFragment", R.id.btn_login);
        assertEquals(a.getString(R.string.text_please_input_pwd), toast());
        login(a, "13700000202", "secret2");
        // The wrong-credentials toast comes after the server answers, so it is polled, and no
        // activity may have been started.
        idleUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void chatLoginRefused1005ResetsTheChatAccountAndLogsInAgain() throws Exception {
        String sessId = Screens.registerWithProfile("13700000203", "secret1", "阿梅");
        // A saved account, password and session set up a device that logged in before, so the
        // login fragment can log in again without typed input.
        UltimatePreferenceHelper.editPreference("user_info", new String[]{"s_account", "s_password"},
                new Object[]{"13700000203", "secret1"});
        UltimatePreferenceHelper.editPreference("app_info", new String[]{"s_sess_id"}, new Object[]{sessId});
        LoginActivity a = loginScreen();
        // the chat SDK's answer to the login of an account its server lost (the stand-in SDK never loses one)
        ((LoginFragment) a.getSupportFragmentManager().findFragmentByTag("LoginFragment")).onError(-1005, "user not found");
        // After the -1005 error the app must still reach MainActivity, the server must count
        // exactly one chat reset for the account, and chat must be logged in again.
        Screens.next(a, MainActivity.class);
        assertEquals(1, Screens.serverUser("13700000203", "chatResets"));
        assertEquals("13700000203", EMChatManager.getInstance().getCurrentUser());
    }

    @Test
    public void registerTakesZoneAgreementCodeAndPassword() throws Exception {
        LoginActivity a = loginScreen();
        click(a, "LoginFragment", R.id.tv_register);
        final View zones = Screens.in(a, "ZoneSelectFragment", R.id.cb_agreement).getRootView();
        idleUntil(() -> Screens.texts(zones).contains("翠湖小区"));
        Screens.clickText(zones, "翠湖小区");
        // Tapping a zone before ticking the agreement only shows the agreement toast; the same tap
        // succeeds once the box is ticked.
        assertEquals(a.getString(R.string.text_checkAgreement), toast());
        ((CheckBox) Screens.in(a, "ZoneSelectFragment", R.id.cb_agreement)).setChecked(true);
        Screens.clickText(zones, "翠湖小区");
        inFront(a, "RegisterSecondFragment");

        String code = smsCode(a, "RegisterSecondFragment", "13700000204");
        fillPassword(a, "RegisterSecondFragment", code, "secret1");
        inFront(a, "ProfileInfoFragment");
        // The zone tapped here is stored on the server account as zone id "2", while
        // registerWithProfile uses zone 1.
        assertEquals("2", Screens.serverUser("13700000204", "zoneId"));
        // Registration already logs the new account into chat before the profile step.
        assertEquals("13700000204", EMChatManager.getInstance().getCurrentUser());
    }

    @Test
    public void registerChecksTheCodeCountsDownTheResendAndRefusesAKnownMobile() throws Exception {
        Screens.registerWithProfile("13700000205", "secret1", "阿梅");
        LoginActivity a = registerScreen("阳光花园");
        String code = smsCode(a, "RegisterSecondFragment", "13700000206");
        View resend = Screens.in(a, "RegisterSecondFragment", R.id.btn_get_verificationCode);
        // Requesting a code disables resend and starts a countdown; after two seconds of fake time
        // the label is text_f_obtain_verify_code formatted with 59.
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(a.getString(R.string.text_f_obtain_verify_code, 59L), ((android.widget.TextView) resend).getText().toString());

        // A wrong code, and then the right code typed with a different mobile, give the same
        // mismatch toast, so a code only matches the mobile it was sent to.
        fillPassword(a, "RegisterSecondFragment", code + "1", "secret1");
        assertEquals("手机号与验证码不匹配", toast());
        Screens.type(a, "RegisterSecondFragment", R.id.et_phone_num, "13700000205");
        fillPassword(a, "RegisterSecondFragment", code, "secret1");
        assertEquals("手机号与验证码不匹配", toast());

        // Another 60 seconds end the countdown, which re-enables the button and restores the
        // text_testGetCode label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(resend.isEnabled());
        assertEquals(a.getString(R.string.text_testGetCode), ((android.widget.TextView) resend).getText().toString());
        // A valid code for an already registered mobile is refused with the already-registered
        // toast, and the screen stays on RegisterSecondFragment.
        code = smsCode(a, "RegisterSecondFragment", "13700000205");
        fillPassword(a, "RegisterSecondFragment", code, "secret1");
        idleUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        inFront(a, "RegisterSecondFragment");
    }

    @Test
    public void profileTakesNicknameAndAlbumPhotoThenOpensMain() throws Exception {
        // The account is registered directly on the server without a profile, so logging in leads
        // to ProfileInfoFragment rather than MainActivity.
        AppTestSupport.call("/user/auth/register", "mobile", "13700000207", "password", "secret1", "zone_id", "1");
        LoginActivity a = loginScreen();
        login(a, "13700000207", "secret1");
        inFront(a, "ProfileInfoFragment");
        // The home-page button checks the nickname first and the portrait second.
        click(a, "ProfileInfoFragment", R.id.btn_homePager);
        assertEquals(a.getString(R.string.text_please_enter_nickname), toast());
        Screens.type(a, "ProfileInfoFragment", R.id.et_nickname, "小周");
        click(a, "ProfileInfoFragment", R.id.btn_homePager);
        assertEquals(a.getString(R.string.text_please_add_a_portrait), toast());

        click(a, "ProfileInfoFragment", R.id.iv_choose_image);
        // The chooser dialog's photo entry opens an album picker that is asked for a single image
        // through b_isSingle.
        Screens.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.getString(R.string.text_choose_photo));
        Intent album = shadowOf(a).getNextStartedActivity();
        assertTrue(album.getBooleanExtra("b_isSingle", false));
        // A real 64x64 PNG is written to the app's files directory, so the path handed back points
        // to a readable image.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "me.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff18b4ed);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's result comes back as a pickImage string list holding that one path.
        shadowOf(a).receiveResult(album, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("pickImage", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        click(a, "ProfileInfoFragment", R.id.btn_homePager);
        Screens.next(a, MainActivity.class);
        // The server records a photo path containing /files/, and the app caches that same value
        // as s_photo.
        String stored = (String) Screens.serverUser("13700000207", "photo");
        assertTrue(stored, stored.contains("/files/"));
        assertEquals(stored, UltimatePreferenceHelper.get("user_info", "s_photo").get("s_photo"));
        assertEquals("小周", Screens.serverUser("13700000207", "nickname"));
    }

    @Test
    public void forgottenPasswordIsResetByCodeAndLoginTakesTheNewOne() throws Exception {
        Screens.registerWithProfile("13700000208", "secret1", "阿强");
        LoginActivity a = loginScreen();
        click(a, "LoginFragment", R.id.tv_forget_password);
        inFront(a, "ForgetPasswordFragment");
        // The reset code is sent to the registered mobile; success shows the change toast and
        // returns to LoginFragment, where the new password then works.
        String code = smsCode(a, "ForgetPasswordFragment", "13700000208");
        fillPassword(a, "ForgetPasswordFragment", code, "newpass1");
        idleUntil(() -> a.getString(R.string.text_change_pwd_success).equals(ShadowToast.getTextOfLatestToast()));
        inFront(a, "LoginFragment");
        login(a, "13700000208", "newpass1");
        Screens.next(a, MainActivity.class);
    }

    @Test
    public void logOutFromMyDataReturnsToLogin() throws Exception {
        AppTestSupport.signIn("13700000209", "阿华");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Page index 3 of the main screen holds the my-data entry clicked next.
        main.selectPage(3);
        idle();
        main.findViewById(R.id.lin_my_data).performClick();
        OwnActivity own = Screens.next(main, OwnActivity.class);
        // Exit must clear the stored session, open LoginActivity and leave MainActivity finishing
        // too.
        click(own, "MyDataFragment", R.id.tv_exit);
        Screens.next(own, LoginActivity.class);
        assertEquals("", UltimatePreferenceHelper.get("app_info", "s_sess_id").get("s_sess_id"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void sessionEndedOnTheServerLogsOut() throws Exception {
        AppTestSupport.signIn("13700000210", "阿华");
        // the account logs in on another device: this device's session ends, the next answer is 201
        AppTestSupport.call("/user/auth/login", "mobile", "13700000210", "password", "secret1");
        // MainActivity's first request meets the ended session, so it opens LoginActivity and
        // clears s_sess_id.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.next(main, LoginActivity.class);
        assertEquals("", UltimatePreferenceHelper.get("app_info", "s_sess_id").get("s_sess_id"));
    }
}
