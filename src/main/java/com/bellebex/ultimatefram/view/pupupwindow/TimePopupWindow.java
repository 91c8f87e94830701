/*
 * A date-time picker popup with five wheels: year, month, day, hour and minute. Each wheel's
 * current index is an offset from a fixed base: mStartYear for the year, 1 for month and day, and
 * 0 for hour and minute. The constructor loads the current time through init and setPicker.
 * setTime and the five-argument showAtLocation call setPicker again with another date. On submit,
 * getTime's text is parsed into a Date and passed to the listener with the window's tag and flag.
 * Any button click dismisses the popup.
 */
package com.bellebex.ultimatefram.view.pupupwindow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.InputHelper;
import com.bellebex.ultimatefram.view.wheel.OnWheelChangedListener;
import com.bellebex.ultimatefram.view.wheel.WheelView;
import com.bellebex.ultimatefram.view.wheel.adapters.NumericWheelAdapter;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimePopupWindow extends UltimatePopupWindow implements
		View.OnClickListener {

	/**
	 * These are the default year bounds for the year wheel's adapter and index offset.
	 */
	private int mStartYear = 1950;
	private int mEndYear = 2050;

	private WheelView mWheelYear;
	private WheelView mWheelMonth;
	private WheelView mWheelDay;
	private WheelView mWheelHours;
	private WheelView mWheelMins;

	private Type mTimeType;
	private OnTimeSelectListener mOntimeSelectListener;
	private boolean mListenersAdded = false;

	public TimePopupWindow(Context context, Type type) {
		super(context, R.layout.lay_popup_timepicker, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		init(type);
	}

	@Override
	public void initView() {
	}

	@Override
	public void initEvent() {
		this.setAnimationStyle(R.style.DialogTransBottomAnim);
		this.setOnClick(this, R.id.tv_submit, R.id.tv_cancel);
		Compatible.compatHeight((ViewGroup) findViewById(R.id.tv_submit)
				.getParent(), 150);
	}

	private void init(Type type) {
		mTimeType = type;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, which matches the month wheel's index directly.
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hours = c.get(Calendar.HOUR_OF_DAY);
		int mins = c.get(Calendar.MINUTE);
		setPicker(year, month, day, hours, mins);
	}

	/**
	 * This only stores the bounds. The wheels pick them up on the next setPicker call, through
	 * setTime or the dated showAtLocation. The installed listeners read mStartYear when they run.
	 */
	public void setRange(int startYear, int endYear) {
		mStartYear = startYear;
		mEndYear = endYear;
	}

	public void setTime(Date date) {
		Calendar c = Calendar.getInstance();
		if (date == null) {
			c.setTimeInMillis(System.currentTimeMillis());
		} else {
			c.setTime(date);
		}
		setPicker(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE));
	}

	public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
		Calendar c = Calendar.getInstance();
		if (date == null) {
			c.setTimeInMillis(System.currentTimeMillis());
		} else {
			c.setTime(date);
		}
		setPicker(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE));
		update();
		// This calls the superclass's four-argument version directly, so this class's override,
		// and its keyboard hiding, is skipped on this path.
		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Hides any soft keyboard attached to parent before the picker appears.
		InputHelper.hideInput(parent);
		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void onClick(View v) {
		// Both submit and cancel dismiss the popup, but only submit reports a time.
		if (v.getId() == R.id.tv_submit && mOntimeSelectListener != null) {
			mOntimeSelectListener.onTimeSelect(
					DateFormat.parseDate(getTime(), "yyyy-MM-dd HH:mm"),
					getTag(), getFlag());
		}
		dismiss();
	}

	public void setPicker(int year, int month, int day, int hours, int mins) {

		// Months are kept as 1-based strings and compared against String.valueOf(index + 1); a
		// month in neither list is February.
		final String[] bigMonths = { "1", "3", "5", "7", "8", "10", "12" };
		final String[] sMonths = { "4", "6", "9", "11" };
		final List<String> bigList = Arrays.asList(bigMonths);
		final List<String> sList = Arrays.asList(sMonths);

		final Context context = this.getContext();

		// 年
		mWheelYear = (WheelView) findViewById(R.id.year);
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(
				context, mStartYear, mEndYear);
		mWheelYear.setViewAdapter(numericWheelAdapter1);
		mWheelYear.setLabel(context.getString(R.string.text_year));
		// The year wheel index is the year minus mStartYear, so index 0 is mStartYear itself.
		mWheelYear.setCurrentItem(year - mStartYear);

		// 月
		mWheelMonth = (WheelView) findViewById(R.id.month);
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(
				context, 1, 12);
		mWheelMonth.setViewAdapter(numericWheelAdapter2);
		mWheelMonth.setLabel(context.getString(R.string.text_month));
		mWheelMonth.setCurrentItem(month);

		// 日
		mWheelDay = (WheelView) findViewById(R.id.day);
		// The month index is 0-based, so a value of 1 becomes "2". That matches neither list, and
		// the day count falls through to the leap-year test.
		if (bigList.contains(String.valueOf(month + 1))) {
			mWheelDay.setViewAdapter(new NumericWheelAdapter(context, 1, 31));
		} else if (sList.contains(String.valueOf(month + 1))) {
			mWheelDay.setViewAdapter(new NumericWheelAdapter(context, 1, 30));
		} else {
			// 闰年
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
				mWheelDay.setViewAdapter(new NumericWheelAdapter(context, 1, 29));
			} else {
				mWheelDay.setViewAdapter(new NumericWheelAdapter(context, 1, 28));
			}
		}
		mWheelDay.setLabel(context.getString(R.string.text_day));
		// Day index 0 is day 1, so the day of the month is shifted down by one.
		mWheelDay.setCurrentItem(day - 1);

		// 时
		mWheelHours = (WheelView) findViewById(R.id.hour);
		NumericWheelAdapter numericWheelAdapter4 = new NumericWheelAdapter(
				context, 0, 23);
		mWheelHours.setViewAdapter(numericWheelAdapter4);
		mWheelHours.setLabel(context.getString(R.string.text_hours));
		mWheelHours.setCurrentItem(hours);

		// 分
		mWheelMins = (WheelView) findViewById(R.id.min);
		NumericWheelAdapter numericWheelAdapter5 = new NumericWheelAdapter(
				context, 0, 59);
		mWheelMins.setViewAdapter(numericWheelAdapter5);
		mWheelMins.setLabel(context.getString(R.string.text_minutes));
		mWheelMins.setCurrentItem(mins);

		OnWheelChangedListener changedListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Any year change resets the day wheel to its first item, day 1. This happens
				// before the adapter is swapped, so no stale index is left past the new month's
				// length.
				mWheelDay.setCurrentItem(0);
				// newValue is the new year wheel index, so the real year is that index plus
				// mStartYear.
				int year_num = newValue + mStartYear;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (bigList
						.contains(String.valueOf(mWheelMonth.getCurrentItem() + 1))) {
					mWheelDay.setViewAdapter(new NumericWheelAdapter(context,
							1, 31));
				} else if (sList.contains(String.valueOf(mWheelMonth
						.getCurrentItem() + 1))) {
					mWheelDay.setViewAdapter(new NumericWheelAdapter(context,
							1, 30));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| year_num % 400 == 0) {
						mWheelDay.setViewAdapter(new NumericWheelAdapter(
								context, 1, 29));
					} else {
						mWheelDay.setViewAdapter(new NumericWheelAdapter(
								context, 1, 28));
					}
				}
			}
		};

		OnWheelChangedListener changedListener1 = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				mWheelDay.setCurrentItem(0);
				// newValue is the new 0-based month index, so 1 is added to match the 1-based
				// month lists.
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (bigList.contains(String.valueOf(month_num))) {
					mWheelDay.setViewAdapter(new NumericWheelAdapter(context,
							1, 31));
				} else if (sList.contains(String.valueOf(month_num))) {
					mWheelDay.setViewAdapter(new NumericWheelAdapter(context,
							1, 30));
				} else {
					if (((mWheelYear.getCurrentItem() + mStartYear) % 4 == 0 && (mWheelYear
							.getCurrentItem() + mStartYear) % 100 != 0)
							|| (mWheelYear.getCurrentItem() + mStartYear) % 400 == 0) {
						mWheelDay.setViewAdapter(new NumericWheelAdapter(
								context, 1, 29));
					} else {
						mWheelDay.setViewAdapter(new NumericWheelAdapter(
								context, 1, 28));
					}
				}
			}
		};

		// setPicker runs on every setTime and dated show, so this flag keeps each wheel to a
		// single change listener. Later calls build fresh listener objects that are never
		// attached.
		if (!mListenersAdded) {
			mWheelYear.addChangingListener(changedListener);
			mWheelMonth.addChangingListener(changedListener1);
			mListenersAdded = true;
		}

		// Hidden wheels still hold values and still feed getTime. For example, HOURS_MINS still
		// reports the year, month and day last set by setPicker. ALL hides no wheel.
		switch (mTimeType) {
		case YEAR_MONTH_DAY:
			mWheelHours.setVisibility(View.GONE);
			mWheelMins.setVisibility(View.GONE);
			break;
		case HOURS_MINS:
			mWheelYear.setVisibility(View.GONE);
			mWheelMonth.setVisibility(View.GONE);
			mWheelDay.setVisibility(View.GONE);
			break;
		case MONTH_DAY_HOUR_MIN:
			mWheelYear.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		// 设置可见条目数量
		mWheelYear.setVisibleItems(7);
		mWheelMonth.setVisibleItems(7);
		mWheelDay.setVisibleItems(7);
		mWheelHours.setVisibleItems(7);
		mWheelMins.setVisibleItems(7);
	}

	public void setCyclic(boolean isCyclic) {
		mWheelYear.setCyclic(isCyclic);
		mWheelMonth.setCyclic(isCyclic);
		mWheelDay.setCyclic(isCyclic);
		mWheelHours.setCyclic(isCyclic);
		mWheelMins.setCyclic(isCyclic);
	}

	/**
	 * The parts are joined without zero padding, so month index 2, day index 4, hour 9 and minute
	 * 7 give "<year>-3-5 9:7".
	 */
	public String getTime() {
		StringBuffer sb = new StringBuffer();
		sb.append((mWheelYear.getCurrentItem() + mStartYear)).append("-")
				.append((mWheelMonth.getCurrentItem() + 1)).append("-")
				.append((mWheelDay.getCurrentItem() + 1)).append(" ")
				.append(mWheelHours.getCurrentItem()).append(":")
				.append(mWheelMins.getCurrentItem());
		return sb.toString();
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		this.mOntimeSelectListener = listener;
	}

	/**
	 * Each type decides which wheels setPicker hides: hours and minutes, year through day, year
	 * only, or none for ALL.
	 */
	public static enum Type {
		ALL, YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN
	}

	public interface OnTimeSelectListener {
		public void onTimeSelect(Date date, Object tag, int flag);
	}

}
