/*
 * Builds two Android view trees entirely in code, with no XML layout inflation. Each builder
 * assigns fixed integer ids to the views a caller needs, records each name-to-id pair in a
 * HashMap, and stores that map as the root view's tag. A caller can read the map from getTag(),
 * look up an id by name, and pass it to findViewById. The first builder produces a full page: a
 * title bar above a scrolling column that holds a labelled list and two buttons. The second builds
 * one list row with an image, a name, a remove button and a divider line.
 */
package com.ixdetec.bqmmsdk.codexml;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixdetec.common.util.DensityUtil;
import com.ixdetec.bqmmsdk.widget.InnerListView;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static builders and no state, so each call returns a fresh, independent view tree.
 */
public final class SettingViewFactory {

	/**
	 * Ids 800 to 806 go into the tag map; the 1-pixel divider between the two buttons gets no id
	 * and no map entry, so it cannot be looked up by name.
	 */
	public static View buildDownloadPage(Context context) {

		// view names mapped to their ids, stored as the root view's tag
		Map<String, Integer> viewTagMap = new HashMap<String, Integer>();

        // MATCH_PARENT in both directions, so the page fills whatever container it is attached to.
        LinearLayout root_0 = new LinearLayout(context);
        LinearLayout.LayoutParams lp_0 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

root_0.setBackgroundColor(0xffffffff);
root_0.setOrientation(LinearLayout.VERTICAL);
root_0.setLayoutParams(lp_0);

View include_1;
        // The title bar comes from LayoutFactory; only its id and map entry are set here.
        include_1 = LayoutFactory.createTitleBar(context);     
        include_1.setId(800);
        viewTagMap.put("list_title", 800);
        root_0.addView(include_1);        
// Wraps the whole lower column, so the list and the buttons scroll together below the fixed title
// bar.
ScrollView ScrollView_2 = new ScrollView(context);
        LinearLayout.LayoutParams lp_2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

ScrollView_2.setId(801);
viewTagMap.put("setting_scrollview", 801);

ScrollView_2.setLayoutParams(lp_2);

LinearLayout LinearLayout_3 = new LinearLayout(context);
        LinearLayout.LayoutParams lp_3 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

LinearLayout_3.setOrientation(LinearLayout.VERTICAL);
LinearLayout_3.setLayoutParams(lp_3);

RelativeLayout RelativeLayout_4 = new RelativeLayout(context);
        LinearLayout.LayoutParams lp_4 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

// Adds 14 dp of horizontal padding only, converted to pixels for the current screen density.
RelativeLayout_4.setPadding(DensityUtil.dipToPx(context, (float)14), (int)0, DensityUtil.dipToPx(context, (float)14), (int)0);
RelativeLayout_4.setId(802);
viewTagMap.put("setting_downlayout", 802);

RelativeLayout_4.setLayoutParams(lp_4);

TextView TextView_5 = new TextView(context);
TextView_5.setId(803);
viewTagMap.put("setting_downtitle", 803);
        RelativeLayout.LayoutParams lp_5 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

// The 20 dp top margin spaces the label away from the title bar.
lp_5.setMargins(0, DensityUtil.dipToPx(context, (float)20), 0,  0);TextView_5.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)14); 
TextView_5.setTextColor(0xffbcbcbc);
TextView_5.setText("已下载表情");
TextView_5.setLayoutParams(lp_5);RelativeLayout_4.addView(TextView_5);InnerListView ListView_6 = new InnerListView(context);
ListView_6.setId(804);
viewTagMap.put("setting_list", 804);
        RelativeLayout.LayoutParams lp_6 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

// getId() here returns 803, set earlier on the label, so the list sits directly under it; without
// that id the BELOW rule would have no anchor.
lp_6.addRule(RelativeLayout.BELOW, TextView_5.getId());

// A cache colour hint of 0 is transparent, so the list can draw over the white page background.
ListView_6.setCacheColorHint((int)0);

// Removes the default separators; rows can draw their own lines.
ListView_6.setDivider(null);

ListView_6.setDividerHeight((int)0);

ListView_6.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

