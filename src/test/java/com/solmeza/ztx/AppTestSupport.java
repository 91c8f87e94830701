package com.solmeza.ztx;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.bellebex.ultimatefram.net.RequestManager;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.solmeza.ztx.common.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the backend stand-in, started once on a free port with the app pointed at it,
 * an account signed in the way LoginFragment leaves it, waiting on the main looper for a reply, and what a screen shows.
 */
public final class AppTestSupport {

    public static final BackendServer SERVER = BackendServer.start(0);

    static {
        AppConfig.ServerUrl.baseUrl = SERVER.baseUrl();
        System.setProperty("ztx.server", SERVER.baseUrl());
    }

    private AppTestSupport() {
    }

    public interface Condition {
        boolean met() throws Exception;
    }

    /**
     * Runs the main looper until the condition holds (a reply arrived, a screen opened); fails after 10 s. Until
     * then a condition that throws (a view not there yet) counts as not met.
     */
    public static void idleUntil(Condition condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.met()) return;
            } catch (RuntimeException notYet) {
                // checked again below
            }
            Thread.sleep(10);
        }
        assertTrue("timed out waiting on the main looper", condition.met());
    }

    /**
     * Lets the requests still under way finish; a test that starts a screen calls it before it ends. The app's one Volley
     * queue lives as long as the test JVM and holds back a request while one for the same URL is unfinished; a request
     * finishes only when its answer is delivered on the main looper, and an answer still queued there when a test ends is
     * dropped, which holds back that URL for every later test.
     */
    public static void drain() throws Exception {
        Field queue = RequestManager.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        if (queue.get(null) == null) return;
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        Set<?> requests = (Set<?>) current.get(queue.get(null));
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (requests) {
                if (requests.isEmpty()) return;
            }
            Thread.sleep(10);
        }
    }

    /** One call to the stand-in, as the app makes it (form fields, JSON answer); returns the answer's "data". */
    public static String call(String path, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2)
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.toString().getBytes("UTF-8"));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        }
        Map<String, Object> answer = JsonFormat.formatJson(body.toString("UTF-8"), "code", "data", "message");
        assertTrue(path + " answered " + answer, Integer.valueOf(200).equals(answer.get("code")));
        return String.valueOf(answer.get("data"));
    }

    /**
     * Registers mobile/password in zone 1 with a nickname and signs it in on this device as LoginFragment does
     * (app_info s_sess_id / s_userid, user_info s_account / s_password / s_nickname / s_photo); returns the session.
     */
    public static String signIn(String mobile, String nickname) throws Exception {
        call("/user/auth/register", "mobile", mobile, "password", "secret1", "zone_id", "1");
        Map<String, Object> login = JsonFormat.formatJson(
                call("/user/auth/login", "mobile", mobile, "password", "secret1"), "sess_id", "userid");
        String sessId = String.valueOf(login.get("sess_id")), userId = String.valueOf(login.get("userid"));
        Map<String, Object> user = JsonFormat.formatJson(
                call("/user/Userinfo/enterInfor", "sess_id", sessId, "nickname", nickname), "user_photo");
        UltimatePreferenceHelper.editPreference("app_info", new String[]{"s_sess_id", "s_userid"}, new Object[]{sessId, userId});
        UltimatePreferenceHelper.editPreference("user_info", new String[]{"s_account", "s_password", "s_nickname", "s_photo"},
                new Object[]{mobile, "secret1", nickname, String.valueOf(user.get("user_photo"))});
        return sessId;
    }

    /** The activity the given one started last, created as the system would. */
    public static FragmentActivity started(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(FragmentActivity.class), intent)
                .setup().get();
    }

    /** The first view of the type under a view (depth first), or null. */
    public static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** The texts of all visible TextViews under a view, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** The first TextView under a view showing exactly this text on screen, or null. */
    public static TextView withText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
