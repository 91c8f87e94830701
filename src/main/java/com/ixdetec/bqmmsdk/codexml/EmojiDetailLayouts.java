/*
 * Builds two emoji-package screens and two item cells in code, without XML. Each builder assigns
 * numeric ids to the children that callers need. It records each id in a HashMap keyed by a name
 * string, then stores that map as the root view's tag as its last step, so callers can read the
 * map through getTag() and look children up with findViewById. RelativeLayout rules read sibling
 * ids through getId(), so every referenced view gets its id before the rule that names it is
 * built. In the layout params, -1 is MATCH_PARENT and -2 is WRAP_CONTENT; most other sizes pass
 * through DensityUtil.dip2px.
 */
package com.ixdetec.bqmmsdk.codexml;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.utils.FailedLoadLayout;
import com.ixdetec.bqmmsdk.widget.AnimDownloadProgressButton;
import com.ixdetec.bqmmsdk.widget.GifMovieView;
import com.ixdetec.bqmmsdk.widget.InnerGridView;
import com.ixdetec.common.util.DensityUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Stateless holder of static view factories; every call builds a fresh view tree and a fresh tag
 * map, so nothing is shared between calls.
 */
public final class EmojiDetailLayouts {

    /**
     * Builds the package detail page. It is a vertical LinearLayout holding a title bar, a hidden
     * load-failure layout and a ScrollView. The ScrollView wraps a banner image, a
     * name/type/download row, an introduction, a hint row with side rules, a four-column emoji
     * grid and footer texts. Its ids run from 600 to 611, and the returned root carries the
     * name-to-id map as its tag.
     */
    @SuppressLint("NewApi")
    public static View createDetailView(Context context) {
        // Raw Map of String name to autoboxed Integer id; callers must cast the tag back and unbox
        // the value before calling findViewById.
        Map tags = new HashMap();

        LinearLayout v_0 = new LinearLayout(context);
        LinearLayout.LayoutParams params_0 = new LinearLayout.LayoutParams(-1, -1);
        v_0.setBackgroundColor(-1);
        v_0.setOrientation(LinearLayout.VERTICAL);
        v_0.setLayoutParams(params_0);

        // The title bar comes from LayoutFactory and is given id 600 here. The other builder in
        // this class uses the same key with id 120; the keys never clash because each call fills
        // its own map.
        View v_1 = LayoutFactory.createTitleBar(context);
        v_1.setId(600);// list_title
        tags.put("list_title", 600);
        v_0.addView(v_1);
        //默认没网提示
        FailedLoadLayout nonetworklayout = new FailedLoadLayout(context);
        // This view starts GONE, so it takes no space until a caller shows it. It sits between the
        // title bar and the ScrollView in the vertical stack.
        nonetworklayout.setId(611); // detail_failedlLoadLayout
        tags.put("detail_failedlLoadLayout", 611);
        LinearLayout.LayoutParams params_112 = new LinearLayout.LayoutParams(-1, -1);
        nonetworklayout.setLayoutParams(params_112);
        nonetworklayout.setVisibility(View.GONE);
        v_0.addView(nonetworklayout);
        // A ScrollView accepts only one direct child, so every scrolling piece is first collected
        // in v_4, which is added at the end.
        ScrollView v_2 = new ScrollView(context);
        LinearLayout.LayoutParams params_2 = new LinearLayout.LayoutParams(-1, -1);
        v_2.setLayoutParams(params_2);

        RelativeLayout v_3 = new RelativeLayout(context);
        LinearLayout.LayoutParams params_3 = new LinearLayout.LayoutParams(-1, -2);
        v_3.setLayoutParams(params_3);

        LinearLayout v_4 = new LinearLayout(context);
        v_4.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params_4 = new LinearLayout.LayoutParams(-1, -2);
        v_4.setLayoutParams(params_4);

        ImageView v_5 = new ImageView(context);
        // The banner is full width and a fixed 180 dp tall; FIT_XY stretches the image to those
        // bounds without keeping its aspect ratio.
        LinearLayout.LayoutParams params_5 = new LinearLayout.LayoutParams(-1, DensityUtil.dip2px(context, 180f));
        v_5.setId(601); // detail_titleimg
        tags.put("detail_titleimg", 601);
        v_5.setScaleType(ScaleType.FIT_XY);
        v_5.setLayoutParams(params_5);
        v_4.addView(v_5);

        RelativeLayout v_6 = new RelativeLayout(context);
        // A 58 dp row with 14 dp side padding. The title is pinned left, the type button is
        // centred and the download button is pinned right, all vertically centred.
        LinearLayout.LayoutParams params_6 = new LinearLayout.LayoutParams(-1, DensityUtil.dip2px(context, 58f));
        v_6.setPadding(DensityUtil.dip2px(context, 14f), 0, DensityUtil.dip2px(context, 14f), 0);
        v_6.setLayoutParams(params_6);
        TextView v_7 = new TextView(context);
        v_7.setId(602); // detail_package_title
        tags.put("detail_package_title", 602);
        RelativeLayout.LayoutParams params_7 = new RelativeLayout.LayoutParams(
                -2, -2);
        params_7.addRule(RelativeLayout.CENTER_VERTICAL);
        params_7.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        v_7.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        v_7.setTextColor(-13619152);
        v_7.setLayoutParams(params_7);
        v_6.addView(v_7);

        // The type badge starts GONE; a caller must look it up by the "detail_package_type" key
        // and make it visible to show it.
        Button v_8 = new Button(context);
        v_8.setId(603); // detail_package_type
        tags.put("detail_package_type", 603);
        RelativeLayout.LayoutParams params_8 = new RelativeLayout.LayoutParams(
                -2, DensityUtil.dip2px(context, 24f));
        params_8.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params_8.addRule(RelativeLayout.CENTER_VERTICAL);
        v_8.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        v_8.setTextColor(-5460820);
        v_8.setVisibility(View.GONE);
        v_8.setLayoutParams(params_8);
        v_6.addView(v_8);

        AnimDownloadProgressButton v_9 = new AnimDownloadProgressButton(context);
        v_9.setId(604); // detail_btndown
        tags.put("detail_btndown", 604);
        RelativeLayout.LayoutParams params_9 = new RelativeLayout.LayoutParams(
                DensityUtil.dip2px(context, 65f), DensityUtil.dip2px(context, 35f));
        params_9.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params_9.addRule(RelativeLayout.CENTER_VERTICAL);
        // Both download buttons in this class get this same background from DrawableFactory, a
        // 65x35 dp box and the same text colour, so the two screens' buttons look alike.
        v_9.setBackgroundDrawable(DrawableFactory.createTabStateDrawable());
        v_9.setGravity(Gravity.CENTER);
        v_9.setPadding(0, 0, 0, 0);
        v_9.setTextColor(-13186378);
        v_9.setLayoutParams(params_9);
        v_6.addView(v_9);

        v_4.addView(v_6);

        TextView v_10 = new TextView(context);
        LinearLayout.LayoutParams params_10 = new LinearLayout.LayoutParams(-1, -2);
        v_10.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        v_10.setTextColor(-4408132);
        // This adds 5 extra pixels between lines, with a multiplier of 1, so the normal line
        // height is kept.
        v_10.setLineSpacing(5, 1);
        v_10.setPadding(DensityUtil.dip2px(context, 14f), 0, DensityUtil.dip2px(context, 14f), 0);
        v_10.setId(605); // detail_introduction
        tags.put("detail_introduction", 605);
        v_10.setLayoutParams(params_10);
        v_4.addView(v_10);
        RelativeLayout v_11 = new RelativeLayout(context);
        LinearLayout.LayoutParams params_11 = new LinearLayout.LayoutParams(-1, -2);
        params_11.setMargins(0, DensityUtil.dip2px(context, 20f), 0, 0);
        v_11.setPadding(DensityUtil.dip2px(context, 14f), 0, DensityUtil.dip2px(context, 14f), 0);
        v_11.setLayoutParams(params_11);

        TextView v_12 = new TextView(context);
        // The hint text needs its id, 606, before the two rule lines below can refer to it with
        // LEFT_OF and RIGHT_OF.
        v_12.setId(606); // detail_line_mid
        tags.put("detail_line_mid", 606);
        RelativeLayout.LayoutParams params_12 = new RelativeLayout.LayoutParams(
                -2, -2);
        params_12.addRule(RelativeLayout.CENTER_HORIZONTAL);
        v_12.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        v_12.setTextColor(-4408132);
        // A fixed hint string is set here; callers do not fill it.
        v_12.setText("长按表情可预览");
        v_12.setLayoutParams(params_12);
        v_11.addView(v_12);

        TextView v_13 = new TextView(context);
        RelativeLayout.LayoutParams params_13 = new RelativeLayout.LayoutParams(
                -1, 1);
        params_13.addRule(RelativeLayout.CENTER_VERTICAL);
        params_13.addRule(RelativeLayout.LEFT_OF, v_12.getId());
        params_13.setMargins(0, 0, DensityUtil.dip2px(context, 10f), 0);
        v_13.setBackgroundColor(-4408132);
        v_13.setLayoutParams(params_13);
        v_11.addView(v_13);

        TextView v_14 = new TextView(context);
        RelativeLayout.LayoutParams params_14 = new RelativeLayout.LayoutParams(
                -1, 1);
        params_14.addRule(RelativeLayout.CENTER_VERTICAL);
        params_14.addRule(RelativeLayout.RIGHT_OF, v_12.getId());
        params_14.setMargins(DensityUtil.dip2px(context, 10f), 0, 0, 0);
        v_14.setBackgroundColor(-4408132);
        v_14.setLayoutParams(params_14);
        v_11.addView(v_14);

        v_4.addView(v_11);

        InnerGridView v_15 = new InnerGridView(context);
        v_15.setId(607); // detail_gridview
        tags.put("detail_gridview", 607);
        LinearLayout.LayoutParams params_15 = new LinearLayout.LayoutParams(-1, -2);
        v_15.setGravity(Gravity.CENTER_HORIZONTAL);
        // The grid shows four columns, and its adapter items are supplied elsewhere. The 14 dp
        // padding on all sides keeps the cells inside the page margins.
        v_15.setNumColumns(4);
        v_15.setPadding(DensityUtil.dip2px(context, 14f), DensityUtil.dip2px(context, 14f), DensityUtil.dip2px(context,
                14f), DensityUtil.dip2px(context, 14f));
        v_15.setVerticalScrollBarEnabled(false);
        v_15.setScrollingCacheEnabled(true);
        v_15.setLayoutParams(params_15);
        v_4.addView(v_15);

        TextView v_16 = new TextView(context);
        // A 1-pixel divider inset 14 dp on each side. It has no id because nothing needs to look
        // it up.
        LinearLayout.LayoutParams params_16 = new LinearLayout.LayoutParams(-1, 1);
        params_16.setMargins(DensityUtil.dip2px(context, 14f), 0, DensityUtil.dip2px(context, 14f), 0);
        v_16.setLayoutParams(params_16);
        v_16.setBackgroundColor(-4408132);
        v_4.addView(v_16); // fengge1

        TextView v_17 = new TextView(context);
        v_17.setId(608); // detail_fengge_copyright
        tags.put("detail_fengge_copyright", 608);
        LinearLayout.LayoutParams params_17 = new LinearLayout.LayoutParams(-1, -2);
        v_17.setLayoutParams(params_17);
        v_17.setTextColor(-4408132);
        v_17.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        v_17.setText("Copyright © Sample Studio");
        v_17.setGravity(Gravity.CENTER_HORIZONTAL);
        v_17.setPadding(DensityUtil.dip2px(context, 20f), DensityUtil.dip2px(context, 20f), DensityUtil.dip2px(context,
                20f), DensityUtil.dip2px(context, 10f));
        v_4.addView(v_17);

        TextView v_17dec = new TextView(context);
        // Id 610 follows 608. Id 611 is used by the failure layout, so ids in this method are
        // unique but not set in the order the views are built.
        v_17dec.setId(610); // detail_fengge_declaration
        tags.put("detail_fengge_declaration", 610);
        v_17dec.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        v_17dec.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        v_17dec.setText("服务声明");
        v_17dec.setTextColor(-16777088);
        v_17dec.setGravity(Gravity.CENTER_HORIZONTAL);
        v_17dec.setPadding(DensityUtil.dip2px(context, 20f), DensityUtil.dip2px(context, 5f), DensityUtil.dip2px(context, 20f), DensityUtil.dip2px(context,
                20f));
        v_4.addView(v_17dec);

        // The finished content column goes into the ScrollView, and the ScrollView goes into the
        // root below the hidden failure layout.
        v_2.addView(v_4);
        v_0.addView(v_2);
        // The tag is set last, after every id has been put in the map.
        v_0.setTag(tags);
        return v_0;
    }