// In normal transcript mode the list scrolls to a newly added last item only if the bottom was
// already visible.
ListView_6.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);

ListView_6.setLayoutParams(lp_6);RelativeLayout_4.addView(ListView_6);LinearLayout_3.addView(RelativeLayout_4);Button Button_7 = new Button(context);
Button_7.setId(805);
viewTagMap.put("setting_collection", 805);
        LinearLayout.LayoutParams lp_7 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

// A fully transparent colour replaces the platform button background, so the button reads as a
// plain text row.
Button_7.setBackgroundColor((int)0x00);
Button_7.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)17); 
Button_7.setTextColor(0xff303030);
Button_7.setGravity(Gravity.LEFT);
Button_7.setText("我收藏的表情");
Button_7.setPadding(DensityUtil.dipToPx(context, (float)14), DensityUtil.dipToPx(context, (float)10), DensityUtil.dipToPx(context, (float)14), DensityUtil.dipToPx(context, (float)10));
Button_7.setLayoutParams(lp_7);
// INVISIBLE still reserves the button's height in the column, unlike GONE.
Button_7.setVisibility(View.INVISIBLE);
// The divider is 1 pixel high, not 1 dp, so it stays one device pixel thick at every density.
LinearLayout_3.addView(Button_7);TextView TextView_8 = new TextView(context);
        LinearLayout.LayoutParams lp_8 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1);

TextView_8.setLayoutParams(lp_8);

TextView_8.setBackgroundColor(0xffbcbcbc);
TextView_8.setVisibility(View.INVISIBLE);
LinearLayout_3.addView(TextView_8);Button Button_9 = new Button(context);
Button_9.setId(806);
viewTagMap.put("setting_record", 806);
        LinearLayout.LayoutParams lp_9 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

Button_9.setBackgroundColor((int)0x00);
Button_9.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)17); 
Button_9.setTextColor(0xff303030);
Button_9.setGravity(Gravity.LEFT);
Button_9.setText("表情下载列表");
Button_9.setPadding(DensityUtil.dipToPx(context, (float)14), DensityUtil.dipToPx(context, (float)10), DensityUtil.dipToPx(context, (float)14), DensityUtil.dipToPx(context, (float)10));
Button_9.setLayoutParams(lp_9);
Button_9.setVisibility(View.INVISIBLE);
LinearLayout_3.addView(Button_9);ScrollView_2.addView(LinearLayout_3);root_0.addView(ScrollView_2);
    	// Callers read this map to find views by name instead of depending on the numeric ids.
    	root_0.setTag(viewTagMap);

        return root_0;

	}

	/**
	 * Ids 900 to 905, skipping 902, name the row's parts in its tag map.
	 */
	private static View buildListItemView(Context context) {

		// view names mapped to their ids, stored as the root view's tag
		Map<String, Integer> viewTagMap = new HashMap<String, Integer>();

        RelativeLayout root_0 = new RelativeLayout(context);
        // Uses AbsListView.LayoutParams because the row is meant to be the direct child of a list
        // view.
        AbsListView.LayoutParams lp_0 = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);

root_0.setBackgroundColor(0xffffffff);
root_0.setId(900);
viewTagMap.put("listitem_view", 900);

root_0.setLayoutParams(lp_0);

ImageView ImageView_1 = new ImageView(context);
        RelativeLayout.LayoutParams lp_1 = new RelativeLayout.LayoutParams(
                    DensityUtil.dipToPx(context, (float)50),
                    DensityUtil.dipToPx(context, (float)50));

// The next setMargins call replaces all four of these values.
lp_1.setMargins(DensityUtil.dipToPx(context, (float)15), DensityUtil.dipToPx(context, (float)15), DensityUtil.dipToPx(context, (float)15),  DensityUtil.dipToPx(context, (float)15));
lp_1.addRule(RelativeLayout.CENTER_VERTICAL); 
// With this replacement the image keeps 5 dp above and below and no side margins.
lp_1.setMargins(0, DensityUtil.dipToPx(context, (float)5), 0,  DensityUtil.dipToPx(context, (float)5));
ImageView_1.setLayoutParams(lp_1);

