/*
 * Hands a downward drag to the parent when the page is scrolled to the top, so a paging container
 * can take the gesture, and otherwise keeps the parent from intercepting. Each down event resets
 * mInterceptTouch and notes whether scrollY is 0. A move more than 2 px down in that state clears
 * the flag and stops dispatch to the WebView until the next down. Links open inside this view
 * through its own client.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** 
 * WebView 分页处理
 */
public class PaginationWebView extends WebView {

	private boolean mAllowDragBottom = true;
	private boolean mInterceptTouch = true;
	private float mLastY;

	public PaginationWebView(Context context) {
		this(context, null);
	}

	public PaginationWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PaginationWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWebViewClient(new PaginationWebClient());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			mInterceptTouch = true;
			mAllowDragBottom = getScrollY() == 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mInterceptTouch) {
				getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
			// mLastY is only set on down, so this measures total downward movement since the touch
			// began.
			if (mAllowDragBottom && y - mLastY > 2) {
				mInterceptTouch = false;
				getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
			break;
		}
		getParent().requestDisallowInterceptTouchEvent(mInterceptTouch);
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isScrolled = super.onTouchEvent(event);
		// After the WebView handles the event, the parent is again asked not to intercept.
		getParent().requestDisallowInterceptTouchEvent(true);
		return isScrolled;
	}

	private class PaginationWebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps navigation inside this view.
			view.loadUrl(url);
			return true;
		}

	}

}
