package com.solmeza.ztx.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.view.pupupwindow.TimePopupWindow;
import com.solmeza.ztx.AppTestSupport;
import com.solmeza.ztx.R;
import com.solmeza.ztx.personal_center.address.AddressListFrag;
import com.solmeza.ztx.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.solmeza.ztx.AppTestSupport.idleUntil;
import static com.solmeza.ztx.AppTestSupport.started;
import static com.solmeza.ztx.AppTestSupport.signIn;
import static org.robolectric.Shadows.shadowOf;

/** The service tab as a user reaches it: signed in, MainActivity's 2nd tab, a tile opening ServiceActivity. */
final class ServiceJobs {

    private ServiceJobs() {
    }

    /** The session of the user main() signed in last. */
    static String sess;

    static MainActivity main(String mobile) throws Exception {
        sess = signIn(mobile, "用户" + mobile.substring(7));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectPage(1);
        return main;
    }

    static ServiceHomeFrag home(MainActivity main) throws Exception {
        idleUntil(() -> homeOf(main) != null && homeOf(main).getView() != null);
        return homeOf(main);
    }

    private static ServiceHomeFrag homeOf(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof ServiceHomeFrag) return (ServiceHomeFrag) f;
        return null;
    }

    /** Taps the tile with that name (or opening that class) on the service home and opens the activity it starts. */
    static FragmentActivity tile(MainActivity main, Object name) throws Exception {
        AdapterView<?> grid = home(main).getStickyHeaderGridView();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof Map && (name.equals(((Map) item).get("name")) || name.equals(((Map) item).get("class")))) {
                grid.performItemClick(null, i, i);
                return started(main);
            }
        }
        throw new AssertionError("no tile " + name);
    }

    /** Waits until the fragment of that class is shown in the activity and returns it. */
    static <T extends Fragment> T shown(FragmentActivity a, Class<T> c) throws Exception {
        idleUntil(() -> {
            Fragment f = fragment(a, c);
            return f != null && f.isAdded() && !f.isHidden() && f.getView() != null;
        });
        return c.cast(fragment(a, c));
    }

    private static Fragment fragment(FragmentActivity a, Class<?> c) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(c.getSimpleName());
        if (f == null)
            for (Fragment g : a.getSupportFragmentManager().getFragments()) if (c.isInstance(g)) f = g;
        return f;
    }

    static <V extends View> V view(Fragment f, int id) {
        return (V) f.getView().findViewById(id);
    }

    static String text(Fragment f, int id) {
        return ((TextView) view(f, id)).getText().toString();
    }

    static void type(Fragment f, int id, String text) {
        ((TextView) view(f, id)).setText(text);
    }

    static void click(Fragment f, int id) {
        view(f, id).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with that text (the app shows results and refusals as toasts). */
    static void toastShown(String text) throws Exception {
        try {
            idleUntil(() -> text.equals(toast()));
        } catch (AssertionError e) {
            throw new AssertionError("toast \"" + text + "\" not shown; last: " + toast());
        }
    }

    /** The view showing that text under root, or its nearest clickable ancestor (a list row); null if none. */
    static View withText(View root, String text) {
        View v = AppTestSupport.withText(root, text);
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        return v;
    }

    /** Waits until the screen of that fragment shows the text on something tappable, and taps it. */
    static void tap(Fragment f, String text) throws Exception {
        idleUntil(() -> withText(f.getView(), text) != null);
        withText(f.getView(), text).performClick();
    }

    static void shows(Fragment f, String text) throws Exception {
        idleUntil(() -> AppTestSupport.withText(f.getView(), text) != null);
    }

    /** Taps the item with that text in the dialog on top (list dialogs, alert buttons). */
    static void choose(String text) throws Exception {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    /** Picks that time in the time picker the screen just opened, and confirms it. */
    static void pickTime(Date date) {
        TimePopupWindow picker = (TimePopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        picker.setTime(date);
        picker.getContentView().findViewById(R.id.tv_submit).performClick();
    }

    static Date hoursAhead(int hours) {
        return new Date(System.currentTimeMillis() + hours * 3600000L);
    }

    /** Taps the photo grid's add cell, chooses the album and returns n pictures as PhotoAlbumActivity answers. */
    static void pickPhotos(FragmentActivity a, Fragment f, int n) throws Exception {
        GridView grid = view(f, R.id.gv);
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        choose("从相册选择");
        ShadowActivity.IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            File png = new File(a.getCacheDir(), "pick" + System.nanoTime() + ".png");
            BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
            img.setRGB(i, i, 0xff0000);
            ImageIO.write(img, "png", png);
            paths.add(png.getPath());
        }
        shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pickImage", paths));
    }

    /** Taps the view that opens the address list and chooses an address there, as AddressListFrag answers. */
    static void pickAddress(FragmentActivity a, Fragment f, int id, String address) throws Exception {
        click(f, id);
        shown(a, AddressListFrag.class).setResult(Activity.RESULT_OK, new Intent().putExtra("data",
                "{\"id\":\"9\",\"phone\":\"13911112222\",\"consigneename\":\"张三\",\"address\":\"" + address + "\"}"));
    }

    /** Lets the screen's first requests come back (nothing on it shows that they did). */
    static void settle() throws Exception {
        long until = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > until);
    }

    /** Taps the title bar's right button. */
    static void right(UltimateFragment f) {
        f.getFlexibleBar().getRightTextView().performClick();
    }
}
