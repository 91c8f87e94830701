package com.bellebex.ultimatefram.view.viewpager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.bellebex.ultimatefram.view.textview.TypefaceTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A simple tab correlation viewPager widget
 *
 */
public class ViewPagerSwitcher extends LinearLayout implements
		View.OnClickListener {
    /* The default tab displays mode */
    public static final int MODE_NORMAL = 0;

    /* Tab displays at the bottom of screen */
    public static final int MODE_BOTTOM = 1;

    /* The height of indicator */
    private int mIndicatorHeight = 1;

    /* The width of indicator */
    private int mIndicatorWidth;

    /* The indicator color */
    private int mIndicatorColor;

    /* The color of navigation text when it's selected */
    private int mSelectedColor = getResources().getColor(R.color.c_18b4ed);

    /* The color of normal navigation text */
    private int mNormalColor = getResources().getColor(R.color.c_343434);

    /* The color of divide view */
    private int mDivideColor = getResources().getColor(R.color.c_e5e5e5);

    /* The visibility of divide view */
    private boolean mDivideVisibility = true;

    /* The height of divide view */
    private int mDivideHeight = 1;

    /* The size of navigation view's text  */
    private float mTextSize = 50;

    /* The visibility of navigation view's parry view */
    private boolean mParryVisible = true;

    /* The display mode  of this view */
    private int mSwitcherMode = MODE_NORMAL;

    /* The height of navigation view */
    private int mNavigationViewHeight = 0;

    /* The background color of navigation */
    private int mNavigationBackgroundColor = -1;

    /* Navigation text list */
    private List<String> mNavigationTextList;

    /* Navigation icon text list */
    private List<String> mNavigationIconTextList;

    /* Navigation selected icon text list */
    private List<String> mNavigationSelectedIconTextList;

    /* The selected navigation color and indicator color auto linkage  */
    private boolean mColorLinkage = true;

	private ViewPager mVp;
    private LinearLayout mNavigationViews;
    private List<TextView> mNavigationViewList;
    private List<TypefaceTextView> mNavigationIconViewList;
    private OnNavigationClickListener mListener;
	private View mVIndicator;
	private View mDivide;
	private int mCurrentIndex;

	private final Context mContext;

	/**
	 * Click this view will invoke this interface
	 */
	public interface OnNavigationClickListener {
		void onNavigationClick(TextView view, int currentPosition);
	}

	public ViewPagerSwitcher(Context context) {
		this(context, null);
	}

	public ViewPagerSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		mNavigationViewList = new ArrayList<>();
        mNavigationTextList = new ArrayList<>();
        mNavigationIconTextList = new ArrayList<>();
        mNavigationIconViewList = new ArrayList<>();
        mNavigationSelectedIconTextList = new ArrayList<>();

		// This child order (tab row, indicator container, pager) is what the bottom mode in
		// setAdapter depends on.
		setOrientation(LinearLayout.VERTICAL);
		mNavigationViews = new LinearLayout(mContext);
		mNavigationViews.setOrientation(LinearLayout.HORIZONTAL);
		mNavigationViews.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mNavigationViews.setGravity(Gravity.CENTER_VERTICAL);

		RelativeLayout llIndicator = new RelativeLayout(mContext);
		mDivide = new View(mContext);
		mVIndicator = new View(mContext);
		mIndicatorColor = getResources().getColor(
				R.color.c_18b4ed);
		llIndicator.addView(mDivide);
		llIndicator.addView(mVIndicator);

		mVp = new ViewPager(mContext);
		// Zero height with weight 1 lets the pager take all vertical space left over by the tab
		// row and indicator.
		mVp.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1f));
		// FragmentPagerAdapter attaches fragments to the pager's container by id, so the pager
		// needs an id before the adapter is set.
		mVp.setId(android.R.id.tabcontent);

		addView(mNavigationViews);
		addView(llIndicator);
		addView(mVp);
	}

	/**
	 * Build a navigation views once view page adapter is set
	 * 
	 * @param contents
	 *            The fragment list
	 * @param fm
	 *            The fragment manager
	 * @return This widget
	 */
	public ViewPagerSwitcher setAdapter(List<Fragment> contents,
			FragmentManager fm) {
        // Navigation texts must be added before this call, one per fragment.
        if (contents.size() != mNavigationTextList.size()) {
            throw new IllegalArgumentException("Fragment list size must be as same as navigation text list size");
        }

        // Any mode value other than MODE_NORMAL takes the bottom layout path.
        if (mSwitcherMode == MODE_NORMAL) {
            mVIndicator.setBackgroundColor(mIndicatorColor);
            // The cast holds because the indicator was added to a RelativeLayout without explicit
            // params, so it received RelativeLayout params.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVIndicator.getLayoutParams();
            // The indicator spans one tab's share of the full screen width, not this view's width:
            // 1080 px over 4 fragments gives 270. With no texts and no fragments the size check
            // passes and this division throws an ArithmeticException.
            layoutParams.width = mIndicatorWidth = ScreenInfo.getWidth()
                    / contents.size();
            // The height is held in dp and converted to pixels here.
            layoutParams.height = (int) ScreenInfo.dip2Px(mIndicatorHeight);
            mVIndicator.setLayoutParams(layoutParams);
            if (mDivideVisibility) {
                mDivide.setLayoutParams(new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, (int) ScreenInfo
                        .dip2Px(mDivideHeight)));
                mDivide.setBackgroundColor(mDivideColor);
            } else {
                mDivide.setVisibility(View.GONE);
            }

            buildNavigationTextView();
        } else {
            // The selected icon list is not checked here, but when it is non-empty it is read by
            // tab index, so it must then hold an entry for every tab.
            if (mNavigationTextList.size() != mNavigationIconTextList.size()) {
                throw new IllegalArgumentException("Navigation text list size must be as same as navigation icon text list size");
            }
            // Relies on the child order set up in init, which only the first call still finds.
            // Index 0 is the tab row, so once it is removed index 0 is the indicator container.
            // Its children are removed so the divider can be moved into this layout. The divider
            // and tab row are then appended after the pager, which puts the tabs at the bottom.
            if (getChildAt(0) == mNavigationViews) {
                removeViewAt(0);
                ViewGroup viewGroup = (ViewGroup) getChildAt(0);
                viewGroup.removeAllViews();
                removeView(viewGroup);
                if (mDivideVisibility) {
                    addView(mDivide);
                    mDivide.setLayoutParams(new LayoutParams(
                            LayoutParams.MATCH_PARENT, (int) ScreenInfo
                            .dip2Px(mDivideHeight)));
                    mDivide.setBackgroundColor(mDivideColor);
                } else {
                    mDivide.setVisibility(View.GONE);
                }
                addView(mNavigationViews);
            }
            buildNavigationBottomView();
        }

        // The default of -1 is 0xFFFFFFFF, opaque white.
        mNavigationViews.setBackgroundColor(mNavigationBackgroundColor);
		mVp.setAdapter(new UltimateFragPagerAdapter(fm, contents));
		// With every page inside the offscreen limit, no fragment view is destroyed while paging.
		mVp.setOffscreenPageLimit(contents.size());
		// Each call to setAdapter adds another listener.
		mVp.addOnPageChangeListener(new MySwitcherChangeListener());
		return this;
	}

    /**
     * Build a tab layout for bottom switcher mode
     */
    private void buildNavigationBottomView() {
        // When no height was set, 166 is passed to Compatible.compatHeight.
        Compatible.compatHeight(mNavigationViews, mNavigationViewHeight == 0 ? 166 : mNavigationViewHeight);
        // A rebuild, as in buildNavigationTextView, so a second setAdapter does not append tabs.
        mNavigationViews.removeAllViews();
        mNavigationViewList.clear();
        mNavigationIconViewList.clear();
        for (int i = 0; i < mNavigationTextList.size(); i++) {
            LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            linearLayout.setGravity(Gravity.CENTER);

            TypefaceTextView iconView = new TypefaceTextView(mContext);
            iconView.setTextSize(80);
            iconView.setGravity(Gravity.CENTER);

            CompatTextView textView = new CompatTextView(mContext);
            textView.setText(mNavigationTextList.get(i));
            textView.setTextSize(34);
            textView.setGravity(Gravity.CENTER);

            linearLayout.addView(iconView);
            linearLayout.addView(textView);

            linearLayout.setOnClickListener(this);
            // The tag is the tab index that onClick reads back.
            linearLayout.setTag(i);

            mNavigationViews.addView(linearLayout);
            mNavigationViewList.add(textView);
            mNavigationIconViewList.add(iconView);
            // Styling assumes page 0 is shown first. Without selected icons, the first tab falls
            // back to its normal icon.
            if (i == 0) {
                if (mNavigationSelectedIconTextList.size() != 0) {
                    iconView.setText(mNavigationSelectedIconTextList.get(i));

                } else {
                    iconView.setText(mNavigationIconTextList.get(i));
                }

                textView.setTextColor(mSelectedColor);
                iconView.setTextColor(mSelectedColor);
            } else {
                iconView.setText(mNavigationIconTextList.get(i));
                textView.setTextColor(mNormalColor);
                iconView.setTextColor(mNormalColor);
            }
        }
    }

    /**
     * Set the switcher mode(NORMAL/BOTTOM)
     *
     * @param switcherMode The tab display mode
     */
    public void setSwitcherMode(int switcherMode) {
        mSwitcherMode = switcherMode;
    }

    public void update() {
    }

	/**
	 * Set indicator height
	 * 
	 * @param indicatorHeight
	 *            The height of the indicator(the unit is dp)
	 * @return This widget
	 */
	public ViewPagerSwitcher setIndicatorHeight(int indicatorHeight) {
		// Read only in setAdapter, so a change made after it does not resize an indicator already
		// built.
		mIndicatorHeight = indicatorHeight;
		return this;
	}

	/**
	 * Set divide view displays or not
	 * 
	 * @param divideVisibility
	 *            The flag of divide view
	 * @return This widget
	 */
	public ViewPagerSwitcher setDivideViewVisible(boolean divideVisibility) {
		mDivideVisibility = divideVisibility;
		return this;
	}

	/**
	 * Set the color of divide view
	 * 
	 * @param divideColor
	 *            The color of divide view
	 */
	public void setDivideColor(int divideColor) {
		mDivideColor = divideColor;
	}

	/**
	 * Set the height of divide view
	 * 
	 * @param divideHeight
	 *            The height of the divide view(the unit is dp)
	 */
	public void setDividerHeight(int divideHeight) {
		mDivideHeight = divideHeight;
	}

	/**
	 * Set which fragment is selected
	 * 
	 * @param item
	 *            The item to be selected
	 */
	public void setCurrentItem(int item) {
		mVp.setCurrentItem(item);
	}

	/**
	 * Set the parry view displays or not
	 * 
	 * @param parryVisible
	 *            The flag of parry view
	 * @return This widget
	 */
	public ViewPagerSwitcher setNavigationParryVisible(boolean parryVisible) {
		mParryVisible = parryVisible;
		return this;
	}

	public ViewPagerSwitcher setNavigationTextSize(float textSize) {
		mTextSize = textSize;
		return this;
	}

	/**
	 * Set navigations from a text array
	 * 
	 * @param navigationTextResId
	 *            The navigation text array
	 * @return This widget
	 */
	public ViewPagerSwitcher setNavigationText(String... navigationTextResId) {
		// Appends to any texts already set rather than replacing them.
		if (!UltimateUtils.isArrayEmpty(navigationTextResId))
			mNavigationTextList.addAll(Arrays.asList(navigationTextResId));
		return this;
	}

	/**
	 * Append a new navigation text
	 * 
	 * @param navigationText
	 *            The new navigation text
	 */
	public void appendNavigationText(String navigationText) {
		mNavigationTextList.add(navigationText);
	}

    /**
     * Append a new navigation text at the position
     *
     * @param navigationText The new navigation text
     * @param index The position at which the text is added
     */
    public void appendNavigationText(String navigationText, int index) {
        mNavigationTextList.add(index, navigationText);
    }

	/**
	 * Update navigation view's text
	 * 
	 * @param text
	 *            The new navigation text
	 * @param position
	 *            The position of navigation which are invoked to update
	 */
	public void updateNavigationText(String text, int position) {
		// Removing then adding keeps the list size. The position must already exist, or an
		// IndexOutOfBoundsException is thrown.
		mNavigationTextList.remove(position);
		mNavigationTextList.add(position, text);
		if (mSwitcherMode == MODE_NORMAL) {
			buildNavigationTextView();
		} else if (position < mNavigationViewList.size()) {
			mNavigationViewList.get(position).setText(text);
		}
	}

    /**
     * Set navigation icons from a text array
     *
     * @param navigationIconTextResId The navigation icon text array
     * @return This widget
     */
    public ViewPagerSwitcher setNavigationIconText(String[] navigationIconTextResId) {
        if (!UltimateUtils.isArrayEmpty(navigationIconTextResId))
            mNavigationIconTextList.addAll(Arrays.asList(navigationIconTextResId));
        return this;
    }

    /**
     * Append a new navigation icon text
     *
     * @param navigationIconText The new navigation icon text
     */
    public void appendNavigationIconText(String navigationIconText) {
        mNavigationIconTextList.add(navigationIconText);
    }

    /**
     * Append a new navigation icon text at the position
     *
     * @param navigationIconText The new navigation icon text
     * @param index              The position at which the text is added
     */
    public void appendNavigationIconText(String navigationIconText, int index) {
        mNavigationIconTextList.add(index, navigationIconText);
    }

    /**
     * Set selected navigation icons from a text array
     *
     * @param navigationSelectedIconTextResId The selected navigation icon text array
     * @return This widget
     */
    public ViewPagerSwitcher setNavigationSelectedIconText(String[] navigationSelectedIconTextResId) {
        if (!UltimateUtils.isArrayEmpty(navigationSelectedIconTextResId))
            mNavigationSelectedIconTextList.addAll(Arrays.asList(navigationSelectedIconTextResId));
        return this;
    }

    /**
     * Append a new icon selected navigation text
     *
     * @param navigationSelectedIconText The new icon selected navigation text
     */
    public void appendNavigationSelectedIconText(String navigationSelectedIconText) {
        mNavigationSelectedIconTextList.add(navigationSelectedIconText);
    }

    /**
     * Append a new icon selected navigation text at the position
     *
     * @param navigationSelectedIconText The new icon selected navigation text
     * @param index                      The position at which the text is added
     */
    public void appendNavigationSelectedIconText(String navigationSelectedIconText, int index) {
        mNavigationSelectedIconTextList.add(index, navigationSelectedIconText);
    }

    /**
     * Set the height of navigation view
     *
     * @param navigationViewHeight The new height of navigation view
     */
    public void setNavigationViewHeight(int navigationViewHeight) {
        mNavigationViewHeight = navigationViewHeight;
    }

	private void buildNavigationTextView() {
        if (mNavigationViewHeight != 0) {
            Compatible.compatHeight(mNavigationViews, mNavigationViewHeight);
        }
		mNavigationViews.removeAllViews();
		// Clearing first makes this a rebuild rather than an append, which updateNavigationText
		// relies on.
		mNavigationViewList.clear();
		for (int i = 0; i < mNavigationTextList.size(); i++) {
			TextView textView = new TextView(mContext);
			textView.setLayoutParams(new LayoutParams(0,
					LayoutParams.WRAP_CONTENT, 1f));
			textView.setGravity(Gravity.CENTER);
			textView.setText(mNavigationTextList.get(i));
			textView.setPadding(0, (int) ScreenInfo.dip2Px(10), 0,
					(int) ScreenInfo.dip2Px(10));
			// The size is already converted by Compatible.compatTextSize, so it is applied as
			// pixels to avoid a second scaling.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					Compatible.compatTextSize(mTextSize));
			textView.setTag(i);
			textView.setOnClickListener(this);
			mNavigationViews.addView(textView);
			// A 1 dp separator follows every tab, including the last. mNavigationViewList holds
			// only the text views, so its indexes still match tab positions.
			if (mParryVisible) {
				View parryView = new View(mContext);
				LayoutParams layoutParams = new LayoutParams(
						(int) ScreenInfo.dip2Px(1), LayoutParams.MATCH_PARENT);
				layoutParams.setMargins(0, (int) ScreenInfo.dip2Px(8), 0,
						(int) ScreenInfo.dip2Px(8));
				parryView.setLayoutParams(layoutParams);
				parryView.setBackgroundColor(getResources().getColor(
						R.color.c_e5e5e5));
				mNavigationViews.addView(parryView);
			}
			mNavigationViewList.add(textView);
			// Colours follow the pager's current page, so a rebuild keeps the selection.
			if (getCurrentItem() == i) {
				textView.setTextColor(mSelectedColor);
			} else {
				textView.setTextColor(mNormalColor);
			}
		}
	}

	public ViewPagerSwitcher setIndicatorColor(int indicatorColor) {
		// Applied only in setAdapter, so it must be set before that call.
		mIndicatorColor = indicatorColor;
		return this;
	}

	/**
	 * Set the selected and normal state navigation text color
	 * 
	 * @param selectedColor
	 *            The text color of selected status
	 * @param normalColor
	 *            The text color of normal status
	 * @return This widget
	 */
	public ViewPagerSwitcher setNavigationColors(int selectedColor,
			int normalColor) {
		mSelectedColor = selectedColor;
		mNormalColor = normalColor;
		return this;
	}

	public void setNavigationVisibility(int visibility) {
		mNavigationViews.setVisibility(visibility);
	}

	private void setIndicatorPosition(int position) {
		for (int i = 0; i < mNavigationViewList.size(); i++) {
            TextView textView = mNavigationViewList.get(i);
            if (position == i) {
                if (mSwitcherMode == MODE_BOTTOM) {
                    TextView iconView = mNavigationIconViewList.get(i);
                    iconView.setTextColor(mSelectedColor);
                    // The icon text is swapped only when a selected icon set was given; otherwise
                    // only the colour changes.
                    if (mNavigationSelectedIconTextList.size() != 0) {
                        iconView.setText(mNavigationSelectedIconTextList.get(i));
                    }
                }
                textView.setTextColor(mSelectedColor);
            } else {
                if (mSwitcherMode == MODE_BOTTOM) {
                    TextView iconView = mNavigationIconViewList.get(i);
                    iconView.setTextColor(mNormalColor);
                    if (mNavigationIconTextList.size() != 0) {
                        iconView.setText(mNavigationIconTextList.get(i));
                    }
                }
                textView.setTextColor(mNormalColor);
            }
		} 
		// onPageScrolled measures the indicator offset from this index.
		mCurrentIndex = position;
	}

    /**
     * Get the navigation icon view list
     *
     * @return The navigation icon view list
     */
    public List<TypefaceTextView> getNavigationIconViewList() {
        return mNavigationIconViewList;
    }

	/**
	 * Get the navigation view list
	 * 
	 * @return The navigation view list
	 */
	public List<TextView> getNavigationViewList() {
		return mNavigationViewList;
	}

	@Override
	public void onClick(View v) {
		// Every clickable tab carries the Integer tag set when the tabs were built, unboxed here.
		int index = (int) v.getTag();
		// Changing the page fires onPageSelected, which recolours the tabs before the listener
		// below runs.
		setCurrentItem(index);
		if (mListener != null)
			// In bottom mode the clicked view is the tab container, so pass its text view
			mListener.onNavigationClick(v instanceof TextView ? (TextView) v : mNavigationViewList.get(index), index);
	}

	public void setOnNavigationClickListener(OnNavigationClickListener listener) {
		mListener = listener;
	}

	public View getNavigationView() {
		return mNavigationViews;
	}

	public int getCurrentItem() {
		return mVp.getCurrentItem();
	}

	public Fragment getCurrentFragment() {
		return getFragmentAtPosition(mVp.getCurrentItem());
	}

	public Fragment getFragmentAtPosition(int index) {
		// Before setAdapter the pager has no adapter, so this throws a NullPointerException.
		return ((UltimateFragPagerAdapter) mVp.getAdapter()).getItem(index);
	}

	public FragmentPagerAdapter getAdapter() {
		return (FragmentPagerAdapter) mVp.getAdapter();
	}

	public Fragment getItem(int position) {
		return getAdapter().getItem(position);
	}

    public void setNavigationBackgroundColor(int color) {
        mNavigationBackgroundColor = color;
    }

	public List<String> getNavigationTextList() {
		return mNavigationTextList;
	}

	/**
	 * Add listener for page change
	 *
	 * @param listener The listener
	 */
	public void addOnPageSwitchChangeListener(ViewPager.OnPageChangeListener listener) {
		mVp.addOnPageChangeListener(listener);
	}

	public void setColorLinkage(boolean colorLinkage) {
		mColorLinkage = colorLinkage;
	}

    /**
     * {@link ViewPagerSwitcher} page change listener
     */
	private class MySwitcherChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageSelected(int position) {
			setIndicatorPosition(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			if (mSwitcherMode == MODE_NORMAL) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVIndicator
						.getLayoutParams();
				// ViewPager reports the left page of the pair being shown, whichever page is
				// selected, so the indicator sits at width * (position + offset). For example,
				// width 270 with position 1 and offset 0.25 gives 270 + 67.5, truncated to 337.
				layoutParams.leftMargin = (int) (mIndicatorWidth
						* position + mIndicatorWidth * positionOffset);

				mVIndicator.setLayoutParams(layoutParams);
			}
		}

		/**
		 * Interpolates each ARGB channel separately: fraction 0 returns startValue and 1 returns
		 * endValue. Halfway from 0xFF000000 to 0xFFFFFFFF gives 127 in each colour channel, since
		 * 127.5 is truncated.
		 */
		public int evaluate(float fraction, int startValue, int endValue) {
			int startA = (startValue >> 24) & 0xFF;
			int startR = (startValue >> 16) & 0xFF;
			int startG = (startValue >> 8) & 0xFF;
			int startB = startValue & 0xFF;

			int endA = (endValue >> 24) & 0xFF;
			int endR = (endValue >> 16) & 0xFF;
			int endG = (endValue >> 8) & 0xFF;
			int endB = endValue & 0xFF;

			return (startA + (int) (fraction * (endA - startA))) << 24
					| (startR + (int) (fraction * (endR - startR))) << 16
					| (startG + (int) (fraction * (endG - startG))) << 8
					| (startB + (int) (fraction * (endB - startB)));
		}
	}
}
