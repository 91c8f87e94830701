/*
 * Runs the app from its launcher activity through the splash, the first-run guide and login into
 * the four main tabs, against the backend server that AppTestSupport starts. Each step idles or
 * advances the main looper, then checks the front fragment or the next activity, and prints what
 * the screen shows. What a tab must show comes from calling the same endpoint directly and
 * collecting the text leaves of its answer. The check therefore follows whatever the server
 * returns. freshDevice resets the device before the test, and drain lets pending requests finish
 * after it.
 */
package com.solmeza.ztx;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.solmeza.ztx.loginRegister.LoginActivity;
import com.solmeza.ztx.loginRegister.Screens;
import com.solmeza.ztx.main.MainActivity;
import com.solmeza.ztx.main.WelcomeActivity;
import com.solmeza.ztx.neighbor.SocialFragment;
import com.solmeza.ztx.personal_center.PersonalCenterFragment;
import com.solmeza.ztx.service.ServiceHomeFrag;
import com.solmeza.ztx.shopping.ShoppingFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import static com.solmeza.ztx.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program from its start: the stand-in server, the Application, the launcher activity; splash with the server's
 * image, first-run guide, login screen, login of an account registered on the stand-in, the main tabs filled from
 * the stand-in. Prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Needed after every test that starts screens; AppTestSupport.drain explains why unfinished
     * requests spill into later tests.
     */
    @After
    public void drain() throws Exception {
        AppTestSupport.drain();
    }

    @Before
    public void freshDevice() {
        Screens.freshDevice();
    }

    @Test
    public void startsAtTheSplashAndLogsInToTheFourTabs() throws Exception {
        // Registers the account that logs in below, with the nickname asserted at the end, and
        // posts a tweet from it so the social tab has an entry.
        String other = Screens.registerWithProfile("13700000001", "secret1", "小林");
        AppTestSupport.call("/sns/tweetTwo/sendTweet", "sess_id", other, "text", "楼下的桂花开了");
        System.out.println("[server] backend stand-in at " + AppTestSupport.SERVER.baseUrl());
        assertTrue(RuntimeEnvironment.getApplication() instanceof CommunityApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The manifest's launcher is the welcome activity.
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());

        // splash: the built-in picture, then the server's start image
        ImageLoader.getInstance().clearMemoryCache();
        // The memory cache was cleared just before, so a bitmap found there later was loaded by
        // this splash.
        final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        System.out.println("[splash] WelcomeActivity shows its built-in picture and asks /user/auth/startScreen");
        // Advances the looper clock by 700 ms so the splash's delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // Calls the same endpoint directly to learn which image URL the splash should load.
        final String image = (String) JsonFormat.formatJson(AppTestSupport.call("/user/auth/startScreen", "client_id", "1"),
                "start_interface").get("start_interface");
        // The splash has shown the image once ImageLoader holds a bitmap for that URL in memory.
        idleUntil(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(image, ImageLoader.getInstance().getMemoryCache()).isEmpty());
        System.out.println("[splash] WelcomeActivity shows the server's start image " + image);

        // first run: the guide, four pages, "experience now" on the last one opens login
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // After two more seconds, the only front fragment is the guide.
        assertEquals("[GuidanceFragment]", Screens.front(welcome).toString());
        ViewPager pages = AppTestSupport.find(welcome.getSupportFragmentManager().findFragmentByTag("GuidanceFragment").getView(),
                ViewPager.class);
        assertEquals(4, pages.getAdapter().getCount());
        // Jumps to the fourth page without animation, then idles so it lays out.
        pages.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        Screens.print("guide page 4", welcome);
        List<String> last = Screens.texts(pages);
        // The button's text must be the last visible text on that page.
        assertEquals(welcome.getString(R.string.text_experience_immediately), last.get(last.size() - 1));
        Screens.clickText(pages, welcome.getString(R.string.text_experience_immediately));

        // login screen: type the account, tap the button
        LoginActivity login = Screens.next(welcome, LoginActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The welcome activity finishes once login is started.
        assertTrue(welcome.isFinishing());
        Screens.print("login", login);
        assertEquals("[LoginFragment]", Screens.front(login).toString());
        ((EditText) login.findViewById(R.id.et_account)).setText("13700000001");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();

        // the main tabs, each showing what the stand-in answers to its first request
        MainActivity main = Screens.next(login, MainActivity.class);
        // The session stored by the login; each tab's endpoint is called with it.
        Object sessId = UltimatePreferenceHelper.get("app_info", "s_sess_id").get("s_sess_id");
        // For each tab, the path of its first request followed by extra key/value pairs; index i
        // matches tabs[i] and selectPage(i).
        String[][] firstCalls = {{"/shop/Index/index"}, {"/service/index/index"}, {"/sns/tweetTwo/index", "way", "up"},
                {"/user/index/index"}};
        Class<?>[] tabs = {ShoppingFragment.class, ServiceHomeFrag.class, SocialFragment.class, PersonalCenterFragment.class};
        for (int i = 0; i < 4; i++) {
            main.selectPage(i);
            final Fragment tab = currentTab(main);
            assertEquals(tabs[i], tab.getClass());
            List<String> params = new ArrayList<>(Arrays.asList("sess_id", String.valueOf(sessId)));
            // Appends the extra pairs after sess_id; for tab 3 the form becomes
            // sess_id=<session>&way=up.
            params.addAll(Arrays.asList(firstCalls[i]).subList(1, firstCalls[i].length));
            // The text leaves of the same answer that the tab received.
            final Set<String> answered = leaves(AppTestSupport.call(firstCalls[i][0], params.toArray(new String[0])), new HashSet<String>());
            // Passes when the tab is visible and shows at least one of those texts; an answer with
            // no text leaves only needs the tab to be visible.
            idleUntil(() -> tab.isVisible() && (answered.isEmpty() || !Collections.disjoint(Screens.texts(tab.getView()), answered)));
            Screens.print("tab " + (i + 1), tab.getClass().getSimpleName() + (answered.isEmpty() ? " (" + firstCalls[i][0]
                    + " answered no text)" : ""), tab.getView());
        }
        // After the loop, the current tab is the fourth one, which must show the nickname
        // registered at the start.
        assertTrue(Screens.texts(currentTab(main).getView()).contains("小林"));
    }

    /** The text values in a JSON answer. */
    private static Set<String> leaves(Object json, Set<String> out) throws Exception {
        if (json instanceof String && ((String) json).trim().matches("[\\[{].*")) json = new JSONTokener((String) json).nextValue();
        if (json instanceof JSONObject)
            for (Iterator<String> k = ((JSONObject) json).keys(); k.hasNext(); ) leaves(((JSONObject) json).get(k.next()), out);
        else if (json instanceof JSONArray)
            for (int i = 0; i < ((JSONArray) json).length(); i++) leaves(((JSONArray) json).get(i), out);
        else if (json instanceof String && ((String) json).length() > 1 && !((String) json).startsWith("http")) out.add((String) json);
        return out;
    }

    private static Fragment currentTab(MainActivity main) {
        // The content view is a ViewPagerSwitcher, and its current fragment is the selected tab.
        return ((ViewPagerSwitcher) content(main)).getCurrentFragment();
    }

    /** The view the activity set as its content. */
    private static View content(Activity a) {
        // The first child of android.R.id.content is the view given to setContentView.
        return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }
}
