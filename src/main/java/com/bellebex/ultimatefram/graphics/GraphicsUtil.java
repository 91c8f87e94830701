/*
 * Static helpers that report how many bytes a bitmap really occupies and how much height and width
 * a Paint's text takes.
 */
package com.bellebex.ultimatefram.graphics;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Build;

/**
 * 图形相关工具
 */
public class GraphicsUtil {

    /**
     * 位图实际占用的内存字节数
     */
    public static int getBitmapAllocationByteCount(Bitmap bitmap) {
        // From KitKat on, getAllocationByteCount counts the whole buffer behind the bitmap, which
        // can be larger than getByteCount when a bitmap is reused with a smaller size; older
        // releases only offer getByteCount.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            return bitmap.getAllocationByteCount();
        return bitmap.getByteCount();
    }

    /**
     * 画笔绘制文字的高度
     */
    public static float getPaintFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative (above the baseline), so descent - ascent is the full line height;
        // for example ascent -28 and descent 7 give 35.
        return fm.descent - fm.ascent;
    }

    /**
     * 画笔绘制文字的宽度
     */
    public static float getPaintFontWidth(Paint paint, String text) {
        return paint.measureText(text);
    }
}
