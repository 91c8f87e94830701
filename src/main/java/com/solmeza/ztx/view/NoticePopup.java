/*
 * Popup that shows a name, a notice and three optional promotion lines, and closes when tv_close
 * is tapped. bindNotice fills it after construction. When all three builders are empty, one
 * fallback line goes into the reduction view. Otherwise each empty line is hidden and each
 * non-empty one gets styled first-character spans.
 */
package com.solmeza.ztx.view;

import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.view.pupupwindow.UltimatePopupWindow;
import com.solmeza.ztx.R;

/**
 * 公告
 *
 */
public class NoticePopup extends UltimatePopupWindow implements View.OnClickListener {


	/**
	 * The width and height are passed straight to the popup. The layout must contain tv_close,
	 * tv_name, tv_notice, tv_reduction, tv_send and tv_free.
	 */
	public NoticePopup(Context context, int width, int height) {
		super(context,R.layout.lay_notice_details, width, height);
	}

	@Override
	protected void initView() {
		// Only tv_close is registered, so it is the only view that reaches onClick.
		setOnClick(this, R.id.tv_close);
	}

	/**
	 * 绑定公告信息
	 *
	 * @param name      名称
	 * @param notice    公告
	 * @param reduction 减免信息
	 * @param send      赠送信息
	 * @param free      免费信息
	 */
	public void bindNotice(String name, String notice, StringBuilder reduction, StringBuilder send, StringBuilder free) {
		((TextView) findViewById(R.id.tv_name)).setText(name);
		((TextView) findViewById(R.id.tv_notice)).setText(notice);
		// The fallback text reuses the tv_reduction view, and tv_send and tv_free are left as they
		// are.
		if (UltimateUtils.isAllEmpty(reduction, send, free)) {
			String err = "暂无优惠信息";
			// A single color span covers the whole fallback text, from 0 to its length, with the
			// value -1.
			UltimateViewHelper.setTextSpanSet(
					findViewById(R.id.tv_reduction), err,
					new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan, new int[]{0}, new int[]{err.length()}, new int[]{-1}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE})
			);
		} else {
			// 减免
			if (UltimateUtils.isEmpty(reduction)) {
				UltimateViewHelper.setViewVisibility(findViewById(R.id.tv_reduction), View.GONE);
			} else {
				// The paired arrays give two ranges, the first character and the rest. For a
				// 10-character builder these are 0–1 and 1–10. The first character gets the red
				// color and size 60, and the rest get -1 and 48. The send and free lines below
				// repeat this with their own colors.
				UltimateViewHelper.setTextSpanSet(
						findViewById(R.id.tv_reduction), reduction,
						new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan, new int[]{0, 1}, new int[]{1, reduction.length()}, new int[]{getResources().getColor(R.color.c_ff635b), -1}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}),
						new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan, new int[]{0, 1}, new int[]{1, reduction.length()}, new int[]{60, 48}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE})
				);
			}

			// 赠送
			if (UltimateUtils.isEmpty(send)) {
				UltimateViewHelper.setViewVisibility(findViewById(R.id.tv_send), View.GONE);
			} else {
				UltimateViewHelper.setTextSpanSet(
						findViewById(R.id.tv_send), send,
						new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan, new int[]{0, 1}, new int[]{1, send.length()}, new int[]{getResources().getColor(R.color.c_18b4ed), -1}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}),
						new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan, new int[]{0, 1}, new int[]{1, send.length()}, new int[]{60, 48}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE})
				);
			}

			// 免费
			if (UltimateUtils.isEmpty(free)) {
				UltimateViewHelper.setViewVisibility(findViewById(R.id.tv_free), View.GONE);
			} else {
				UltimateViewHelper.setTextSpanSet(
						findViewById(R.id.tv_free), free,
						new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan, new int[]{0, 1}, new int[]{1, free.length()}, new int[]{getResources().getColor(R.color.c_2aae84), -1}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}),
						new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan, new int[]{0, 1}, new int[]{1, free.length()}, new int[]{60, 48}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE})
				);
			}
		}
	}

	@Override
	protected void initEvent() {
		this.setAnimationStyle(R.style.TransBounceTop);
	}

	/**
	 * Every registered view closes the popup, so no id check is needed.
	 */
	@Override
	public void onClick(View v) {
		dismiss();
	}

}
