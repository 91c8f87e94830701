/*
 * Horizontal strip whose children are built one at a time by createItem and added by the caller.
 * Each child is a small divider stacked above a value and a money label. Its width and gravity
 * depend on where position falls relative to the middle index size / 2.
 */
package com.solmeza.ztx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.solmeza.ztx.R;

/**
 * 对折折算
 *
 */
public class HalvesView extends LinearLayout {

	/**
	 * Kept so that createItem can build its child views with the same context.
	 */
	private final Context context;

	public HalvesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initOrientation();
	}

	private void initOrientation() {
		setOrientation(HORIZONTAL);
	}

	/**
	 * Returns the view without adding it. Items left of the middle index get weight 1 and left
	 * gravity, and items right of it get weight 1 and right gravity. The middle item wraps its
	 * content and is centred, unless it is also the last item. With size 3, positions 0, 1 and 2
	 * give left, centre and right. With size 2 the middle index is 1, which is also the last, so
	 * it is weighted and right-aligned. Size 1 takes the same path.
	 */
	public View createItem(String value, int position, int size) {
		LinearLayout item = new LinearLayout(context);
		item.setOrientation(VERTICAL);

		TextView valueText = new TextView(context);
		valueText.setTextColor(getResources().getColor(R.color.c_ff7800));
		valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(40));
		valueText.setText(value);

		TextView tipText = new TextView(context);
		tipText.setTextColor(getResources().getColor(R.color.c_676767));
		tipText.setText(R.string.text_money);
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(28));

		LinearLayout top = new LinearLayout(context);
		top.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		top.setLayoutParams(childLp);
		top.addView(valueText);
		top.addView(tipText);

		View line = new View(context);
		// A 1dp wide, 3dp tall divider drawn above the value row.
		ViewGroup.LayoutParams lineLp = new ViewGroup.LayoutParams((int) ScreenInfo.dip2Px(1), (int) ScreenInfo.dip2Px(3));
		line.setLayoutParams(lineLp);
		line.setBackgroundResource(R.color.c_c9c9c9);

		if (size / 2 != position) {
			item.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,1));
			if (size / 2 > position) {
				item.setGravity(Gravity.LEFT);
			} else {
				item.setGravity(Gravity.RIGHT);
			}
		} else if (position == size - 1) {
			item.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			item.setGravity(Gravity.RIGHT);
		} else {
			item.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			item.setGravity(Gravity.CENTER);
		}

		item.addView(line);
		item.addView(top);

		return item;
	}
}
