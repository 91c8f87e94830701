/*
 * Horizontal tab strip that stays in step with a ViewPager both ways. A tap on a tab sets the
 * pager's current item, and the pager's page-change listener marks the matching tab selected.
 * setViewPager rebuilds the tabs at once, so the pager must already have its adapter. The text
 * size and layout params are read only when title tabs are built, so set them before setViewPager
 * or call notifyDataSetChanged again afterwards. The selected tab is shown only through each tab
 * view's selected state.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.codexml.KeyboardViewFactory;
import com.ixdetec.common.util.DensityUtil;

/**
 * A scrolling row of tabs, one per page of a ViewPager. An adapter that is an IconTabProvider
 * gets icon tabs (KeyboardViewFactory.createTabItemView); otherwise a tab shows the page title.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface IconTabProvider {
        void setPageIcon(int position, View tabView);
    }

    /**
     * Holds the tab views in adapter order, so child i is page i; select and the click handlers
     * rely on that match.
     */
    private final LinearLayout tabsContainer;
    private LinearLayout.LayoutParams tabLayoutParams;
    /**
     * Zero until setTabTextSize is called.
     */
    private int tabTextSize;
    private ViewPager pager;

    public PagerSlidingTabStrip(Context context) {
        super(context);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The row wraps its width so it can grow past the screen and scroll; with
        // applyDefaultStyle's fillViewport, a short row is stretched to the strip's width.
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * A thin line between tabs, inset 12dp from top and bottom.
     */
    public void applyDividerPadding() {
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(0x33000000);
        // The 1x1 size gives the divider its one-pixel width; the LinearLayout draws it across the
        // row's height minus the divider padding at each end.
        divider.setSize(1, 1);
        tabsContainer.setDividerDrawable(divider);
        tabsContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        tabsContainer.setDividerPadding(DensityUtil.dpToPx(getContext(), 12));
    }

    public void applyDefaultStyle() {
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * Text size of title tabs, in pixels.
     */
    public void setTabTextSize(int px) {
        tabTextSize = px;
    }

    /**
     * Title tabs take their text's width and the strip's height.
     */
    public void applyTabLayout() {
        tabLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // The listener is added rather than set, so the pager's other listeners stay; calling
        // setViewPager twice registers a second one.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        // Old tabs are cleared first, so repeated calls don't duplicate them.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            if (adapter instanceof IconTabProvider) {
                // The provider fills in the factory-made view. Icon tabs are added without
                // tabLayoutParams and keep the container's default params.
                tab = KeyboardViewFactory.createTabItemView(getContext());
                ((IconTabProvider) adapter).setPageIcon(i, tab);
                tabsContainer.addView(tab);
            } else {
                TextView title = new TextView(getContext());
                title.setText(adapter.getPageTitle(i));
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
                title.setGravity(Gravity.CENTER);
                tab = title;
                tabsContainer.addView(tab, tabLayoutParams);
            }
            // Copied into a final local so each click listener keeps its own page index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
        }
        // New tab views start unselected, so the pager's current page is marked again after every
        // rebuild.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
    }
}
