/*
 * TextView that takes its typeface from a font file under assets. A static map shared by every
 * instance keeps one Typeface per asset path, so each file is read once per process.
 * Initialisation applies the bundled icon font, and callers may switch to another asset font or to
 * the system default.
 */
package com.bellebex.ultimatefram.view.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

/**
 * 使用assets中字体的TextView，默认使用图标字体
 */
public class TypefaceTextView extends CompatTextView {

    /**
     * Path relative to the assets root; the icon font used by init and by setTypefaceSelect.
     */
    private static final String DEFAULT_TYPEFACE_PATH = "ultimateIconfont/iconfont.ttf";
    // 字体缓存，同一字体文件只创建一次
    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    public TypefaceTextView(Context context) {
        super(context);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        // The parent's init runs first; the font is applied after it.
        super.init(context, attrs);
        setTypefacePath(DEFAULT_TYPEFACE_PATH);
    }

    /**
     * @param assetPath 字体在assets中的路径
     */
    public void setTypefacePath(String assetPath) {
        // On a miss the font is created from assets and stored under its path; later calls reuse
        // the same object.
        Typeface typeface = TYPEFACES.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), assetPath);
            TYPEFACES.put(assetPath, typeface);
        }
        setTypeface(typeface);
    }

    /**
     * @param select 0为系统字体，1为图标字体
     */
    public void setTypefaceSelect(int select) {
        // Any value other than 0 selects the icon font; for example, 2 behaves like 1.
        if (select == 0) {
            setTypeface(Typeface.DEFAULT);
        } else {
            setTypefacePath(DEFAULT_TYPEFACE_PATH);
        }
    }
}
