/*
 * Publishes a new post to a forum by reusing ApplyDynamicFragment's editor and image list.
 * initEvent stores the forum id and topic from the arguments and shows the topic with a leading
 * "#". The right title action uploads the text and images to the add endpoint with the topic as
 * the title. onConnComplete then toasts success, hides the keyboard and returns result 19 with
 * RESULT_OK.
 */
package com.solmeza.ztx.neighbor.postbar;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.neighbor.dynamic.ApplyDynamicFragment;

import java.util.Map;

public class PostPublishActivity extends ApplyDynamicFragment {
	private String forumId;
	private String topic;

	@Override
	public void initEvent(Bundle savedInstanceState) {
		Map<String, Object> data = getArgument(new String[] { "s_topic", "s_forumid" });
		forumId = data.get("s_forumid").toString();
		topic = data.get("s_topic").toString();
		// The topic is drawn before super.initEvent runs, and the title texts are set after it.
		setText(new int[] { R.id.tv_topic }, new String[] { "#" + topic });
		
		super.initEvent(savedInstanceState);
		setFlexTitle(R.string.text_publish_topic);
		setFlexRightText(getString(R.string.text_release));
	}

	@Override
	public int setContentView() {
		return R.layout.lay_apply_postbar;
	}
	
	@Override
	public void onConnComplete(String returnValue, int whatTag, Object[] params) {
		// Any completion, whatever its content or tag, is treated as a successful release.
		sendMessage(null, getString(R.string.text_release_success), null, MessageHandler.WHAT_TOAST);
		hideInput();
		setResult(19, Activity.RESULT_OK, null);
	}
	
	@Override
	public void onRightClickListener() {
		// Every image path except the last is uploaded, each under the key file[]; for example 4
		// entries send 3 files.
		String[] paramKeys = new String[imagePaths.size() - 1];
		RequestFileParams.FileParams[] fileParamses = new RequestFileParams.FileParams[imagePaths.size() - 1];
		for (int i = 0; i < paramKeys.length; i++) {
			fileParamses[i] = new RequestFileParams.FileParams(imagePaths.get(i), RequestFileParams.DEFAULT_SIZE_KBS);
		}
		for (int i = 0; i < paramKeys.length; i++) {
			paramKeys[i] = "file[]";
		}
		openUrl(AppConfig.ServerUrl.baseUrl + "/sns/forum/add",
				new RequestParams(new String[] { "sess_id", "forumid", "title", "text" }, new String[] {
						getSessId(), forumId, topic, TextUtils.isEmpty(contentEdit.getText()) ? "" : contentEdit.getText().toString() }),
				new RequestFileParams(paramKeys, fileParamses));
	}
}
