/*
 * Checks that scanning another account's QR card opens that account's profile with an add-friend
 * button. The card is built with the same QRCode helper, flattened onto white, saved as a PNG and
 * decoded back so its text is known before scanning. A second account then opens the scanner from
 * the add-friend screen and grants the camera permission it asks for. It then sees the
 * camera-error dialog shown when no camera opens. Finally it posts the decoded text to the
 * BarcodeView's result handler as a decode-success message.
 */
package com.solmeza.ztx.neighbor;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.QRCode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.solmeza.ztx.R;
import com.solmeza.ztx.neighbor.group.AddFriendFragment;
import com.solmeza.ztx.neighbor.group.FriendInfoFragment;
import com.solmeza.ztx.neighbor.group.QrScanFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static com.solmeza.ztx.AppTestSupport.find;
import static com.solmeza.ztx.AppTestSupport.signIn;
import static com.solmeza.ztx.neighbor.SocialTestSupport.openSocialTab;
import static com.solmeza.ztx.neighbor.SocialTestSupport.shown;
import static com.solmeza.ztx.neighbor.SocialTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class QrScanTest {

    /**
     * Clears stale queued requests before the test.
     */
    @Before
    public void dropStaleRequests() throws Exception {
        SocialTestSupport.dropStaleRequests();
    }

    @Test
    public void scanningMyQrCardOpensTheProfile() throws Exception {
        signIn("13900014091", "扫码名片");
        // The card's QR as the personal centre draws it, on white, saved small enough to be read whole.
        int[] pixels = new int[300 * 300];
        // Scales without filtering so the modules keep hard edges, and reads all 300×300 pixels
        // row by row with a stride of 300.
        Bitmap.createScaledBitmap(QRCode.createQRCode("13900014091"), 300, 300, false).getPixels(pixels, 0, 300, 0, 0, 300, 300);
        // Fully transparent pixels become white and all other pixels are kept, so the decoder sees
        // a light background instead of alpha zero.
        for (int i = 0; i < pixels.length; i++) pixels[i] = Color.alpha(pixels[i]) == 0 ? Color.WHITE : pixels[i];
        Bitmap card = Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888);
        File png = File.createTempFile("card", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect and the saved pixels match the
            // bitmap.
            card.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String text = QRCode.decodeQRFile(png.getPath());
        // The round trip must return the mobile, which is the same text the scan below delivers.
        assertEquals("13900014091", text);

        signIn("13900014092", "扫码的人");
        SocialFragment social = openSocialTab();
        // The right button starts the add-friend screen in a new SocialActivity, and keeping its
        // controller allows pausing and resuming it later.
        social.getFlexibleBar().getRightTextView().performClick();
        ActivityController<SocialActivity> screen = Robolectric.buildActivity(SocialActivity.class, shadowOf(social.getActivity()).getNextStartedActivity()).setup().visible();
        SocialActivity host = screen.get();
        shown(host, AddFriendFragment.class);
        host.findViewById(R.id.lin_scan).performClick();
        QrScanFragment scan = shown(host, QrScanFragment.class);
        // The scanner asks for the camera; once granted, it opens it when the screen comes back, and there is none.
        assertEquals(Manifest.permission.CAMERA, shadowOf(host).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Pausing and resuming gives the scanner its chance to open the camera now that the
        // permission is granted.
        screen.pause().resume();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The dialog must carry the ZXing library's camera-framework error message.
        assertEquals(host.getString(com.google.zxing.client.android.R.string.zxing_msg_camera_framework_bug),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        BarcodeView camera = find(scan.getView(), CompoundBarcodeView.class).getBarcodeView();
        // No camera here: hand the decoded result to the view's result handler as its decoder thread does.
        java.lang.reflect.Field handler = BarcodeView.class.getDeclaredField("resultHandler");
        // resultHandler is private, so reflection reads it; the message uses the library's
        // decode-succeeded id with a BarcodeResult that wraps a QR_CODE Result of the text, with
        // no raw bytes or points.
        handler.setAccessible(true);
        Message.obtain((Handler) handler.get(camera), com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null)).sendToTarget();
        // The scan result must open FriendInfoFragment with the card owner's nickname and the
        // add-friend label on the control button.
        FriendInfoFragment info = shown(host, FriendInfoFragment.class);
        waitUntil(() -> "扫码名片".equals(((TextView) info.getView().findViewById(R.id.tv_name)).getText().toString()));
        assertEquals(host.getString(R.string.text_add_friend), ((TextView) info.getView().findViewById(R.id.tv_control)).getText().toString());
    }
}
