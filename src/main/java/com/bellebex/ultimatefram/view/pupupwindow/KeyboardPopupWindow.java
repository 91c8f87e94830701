/*
 * A numeric keypad popup that types into a fixed sequence of TextViews passed to setTextView; that
 * call must come before any key press. Each digit or point key fills the first empty view, and
 * delete clears the last non-empty one. Filling the final view fires onSubmit when a listener is
 * set and the combined text length equals the view count.
 */
package com.bellebex.ultimatefram.view.pupupwindow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.ScreenInfo;

public class KeyboardPopupWindow extends UltimatePopupWindow implements
		View.OnClickListener {

	private TextView[] tvs;

	private OnSubmitListener mListener;

	public KeyboardPopupWindow(Context context) {
		// The keypad spans the full width and 35% of the screen height.
		super(context, R.layout.lay_popup_keyboard, ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (ScreenInfo.getHeight() * 0.35), true);
	}

	@Override
	public void initView() {
	}

	@Override
	public void initEvent() {
		// Registers this window for all twelve keys: the ten digits, delete and the decimal point.
		setOnClick(this, R.id.tv_one, R.id.tv_two, R.id.tv_three,
				R.id.tv_four, R.id.tv_five, R.id.tv_six, R.id.tv_seven,
				R.id.tv_eight, R.id.tv_nine, R.id.tv_zero, R.id.tv_ic_del,
				R.id.tv_point);
		this.setAnimationStyle(R.style.DialogTransBottomAnim);
	}

	@Override
	public void onClick(View v) {
		findViewById(R.id.tv_one);
		int id = v.getId();
		if (id == R.id.tv_one) {
			setValue(String.valueOf(1));
		} else if (id == R.id.tv_two) {
			setValue(String.valueOf(2));
		} else if (id == R.id.tv_three) {
			setValue(String.valueOf(3));
		} else if (id == R.id.tv_four) {
			setValue(String.valueOf(4));
		} else if (id == R.id.tv_five) {
			setValue(String.valueOf(5));
		} else if (id == R.id.tv_six) {
			setValue(String.valueOf(6));
		} else if (id == R.id.tv_seven) {
			setValue(String.valueOf(7));
		} else if (id == R.id.tv_eight) {
			setValue(String.valueOf(8));
		} else if (id == R.id.tv_nine) {
			setValue(String.valueOf(9));
		} else if (id == R.id.tv_zero) {
			setValue(String.valueOf(0));
		} else if (id == R.id.tv_point) {
			setValue(".");
		} else if (id == R.id.tv_ic_del) {
			delValue();
		}
	}

	/**
	 * Disabling the point key stops it from receiving clicks, so only digits can be entered.
	 */
	public void setPointEnable(boolean enable) {
		findViewById(R.id.tv_point).setEnabled(enable);
	}

	public KeyboardPopupWindow setTextView(TextView... tvs) {
		this.tvs = tvs;
		return this;
	}

	public KeyboardPopupWindow delValue() {
		// Scans from the end and clears one view only. With "1", "2" and "", the second view is
		// cleared; if every view is empty, nothing changes.
		for (int i = tvs.length - 1; i >= 0; i--) {
			if (!TextUtils.isEmpty(tvs[i].getText())) {
				tvs[i].setText("");
				break;
			}
		}
		return this;
	}

	private void setValue(String value) {
		// Each key press writes into just the first empty view. With "1", "" and "", pressing 5
		// fills the second view. When every view is full, the press is ignored.
		for (int i = 0; i < tvs.length; i++) {
			if (!TextUtils.isEmpty(tvs[i].getText())) {
				continue;
			}
			tvs[i].setText(value);
			if (i == tvs.length - 1 && mListener != null) {
				StringBuffer sb = new StringBuffer();
				for (TextView tv : tvs) {
					sb.append(tv.getText());
				}
				// Each key writes one character, so a total length equal to the view count means
				// every view holds exactly one character.
				if (!TextUtils.isEmpty(sb) && sb.length() == tvs.length) {
					mListener.onSubmit();
				}
			}
			break;
		}
	}

	public void setOnSubmitListener(OnSubmitListener listener) {
		this.mListener = listener;
	}

	public interface OnSubmitListener {
		public void onSubmit();
	}
}
