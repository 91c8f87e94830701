package com.solmeza.ztx.loginRegister;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.solmeza.ztx.AppTestSupport;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Test steps of the account screens: the screen in front, what it shows, the activity it opens. */
public final class Screens {

    private Screens() {
    }

    /**
     * A device as after installing: the framework keeps its preferences helper from the first test's application,
     * so the files the account screens use are emptied before each test.
     */
    public static void freshDevice() {
        for (String name : new String[]{"app_info", "user_info", "ui_display"})
            UltimatePreferenceHelper.getEditor(name).clear().commit();
    }

    /** The texts of the visible TextViews (and buttons, edits) under a view. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v == null || !v.isShown()) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** Clicks the view showing the text, or the nearest of its parents that takes clicks (a list row). */
    public static void clickText(View root, String text) {
        View v = AppTestSupport.withText(root, text);
        if (v == null) throw new AssertionError("no \"" + text + "\" in " + texts(root));
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    /** The visible fragments of the activity, by class name. */
    public static List<String> front(FragmentActivity a) {
        List<String> out = new ArrayList<>();
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f.isVisible()) out.add(f.getClass().getSimpleName());
        return out;
    }

    /** Prints what the screen shows: activity, fragments in front, visible texts. */
    public static void print(String step, Activity a) {
        print(step, a.getClass().getSimpleName() + (a instanceof FragmentActivity ? " " + front((FragmentActivity) a) : ""),
                a.getWindow().getDecorView());
    }

    public static void print(String step, String screen, View root) {
        System.out.println("[" + step + "] " + screen + " shows " + texts(root));
    }

    /** Waits until the activity starts another one and creates that one from the intent it sent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        final Intent[] sent = new Intent[1];
        AppTestSupport.idleUntil(() -> (sent[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(sent[0]);
        if (!expected.getName().equals(sent[0].getComponent().getClassName()))
            throw new AssertionError("opened " + sent[0].getComponent().getClassName() + " instead of " + expected.getName());
        return Robolectric.buildActivity(expected, sent[0]).setup().get();
    }

    /** A view of the fragment with that tag (its class name), which must be in front. */
    public static View in(FragmentActivity a, String fragment, int id) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(fragment);
        if (f == null || !f.isVisible()) throw new AssertionError(fragment + " not in front of " + front(a));
        return f.getView().findViewById(id);
    }

    public static void type(FragmentActivity a, String fragment, int id, String text) {
        ((TextView) in(a, fragment, id)).setText(text);
    }

    /** The state of an account on the stand-in (a field of its user), or null without such account. */
    public static Object serverUser(String mobile, String field) throws Exception {
        synchronized (AppTestSupport.SERVER) {
            Object user = ((Map<?, ?>) get(get(AppTestSupport.SERVER, "accounts"), "byMobile")).get(mobile);
            return user == null ? null : get(user, field);
        }
    }

    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Registers an account on the stand-in and fills in its profile with a photo, as another device did; returns its session. */
    public static String registerWithProfile(String mobile, String password, String nickname) throws Exception {
        Object sessId = JsonFormat.formatJson(AppTestSupport.call("/user/auth/register", "mobile", mobile,
                "password", password, "zone_id", "1"), "sess_id").get("sess_id");
        String b = "----b";
        HttpURLConnection c = (HttpURLConnection) new URL(AppTestSupport.SERVER.baseUrl() + "/user/Userinfo/enterInfor").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"sess_id\"\r\n\r\n" + sessId
                + "\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"nickname\"\r\n\r\n" + nickname
                + "\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"me.png\"\r\n"
                + "Content-Type: image/png\r\n\r\npng\r\n--" + b + "--\r\n";
        c.getOutputStream().write(body.getBytes("UTF-8"));
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) answer.write(buf, 0, n);
        }
        if (!answer.toString("UTF-8").contains("\"code\":200")) throw new AssertionError(answer.toString("UTF-8"));
        return String.valueOf(sessId);
    }
}
