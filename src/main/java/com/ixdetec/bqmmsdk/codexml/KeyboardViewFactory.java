/*
 * Builds the emoji keyboard views in code instead of XML: the keyboard frame, a tab item, a face
 * page with a pager and a row of points, and a recommend page. Each method creates new views,
 * gives them fixed integer ids and stores a name-to-id map as the root's tag. Callers read that
 * map and call findViewById on the returned root to reach children. In the keyboard frame, a
 * view's id is set before any sibling rule refers to it, because getId() is read at the moment the
 * rule is added.
 */
package com.ixdetec.bqmmsdk.codexml;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.common.util.DensityUtil;
import com.ixdetec.bqmmsdk.ui.keyboard.PagerSlidingTabStrip;
import com.ixdetec.bqmmsdk.utils.FailedLoadLayout;
import com.ixdetec.bqmmsdk.widget.AnimDownloadProgressButton;
import com.ixdetec.bqmmsdk.widget.GifMovieView;

import java.util.HashMap;
import java.util.Map;

/*
 * 	表情键盘的 xml代码
 * 	控件id记录在根布局的tag中
 */
public final class KeyboardViewFactory
{
	@SuppressLint("NewApi")
	public static View createKeyboardView(Context context)
	{
		// From top to bottom the layout is a 1px top line, the page area, a 1px dark line, and the
		// tab box pinned to the bottom. The page area and the line are placed with ABOVE rules
		// relative to the views beneath them.
		Map<String,Integer> ids = new HashMap<String, Integer>();
		RelativeLayout rootLayoutId = new RelativeLayout(context);
		rootLayoutId.setId(10000005);
		ids.put("keyboard_layoutface", 10000005);
		rootLayoutId.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		TextView topLineId = new TextView(context);
		RelativeLayout.LayoutParams rel_fa_t0p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		topLineId.setBackgroundColor(0xAAbcbcbc);
		// ALIGN_PARENT_TOP only checks whether its subject is non-zero, so passing the root id
		// turns it on just as TRUE would.
		rel_fa_t0p.addRule(RelativeLayout.ALIGN_PARENT_TOP, rootLayoutId.getId());
		topLineId.setLayoutParams(rel_fa_t0p);
		rootLayoutId.addView(topLineId);

		RelativeLayout boxTabLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams rel_boxtab = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rel_boxtab.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		boxTabLayout.setLayoutParams(rel_boxtab);
		// This id has to exist before the dark line's ABOVE rule reads boxTabLayout.getId();
		// without it the rule would have no anchor.
		boxTabLayout.setId(100000011);
		ids.put("rel_boxtab", 100000011);
		rootLayoutId.addView(boxTabLayout);

		Button storeTabId=new Button(context);
		// The store button is 60x40 dp at the left of the tab box. Its id is set before the tab
		// wrapper is placed RIGHT_OF it.
		RelativeLayout.LayoutParams rel_fa_checkbox=new RelativeLayout.LayoutParams(DensityUtil.dpToPx(context, 60), DensityUtil.dpToPx(context, 40));
		storeTabId.setId(10000003);
		ids.put("keyboard_checkBox", 10000003);
		storeTabId.setBackgroundDrawable(DrawableFactory.loadAssetDrawable("bqmm_mm_store.png", context));
		rel_fa_checkbox.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		storeTabId.setLayoutParams(rel_fa_checkbox);
		boxTabLayout.addView(storeTabId);
		LinearLayout emojiTabIdLayout=new LinearLayout(context);
		emojiTabIdLayout.setId(100000090);
		ids.put("key_emojitab", 100000090);
		emojiTabIdLayout.setBackgroundColor(0x00000000);
		emojiTabIdLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams emojiTabLayouParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		emojiTabLayouParams.addRule(RelativeLayout.RIGHT_OF,storeTabId.getId());
		emojiTabIdLayout.setLayoutParams(emojiTabLayouParams);
		PagerSlidingTabStrip tab = new PagerSlidingTabStrip(context);
		// The tab strip is 40 dp high, matching the store button, and its width follows its
		// content.
		LinearLayout.LayoutParams lin_pagerslidint = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dpToPx(context, 40));
		tab.setId(10000004);
		ids.put("keyboard_pagerslidint", 10000004);
		tab.setVisibility(View.VISIBLE);
		tab.setBackgroundColor(0x00000000);
		tab.applyDividerPadding();
		tab.applyDefaultStyle();
		// 修改组件textsize
		tab.setTabTextSize(DensityUtil.dpToPx(context, 14));
		tab.applyTabLayout();
		tab.setLayoutParams(lin_pagerslidint);
		emojiTabIdLayout.addView(tab);
		boxTabLayout.addView(emojiTabIdLayout);