    /**
     * Builds one cell of an adapter-backed grid. The root uses AbsListView.LayoutParams because an
     * AbsListView requires that params type on its item views. Inside, an 80 dp tall box with 5 dp
     * padding and a 65 dp minimum width holds an image that fills it with CENTER_CROP, found by id
     * 701 under "grid_img".
     */
    private static View createGridItemView(Context context) {
        Map tags = new HashMap();

        RelativeLayout v_1 = new RelativeLayout(context);
        AbsListView.LayoutParams params_1 = new AbsListView.LayoutParams(-1, -1);
        v_1.setLayoutParams(params_1);

        RelativeLayout v_10 = new RelativeLayout(context);
        // The cell height is fixed at 80 dp while its width follows the grid column width.
        RelativeLayout.LayoutParams params_10 = new RelativeLayout.LayoutParams(-1, DensityUtil.dip2px(context, 80f));
        v_10.setPadding(DensityUtil.dip2px(context, 5f), DensityUtil.dip2px(context, 5f), DensityUtil.dip2px(context, 5f),
                DensityUtil.dip2px(context, 5f));
        v_10.setMinimumWidth(DensityUtil.dip2px(context, 65f));
        v_10.setLayoutParams(params_10);

        ImageView v_11 = new ImageView(context);
        RelativeLayout.LayoutParams params_11 = new RelativeLayout.LayoutParams(
                -1, -1);
        params_11.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params_11.addRule(RelativeLayout.CENTER_HORIZONTAL);
        v_11.setScaleType(ScaleType.CENTER_CROP);
        v_11.setId(701);
        tags.put("grid_img", 701);
        v_11.setLayoutParams(params_11);
        v_10.addView(v_11);
        v_1.addView(v_10);
        v_1.setTag(tags);
        return v_1;
    }

