/*
 * A RoundedImageView that loads resource images through UltimateImageLoaderHelper instead of
 * setting them directly, and can take its first image from the display XML attribute.
 */
package com.bellebex.ultimatefram.view.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.makeramen.roundedimageview.RoundedImageView;

public class UltimateImageView extends RoundedImageView {

	/**
	 * Skips init, so the display attribute is not read when the view is built in code.
	 */
	public UltimateImageView(Context context) {
		super(context);
	}
	
	public UltimateImageView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public UltimateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UltimateImageView);
		// An image the superclass already set from XML wins; display is then ignored and only a
		// warning is logged.
		if (getDrawable() != null) {
			UltimateLogger.w("Suggest use display attr!");
		} else {
			int rId = a.getResourceId(R.styleable.UltimateImageView_display, 0);
			if (rId != 0) {
				setImageResource(rId);
			}
		}
		a.recycle();
	}

	 @Override 
	 public void setImageResource(@DrawableRes int resId) {
		 // init also goes through this override, so the display image is loaded through the helper
		 // too.
		 UltimateImageLoaderHelper.loadImageByNormalOption(resId, this, UltimateImageLoaderHelper.LoadType.DRAWABLE);
	 }
}