		TextView bottomLineId = new TextView(context);
		RelativeLayout.LayoutParams rel_fa_t0p2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		bottomLineId.setId(10000002);
		ids.put("keyboard_tev1", 10000002);
		bottomLineId.setBackgroundColor(0xFF5f5f5f);
		// The dark line sits right above the tab box, and the page area is in turn placed above
		// this line.
		rel_fa_t0p2.addRule(RelativeLayout.ABOVE, boxTabLayout.getId());
		bottomLineId.setLayoutParams(rel_fa_t0p2);
		rootLayoutId.addView(bottomLineId);
		
		// The badge is added to the tab box after the store button and is also aligned left, so it
		// draws over the left part of the button. It starts GONE.
		ImageView store_new=new ImageView(context);
		store_new.setId(100000021);
		ids.put("store_new", 100000021);
		RelativeLayout.LayoutParams reliw = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(context, 30), DensityUtil.dpToPx(context, 30));
		reliw.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		reliw.addRule(RelativeLayout.ALIGN_TOP);
		store_new.setLayoutParams(reliw);
		store_new.bringToFront();
		store_new.setVisibility(View.GONE);
		store_new.setBackgroundDrawable(DrawableFactory.loadAssetDrawable("bqmm_newemojitip.png", context));
		boxTabLayout.addView(store_new);

		// The page area fills the height above the dark line. The pager, the GIF view and the
		// failure layout are stacked inside it, with the GIF view centred over the pager.
		RelativeLayout viewPageLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams rel_viewpage = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rel_viewpage.addRule(RelativeLayout.ABOVE, bottomLineId.getId());
		viewPageLayout.setLayoutParams(rel_viewpage);
		viewPageLayout.setId(100000012);
		ids.put("rel_viewpage", 100000012);
		rootLayoutId.addView(viewPageLayout);

		ViewPager viewPagerId = new ViewPager(context);
		viewPagerId.setId(10000001);
		RelativeLayout.LayoutParams rel_fa_vPager = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context, 200));
		rel_fa_vPager.addRule(RelativeLayout.CENTER_VERTICAL);
		viewPagerId.setLayoutParams(rel_fa_vPager);
		ids.put("keyboard_viewpage", 10000001);
		viewPageLayout.addView(viewPagerId);

		GifMovieView progressBarId = new GifMovieView(context);
		RelativeLayout.LayoutParams rel_fa_progressBar = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		progressBarId.setId(10000006);
		ids.put("keyboard_pro", 10000006);
		rel_fa_progressBar.addRule(RelativeLayout.CENTER_IN_PARENT);

		progressBarId.setLayoutParams(rel_fa_progressBar);
		
		viewPageLayout.addView(progressBarId);
		
		FailedLoadLayout errorLayout = new FailedLoadLayout(context);
		errorLayout.setId(10000031);
		ids.put("keyboard_errorLayout", 10000031);
		// When added, RelativeLayout converts these LinearLayout params to its own type and keeps
		// the match-parent size. The layout starts GONE and covers the whole page area once shown.
		LinearLayout.LayoutParams failed=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		errorLayout.setLayoutParams(failed);
		errorLayout.setVisibility(View.GONE);
		viewPageLayout.addView(errorLayout);
		
		// The top line gets no id and no map entry; callers reach every other child by its key.
		rootLayoutId.setTag(ids);
		return rootLayoutId;
	}
	
	/*
	 * 	标签item的 xml代码
	 */
	@SuppressLint("NewApi")
	public static View createTabItemView(Context context)
	{
		Map<String,Integer> ids = new HashMap<String, Integer>();
		RelativeLayout tab_rel = new RelativeLayout(context);
		final int rel_id = 11000000;
		ids.put("tab_bg", rel_id);
		tab_rel.setId(rel_id);
		// The tab cell is 60x40 dp, the same 40 dp height as the store button and the tab strip,
		// with a 30 dp icon centred in it.
		ViewGroup.LayoutParams tab_linp = new ViewGroup.LayoutParams(DensityUtil.dpToPx(context, 60), DensityUtil.dpToPx(context, 40));
		tab_rel.setPadding(0, 0, 0, 0);
		// The background has the same entries as DrawableFactory's createFillStateDrawable: a
		// 0x6633b5e5 tint when focused or pressed, transparent otherwise.
		GradientDrawable gd1 = new GradientDrawable();
		gd1.setColor(0x6633b5e5);
		GradientDrawable gd2 = new GradientDrawable();
		gd2.setColor(0x00000000);
		StateListDrawable stateDrawable = new StateListDrawable();
		stateDrawable.addState(new int[] { android.R.attr.state_focused }, gd1);
		stateDrawable.addState(new int[] { android.R.attr.state_pressed }, gd1);
		stateDrawable.addState(new int[] { android.R.attr.state_enabled },
				gd2);
		tab_rel.setBackgroundDrawable(stateDrawable);

		tab_rel.setLayoutParams(tab_linp);
		ImageView tab_img = new ImageView(context);
		final int img_id = 11000001;
		ids.put("tab_img", img_id);
		tab_img.setId(img_id);
		tab_img.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams tab_reli = new RelativeLayout.LayoutParams(
				DensityUtil.dpToPx(context, 30), DensityUtil.dpToPx(context, 30));
		tab_reli.addRule(RelativeLayout.CENTER_IN_PARENT);
		tab_img.setLayoutParams(tab_reli);
		tab_rel.addView(tab_img);
		
		tab_rel.setTag(ids);
		return tab_rel;
	}

	/*
	 * 	表情分页的 xml代码
	 */
	public static View createFacePageView(Context context){
		Map<String,Integer> ids = new HashMap<String, Integer>();
		// A 200 dp vertical column holding a 185 dp pager wrapped in lin_1, then a 15 dp
		// RadioGroup row with a 6 dp bottom margin. The root gets no id and is reached as the
		// returned view.
		LinearLayout face_linear = new LinearLayout(context);
		ViewGroup.LayoutParams face_lay = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context, 200));
		face_linear.setGravity(android.view.Gravity.CENTER);
		face_linear.setOrientation(LinearLayout.VERTICAL);
		face_linear.setLayoutParams(face_lay);

		LinearLayout lin_1 = new LinearLayout(context);
		final int lin_id = 12000011;
		ids.put("facepage_lin_1", lin_id);
		lin_1.setId(lin_id);
		ViewGroup.LayoutParams lin1_lay = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lin_1.setGravity(Gravity.CENTER);
		lin_1.setOrientation(LinearLayout.VERTICAL);
		lin_1.setLayoutParams(lin1_lay);
		
		ViewPager frag_pager = new ViewPager(context);
		final int lin_1_id = 12000001;
		ids.put("frag_pager_face", lin_1_id);
		frag_pager.setId(lin_1_id);
		LinearLayout.LayoutParams pager_lin = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(context, 185));
		pager_lin.gravity = Gravity.CENTER;
		frag_pager.setLayoutParams(pager_lin);
		lin_1.addView(frag_pager);
		face_linear.addView(lin_1);

		RadioGroup point_gro = new RadioGroup(context);
		final int point_id = 12000002;
		ids.put("frag_point", point_id);
		point_gro.setId(point_id);
		LinearLayout.LayoutParams lin2para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dpToPx(context, 15));
		lin2para.setMargins(0, 0, 0, DensityUtil.dpToPx(context, 6));
		// Horizontal with centred gravity, so any child views added later sit in a centred row.
		point_gro.setGravity(Gravity.CENTER_HORIZONTAL);
		point_gro.setOrientation(LinearLayout.HORIZONTAL);
		point_gro.setLayoutParams(lin2para);
		face_linear.addView(point_gro);
		
		face_linear.setTag(ids);
		return face_linear;
	}
	
	/*
	 * 	推荐页的 xml代码
	 */
	public static View createRecommendView(Context context){
		Map<String,Integer> ids = new HashMap<String, Integer>();
		// A 200 dp panel with a 120 dp square image at the left. To its right is a column with the
		// description text above the download button.
		RelativeLayout lay = new RelativeLayout(context);
		final int lay_id = 130000000;
		ids.put("recommendPage_lay", lay_id);
		lay.setId(lay_id);
		// -1 is MATCH_PARENT, so the panel takes the full width of its parent.
		lay.setLayoutParams(new ViewGroup.LayoutParams(-1, DensityUtil.dpToPx(context, 200)));
		lay.setGravity(Gravity.CENTER_HORIZONTAL);
		
		ImageView iv = new ImageView(context);
		final int iv_id = 1300000001;
		ids.put("recommend_Image", iv_id);
		iv.setId(iv_id);
		RelativeLayout.LayoutParams ivla = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(context, 120), DensityUtil.dpToPx(context, 120));
		ivla.addRule(RelativeLayout.CENTER_VERTICAL);
		iv.setLayoutParams(ivla);
		lay.addView(iv);

		LinearLayout tvlay = new LinearLayout(context);
		RelativeLayout.LayoutParams tvlayla = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tvlayla.addRule(RelativeLayout.RIGHT_OF, iv.getId());
		tvlayla.addRule(RelativeLayout.CENTER_VERTICAL);
		// The text column sits right of the image with a 20 dp gap and is centred vertically.
		tvlayla.setMargins(DensityUtil.dpToPx(context, 20), 0, 0, 0);
		tvlay.setLayoutParams(tvlayla);
		tvlay.setGravity(Gravity.CENTER);
		tvlay.setOrientation(LinearLayout.VERTICAL);
		TextView introduceTv = new TextView(context);
		final int introduceTv_id = 130000002;
		ids.put("recommend_tev", introduceTv_id);
		introduceTv.setId(introduceTv_id);
		// -2 is WRAP_CONTENT in both directions. The LinearLayout parent converts these
		// RelativeLayout params when the view is added.
		introduceTv.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
		// setMaxEms(6) caps the width at about six ems, so longer text wraps inside the column. No
		// text is set here.
		introduceTv.setMaxEms(6);
		introduceTv.setGravity(Gravity.CENTER);
		introduceTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		introduceTv.setTextColor(0xFF000000);
		tvlay.addView(introduceTv);
		
		AnimDownloadProgressButton downBtn = new AnimDownloadProgressButton(context);
		LinearLayout.LayoutParams downbtnla = new  LinearLayout.LayoutParams(DensityUtil.dpToPx(context, 80), DensityUtil.dpToPx(context, 35));
		final int downBtn_id = 130000003;
		ids.put("recommend_btndown", downBtn_id);
		downBtn.setId(downBtn_id);
		// The button is 80x35 dp with a 10 dp top margin separating it from the text.
		downbtnla.setMargins(0, DensityUtil.dpToPx(context, 10), 0, 0);
		downBtn.setTextColor(0xFF36cab6);
		downBtn.setGravity(Gravity.CENTER);
		// Each call gets a new tab-state background: transparent when disabled or idle, tinted
		// while focused or pressed.
		downBtn.setBackgroundDrawable(DrawableFactory.createTabStateDrawable());
		downBtn.setLayoutParams(downbtnla);
		tvlay.addView(downBtn);
		
		lay.addView(tvlay);
		
		// The map holds recommendPage_lay, recommend_Image, recommend_tev and recommend_btndown;
		// the text column itself gets no id.
		lay.setTag(ids);
		return lay;
	}
}
