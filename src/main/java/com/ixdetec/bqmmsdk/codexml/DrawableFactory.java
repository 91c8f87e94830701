/*
 * Builds Android Drawables in code: bitmaps and nine-patches read from the app's assets, and
 * StateListDrawable backgrounds made from GradientDrawable fills or asset images. The image-based
 * state lists call the asset loaders once for each entry, so every build opens and decodes the
 * files again. The methods keep no state and return new drawables on every call, so each result
 * can go to its own view. In a state list the first entry whose states match the view wins, so
 * disabled or more specific entries are added before the enabled fallback.
 */
package com.ixdetec.bqmmsdk.codexml;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

import com.ixdetec.common.util.DensityUtil;

import java.io.IOException;
import java.io.InputStream;

/*
 *加载图片生成drawable
 *生成 stateDrawable
 *加载图片生成 ninepatchDrawable
 */
public final class DrawableFactory {
	
	/**
	 * Opens the asset at a path inside the assets folder and decodes it. If opening or reading
	 * throws IOException, the stack trace is printed and the returned BitmapDrawable is built
	 * around a null bitmap instead of the method failing.
	 */
	public static Drawable loadAssetDrawable(String pic,Context context)
	{
		AssetManager am=context.getResources().getAssets();
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			is=am.open(pic);
			bitmap=BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new BitmapDrawable(bitmap);
	}
	
