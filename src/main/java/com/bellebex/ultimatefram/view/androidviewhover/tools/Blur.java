/*
 * Blurs a bitmap with RenderScript's intrinsic Gaussian blur. The source is wrapped in an input
 * allocation and blurred into an output allocation of the same type. The result is then copied
 * into a mutable copy of the source, which is returned. The caller's source bitmap can't be used
 * afterwards, and all four RenderScript objects created here are destroyed before returning.
 */
package com.bellebex.ultimatefram.view.androidviewhover.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class Blur {
    private static final int DEFAULT_BLUR_RADIUS = 10;

    public static Bitmap apply(Context context, Bitmap source) {
        return apply(context, source, 10);
    }

    public static Bitmap apply(Context context, Bitmap source, int radius) {
        // The copy is made before recycling so the result keeps the source's size and config; it
        // serves only as the destination for copyTo.
        Bitmap output = source.copy(source.getConfig(), true);
        RenderScript renderScript = RenderScript.create(context);
        Allocation inputAllocation = Allocation.createFromBitmap(renderScript, source, Allocation.MipmapControl.MIPMAP_NONE, 1);
        Allocation outputAllocation = Allocation.createTyped(renderScript, inputAllocation.getType());
        // U8_4 means four 8-bit channels per pixel, which matches bitmaps that store four bytes
        // per pixel, such as ARGB_8888.
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        blur.setRadius(radius);
        blur.setInput(inputAllocation);
        blur.forEach(outputAllocation);
        outputAllocation.copyTo(output);
        // the source bitmap is recycled; only the blurred copy is returned
        source.recycle();
        renderScript.destroy();
        inputAllocation.destroy();
        outputAllocation.destroy();
        blur.destroy();
        return output;
    }
}
