/*
 * Ties a view's enabled state to how much text a field holds, and optionally to whether adapters
 * have data, by attaching a TextWatcher that recomputes the state after each edit. Single-field
 * overloads build a watcher holding a minimum, an optional maximum and adapters, and attach it to
 * one field. Array overloads share one watcher across all fields, and it re-reads every field on
 * each change. The enabled state is set only when some text changes, not when the watcher is
 * attached.
 */
package com.bellebex.ultimatefram.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 联动控件辅助类
 * <p>
 * 一个或多个调用BaseAdapter的控件控制一个控件是否enable
 * </p>
 *
 */
public class Relevance {
	/**
	 * 调用BaseAdapter的控件控制一个控件是否enable
	 *
	 * @param editText
	 *            被观察的EditText 输入字符有内容时enable变为true,否则enable=false
	 * @param relevanceView
	 *            和editText有关联的View
	 * @param adapters
	 *            调用adapter view的adapter,如果可以有多个adapter。若所有adapter count都不为0,
	 *            则enable变为true
	 */
	public static void relevanceView(TextView editText, View relevanceView,
			BaseAdapter... adapters) {
		// A minimum of 1 means any text with at least one non-whitespace character counts.
		relevanceView(editText, relevanceView, 1, adapters);
	}

	/**
	 * 调用BaseAdapter的控件控制一个控件是否enable
	 *
	 * @param tv
	 *            被观察的EditText
	 * @param relevanceView
	 *            和tv有关联的View
	 * @param minLength
	 *            如果tv输入字符数小于minLength,则relevanceView的enable为false
	 * @param adapters
	 *            调用adapter view的adapter,如果可以有多个adapter。若所有adapter count都不为0,
	 *            则enable变为true
	 */
	public static void relevanceView(TextView tv, View relevanceView,
			int minLength, BaseAdapter... adapters) {
		RelevanceTextWatcher rtw = new RelevanceTextWatcher(relevanceView,
				minLength, adapters);
		tv.addTextChangedListener(rtw);
	}

	/**
	 * @param tv
	 *            被观察的EditText
	 * @param relevanceView
	 *            和tv有关联的View
	 * @param minLength
	 *            如果tv输入字符数小于minLength,则relevanceView的enable为false
	 * @param maxLength
	 *            如果tv输入字符数大于maxLength,则relevanceView的enable为false
	 * @param adapters
	 *            调用adapter view的adapter,如果可以有多个adapter。若所有adapter count都不为0
	 *            ,则enable变为true
	 */
	public static void relevanceView(TextView tv, View relevanceView,
			int minLength, int maxLength, BaseAdapter... adapters) {
		RelevanceTextWatcher rtw = new RelevanceTextWatcher(relevanceView,
				minLength, maxLength, adapters);
		tv.addTextChangedListener(rtw);
	}

	/**
	 * 多个EditText控制一个viwe的enable,针对tvs中每个tv,tv输入字符数大于0即为条件满足。条件全部满足时,
	 * relevanceView enable为true,否则关闭
	 *
	 */
	public static void relevanceView(TextView[] tvs, View relevanceView) {
		// Every field gets a minimum of 1, so each needs at least one non-whitespace character.
		int[] minLengths = new int[tvs.length];
		for (int i = 0; i < tvs.length; i++) {
			minLengths[i] = 1;
		}
		relevanceView(tvs, minLengths, relevanceView);
	}

	/**
	 * 多个EditText控制一个viwe的enable<br>
	 * tv长度不小于对应的minLength
	 * 
	 */
	public static void relevanceView(TextView[] tvs, int[] minLengths,
			View relevanceView) {
		// minLengths is read by the same index as tvs, so it needs at least as many entries as
		// there are fields.
		RelevanceTextWatcher rtw = new RelevanceTextWatcher(tvs, minLengths,
				relevanceView);
		// The same watcher instance is added to every field, so an edit in any one of them
		// re-checks all of them.
		for (TextView tv : tvs) {
			tv.addTextChangedListener(rtw);
		}
	}

	/**
	 * mIsMulti chooses between array mode, which uses mTvs and mMinLengths, and single mode, which
	 * uses mMinLength, mMaxLength and mAdapters; the fields of the unused mode stay null or 0.
	 */
	private static class RelevanceTextWatcher implements TextWatcher {
		private final View mRelevanceView;
		private int mMinLength;
		private int mMaxLength;
		private BaseAdapter[] mAdapters;

		private TextView[] mTvs;
		private int[] mMinLengths;
		private final boolean mIsMulti;

		public RelevanceTextWatcher(View mRelevanceView, int mMinLength,
				BaseAdapter[] mAdapters) {
			mIsMulti = false;
			this.mRelevanceView = mRelevanceView;
			this.mMinLength = mMinLength;
			this.mAdapters = mAdapters;
		}

		public RelevanceTextWatcher(View mRelevanceView, int mMinLength,
				int mMaxLength, BaseAdapter[] mAdapters) {
			mIsMulti = false;
			this.mRelevanceView = mRelevanceView;
			this.mMinLength = mMinLength;
			this.mMaxLength = mMaxLength;
			this.mAdapters = mAdapters;
		}

		public RelevanceTextWatcher(TextView[] mTvs, int[] mMinLengths,
				View mRelevanceView) {
			mIsMulti = true;
			this.mTvs = mTvs;
			this.mMinLengths = mMinLengths;
			this.mRelevanceView = mRelevanceView;
		}

		/**
		 * Only single mode reads mMinLength, and the new value takes effect at the next text
		 * change.
		 */
		public void setMinLength(int minLength) {
			mMinLength = minLength;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (mIsMulti) {
				boolean shouldEnabled = true;
				for (int i = 0; i < mTvs.length; i++) {
					TextView tv = mTvs[i];
					int min = mMinLengths[i];
					// Length is counted after trim, so "  a " counts as 1 and spaces alone count
					// as 0.
					if (tv.getText().toString().trim().length() < min) {
						shouldEnabled = false;
					}
				}
				relevanceChange(shouldEnabled);
			} else {
				// Single mode measures the Editable handed in, which is the watched field's text.
				int len = s.toString().trim().length();
				if (mAdapters != null && mAdapters.length > 0) {
					// 所有adapter都有数据时才满足条件
					boolean shouldShow = true;
					for (BaseAdapter adapter : mAdapters) {
						if (adapter.getCount() <= 0) {
							shouldShow = false;
						}
					}
					// The two conditions are joined by OR, so with a minimum of 1, empty text
					// still enables the view when every adapter has a count above 0; mMaxLength is
					// not consulted on this path.
					shouldShow = len >= mMinLength || shouldShow;
					relevanceChange(shouldShow);
				} else {
					// A maximum of 0 or less, the default from the constructors that don't set it,
					// means no upper bound; with min 2 and max 5, "abc" enables and "abcdef"
					// disables.
					if (mMaxLength > 0) {
						if (len >= mMinLength && len <= mMaxLength) {
							relevanceChange(true);
						} else {
							relevanceChange(false);
						}
					} else {
						if (len >= mMinLength) {
							relevanceChange(true);
						} else {
							relevanceChange(false);
						}
					}
				}
			}
		}

		private void relevanceChange(boolean enabled) {
			if (enabled) {
				mRelevanceView.setEnabled(true);
			} else {
				mRelevanceView.setEnabled(false);
			}
		}
	}
}