    /**
     * Builds a 100x100 dp cell holding two views in the same spot, a still image (id 2101,
     * "hor_png") and a GIF view (id 2102, "hor_gif"). Both are bottom-aligned and horizontally
     * centred. A caller shows whichever one matches the item.
     */
    private static View createHorizontalItemView(Context context) {
        Map tags = new HashMap();
        RelativeLayout v_1 = new RelativeLayout(context);
        AbsListView.LayoutParams params_1 = new AbsListView.LayoutParams(-1, -1);
        v_1.setLayoutParams(params_1);

        RelativeLayout v_10 = new RelativeLayout(context);
        RelativeLayout.LayoutParams params_10 = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 100f), DensityUtil.dip2px(context, 100f));
        v_10.setPadding(DensityUtil.dip2px(context, 5f), DensityUtil.dip2px(context, 5f), DensityUtil.dip2px(context, 5f),
                DensityUtil.dip2px(context, 5f));
        v_10.setMinimumWidth(DensityUtil.dip2px(context, 65f));
        v_10.setLayoutParams(params_10);

        ImageView v_11 = new ImageView(context);
        RelativeLayout.LayoutParams params_11 = new RelativeLayout.LayoutParams(
                -1, -1);
        params_11.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params_11.addRule(RelativeLayout.CENTER_HORIZONTAL);
        v_11.setScaleType(ScaleType.CENTER_CROP);
        v_11.setId(2101);
        tags.put("hor_png", 2101);
        v_11.setLayoutParams(params_11);

        GifMovieView v_12 = new GifMovieView(context);
        RelativeLayout.LayoutParams params_12 = new RelativeLayout.LayoutParams(
                -2, -2);
        params_12.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params_12.addRule(RelativeLayout.CENTER_HORIZONTAL);
        v_12.setId(2102);
        tags.put("hor_gif", 2102);
        v_12.setLayoutParams(params_12);
        // Children added later draw on top, so the GIF view, added second, is drawn over the still
        // image where the two overlap.
        v_10.addView(v_11);
        v_10.addView(v_12);

        v_1.addView(v_10);
        v_1.setTag(tags);
        return v_1;
    }

    /**
     * Builds the single emoji detail page: a title bar above a padded RelativeLayout. At the
     * bottom of that layout sits v_2, which holds the package info row and an error strip. Above
     * v_2 is a container with a centred GIF view and a PNG view. Ids run from 120 to 133.
     */
    @SuppressLint("NewApi")
    public static View createEmojiDetailView(Context context) {
        Map tags = new HashMap();
        LinearLayout v_0 = new LinearLayout(context);
        LinearLayout.LayoutParams params_0 = new LinearLayout.LayoutParams(-1, -1);
        v_0.setBackgroundColor(-1);
        v_0.setOrientation(LinearLayout.VERTICAL);
        v_0.setLayoutParams(params_0);

        View v_10000 = LayoutFactory.createTitleBar(context);
        v_10000.setId(120);// list_title
        tags.put("list_title", 120);
        v_0.addView(v_10000);

        RelativeLayout v_1 = new RelativeLayout(context);
        LinearLayout.LayoutParams params_1 = new LinearLayout.LayoutParams(-1, -1);
        // The 14 dp side padding applies to the preview area and to the bottom section alike,
        // since both are children of this layout.
        v_1.setPadding(DensityUtil.dip2px(context, 14f), 0, DensityUtil.dip2px(context, 14f), 0);
        v_1.setLayoutParams(params_1);

        RelativeLayout v_2 = new RelativeLayout(context);
        // This id must be set before params_3 calls getId() later. Without it, the ABOVE rule
        // would get no usable id and could not keep the preview above the bottom section.
        v_2.setId(130);
        RelativeLayout.LayoutParams params_2 = new RelativeLayout.LayoutParams(-1, -2);
        params_2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        v_2.setLayoutParams(params_2);

        //单个下载的------------------------------------------------------------------------------------
        RelativeLayout v_6 = new RelativeLayout(context);
        // The package row starts GONE; it is filled with v_10, the tip image and a divider only
        // near the end of this method.
        v_6.setId(132);
        tags.put("single_buttomPackageInfo", 132);
        v_6.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
        v_6.setVisibility(View.GONE);
        v_2.addView(v_6);

        RelativeLayout v_10 = new RelativeLayout(context);
        v_10.setId(121);// emoji_detail_buttomlayout
        tags.put("emoji_detail_buttomlayout", 121);
        RelativeLayout.LayoutParams params_10 = new RelativeLayout.LayoutParams(
                -1, -2);
        // Ten dp of vertical padding around the row, plus the 55 dp icon's 5 dp margins, set the
        // row's height when the name text is shorter.
        v_10.setPadding(0, DensityUtil.dip2px(context, 10f), 0, DensityUtil.dip2px(context, 10f));
        params_10.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        v_10.setLayoutParams(params_10);

        ImageView v_11 = new ImageView(context);
        v_11.setId(122);// emoji_detail_packageimg
        tags.put("emoji_detail_packageimg", 122);
        RelativeLayout.LayoutParams params_11 = new RelativeLayout.LayoutParams(
                DensityUtil.dip2px(context, 55f), DensityUtil.dip2px(context, 55f));
        params_11.addRule(RelativeLayout.CENTER_VERTICAL);
        params_11.setMargins(0, DensityUtil.dip2px(context, 5f), 0, DensityUtil.dip2px(context, 5f));
        v_11.setLayoutParams(params_11);
        v_10.addView(v_11);

        AnimDownloadProgressButton v_12 = new AnimDownloadProgressButton(context);
        v_12.setId(123);// emoji_detail_btn
        tags.put("emoji_detail_btn", 123);
        RelativeLayout.LayoutParams params_12 = new RelativeLayout.LayoutParams(
                DensityUtil.dip2px(context, 65f), DensityUtil.dip2px(context, 35f));
        params_12.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params_12.addRule(RelativeLayout.CENTER_VERTICAL);
        v_12.setBackgroundDrawable(DrawableFactory.createTabStateDrawable());
        v_12.setGravity(Gravity.CENTER);
        v_12.setPadding(0, 0, 0, 0);
        v_12.setTextColor(-13186378);
        v_12.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        v_12.setLayoutParams(params_12);
        v_10.addView(v_12);

        TextView v_13 = new TextView(context);
        v_13.setId(124);// emoji_detail_name
        tags.put("emoji_detail_name", 124);
        RelativeLayout.LayoutParams params_13 = new RelativeLayout.LayoutParams(
                -2, -2);
        v_13.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        v_13.setTextColor(-13619152);
        params_13.addRule(RelativeLayout.CENTER_VERTICAL);
        params_13.setMargins(DensityUtil.dip2px(context, 20f), DensityUtil.dip2px(context, 20f), DensityUtil.dip2px(context, 20f), DensityUtil.dip2px(context, 20f));
        // LEFT_OF the button (123) and RIGHT_OF the icon (122) hold the name between them.
        // Single-line mode stops a long name from wrapping and making the row taller.
        params_13.addRule(RelativeLayout.LEFT_OF, v_12.getId());
        params_13.addRule(RelativeLayout.RIGHT_OF, v_11.getId());
        v_13.setGravity(Gravity.LEFT);
        v_13.setSingleLine(true);
        v_13.setLayoutParams(params_13);
        v_10.addView(v_13);
        TextView v_16 = new TextView(context); // fengge1
        v_16.setId(125);
        tags.put("item_blog_line", 125);
        RelativeLayout.LayoutParams params_16 = new RelativeLayout.LayoutParams(
                -1, 2);
        // The 2-pixel divider sits ABOVE the row (121), so it draws as a rule along the top of the
        // package section.
        params_16.addRule(RelativeLayout.ABOVE, v_10.getId());
        v_16.setBackgroundColor(-4408132);
        v_16.setLayoutParams(params_16);

        ImageView viewTip = new ImageView(context);
        viewTip.setId(129);
        tags.put("new_emoji_tip", 129);
        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 40f), DensityUtil.dip2px(context, 40f));
        // The 40 dp tip image is placed BELOW the divider (125); it starts GONE and shows an asset
        // image loaded by DrawableFactory.
        tipParams.addRule(RelativeLayout.BELOW, v_16.getId());
        viewTip.setLayoutParams(tipParams);
        viewTip.bringToFront();
        viewTip.setVisibility(View.GONE);
        viewTip.setImageDrawable(DrawableFactory.loadAssetDrawable(
                "bqmm_new3x.png", context));


        // 出错了-----------------------------------------------------------------------------------------------------
        RelativeLayout v_errorLayout = new RelativeLayout(context);
        v_errorLayout.setId(131); //single_buttomErrorLayout
        tags.put("single_buttomErrorLayout", 131);
        // The error strip is a fixed 82 dp tall and bottom-aligned. Unlike the package row it
        // stays visible, so callers hide it by the "single_buttomErrorLayout" key when the info
        // loads.
        RelativeLayout.LayoutParams eParams = new RelativeLayout.LayoutParams(-1, DensityUtil.dip2px(context, 82f));
        eParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        v_errorLayout.setLayoutParams(eParams);
        v_errorLayout.setBackgroundColor(0xbcbcbc);
        v_2.addView(v_errorLayout);

        TextView v_ff = new TextView(context);
        RelativeLayout.LayoutParams fParams = new RelativeLayout.LayoutParams(
                -1, 2);
        fParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, v_errorLayout.getId());
        v_ff.setBackgroundColor(-4408132);
        v_ff.setLayoutParams(fParams);
        v_errorLayout.addView(v_ff);

        LinearLayout v_400 = new LinearLayout(context);
        v_400.setId(133); //single_ErrorLayout_lin
        tags.put("single_ErrorLayout_lin", 133);
        RelativeLayout.LayoutParams pParams = new RelativeLayout.LayoutParams(
                -1, -2);
        v_400.setOrientation(LinearLayout.HORIZONTAL);
        // The horizontal row centres its children, and the row itself is centred in the strip.
        // Together these place the error icon and message in the middle of the 82 dp strip.
        v_400.setGravity(Gravity.CENTER);
        pParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        v_400.setLayoutParams(pParams);
        v_errorLayout.addView(v_400);

        ImageView ivError = new ImageView(context);
        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(-2, -2);
        ivParams.gravity = Gravity.CENTER;
        ivError.setScaleType(ScaleType.CENTER_CROP);
        ivError.setLayoutParams(ivParams);
        // The error icon is set as a background, not an image source, so it is stretched to the
        // ImageView's WRAP_CONTENT bounds.
        ivError.setBackgroundDrawable(DrawableFactory.loadAssetDrawable("bqmm_emoji_detail_error.png", context));
        v_400.addView(ivError);

        TextView v_tvError = new TextView(context);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(-2, -2);
        tvParams.gravity = Gravity.CENTER_VERTICAL;
        v_tvError.setGravity(Gravity.CENTER);
        v_tvError.setTextColor(-4408132);
        // The 5 dp left margin separates the message from the icon before it.
        tvParams.setMargins(DensityUtil.dip2px(context, 5f), 0, 0, 0);
        v_tvError.setLayoutParams(tvParams);
        v_tvError.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        v_tvError.setText("获取表情包信息失败");
        v_400.addView(v_tvError);
        // 出错了

        v_6.addView(v_10);
        // The order of these calls sets the drawing order: the row first, then the tip, then the
        // divider, with later views drawn on top of earlier ones.
        v_6.addView(viewTip);
        v_6.addView(v_16); //fengge1

        v_1.addView(v_2);
        //单个下载

        RelativeLayout v_3 = new RelativeLayout(context); // gif_container
        // The preview container is MATCH_PARENT, but the ABOVE rule below cuts it off at the
        // bottom section's top edge.
        RelativeLayout.LayoutParams params_3 = new RelativeLayout.LayoutParams(-1, -1);
        // Keeps the preview container above v_2, its sibling holding the package row and error
        // strip; v_2 got its id before this line.
        params_3.addRule(RelativeLayout.ABOVE, v_2.getId());
        v_3.setLayoutParams(params_3);

        GifMovieView v_31 = new GifMovieView(context);
        v_31.setId(126);// emoji_detail_gif
        tags.put("emoji_detail_gif", 126);
        RelativeLayout.LayoutParams params_31 = new RelativeLayout.LayoutParams(
                -2, -2);
        // The GIF view starts visible and centred in the free space above the bottom section.
        params_31.addRule(RelativeLayout.CENTER_IN_PARENT);
        v_31.setLayoutParams(params_31);
        v_3.addView(v_31);

        ImageView v_32 = new ImageView(context);
        v_32.setId(127);// emoji_detail_png
        tags.put("emoji_detail_png", 127);
        // The PNG view is sized and capped at 240 raw pixels, without going through dip2px, so its
        // size on screen changes with display density. It starts GONE, so a caller switches it on
        // in place of the GIF.
        RelativeLayout.LayoutParams params_32 = new RelativeLayout.LayoutParams(
                240, 240);
        v_32.setMaxHeight(240);
        v_32.setMaxWidth(240);
        params_32.addRule(RelativeLayout.CENTER_IN_PARENT);
        v_32.setLayoutParams(params_32);
        v_32.setVisibility(View.GONE);
        v_3.addView(v_32);
        v_1.addView(v_3);
        v_0.addView(v_1);
        // As in the other builders, the id map becomes the root's tag once the tree is complete.
        v_0.setTag(tags);
        return v_0;
    }

}
