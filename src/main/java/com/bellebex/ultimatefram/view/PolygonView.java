/*
 * Draws the shape chosen by mPolygonType in mPolygonColor, filled or outlined depending on
 * mIsHollow. init reads the type and colour once from styled attributes, and the setters replace
 * the fields afterwards. onDraw sets style and colour on the shared Paint on each call, then
 * draws. Of the enum values, only triangle has a drawing branch, so the other types leave the view
 * blank.
 */
package com.bellebex.ultimatefram.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.bellebex.ultimatefram.R;

public class PolygonView extends View {

	public static enum Polygon {
		square, triangle, trapezoid, circle, pentagon
	}

	private Polygon mPolygonType = Polygon.square;
	private int mPolygonColor;
	private int mLineColor = 0xFF000000;
	private boolean mIsHollow;
	private Paint mPaint;

	public PolygonView(Context context) {
		this(context, null);
	}

	public PolygonView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PolygonView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	@TargetApi(value = 21)
	public PolygonView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		TypedArray arr = getContext().obtainStyledAttributes(attrs,
				R.styleable.PolygonView);
		// The attribute is an ordinal into Polygon; the default 1 selects triangle, and a value
		// outside 0 to 4 makes values()[typeIndex] throw ArrayIndexOutOfBoundsException.
		int typeIndex = arr.getInt(R.styleable.PolygonView_polygonType, 1);
		mPolygonColor = arr.getColor(R.styleable.PolygonView_polygonColor,
				0xFF000000);
		mPolygonType = Polygon.values()[typeIndex];
		// Recycling returns the TypedArray to the shared pool, so it must not be read afterwards.
		arr.recycle();
		mPaint = new Paint();
	}

	/**
	 * These setters only store the value; nothing here invalidates the view, so changes appear at
	 * the next redraw.
	 */
	public void setHollow(boolean isHollow) {
		mIsHollow = isHollow;
	}

	public void setLineColor(int color) {
		mLineColor = color;
	}

	public void setPolygonColor(int color) {
		mPolygonColor = color;
	}

	public void setPolygonType(Polygon type) {
		mPolygonType = type;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
	    mPaint.setStyle(mIsHollow ? Paint.Style.STROKE : Paint.Style.FILL);
	    mPaint.setColor(mPolygonColor);
		switch (mPolygonType) {
		case triangle:
			Path path = new Path();
			// Apex at the top centre, base along the bottom edge: with w 100 and h 80 the points
			// are (50,0), (100,80) and (0,80), with w / 2 rounded down for odd widths.
			path.moveTo(w / 2, 0);
			path.lineTo(w, h);
			path.lineTo(0, h);
			path.close();
			canvas.drawPath(path, mPaint);
			break;
		}
	}

}
