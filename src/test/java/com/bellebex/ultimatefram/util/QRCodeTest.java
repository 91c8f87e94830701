/*
 * Checks that createQRCode, given an ImageView, returns a bitmap and shows it in that view, and
 * that the code decodes back to its text after being composited onto white, sampled at every
 * fourth pixel and saved as PNG. Empty text gives no code, and an empty path decodes to an empty
 * string.
 */
package com.bellebex.ultimatefram.util;

import android.graphics.Bitmap;
import android.widget.ImageView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class QRCodeTest {

    @Test
    public void aCreatedCodeShownOnWhiteDecodesBackToItsText() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        Bitmap code = QRCode.createQRCode("ztx://user/1001?name=张三", view);
        assertSame(code, ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap());

        // the code is black on transparent: as a screen shows it, on white, and at a quarter of its size
        int w = code.getWidth(), side = w / 4;
        // The bitmap is read as a square of side w.
        int[] pixels = new int[w * w];
        code.getPixels(pixels, 0, w, 0, 0, w, w);
        int[] shown = new int[side * side];
        // Takes the pixel at (4x, 4y), turning fully transparent ones into opaque white; a width
        // of 400 gives a 100-pixel side.
        for (int y = 0; y < side; y++)
            for (int x = 0; x < side; x++)
                shown[y * side + x] = pixels[y * 4 * w + x * 4] == 0 ? 0xffffffff : pixels[y * 4 * w + x * 4];
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(shown, side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The non-ASCII name must survive the whole encode and decode round trip.
        assertEquals("ztx://user/1001?name=张三", QRCode.decodeQRFile(file.getAbsolutePath()));
    }

    @Test
    public void emptyTextMakesNoCode() {
        assertNull(QRCode.createQRCode(""));
        assertEquals("", QRCode.decodeQRFile(""));
    }
}