	/**
	 * Both gradient stops use the same colour, so the result is a flat fill of color.
	 */
	private static GradientDrawable createSolidGradientDrawable(int color)
	{
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color,color});
	}
	
	/**
	 * Decodes the asset and wraps it in a NinePatchDrawable built from whatever nine-patch chunk
	 * the decoded bitmap carries.
	 */
	public static Drawable loadNinePatchDrawable(String pic,Context context)
	{
		InputStream is = null;
		try {
			is = context.getResources().getAssets().open(pic);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bitmap=BitmapFactory.decodeStream(is);
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		byte[] chunk=bitmap.getNinePatchChunk();
		NinePatch.isNinePatchChunk(chunk);
		NinePatchDrawable d;
		// An empty Rect gives the drawable no padding, and the null source name leaves it unnamed.
		d=new NinePatchDrawable(bitmap,chunk,new Rect(), null);
		return d;
	}

	/**
	 * Checked, focused, selected and pressed each get their own GradientDrawable, all filled with
	 * 0xFFEFEFEF. Any other enabled view gets 0xFFFFFFFF.
	 */
	private static StateListDrawable createCheckedStateDrawable(){
		StateListDrawable stateListDrawable=new StateListDrawable();
		GradientDrawable gd1=new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFEFEFEF,0xFFEFEFEF});
		stateListDrawable.addState(new int[]{android.R.attr.state_checked}, gd1);
		GradientDrawable gd2=new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFEFEFEF,0xFFEFEFEF});
		stateListDrawable.addState(new int[]{android.R.attr.state_focused}, gd2);
		GradientDrawable gd3=new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFEFEFEF,0xFFEFEFEF});
		stateListDrawable.addState(new int[]{android.R.attr.state_selected}, gd3);
		GradientDrawable gd4=new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFEFEFEF,0xFFEFEFEF});
		stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, gd4);
		GradientDrawable gd5=new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFFFFFFF,0xFFFFFFFF});
		// Enabled goes last because nearly every view is enabled, so an enabled entry placed first
		// would hide the others. For example, an enabled, pressed view reaches the pressed entry
		// first and draws 0xFFEFEFEF.
		stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, gd5);
		return stateListDrawable;
	}

	/**
	 * Focused and pressed share one fill of 0x6633b5e5, whose alpha of 0x66 makes it partly
	 * see-through. Other enabled views get a fully transparent fill.
	 */
	private static StateListDrawable createFillStateDrawable(){
		StateListDrawable stateListDrawable=new StateListDrawable();
		GradientDrawable gd1=new GradientDrawable();
		gd1.setColor(0x6633b5e5);
		GradientDrawable gd2=new GradientDrawable();
		gd2.setColor(0x00000000);
		stateListDrawable.addState(new int[]{android.R.attr.state_focused}, gd1);
		stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, gd1);
		stateListDrawable.addState(new int[]{android.R.attr.state_enabled},gd2);
		return stateListDrawable;
	}
	
	/**
	 * Has the same entries as createFillStateDrawable plus a leading disabled entry. Because of
	 * that entry, a disabled view that is also focused stays transparent instead of tinted.
	 */
	public static StateListDrawable createTabStateDrawable(){
		GradientDrawable gd0=new GradientDrawable();
		gd0.setColor(0x00000000);
		GradientDrawable gd1=new GradientDrawable();
		gd1.setColor(0x6633b5e5);
		GradientDrawable gd2=new GradientDrawable();
		gd2.setColor(0x00000000);
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, gd0);
		stateListDrawable.addState(new int[]{android.R.attr.state_focused}, gd1);
		stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, gd1);
		stateListDrawable.addState(new int[]{android.R.attr.state_enabled},gd2);
		return stateListDrawable;
	}
	
	/**
	 * The disabled and enabled fills get a 1-pixel 0xFFbcbcbc outline and a corner radius of 5
	 * pixels. The focused/pressed tint has neither.
	 */
	public static StateListDrawable createBorderStateDrawable(){
		StateListDrawable stateListDrawable=new StateListDrawable();
		GradientDrawable gd0=new GradientDrawable();
		gd0.setColor(0x00000000);
		gd0.setStroke(1, 0xFFbcbcbc);
		gd0.setCornerRadius(5);
		GradientDrawable gd1=new GradientDrawable();
		gd1.setColor(0x6633b5e5);
		GradientDrawable gd2=new GradientDrawable();
		gd2.setColor(0x00000000);
		gd2.setStroke(1, 0xFFbcbcbc);
		gd2.setCornerRadius(5);
		stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, gd0);
		stateListDrawable.addState(new int[]{android.R.attr.state_focused}, gd1);
		stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, gd1);
		stateListDrawable.addState(new int[]{android.R.attr.state_enabled},gd2);
		return stateListDrawable;
	}
	
	/**
	 * Chooses among asset icons by the focused, selected and pressed flags, where a minus sign
	 * means the state must be absent. For example, a view that is selected but neither focused nor
	 * pressed fails the first entry, which needs not-selected, and gets bqmm_icon_more_pressed.png
	 * from the second.
	 */
	private static StateListDrawable createMoreButtonDrawable(Context context){
		StateListDrawable stateListDrawable=new StateListDrawable();
		stateListDrawable.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed}, loadAssetDrawable("bqmm_icon_more_nor.png", context));
		stateListDrawable.addState(new int[]{-android.R.attr.state_focused, android.R.attr.state_selected, -android.R.attr.state_pressed}, loadAssetDrawable("bqmm_icon_more_pressed.png", context));
		stateListDrawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_selected, -android.R.attr.state_pressed}, loadAssetDrawable("bqmm_icon_keyboard_nor.png", context));
		stateListDrawable.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_pressed}, loadAssetDrawable("bqmm_icon_more_pressed.png", context));
		return stateListDrawable;
	}
	
	/**
	 * Focused, pressed, long-pressable and selected all map to one 0x66bcbcbc fill. A view in none
	 * of these states gets no drawable from this list.
	 */
	private static StateListDrawable createRoundedStateDrawable() {
		GradientDrawable gd0=new GradientDrawable();
		gd0.setColor(0x00000000);
		gd0.setCornerRadius(5);
		GradientDrawable gdtap=new GradientDrawable();
		gdtap.setColor(0x66bcbcbc);
		GradientDrawable gd2=new GradientDrawable();
		gd2.setColor(0x00000000);
		gd2.setCornerRadius(5);
		StateListDrawable stateListDrawable=new StateListDrawable();
		stateListDrawable.addState(new int[]{android.R.attr.state_focused}, gdtap);
		stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, gdtap);
		stateListDrawable.addState(new int[] { android.R.attr.state_long_pressable }, gdtap);
		stateListDrawable.addState(new int[] { android.R.attr.state_selected },gdtap);
		return stateListDrawable;
	}

	/**
	 * Disabled views get a 0x55000000 fill and focused views a 0xaaffffff fill. setSize gives each
	 * one an intrinsic width and height of DensityUtil.dpToPx(context, 5).
	 */
	private static StateListDrawable createSizedStateDrawable(Context context){
		GradientDrawable gd0=new GradientDrawable();
		gd0.setColor(0x55000000);
		gd0.setSize(DensityUtil.dpToPx(context, 5), DensityUtil.dpToPx(context, 5));
		GradientDrawable gd2=new GradientDrawable();
		gd2.setColor(0xaaffffff);
		gd2.setSize(DensityUtil.dpToPx(context, 5), DensityUtil.dpToPx(context, 5));
		StateListDrawable stateListDrawable=new StateListDrawable();
		stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, gd0);
		stateListDrawable.addState(new int[]{android.R.attr.state_focused}, gd2);
		return stateListDrawable;
	}
	
	/**
	 * Checked comes before enabled, so a checked view shows bqmm_point_selected.9.png and any
	 * other enabled view shows bqmm_point_normal.9.png.
	 */
	public static Drawable createPointStateDrawable(Context context){
		StateListDrawable stateListDrawable=new StateListDrawable();
		stateListDrawable.addState(new int[]{android.R.attr.state_checked},loadNinePatchDrawable("bqmm_point_selected.9.png", context));
		stateListDrawable.addState(new int[]{android.R.attr.state_enabled},loadNinePatchDrawable("bqmm_point_normal.9.png", context));
		return stateListDrawable;
	}
}