ImageView_1.setId(901);
viewTagMap.put("settingitem_img", 901);

root_0.addView(ImageView_1);Button Button_3 = new Button(context);
        RelativeLayout.LayoutParams lp_3 = new RelativeLayout.LayoutParams(
                    DensityUtil.dipToPx(context, (float)65),
                    DensityUtil.dipToPx(context, (float)35));

Button_3.setId(903);
viewTagMap.put("settingitem_del", 903);

// The remove button is fixed at 65 by 35 dp, pinned to the right edge and centred vertically.
lp_3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); 
lp_3.addRule(RelativeLayout.CENTER_VERTICAL); 
Button_3.setText("移除");
Button_3.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)14); 
Button_3.setTextColor(0xffe98182);
// Stroke width (1) and corner radius (5) are raw pixels, not dp.
GradientDrawable drawable_1 = new GradientDrawable();drawable_1.setColor(0x00000000);
drawable_1.setStroke(1,  0xffbcbcbc);
drawable_1.setCornerRadius((float)5);GradientDrawable drawable_2 = new GradientDrawable();drawable_2.setColor(0x6633b5e5);
GradientDrawable drawable_3 = new GradientDrawable();drawable_3.setColor(0x00000000);
drawable_3.setStroke(1,  0xffbcbcbc);
// The disabled state is matched first, so a disabled button always shows the plain outline.
drawable_3.setCornerRadius((float)5);StateListDrawable stateList_1 = new StateListDrawable();stateList_1.addState(new int[] {-android.R.attr.state_enabled}, drawable_1);
stateList_1.addState(new int[] {android.R.attr.state_focused}, drawable_2);
stateList_1.addState(new int[] {android.R.attr.state_pressed}, drawable_2);
// StateListDrawable uses the first entry that matches, so this catch-all enabled entry must stay
// last; placed earlier, it would match pressed and focused buttons too, and the translucent fill
// would never show.
stateList_1.addState(new int[] {android.R.attr.state_enabled}, drawable_3);
Button_3.setBackgroundDrawable(stateList_1);
Button_3.setGravity(Gravity.CENTER);
Button_3.setLayoutParams(lp_3);
root_0.addView(Button_3);
TextView TextView_2 = new TextView(context);
        RelativeLayout.LayoutParams lp_2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

TextView_2.setId(904);
viewTagMap.put("settingitem_name", 904);

// Width is MATCH_PARENT, but the LEFT_OF and RIGHT_OF rules below limit it to the space between
// the image and the button.
lp_2.addRule(RelativeLayout.CENTER_VERTICAL); 
// These rules work only because ids 903 and 901 were already set on the button and image; an unset
// id returns NO_ID and the rule has nothing to anchor to.
lp_2.addRule(RelativeLayout.LEFT_OF, Button_3.getId()); 
lp_2.addRule(RelativeLayout.RIGHT_OF, ImageView_1.getId()); 
TextView_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)17); 
TextView_2.setTextColor(0xff303030);
// One line keeps long names from stretching the row's height.
TextView_2.setSingleLine(true);
TextView_2.setGravity(Gravity.LEFT);
lp_2.setMargins(DensityUtil.dipToPx(context, (float)5), DensityUtil.dipToPx(context, (float)5), DensityUtil.dipToPx(context, (float)5),  DensityUtil.dipToPx(context, (float)5));
TextView_2.setLayoutParams(lp_2);
root_0.addView(TextView_2);TextView TextView_3 = new TextView(context);
TextView_3.setId(905);
viewTagMap.put("item_blog_line", 905);
        RelativeLayout.LayoutParams lp_3_03 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    1);

// Placed below the image rather than at the row's bottom, so the line follows the 50 dp image plus
// its 5 dp bottom margin.
lp_3_03.addRule(RelativeLayout.BELOW, ImageView_1.getId()); 

TextView_3.setBackgroundColor(0xffbcbcbc);
TextView_3.setLayoutParams(lp_3_03);
root_0.addView(TextView_3);
    	// Same tag convention as the page builder, so row views are found by name in the same way.
    	root_0.setTag(viewTagMap);

        return root_0;

	}

}
