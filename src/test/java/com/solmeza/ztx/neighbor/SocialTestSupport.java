package com.solmeza.ztx.neighbor;

import android.support.v4.app.Fragment;
import android.view.View;

import com.solmeza.ztx.AppTestSupport;
import com.solmeza.ztx.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import android.os.Looper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opens the social tab of MainActivity as a user does, and waits on what its screens load. */
final class SocialTestSupport {

    private SocialTestSupport() {
    }

    /**
     * Runs the main looper task by task, the clock moving 10 ms a step, until the condition holds (10 s at most).
     * Unlike a plain idle() it ends when the pull-to-refresh header animates (autoRefresh), whose scroll checker
     * posts itself again for as long as the clock stands still.
     */
    static void waitUntil(AppTestSupport.Condition condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1000; i++) {
            for (int n = 0; n < 200 && !looper.isIdle(); n++) looper.runOneTask();
            try {
                if (condition.met()) return;
            } catch (RuntimeException notYet) {
                // checked again below
            }
            ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out waiting on the main looper", condition.met());
    }

    /**
     * Drops the requests earlier tests left in Volley's queue, which outlives a test: a request whose reply went to
     * an earlier test's main looper never finishes, and every later request to the same URL waits behind it.
     */
    static void dropStaleRequests() throws Exception {
        java.lang.reflect.Field queue = com.bellebex.ultimatefram.net.RequestManager.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        Object requestQueue = queue.get(null);
        if (requestQueue == null) return;
        java.lang.reflect.Field current = com.android.volley.RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        java.lang.reflect.Method finish = com.android.volley.RequestQueue.class.getDeclaredMethod("finish", com.android.volley.Request.class);
        finish.setAccessible(true);
        java.util.Set<?> requests = (java.util.Set<?>) current.get(requestQueue);
        java.util.List<com.android.volley.Request<?>> stale;
        synchronized (requests) {
            stale = new java.util.ArrayList<>((java.util.Set<com.android.volley.Request<?>>) requests);
        }
        for (com.android.volley.Request<?> r : stale) r.cancel();
        for (com.android.volley.Request<?> r : stale) finish.invoke(requestQueue, r);
    }

    /** MainActivity with its 3rd bottom tab clicked; returns the social tab. */
    static SocialFragment openSocialTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.getWindow().getDecorView().findViewWithTag(2).performClick();
        final Fragment[] social = new Fragment[1];
        waitUntil(() -> (social[0] = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SocialFragment && f.isResumed()).findFirst().orElse(null)) != null);
        return (SocialFragment) social[0];
    }

    /** Clicks the cell of the social tab's title grid (0 dynamics, 1 post bars, 2 activities, 3 friends); returns the tab. */
    static Fragment openSubTab(SocialFragment social, int index) throws Exception {
        android.widget.GridView grid = (android.widget.GridView) social.getFlexibleBar().getCustomFlexTitle();
        grid.performItemClick(grid.getChildAt(index), index, index);
        Class<?> type = (Class<?>) ((java.util.Map<?, ?>) grid.getAdapter().getItem(index)).get("class");
        final Fragment[] tab = new Fragment[1];
        waitUntil(() -> (tab[0] = social.getChildFragmentManager().getFragments().stream()
                .filter(f -> type.isInstance(f) && !f.isHidden() && f.isResumed()).findFirst().orElse(null)) != null);
        return tab[0];
    }

    /** The one fragment of a class in an activity (top level), once resumed. */
    static <T extends Fragment> T shown(android.support.v4.app.FragmentActivity a, Class<T> type) throws Exception {
        waitUntil(() -> a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.isResumed()));
        return type.cast(a.getSupportFragmentManager().getFragments().stream().filter(f -> type.isInstance(f) && f.isResumed()).findFirst().get());
    }

    /** Taps the entry with this text in the dialog shown last, once it shows there. */
    static void choose(String text) throws Exception {
        waitUntil(() -> AppTestSupport.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        AppTestSupport.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    /** A tap on a row of a list. */
    static void click(android.widget.AbsListView list, View row) {
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }
}
