/*
 * Drives the shipping-address screens end to end. One address is first stored through a server
 * call, and the list screen is opened from My data. The test then adds a second address after an
 * empty submit is refused, edits it, and deletes the older one after first cancelling its dialog.
 * The stored list is read back from the server to check the result. A separate activity then opens
 * ExpressAppointFrag directly and swaps its prefilled address for one picked from the address
 * list. The helpers row and save find screens through Screens.shown, so each call expects the
 * named fragment to be the one on screen.
 */
package com.solmeza.ztx.personal_center;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.bellebex.ultimatefram.ui.UltimateActivity;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.solmeza.ztx.AppTestSupport;
import com.solmeza.ztx.R;
import com.solmeza.ztx.personal_center.address.AddressEditFrag;
import com.solmeza.ztx.personal_center.address.AddressListFrag;
import com.solmeza.ztx.service.ExpressAppointFrag;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.solmeza.ztx.AppTestSupport.call;
import static com.solmeza.ztx.AppTestSupport.idleUntil;
import static com.solmeza.ztx.AppTestSupport.withText;
import static com.solmeza.ztx.personal_center.PersonalCentreTest.centre;
import static com.solmeza.ztx.personal_center.PersonalCentreTest.open;
import static com.solmeza.ztx.personal_center.PersonalCentreTest.text;
import static com.solmeza.ztx.personal_center.Screens.click;
import static com.solmeza.ztx.personal_center.Screens.clickText;
import static org.junit.Assert.assertEquals;

/** My data → addresses: add (an empty form refused), edit, delete, and choose one for a caller. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AddressTest {

    @After
    public void finishRequests() throws Exception {
        // Runs after every test method, so whatever drain settles is done before the next test
        // signs in.
        AppTestSupport.drain();
    }

    /** The row of the list showing this address. */
    private static View row(View list, String address) throws Exception {
        // The text must be present before the lookup below, because a null from withText would
        // make getParent throw.
        idleUntil(() -> withText(list, address) != null);
        // The match is the address TextView inside a list row, so its parent is taken as the row
        // that holds the edit and delete buttons.
        return (View) withText(list, address).getParent();
    }

    /**
     * Fills the consignee, phone and address fields of the edit form on screen and submits it.
     * Callers then expect AddressListFrag to be showing again, and its view is returned for the
     * row lookup.
     */
    private static View save(FragmentActivity act, String consignee, String phone, String address) throws Exception {
        View form = Screens.shown(act, AddressEditFrag.class).getView();
        ((EditText) form.findViewById(R.id.et_consignee)).setText(consignee);
        ((EditText) form.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) form.findViewById(R.id.et_address)).setText(address);
        click(form, R.id.btn_submit);
        return Screens.shown(act, AddressListFrag.class).getView();
    }

    @Test
    public void addEditDeleteAndChoose() throws Exception {
        String sess = AppTestSupport.signIn("13900090101", "小郑");
        // One address exists before any UI step, so the list already has a row to delete later.
        call("/main/addrecenter/add", "sess_id", sess, "consigneename", "郑先生", "phone", "13900090101", "address", "旧楼1栋");
        FragmentActivity act = open(centre("小郑"), R.id.lin_my_data);
        click(Screens.shown(act, MyDataFragment.class).getView(), R.id.lin_shipping_address);
        row(Screens.shown(act, AddressListFrag.class).getView(), "旧楼1栋");

        // The right text of the title bar opens an empty edit form for a new address.
        Screens.shown(act, AddressListFrag.class).getFlexibleBar().getRightTextView().performClick();
        click(Screens.shown(act, AddressEditFrag.class).getView(), R.id.btn_submit);
        // Submitting with every field empty is refused, and the toast the test expects names phone
        // as the missing parameter.
        idleUntil(() -> "缺少参数 phone".equals(Screens.toast()));
        // Adds a second address, then taps the edit button on its new row. The form that reopens
        // must carry the saved consignee.
        row(save(act, "王女士", "13900090102", "新楼2栋"), "新楼2栋").findViewById(R.id.tv_edit).performClick();
        assertEquals("王女士", text(Screens.shown(act, AddressEditFrag.class).getView(), R.id.et_consignee));
        // Saving the edited form with a new address text changes that entry in place; the stored
        // count of one further down proves that no third entry was added.
        View list = save(act, "王女士", "13900090102", "新楼3栋");
        row(list, "新楼3栋").findViewById(R.id.tv_del).performClick();
        // The negative button keeps the row, and the edited address must survive this for the
        // final server check.
        click(Screens.dialog(act), R.id.tv_negative);
        row(list, "旧楼1栋").findViewById(R.id.tv_del).performClick();
        click(Screens.dialog(act), R.id.tv_positive);
        idleUntil(() -> withText(list, "旧楼1栋") == null);
        // Only the edited address may be left on the server, which shows both that the cancelled
        // delete kept it and that the confirmed delete removed the first one.
        List<Map<String, Object>> stored = JsonFormat.formatArray(call("/main/addrecenter/index", "sess_id", sess), "address");
        assertEquals(1, stored.size());
        assertEquals("新楼3栋", stored.get(0).get("address"));

        call("/main/addrecenter/add", "sess_id", sess, "consigneename", "郑先生", "phone", "13900090101", "address", "邻楼5栋");
        // ExpressAppointFrag is opened in its own OwnActivity through the jump extras, not through
        // the personal centre.
        FragmentActivity express = Robolectric.buildActivity(OwnActivity.class, new Intent().putExtra(UltimateActivity.WHAT_KEY,
                UltimateActivity.WHAT_KEY_FRAG_JUMP).putExtra(UltimateActivity.WHAT_JUMP_CLASS, ExpressAppointFrag.class)).setup().get();
        View form = Screens.shown(express, ExpressAppointFrag.class).getView();
        // The form starts with the address left from the first part of the test, not with the one
        // just added.
        idleUntil(() -> text(form, R.id.tv_address).equals("新楼3栋"));
        click(form, R.id.tv_ic_add_address);
        clickText(Screens.shown(express, AddressListFrag.class).getView(), "邻楼5栋");
        // Picking an address in the list opened from the form brings the form back with that
        // address filled in.
        assertEquals("邻楼5栋", text(Screens.shown(express, ExpressAppointFrag.class).getView(), R.id.tv_address));
    }
}
