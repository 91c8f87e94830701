/*
 * Wraps a web view in a pull-to-refresh layout: a pull reloads whatever is showing, and page load
 * progress drives the refresh spinner. Markup passed to loadData is percent-encoded into a data
 * URL, and onRefresh decodes it back out of that URL to reload it.
 */
package com.bellebex.ultimatefram.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.net.RequestNet;
import com.bellebex.ultimatefram.util.UltimateUtils;

public class SwipeRefreshWebView extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {

	private WebView mWb;

	public SwipeRefreshWebView(Context context) {
		this(context, null);
	}

	public SwipeRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnRefreshListener(this);
		setColorSchemeColors(getResources().getIntArray(R.array.c_array_light));

		mWb = new CompatWebView(getContext());
		mWb.getSettings().setBuiltInZoomControls(true);
		mWb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mWb.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Any progress below 100 shows the spinner, including for loads started inside the
				// page; 100 hides it.
				if (newProgress == 100) {
					setRefreshing(false);
				} else {
					if (!isRefreshing()) {
						setRefreshing(true);
					}
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		addView(mWb);
	}

	/**
	 * Accepts any object and loads its String.valueOf form only when RequestNet.checkUrl passes.
	 */
	public void loadUrl(Object url) {
		if (RequestNet.checkUrl(url)) {
			mWb.loadUrl(String.valueOf(url));
		}
	}

	public void loadData(Object data) {
		// Percent-encodes the markup; when UltimateUtils.isEmpty reports the data empty, null is
		// passed instead.
		mWb.loadData(UltimateUtils.isEmpty(data) ? null : Uri.encode(data.toString()), "text/html;charset=UTF-8", null);
	}

	@Override
	public void onRefresh() {
		String url = mWb.getUrl();
		if (!UltimateUtils.isEmpty(url)) {
			// For content from loadData, the URL holds the encoded markup after the first comma.
			// It is decoded here, and loadData encodes it again.
			if (url.startsWith("data:text/html", 0)) {
				int intercept = url.indexOf(",");
				String data = Uri.decode(url.substring(intercept + 1));
				loadData(data);
			} else {
				// Other URLs go back through loadUrl, which loads nothing if RequestNet.checkUrl
				// rejects them.
				loadUrl(url);
			}
		} else {
			// With no page there is nothing to reload, so the spinner started by the pull is
			// stopped.
			setRefreshing(false);
		}
	}

	public WebView getWebView() {
		return mWb;
	}

	@SuppressLint("JavascriptInterface")
	public void addJavascriptInterface(Object object, String name) {
		mWb.addJavascriptInterface(object, name);
	}

	public void setWebViewClient(WebViewClient c) {
		mWb.setWebViewClient(c);
	}
}
