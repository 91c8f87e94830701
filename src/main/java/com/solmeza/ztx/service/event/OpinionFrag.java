/*
 * Submits an opinion made of a nickname, content, a phone number and a verification code, and runs
 * a 60-second countdown on the get-code button. Each code request stores its send time in the
 * ui_display preference. On start-up the time elapsed since that stamp is checked, so the
 * countdown resumes when the screen is reopened within 60 seconds. The fragment is its own
 * Runnable: startCountdown posts it one second ahead, and run updates the button or re-enables it.
 * A successful submit opens MyOpinionFrag, the same screen the bar's right button opens.
 */
package com.solmeza.ztx.service.event;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.Relevance;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

public class OpinionFrag extends UltimateNetFrag implements View.OnClickListener, Runnable {

	// 获取验证码剩余毫秒数
	private long millis;

	@Override
	public int setContentView() {
		return R.layout.lay_house_hold;
	}

	@Override
	public void initView() {

	}

	@Override
	public void initEvent(Bundle bundle) {
		setOnFlexibleClickListener();
		setFlexRightText("我的意见");
		setOnClick(this, R.id.tv_submit, R.id.tv_get_verificationCode);
		Relevance.relevanceView(
				new TextView[] { (TextView) findViewById(R.id.et_nickname),
						(TextView) findViewById(R.id.et_content),
						(TextView) findViewById(R.id.et_phone_num),
						(TextView) findViewById(R.id.et_verifiCode) },
				findViewById(R.id.tv_submit));
		Relevance.relevanceView(
				(TextView) findViewById(R.id.et_phone_num),
				findViewById(R.id.tv_get_verificationCode), 11);
		compatTextSize(R.id.et_nickname, R.id.et_content, R.id.et_phone_num,
				R.id.et_verifiCode);
		mCompatible.compatHeight(R.id.tv_submit, 138);

		// For example, a code sent 15000 ms ago gives intervalTime 15000, so the countdown resumes
		// with millis 45000.
		long intervalTime = System.currentTimeMillis()
				- (Long) getPreference("ui_display",
						new String[] { "l_verify_code_60" }).get(
						"l_verify_code_60");
		if (intervalTime < 60000) {
			millis = 60000 - intervalTime;
			startCountdown();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_submit:
			// Type 1 marks this as a submit so onConnComplete can tell it apart; the phone number
			// is sent twice, as mobile and as opinion_mobile.
			openUrl(AppConfig.ServerUrl.baseUrl + "/government/opinion/add",
					new RequestParams(new String[] { "sess_id", "name",
							"content", "mobile", "opinion_code_verify",
							"opinion_mobile" }, new String[] { getSessId(),
							getTextViewText(R.id.et_nickname),
							getTextViewText(R.id.et_content),
							getTextViewText(R.id.et_phone_num),
							getTextViewText(R.id.et_verifiCode),
							getTextViewText(R.id.et_phone_num) }), 1);
			break;

		case R.id.tv_get_verificationCode:
			openUrl(
					AppConfig.ServerUrl.baseUrl
							+ "/government/opinion/getVerityCode",
					new RequestParams(new String[] { "sess_id", "mobile" },
							new String[] { getSessId(),
									getTextViewText(R.id.et_phone_num) }));
			break;
		}
	}

	@Override
	public void onConnComplete(String result, int type, Object... params) {
		// Every type other than 1 is handled as a code request.
		switch (type) {
		default: // 获取验证码
			sendMessage(null, "验证码已发送至您的手机", null, MessageHandler.WHAT_TOAST);
			// The send time is saved before the countdown starts so a recreated fragment can
			// resume with the time left.
			editPreference("ui_display", new String[] { "l_verify_code_60" },
					new Object[] { System.currentTimeMillis() });
			millis = 60000;
			startCountdown();
			break;
			
		case 1:
			sendMessage(null, "提交成功", null, MessageHandler.WHAT_TOAST);
			// Opens the user's opinion list over this form.
			onRightClickListener();
			break;
		}
	}

	@Override
	public void onRightClickListener() {
		replaceFragment(new MyOpinionFrag(), true);
	}

	/**
	 * The first tick is posted one second ahead and the button is disabled and shrunk to a smaller
	 * text size; run later restores size 40.
	 */
	private void startCountdown() {
		postDelay(this, 1000);
		compatTextSize(R.id.tv_get_verificationCode, 30F);
		setEnable(R.id.tv_get_verificationCode, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes pending ticks so run no longer fires after the fragment is destroyed.
		removeCallback(this);
	}

	@Override
	public void run() {
		if (millis <= 0) {
			removeCallback(this);
			setText(R.id.tv_get_verificationCode, R.string.text_testGetCode);
			compatTextSize(R.id.tv_get_verificationCode, 40F);
			setEnable(R.id.tv_get_verificationCode, true);
		} else {
			// millis / 1000 drops the remainder, e.g. 45500 shows 45. The next tick is posted
			// before millis is lowered by 1000.
			setText(R.id.tv_get_verificationCode,
					getString(R.string.text_f_obtain_verify_code,
							millis / 1000));
			postDelay(this, 1000);
			millis -= 1000;
		}
	}
}
