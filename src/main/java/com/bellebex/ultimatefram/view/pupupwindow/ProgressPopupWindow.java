/*
 * A progress popup with a spinner, a message line and a progress label; the back key cannot close
 * it. Its size is 65% by 30% of the screen width. initEvent gives the lin_temp container a
 * half-transparent black rounded background. setDefaultContentBackGround switches that to opaque
 * white and darkens the progress text to match. setMessage shows the message line and onDismiss
 * hides it again, so each showing needs a fresh setMessage call.
 */
package com.bellebex.ultimatefram.view.pupupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateUtils;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class ProgressPopupWindow extends UltimatePopupWindow {

	private CircularProgressBar progress;
	private TextView tvMessage;
	private TextView tvProgress;
	private View contentView;

	public ProgressPopupWindow(Context context) {
		super(context, R.layout.lay_popup_progress, (int) (ScreenInfo
				.getWidth() * 0.65), (int) (ScreenInfo.getWidth() * 0.3), true);
	}

	@Override
	protected void initView() {
		progress = (CircularProgressBar) findViewById(R.id.pro_bar);
		tvMessage = (TextView) findViewById(R.id.tv_message);
		tvProgress = (TextView) findViewById(R.id.tv_progress);
	}

	@Override
	protected void initEvent() {
		this.setBackPressEnable(false);
		contentView = findViewById(R.id.lin_temp);
		float r = ScreenInfo.dip2Px(3);
		float[] o = { r, r, r, r, r, r, r, r };
		RoundRectShape rs = new RoundRectShape(o, null, null);
		ShapeDrawable drawable = new ShapeDrawable(rs);
		drawable.getPaint().setColor(Color.BLACK);
		// An alpha of 127 out of 255 makes the black roughly half transparent.
		drawable.setAlpha(127);
		contentView.setBackgroundDrawable(drawable);
	}

	public ProgressPopupWindow setMessage(String message) {
		// An empty message keeps whatever text was shown before, but the line is made visible
		// either way.
		if (!UltimateUtils.isEmpty(message)) {
			tvMessage.setText(message);
		}
		tvMessage.setVisibility(View.VISIBLE);
		return this;
	}

	public ProgressPopupWindow setContentBackGround(Drawable drawable) {
		contentView.setBackgroundDrawable(drawable);
		return this;
	}

	public void setDefaultContentBackGround() {
		float r = ScreenInfo.dip2Px(3);
		float[] o = { r, r, r, r, r, r, r, r };
		RoundRectShape rs = new RoundRectShape(o, null, null);
		ShapeDrawable drawable = new ShapeDrawable(rs);
		drawable.getPaint().setColor(Color.WHITE);
		contentView.setBackgroundDrawable(drawable);

		// The progress text is switched to a dark color so it stays readable on the white
		// background.
		tvProgress.setTextColor(contentView.getContext().getResources()
				.getColor(R.color.c_343434));
	}

	public void setProgress(String value) {
		tvProgress.setText(value);
	}

	@Override
	public void onDismiss() {
		super.onDismiss();
		// Hiding the message here means a later show without setMessage displays only the spinner
		// and the progress label.
		tvMessage.setVisibility(View.GONE);
	}
}
