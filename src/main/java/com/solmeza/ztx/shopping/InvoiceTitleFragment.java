/*
 * Reuses the feedback screen's input to edit an invoice title. The input is prefilled from the
 * "text" argument, and the right title button returns the typed text under the "data" extra with
 * RESULT_OK.
 */
package com.solmeza.ztx.shopping;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solmeza.ztx.personal_center.FeedbackFrag;

public class InvoiceTitleFragment extends FeedbackFrag {
	@Override
	public void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);
		feedbackInput.setHint("请在这里填写发票抬头");
		setFlexTitle("发票抬头");
		setFlexRightText("确定");
		// 设置数据
		feedbackInput.setText(getArgument(new String[] { "text" }).get("text").toString());
	}

	@Override
	public void onRightClickListener() {
		// 返回数据
		Intent data = new Intent();
		data.putExtra("data", feedbackInput.getText().toString());
		setResult(Activity.RESULT_OK, data);
	}

}
