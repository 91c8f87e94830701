/*
 * Shows web content in the inherited webView, either by loading s_url directly or by requesting it
 * with key and value arguments and rendering the content field of the JSON reply.
 */
package com.solmeza.ztx.personal_center;

import android.os.Bundle;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.solmeza.ztx.service.NotifyDetailFragment;

import java.util.Map;

public class WebViewFragment extends NotifyDetailFragment {

	@Override
	public void initEvent(Bundle savedInstanceState) {
		setOnFlexibleClickListener();
		Map<String, Object> paras = getArgument("s_title", "s_url", "b_designated");
		setFlexTitle(UltimateUtils.getString(paras.get("s_title")));
		// b_designated must be supplied, because the cast unboxes it; true loads the page
		// directly, false posts to s_url with the keys and values arrays paired by index.
		if ((Boolean) paras.get("b_designated")) {
			webView.loadUrl(paras.get("s_url"));
		} else {
			openUrl(UltimateUtils.getString(paras.get("s_url")), new RequestParams(getArguments().getStringArray("keys"), getArguments().getStringArray("values")));
		}
	}

	@Override
	public void onConnComplete(String message, int method, Object[] addition) {
		Map<String, Object> info = JsonFormat.formatJson(message, new String[] { "content", "title" });
		// A non-empty title in the reply overrides the title taken from the arguments.
		if (!isEmpty(info.get("title"))) {
			setFlexTitle(info.get("title").toString());
		}
		webView.loadData(info.get("content"));
	}
}
