/*
 * Builds Android view trees in code: a title bar, a list page, a pager page, a list row, a group
 * header and a loading or error page. Each builder makes its own HashMap from string keys to the
 * integer IDs it assigns, sets those IDs on the child views, and stores the map as the root view's
 * tag. Callers can then read the tag, look up a key and call findViewById on the returned root.
 * Missing resources fall back to fixed colors and dp sizes. createListView nests createTitleBar's
 * output, so one returned tree can carry two separate tag maps.
 */
package com.ixdetec.bqmmsdk.codexml;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixdetec.common.util.DensityUtil;
import com.ixdetec.bqmmsdk.ResourceHelper;
import com.ixdetec.bqmmsdk.utils.EmptyLayout;
import com.ixdetec.bqmmsdk.utils.FailedLoadLayout;
import com.ixdetec.bqmmsdk.widget.AnimDownloadProgressButton;

import java.util.HashMap;
import java.util.Map;

/**
 * 以代码方式构建界面视图，每个根视图的 tag 保存控件名称到控件 ID 的映射。
 */
public final class LayoutFactory{

    /**
     * Builds a RelativeLayout title bar with a back button on the left, a centred title and a
     * hidden right-hand button. Callers reach the three children through the tag map with the keys
     * "title_leftbtn", "title_tev" and "title_addimg".
     */
    public static View createTitleBar(Context context) {

        // A new map on each call keeps two title bars from sharing or overwriting each other's
        // key-to-ID entries.
        Map<String, Integer> mFindViewMap = new HashMap<String, Integer>();
        RelativeLayout item_title_root = new RelativeLayout(context);
        // Both lookups are treated as missing when they return 0. The bar then falls back to an
        // opaque dark gray background and a 55dp height instead of the color and dimen resources.
        int bgid = ResourceHelper.getResourceId(context, "color", "bqmm_titlebar_bg");
        int titleheightid = ResourceHelper.getResourceId(context, "dimen", "bqmm_titlebar_height");
        if(bgid == 0){
            item_title_root.setBackgroundColor(0xFF2E2E2E);
        }else{
            item_title_root.setBackgroundResource(bgid);
        }
        if(titleheightid == 0 ){
            item_title_root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 55)));
        }else{
            // getDimensionPixelSize turns the dimen resource into whole pixels, so both branches
            // hand the layout params a pixel height.
            item_title_root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(titleheightid)));
        }


        LinearLayout linearLayout = new LinearLayout(context);
        // IDs are fixed by hand in separate ranges per builder: 0x65–0x67 here, 0xC8–0xCC for the
        // list page, 0x12D–0x130 for the pager page, 0x190–0x19A for list rows, 0x1F5 for group
        // headers and 0x258–0x25B for the error page. A new ID should stay out of these ranges so
        // RelativeLayout rules and findViewById resolve to the intended view.
        linearLayout.setId(0X65);
        mFindViewMap.put("title_leftbtn", 0X65);
        // The container is 40x30dp. The 10dp left padding leaves about 30x30dp for the back image,
        // which fills whatever space remains.
        LayoutParams layoutParams = new LayoutParams(DensityUtil.dip2px(context, 40), DensityUtil.dip2px(context, 30));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        linearLayout.setPadding(DensityUtil.dip2px(context, 10), 0, 0, 0);
        linearLayout.setLayoutParams(layoutParams);


        ImageView back = new ImageView(context);
        LinearLayout.LayoutParams backparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        back.setImageDrawable(DrawableFactory.loadAssetDrawable( "bqmm_back.png",context));
        backparams.gravity = Gravity.CENTER_VERTICAL;
        linearLayout.addView(back);
        back.setLayoutParams(backparams);

        item_title_root.addView(linearLayout);
        TextView titleText = new TextView(context);
        // A WRAP_CONTENT width with CENTER_HORIZONTAL keeps the title centred on the bar whatever
        // the width of the side buttons.
        LayoutParams titleparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        titleparams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleText.setId(0x66);
        mFindViewMap.put("title_tev", 0x66);
        titleText.setTextColor(0xFFFFFFFF);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        // Marquee scrolling needs single-line text and a focused or selected view. That is why the
        // next lines make the title focusable and single-line.
        titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleText.setFocusable(true);
        titleText.setFocusableInTouchMode(true);
        titleText.setGravity(Gravity.CENTER);
        titleText.setSingleLine();
        titleText.setLayoutParams(titleparams);
        item_title_root.addView(titleText);

        ImageView addBtn = new ImageView(context);
        addBtn.setId(0x67);
        mFindViewMap.put("title_addimg", 0x67);
        // A 30x30dp button pinned to the right edge with a 15dp right margin, centred vertically.
        LayoutParams rBtnparams = new LayoutParams(DensityUtil.dip2px(context, 30), DensityUtil.dip2px(context, 30));
        rBtnparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rBtnparams.addRule(RelativeLayout.CENTER_VERTICAL);
        rBtnparams.setMargins(0, 0, DensityUtil.dip2px(context, 15), 0);
        addBtn.setImageDrawable(DrawableFactory.loadAssetDrawable("bqmm_setting2x.png", context));
        // The right-hand button starts GONE, so a caller must make it visible before it shows or
        // takes touches.
        addBtn.setVisibility(View.GONE);
        addBtn.setLayoutParams(rBtnparams);
        item_title_root.addView(addBtn);

        // The tag holds only the three title-bar keys. Code that nests this bar elsewhere must
        // read this view's own tag to find its children.
        item_title_root.setTag(mFindViewMap);
        return item_title_root;

    }


    /**
     * 列表页：标题栏 + 加载失败布局 + 可展开列表与空布局
     *
     * @param context
     * @return
     */

    @SuppressLint("NewApi")
    public static View createListView(Context context) {

        // Keys here cover the page root, the embedded title bar, the failure layout, the
        // expandable list and the empty layout.
        Map<String, Integer> mFindViewMap = new HashMap<String, Integer>();

        // A vertical LinearLayout stacks the title bar, the failure layout and the list area in
        // that order.
        LinearLayout item_page_root = new LinearLayout(context);
        item_page_root.setId(0XCB);
        mFindViewMap.put("list_root", 0XCB);
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        item_page_root.setOrientation(LinearLayout.VERTICAL);
        item_page_root.setBackgroundColor(0xFFFFFFFF);
        item_page_root.setLayoutParams(rootParams);


        // Setting the ID replaces the title bar's root ID with 0xC8. The back button and title are
        // not in this page's map. They are found by reading the tag of the view stored under
        // "list_title".
        View title = createTitleBar(context);
        title.setId(0XC8);
        mFindViewMap.put("list_title", 0XC8);
        item_page_root.addView(title);


        // The failure layout and the list container are both MATCH_PARENT in a vertical
        // LinearLayout. While the failure layout is visible, it takes all the height left under
        // the title bar. It starts GONE, so the list area gets that space by default.
        FailedLoadLayout failureLayout = new FailedLoadLayout(context);
        failureLayout.setId(0XCC);
        mFindViewMap.put("list_failedlLoadLayout", 0XCC);
        failureLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        failureLayout.setVisibility(View.GONE);
        item_page_root.addView(failureLayout);

        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));


        // A null divider and a null group indicator remove the platform's default separator lines
        // and expand arrows. Rows draw their own dividers in createListItem and createGroupItem.
        ExpandableListView expandableListView = new ExpandableListView(context);
        RelativeLayout.LayoutParams listparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        expandableListView.setDivider(null);
        expandableListView.setVerticalScrollBarEnabled(false);
        expandableListView.setScrollingCacheEnabled(true);
        expandableListView.setGroupIndicator(null);
        expandableListView.setId(0xC9);
        mFindViewMap.put("list_expand", 0XC9);
        expandableListView.setLayoutParams(listparams);

        relativeLayout.addView(expandableListView);


        // The empty layout shares the RelativeLayout with the list and is added after it. Both
        // fill the parent, so the empty layout is drawn over the list whenever it is visible.
        EmptyLayout mEmptyLayout = new EmptyLayout(context);
        RelativeLayout.LayoutParams emptyparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mEmptyLayout.setId(0XCA);
        mFindViewMap.put("list_empty", 0XCA);
        mEmptyLayout.setLayoutParams(emptyparams);
        relativeLayout.addView(mEmptyLayout);
        item_page_root.addView(relativeLayout);
        item_page_root.setTag(mFindViewMap);


        return item_page_root;

    }

    /**
     * Builds a page with a 180dp ViewPager at the top, a centred tip image behind it, and an
     * overlay holding a title and a row of page dots.
     */
    public static View createPageView(Context context) {

        Map<String, Integer> mFindViewMap = new HashMap<String, Integer>();
        RelativeLayout pagelayout = new RelativeLayout(context);
        // AbsListView.LayoutParams suit a root that is added as a row or header of a list view.
        pagelayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The tip image is added before the pager, so the pager is drawn over it where the two
        // overlap.
        ImageView contentmImage = new ImageView(context);
        contentmImage.setId(0x130);
        mFindViewMap.put("page_im_tip", 0x130);
        RelativeLayout.LayoutParams contentImageparams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 120), DensityUtil.dip2px(context, 90));
        contentImageparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentmImage.setLayoutParams(contentImageparams);
        contentmImage.setBackgroundDrawable(DrawableFactory.loadAssetDrawable( "bqmm_failload.png",context));
        pagelayout.addView(contentmImage);

        ViewPager viewPager = new ViewPager(context);
        // LayoutParams here is the imported RelativeLayout.LayoutParams. With no position rules,
        // the pager sits at the top-left of the page.
        LayoutParams viewpagerparams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 180));
        viewPager.setId(0x12D);
        mFindViewMap.put("page_view", 0x12D);
        viewPager.setLayoutParams(viewpagerparams);
        pagelayout.addView(viewPager);

        LinearLayout pageInnerContainer = new LinearLayout(context);
        LayoutParams pageInnerContainerparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // ALIGN_BOTTOM lines the overlay's bottom edge up with the pager's bottom, so the title
        // and dots sit over the lower part of the pager. The rule reads viewPager.getId(), which
        // gives 0x12D only because setId ran earlier. Called before that, it would return NO_ID
        // and the rule would not point at the pager.
        pageInnerContainerparams.addRule(RelativeLayout.ALIGN_BOTTOM, viewPager.getId());
        pageInnerContainer.setOrientation(LinearLayout.VERTICAL);
        pageInnerContainer.setLayoutParams(pageInnerContainerparams);

        TextView txtTitle = new TextView(context);

        txtTitle.setId(0x12E);
        mFindViewMap.put("page_tev", 0x12E);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        txtTitle.setGravity(Gravity.CENTER);
        txtTitle.setTextColor(0xffffffff);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // The white title starts GONE, and the dot row then sits alone at the pager's bottom edge.
        txtTitle.setVisibility(View.GONE);
        txtTitle.setLayoutParams(layoutParams);
        pageInnerContainer.addView(txtTitle);


        // A horizontal RadioGroup 10dp high, centred horizontally, holds the page indicator dots.
        // It starts empty, so indicator buttons have to be added to it before any dots show.
        RadioGroup radiogroup = new RadioGroup(context);
        radiogroup.setId(0x12F);
        mFindViewMap.put("page_points", 0x12F);
        pageInnerContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutRadioGroupParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 10));

        radiogroup.setGravity(Gravity.CENTER_HORIZONTAL);
        radiogroup.setOrientation(LinearLayout.HORIZONTAL);
        radiogroup.setLayoutParams(layoutRadioGroupParams);

        pageInnerContainer.addView(radiogroup);

        pagelayout.addView(pageInnerContainer);

        pagelayout.setTag(mFindViewMap);
        return pagelayout;
    }

    /**
     * Builds one row of the expandable list: an icon, a "new" badge, a title, description and time
     * column, a download button on the right and a divider underneath.
     */
    @SuppressLint("NewApi")
    private static View createListItem(Context context) {


        Map<String, Integer> mFindViewMap = new HashMap<String, Integer>();
        RelativeLayout item_root = new RelativeLayout(context);
        AbsListView.LayoutParams rootParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // StateListDrawable uses the first entry whose states match, in the order added. A pressed
        // or checked row matches its light gray entry before reaching the white "enabled" entry at
        // the end. A disabled row matches none of the five entries.
        StateListDrawable stateListDrawable = new StateListDrawable();
        // A GradientDrawable with two identical colors paints a solid fill.
        stateListDrawable.addState(new int[]{ android.R.attr.state_checked },new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ 0xFFEFEFEF, 0xFFEFEFEF }));
        stateListDrawable.addState(new int[]{ android.R.attr.state_focused },new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ 0xFFEFEFEF, 0xFFEFEFEF }));
        stateListDrawable.addState(new int[]{ android.R.attr.state_selected },new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ 0xFFEFEFEF, 0xFFEFEFEF }));
        stateListDrawable.addState(new int[]{ android.R.attr.state_pressed },new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ 0xFFEFEFEF, 0xFFEFEFEF }));
        stateListDrawable.addState(new int[]{ android.R.attr.state_enabled },new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ 0xFFFFFFFF, 0xFFFFFFFF }));
        item_root.setBackgroundDrawable(stateListDrawable);

        item_root.setId(0X190);
        mFindViewMap.put("listitem_root",0X190);
        item_root.setLayoutParams(rootParams);


        ImageView imageView = new ImageView(context);
        // The 63dp icon has 15dp margins on every side. It sets the row's minimum height to about
        // 93dp plus the divider.
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 63), DensityUtil.dip2px(context, 63));
        imgParams.setMargins(DensityUtil.dip2px(context, 15), DensityUtil.dip2px(context, 15), DensityUtil.dip2px(context, 15), DensityUtil.dip2px(context, 15));
        imageView.setLayoutParams(imgParams);
        imageView.setId(0x191);
        mFindViewMap.put("listitem_img",0x191);
        item_root.addView(imageView);
        ImageView newflag = new ImageView(context);
        newflag.setId(0X19A);
        mFindViewMap.put("new_emoji",0X19A);
        // The 40dp badge is added after the icon, so it is drawn above it near the top-left
        // corner, 10dp in from the left.
        RelativeLayout.LayoutParams newflagparam = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 40), DensityUtil.dip2px(context, 40));
        newflagparam.setMargins(DensityUtil.dip2px(context, 10), 0, 0, 0);
        newflagparam.addRule(RelativeLayout.ALIGN_TOP);
        newflag.setLayoutParams(newflagparam);
        newflag.bringToFront();
        newflag.setImageDrawable(DrawableFactory.loadAssetDrawable( "bqmm_new3x.png",context));
        item_root.addView(newflag);

        AnimDownloadProgressButton downLoadButton= new AnimDownloadProgressButton(context);
        // The 65x35dp download button is pinned to the right edge, 10dp in, and centred
        // vertically. Its teal text sits over the border drawable from DrawableFactory.
        RelativeLayout.LayoutParams droplayoutParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 65), DensityUtil.dip2px(context, 35));

        downLoadButton.setId(0X193);
        mFindViewMap.put("detail_btndown",0X193);
        droplayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        droplayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        droplayoutParams.setMargins(0, 0, DensityUtil.dip2px(context, 10), 0);
        downLoadButton.setTextColor(0xFF36CAB6);
        downLoadButton.setGravity(Gravity.CENTER);
        downLoadButton.setBackgroundDrawable(DrawableFactory.createBorderStateDrawable());
        downLoadButton.setLayoutParams(droplayoutParams);
        item_root.addView(downLoadButton);

        TextView divider = new TextView(context);
        // The divider is 2 raw pixels tall, not 2dp, so it looks thinner on dense screens. BELOW
        // places it under the icon's bottom margin, which puts it at the bottom of the row.
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
        dividerParams.addRule(RelativeLayout.BELOW, imageView.getId());
        dividerParams.setMargins(DensityUtil.dip2px(context, 10), 0, DensityUtil.dip2px(context, 10), 0);
        divider.setBackgroundColor(0xFFBCBCBC);
        divider.setLayoutParams(dividerParams);
        item_root.addView(divider);
        LinearLayout content = new LinearLayout(context);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        content.setId(0X192);
        mFindViewMap.put("listitem_content",0X192);
        contentParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // RIGHT_OF and LEFT_OF squeeze the text column between the icon and the download button.
        // Both anchors already have IDs (0x191 and 0x193) at this point, so the rules resolve. A
        // long title therefore stays clear of the button.
        contentParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
        contentParams.addRule(RelativeLayout.LEFT_OF, downLoadButton.getId());
        contentParams.setMargins(0, 0, DensityUtil.dip2px(context, 5), 0);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setLayoutParams(contentParams);
        TextView titletextView = new TextView(context);
        LinearLayout.LayoutParams titleparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title is kept to one line, while the description below may take up to two.
        titletextView.setSingleLine(true);
        titletextView.setId(0X194);
        mFindViewMap.put("listitem_title",0X194);
        titletextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titletextView.setTextColor(0xFF303030);
        titletextView.setLayoutParams(titleparams);
        content.addView(titletextView);

        TextView trotextView = new TextView(context);
        LinearLayout.LayoutParams troparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        trotextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        trotextView.setTextColor(0xFFBCBCBC);
        trotextView.setMaxLines(2);
        trotextView.setId(0x195);
        mFindViewMap.put("listitem_tro",0X195);

        troparams.setMargins(0, DensityUtil.dip2px(context, 5), 0, 0);
        trotextView.setLayoutParams(troparams);

        content.addView(trotextView);


        TextView timetextView = new TextView(context);
        LinearLayout.LayoutParams timeparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        timetextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        timetextView.setTextColor(0xFF9A9A9A);
        // The time line starts GONE and takes no space until a caller shows it.
        timetextView.setVisibility(View.GONE);
        timetextView.setId(0x196);
        mFindViewMap.put("listitem_time",0X196);
        timeparams.setMargins(0, DensityUtil.dip2px(context, 5), 0, 0);
        timetextView.setLayoutParams(timeparams);

        content.addView(timetextView);

        item_root.addView(content);

        item_root.setTag(mFindViewMap);
        return item_root;

    }

    /**
     * Builds a group header row: gray title text with 14dp margins all round on a white
     * background, and a divider under it.
     */
    private static View createGroupItem(Context context) {


        Map<String, Integer> mFindViewMap = new HashMap<String, Integer>();
        RelativeLayout groupitem = new RelativeLayout(context);

        AbsListView.LayoutParams rootParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        groupitem.setBackgroundColor(0xFFFFFFFF);

        groupitem.setLayoutParams(rootParams);


        TextView titletextView = new TextView(context);
        RelativeLayout.LayoutParams titleparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titletextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titletextView.setTextColor(0xFF6F6F6F);
        titletextView.setId(0x1F5);
        mFindViewMap.put("groupitme_title",0X1F5);
        titleparams.setMargins(DensityUtil.dip2px(context, 14), DensityUtil.dip2px(context, 14), DensityUtil.dip2px(context, 14), DensityUtil.dip2px(context, 14));
        titletextView.setLayoutParams(titleparams);
        groupitem.addView(titletextView);
        // The tag is set before the divider is added. The divider has no ID or key, so this order
        // changes nothing about what callers can look up.
        groupitem.setTag(mFindViewMap);
        TextView divider = new TextView(context);
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
        // BELOW anchors the divider to the title's ID 0x1F5, which is set above.
        dividerParams.addRule(RelativeLayout.BELOW, titletextView.getId());
        dividerParams.setMargins(DensityUtil.dip2px(context, 10), 0, DensityUtil.dip2px(context, 10), 0);
        divider.setBackgroundColor(0xFFBCBCBC);
        divider.setLayoutParams(dividerParams);

        groupitem.addView(divider);
        return groupitem;

    }

    /**
     * Builds a full-screen gray page whose centred column shows a spinner and, when callers
     * choose, an error image above a two-line message.
     */
    @SuppressLint("NewApi")
    private static View createPageErrorView(Context context) {

        Map<String, Integer> mFindViewMap = new HashMap<String, Integer>();
        RelativeLayout item_root = new RelativeLayout(context);
        ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        item_root.setId(0X258);
        mFindViewMap.put("pageerrLayout",0X258);
        item_root.setBackgroundColor(0XFFEBEBEB);
        item_root.setLayoutParams(rootParams);

        RelativeLayout rootLayout = new RelativeLayout(context);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // WRAP_CONTENT with CENTER_IN_PARENT keeps the image, spinner and message grouped at the
        // middle of the screen.
        LinearLayout mErrorLayout = new LinearLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mErrorLayout.setOrientation(LinearLayout.VERTICAL);
        mErrorLayout.setLayoutParams(layoutParams);


        // This RelativeLayout stacks the error image and the spinner in the same spot. Neither has
        // vertical rules, so both sit at its top. The image starts GONE, and only the spinner
        // shows at first.
        RelativeLayout rela_test = new RelativeLayout(context);
        LinearLayout.LayoutParams rela_testparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rela_testparams.gravity = Gravity.CENTER_HORIZONTAL;
        rela_test.setLayoutParams(rela_testparams);
        ImageView mImg_error_layout = new ImageView(context);
        mImg_error_layout.setId(0X259);
        mFindViewMap.put("img_error_layout",0X259);
        LayoutParams mImg_error_layoutparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mImg_error_layout.setContentDescription(null);
        mImg_error_layout.setBackgroundDrawable(DrawableFactory.loadAssetDrawable( "bqmm_pagefailed_bg.png",context));
        mImg_error_layout.setVisibility(View.GONE);
        mImg_error_layout.setLayoutParams(mImg_error_layoutparams);
        rela_test.addView(mImg_error_layout);

        ProgressBar animProgress = new ProgressBar(context);
        animProgress.setId(0X25B);
        mFindViewMap.put("animProgress",0X25B);
        // A fixed 30x30dp spinner centred horizontally over the image's area.
        RelativeLayout.LayoutParams animProgressParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 30), DensityUtil.dip2px(context, 30));
        animProgressParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        animProgress.setLayoutParams(animProgressParams);

        rela_test.addView(animProgress);

        mErrorLayout.addView(rela_test);

        TextView mTv_error_layout = new TextView(context);
        LinearLayout.LayoutParams tvparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvparams.gravity = Gravity.CENTER;
        mTv_error_layout.setGravity(Gravity.CENTER_HORIZONTAL);
        mTv_error_layout.setId(0X25A);
        mFindViewMap.put("tv_error_layout",0X25A);
        tvparams.setMargins(0, DensityUtil.dip2px(context, 10), 0, 0);
        // setLines(2) always reserves two lines of height. The message block keeps the same size
        // whether the text is short or long, 10dp below the spinner or image.
        mTv_error_layout.setLines(2);
        mTv_error_layout.setTextColor(0XFFBCBCBC);
        mTv_error_layout.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTv_error_layout.setLayoutParams(tvparams);

        mErrorLayout.addView(mTv_error_layout);
        rootLayout.addView(mErrorLayout);

        item_root.addView(rootLayout);
        item_root.setTag(mFindViewMap);
        return item_root;

    }


}
