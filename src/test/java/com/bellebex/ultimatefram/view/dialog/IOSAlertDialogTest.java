/*
 * Shows an IOSAlertDialog on an activity, taps its positive button, and checks that the listener
 * receives that button's view, the dialog's tag and flag, and that the dialog is dismissed
 * afterwards.
 */
package com.bellebex.ultimatefram.view.dialog;

import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.ui.SingleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IOSAlertDialogTest {

    @Test
    public void aButtonClickReportsTheButtonTagAndFlagThenCloses() {
        // Built without an intent, SingleActivity only hosts the dialog's window.
        SingleActivity activity = Robolectric.buildActivity(SingleActivity.class).setup().get();
        // An array lets the anonymous listener hand its results back through a final local.
        final Object[] got = new Object[3];
        IOSAlertDialog dialog = new IOSAlertDialog(activity).setTitle("Delete").setMessage("Delete this address?")
                .setPositiveText("OK").setNegativeText("Cancel").setTag("address-3").setFlag(7)
                .setOnIOSAlertClickListener(new IOSAlertDialog.OnIOSAlertClickListener() {
                    @Override
                    public void onIOSClick(View view, Object tag, int flag) {
                        got[0] = view.getId();
                        got[1] = tag;
                        got[2] = flag;
                    }
                });
        dialog.show();
        // Looked up after show(), once the dialog's layout is in place.
        TextView positive = (TextView) dialog.findViewById(R.id.tv_positive);
        assertEquals("OK", positive.getText().toString());
        assertTrue(dialog.isShowing());

        positive.performClick();

        assertEquals(R.id.tv_positive, got[0]);
        assertEquals("address-3", got[1]);
        // The flag arrives as an Integer, so it compares equal to the boxed 7.
        assertEquals(7, got[2]);
        assertFalse(dialog.isShowing());
    }
}
