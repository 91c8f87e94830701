/*
 * Shows a row of tappable action cells in a popup placed to the left of an anchor view. build()
 * creates the LinearLayout content view and its rounded background. It must run before
 * setActionText, setContentBackGround or getText, because all three use that view. setActionText
 * turns each string array into a centered cell of text views, stores the cell's index as its tag,
 * and puts thin divider views between cells. onClick reads that tag back and passes it, with the
 * window's own tag and flag, to the registered listener.
 */
package com.bellebex.ultimatefram.view.pupupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.textview.TypefaceTextView;

public class ActionPopupWindow extends UltimatePopupWindow implements
		View.OnClickListener {

	private LinearLayout mContentView;

	private OnActionItemClickListener mActionListener;

	public ActionPopupWindow(Context context) {
		// The popup is 540 scaled units wide, exactly two 270-unit cells, and its height wraps the
		// cells.
		super(context, (int) (ScreenInfo.getScale() * 540),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

	@Override
	public void initView() {

	}

	@Override
	public void initEvent() {
		this.setOutsideTouchable(true);
		this.setAdjustInputMethod(true);
		this.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
	}

	private void setBackGround() {
		// The eight values are the x and y radii of the four corners, all 3dp; the null inset
		// arguments make the rectangle solid rather than a ring.
		float r = ScreenInfo.dip2Px(3);
		float[] o = { r, r, r, r, r, r, r, r };
		RoundRectShape rs = new RoundRectShape(o, null, null);
		ShapeDrawable drawable = new ShapeDrawable(rs);
		drawable.getPaint().setColor(
				this.getContext().getResources().getColor(R.color.c_676767));
		mContentView.setBackgroundDrawable(drawable);
	}

	public ActionPopupWindow build() {
		mContentView = new LinearLayout(this.getContext());
		// The window itself handles key events. The view is made focusable because key events only
		// reach a focused view.
		mContentView.setOnKeyListener(this);
		mContentView.setFocusable(true);
		mContentView.setFocusableInTouchMode(true);
		this.setContentView(mContentView);
		setBackGround();
		return this;
	}

	/**
	 * Each inner array becomes one cell. Its first string is drawn larger as the heading, and any
	 * further strings are drawn smaller beneath or beside it in the cell's default horizontal
	 * layout.
	 */
	public ActionPopupWindow setActionText(String[][] items) {
		for (int i = 0; i < items.length; i++) {
			String[] item = items[i];

			LinearLayout linearLayout = new LinearLayout(this.getContext());
			linearLayout.setGravity(Gravity.CENTER);

			// Each cell has a fixed size of 270 by 120 scaled units, so cells do not stretch to
			// fill the window.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					(int) (ScreenInfo.getScale() * 270),
					(int) (ScreenInfo.getScale() * 120));
			linearLayout.setLayoutParams(params);

			for (int j = 0; j < item.length; j++) {
				TypefaceTextView tv = new TypefaceTextView(getContext());
				tv.setText(item[j]);
				tv.setTextColor(Color.WHITE);
				if (j == 0) {
					tv.setTextSize(60f);
					tv.setPadding((int) ScreenInfo.dip2Px(5), 0,
							(int) ScreenInfo.dip2Px(5),
							(int) ScreenInfo.dip2Px(2));
				} else {
					tv.setTextSize(47f);
					tv.setPadding((int) ScreenInfo.dip2Px(5), 0,
							(int) ScreenInfo.dip2Px(5), 0);
				}
				linearLayout.addView(tv);
			}

			mContentView.addView(linearLayout);
			// The tag is the row index i, which onClick casts back to Integer and reports as the
			// position.
			linearLayout.setTag(i);
			linearLayout.setOnClickListener(this);

			View view = new View(getContext());
			// The divider is 1 pixel wide and as tall as the row, less 5dp at the top and 5dp at
			// the bottom.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1,
					LinearLayout.LayoutParams.MATCH_PARENT);
			lp.setMargins(0, (int) ScreenInfo.dip2Px(5), 0,
					(int) ScreenInfo.dip2Px(5));
			view.setLayoutParams(lp);
			view.setBackgroundColor(getContext().getResources().getColor(
					R.color.c_4d4d4d));
			mContentView.addView(view);
		}
		// Every item added a trailing divider, so dropping the last child leaves cells and
		// dividers alternating. For 3 items, 6 children become 5: cell, divider, cell, divider,
		// cell.
		mContentView.removeViewAt(mContentView.getChildCount() - 1);
		return this;
	}

	/**
	 * This replaces the rounded background set in build, so it must be called after build.
	 */
	public void setContentBackGround(Drawable drawable) {
		mContentView.setBackgroundDrawable(drawable);
	}

	/**
	 * x is the anchor's left edge minus the popup width minus 10, so the popup's right edge sits
	 * 10 pixels left of the anchor. y lines the popup's top up with the anchor's top.
	 */
	public void show(View anchor) {
		int[] local = new int[2];
		anchor.getLocationOnScreen(local);
		this.showAtLocation(anchor, Gravity.NO_GRAVITY,
				local[0] - getWidth() - 10, local[1]);
	}

	@Override
	public void onClick(View v) {
		if (mActionListener != null) {
			mActionListener.onActionItemClick(ActionPopupWindow.this, (Integer) v.getTag(),getTag(),getFlag());
		}
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.mActionListener = listener;
	}

	public interface OnActionItemClickListener {
		void onActionItemClick(ActionPopupWindow window, int position,Object tag,int flag);
	}
	
	/**
	 * position is the item index that onActionItemClick reports; a divider follows each item, so
	 * item k is child 2k. Returns that item's second string.
	 */
	public CharSequence getText(int position) {
		ViewGroup group = (ViewGroup) mContentView.getChildAt(position * 2);
		// The item must have been given at least two strings, or getChildAt(1) returns null.
		TextView tv = (TextView) group.getChildAt(1);
		return tv.getText();
	}
}
