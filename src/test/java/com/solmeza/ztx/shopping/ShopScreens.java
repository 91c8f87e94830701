package com.solmeza.ztx.shopping;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.bellebex.ultimatefram.ui.UltimateRecyclerFrag;
import com.bellebex.ultimatefram.view.ExpandTabView;
import com.solmeza.ztx.AppTestSupport;
import com.solmeza.ztx.R;
import com.solmeza.ztx.personal_center.address.AddressListFrag;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import static com.solmeza.ztx.AppTestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

/** Shopping tests' own support: the fragment on top, the rows, popups and dialogs a screen shows. */
final class ShopScreens {

    private ShopScreens() {
    }

    /** Waits until the activity shows a fragment of the class (tagged by simple name, as replaceFragment does). */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) throws Exception {
        AppTestSupport.idleUntil(() -> {
            Fragment f = find(activity.getSupportFragmentManager().getFragments(), type);
            return f != null && f.isVisible();
        });
        return (T) find(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static Fragment find(List<Fragment> fragments, Class<?> type) {
        for (Fragment f : fragments) {
            if (f == null) continue;
            if (type.isInstance(f)) return f;
            Fragment child = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    /** Starts ShopActivity on a fragment class with extras, as the shopping screens' jumps do. */
    static FragmentActivity open(Class<?> fragment, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class)
                .putExtra("what_ultimate_key", "key_ultimate_frag_jump").putExtra("ultimate_jump_class", fragment);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        return Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
    }

    /** Waits until the recycler screen holds rows, then returns them. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> rows(UltimateRecyclerFrag f, int atLeast) throws Exception {
        AppTestSupport.idleUntil(() -> f.getAdapter().getAdapterData().size() >= atLeast);
        return (List<Map<String, Object>>) f.getAdapter().getAdapterData();
    }

    /** Taps the shown row that holds the item (a recycler row's own click listener). */
    static void tap(UltimateRecyclerFrag f, Object item) throws Exception {
        RecyclerView rv = f.getUltimateRecycler().mRecyclerView;
        AppTestSupport.idleUntil(() -> {
            for (int i = 0; i < rv.getChildCount(); i++) {
                RecyclerView.ViewHolder h = rv.getChildViewHolder(rv.getChildAt(i));
                int p = h.getLayoutPosition();
                Object bound;
                try {
                    bound = f.getAdapter().getItem(p);
                } catch (IndexOutOfBoundsException header) {
                    continue;
                }
                if (bound == item) {
                    h.itemView.performClick();
                    return true;
                }
            }
            return false;
        });
    }

    /** Picks, in the popup window shown last, the list entry whose data holds the text. */
    static void pickInPopup(String text) throws Exception {
        AppTestSupport.idleUntil(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            AdapterView<?> list = popup == null || !popup.isShowing() ? null : AppTestSupport.find(popup.getContentView(), AdapterView.class);
            if (list == null) return false;
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (String.valueOf(list.getAdapter().getItem(i)).matches("(?s).*=" + text + "[,}].*")) {
                    list.performItemClick(null, i, i);
                    return true;
                }
            return false;
        });
    }

    /** Opens the expand tab (0 sort, 1 filter) of the screen and picks the entry with the text. */
    static void pickTab(Fragment f, int tab, String text) throws Exception {
        ExpandTabView tabs = AppTestSupport.find(f.getView(), ExpandTabView.class);
        int n = 0;
        for (int i = 0; i < tabs.getChildCount(); i++)
            if (tabs.getChildAt(i) instanceof TextView && n++ == tab) tabs.getChildAt(i).performClick();
        pickInPopup(text);
    }

    /** A view of the popup window shown last. */
    static View inPopup(int id) throws Exception {
        AppTestSupport.idleUntil(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() && popup.getContentView().findViewById(id) != null;
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** A view of the dialog shown last. */
    static View inDialog(int id) throws Exception {
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** The view with the id in the row (an ancestor of the text) that shows the text. */
    static View inRow(View root, String text, int id) throws Exception {
        AppTestSupport.idleUntil(() -> row(root, text, id) != null);
        return row(root, text, id);
    }

    private static View row(View v, String text, int id) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            if (id == View.NO_ID) return v;
            for (View p = v; p.getParent() instanceof View; p = (View) p.getParent())
                if (p.findViewById(id) != null) return p.findViewById(id);
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = row(((ViewGroup) v).getChildAt(i), text, id);
                if (found != null) return found;
            }
        return null;
    }

    /** Clicks the shown text, or the nearest ancestor of it that listens to clicks. */
    static void clickText(View root, String text) throws Exception {
        View v = inRow(root, text, View.NO_ID);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    /** Opens the address chooser from the confirm screen and picks an address as AddressListFrag returns it. */
    static void chooseAddress(FragmentActivity a, Fragment confirm) throws Exception {
        confirm.getView().findViewById(R.id.lin_address_group).performClick();
        AddressListFrag list = shown(a, AddressListFrag.class);
        list.setResult(Activity.RESULT_OK, new Intent().putExtra("data",
                "{\"id\":\"7\",\"phone\":\"13800000000\",\"consigneename\":\"王先生\",\"address\":\"阳光花园3栋101\"}"));
        idleUntil(() -> !list.isAdded());
    }

    /** Waits until a shown text under the view contains the part. */
    static void waitText(View v, String part) throws Exception {
        AppTestSupport.idleUntil(() -> String.join("|", AppTestSupport.texts(v)).contains(part));
    }
}
