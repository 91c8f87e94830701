/*
 * Edits the user's signature by reusing FeedbackFrag's text input: it prefills the current
 * signature, and the save button posts the text to upSignature.
 */
package com.solmeza.ztx.personal_center;

import android.app.Activity;
import android.os.Bundle;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

public class SignatureFragment extends FeedbackFrag {

	@Override
	public void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);
		setFlexTitle(R.string.text_individuality_signature);
		setFlexRightText(R.string.text_save);
		// The s_signature argument prefills the input; when it is empty the input gets a hint
		// instead.
		String signature = getArguments().getString("s_signature");
		if (!isEmpty(signature)) {
			feedbackInput.setText(signature);
		} else {
			feedbackInput.setHint("请输入个性签名!");
		}
	}

	@Override
	public void onConnComplete(String message, int method, Object[] addition) {
		sendMessage(null, getString(R.string.text_publish_success), null, MessageHandler.WHAT_TOAST);
		// Reports RESULT_OK with code 13 and no data once the upload succeeds.
		setResult(13, Activity.RESULT_OK, null);
	}

	@Override
	public void onRightClickListener() {
		openUrl(AppConfig.ServerUrl.baseUrl + "/user/myinfo/upSignature", new RequestParams(new String[] { "sess_id", "signature" }, new String[] { getSessId(), feedbackInput.getText().toString() }));
	}
}
