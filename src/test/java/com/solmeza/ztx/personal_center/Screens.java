package com.solmeza.ztx.personal_center;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.bellebex.ultimatefram.view.listview.CompatPtrFrame;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher;
import com.solmeza.ztx.AppTestSupport;
import com.solmeza.ztx.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import in.srain.cube.views.ptr.PtrFrameLayout;


/** Opens the personal centre as the app does and follows the screens it starts. */
final class Screens {

    private Screens() {
    }

    /** MainActivity on its 4th tab, with the summary loaded. */
    static PersonalCenterFragment personalCentre() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectPage(3);
        final PersonalCenterFragment[] tab = new PersonalCenterFragment[1];
        AppTestSupport.idleUntil(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments())
                if (f instanceof PersonalCenterFragment) tab[0] = (PersonalCenterFragment) f;
            return tab[0] != null && tab[0].getView() != null;
        });
        return tab[0];
    }

    /** The visible fragment of exactly this class in the activity (pages of pagers included), once its view exists. */
    static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) throws Exception {
        final Object[] found = new Object[1];
        AppTestSupport.idleUntil(() -> (found[0] = find(activity.getSupportFragmentManager(), type)) != null);
        instant(((Fragment) found[0]).getView());
        return type.cast(found[0]);
    }

    private static Fragment find(FragmentManager manager, Class<?> type) {
        Fragment hit = null;
        for (Fragment f : manager.getFragments()) {
            if (f == null || f.isHidden() || f.getView() == null) continue;
            if (f.getClass() == type) hit = f;
            Fragment child = find(f.getChildFragmentManager(), type);
            if (child != null) hit = child;
        }
        return hit;
    }

    /**
     * Pull-to-refresh frames under root scroll their header in no time: their scrolling is a task that posts itself
     * until the animation time passes, and the clock stands still while Robolectric runs the looper.
     */
    static void instant(View root) {
        if (root instanceof PtrFrameLayout) {
            ((PtrFrameLayout) root).setDurationToClose(0);
            ((PtrFrameLayout) root).setDurationToCloseHeader(0);
        }
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) instant(((ViewGroup) root).getChildAt(i));
    }

    /** Taps the tab with this label of the first tab pager under root. */
    static void tab(View root, String label) throws Exception {
        clickText(AppTestSupport.find(root, ViewPagerSwitcher.class).getNavigationView(), label);
    }

    /** What a pull on a pull-to-refresh frame starts (the pull's scrolling itself never ends under Robolectric). */
    static void pull(View frame) throws Exception {
        Method onRefresh = CompatPtrFrame.class.getDeclaredMethod("onRefresh");
        onRefresh.setAccessible(true);
        onRefresh.invoke(frame);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** Waits for a view showing this text under root, then taps it: its clickable parent, or its row of a list view. */
    static void clickText(View root, String text) throws Exception {
        AppTestSupport.idleUntil(() -> AppTestSupport.withText(root, text) != null);
        View v = AppTestSupport.withText(root, text);
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AbsListView)) v = (View) v.getParent();
        if (v.isClickable() || !(v.getParent() instanceof AbsListView)) {
            v.performClick();
            return;
        }
        AbsListView list = (AbsListView) v.getParent();
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
    }

    /** Waits for the newest dialog showing over this activity (not the dialogs of others) and returns its content. */
    static View dialog(Activity activity) throws Exception {
        final Dialog[] found = new Dialog[1];
        AppTestSupport.idleUntil(() -> {
            found[0] = null;
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                Context c = d.getContext();
                while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
                if (d.isShowing() && c == activity) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0].getWindow().getDecorView();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
