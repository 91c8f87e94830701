/*
 * Builds the service home screen: a flipping notice strip above a four-column grid of service
 * tiles, grouped under two sticky headers, plus an update check that can download and install a
 * newer APK. initEvent fills the grid from a fixed local list and starts two requests: id 1
 * returns notices that become flipper views, and id 3 returns the version record. A newer version
 * shows a dialog whose positive button opens popup 1 and starts a download. onAsyLoading reports
 * progress to that popup, and onAsyEnd installs the file only when its signatures match the
 * running app. Tile taps launch ServiceActivity with the tile's fragment class.
 */
package com.solmeza.ztx.service;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestNet;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateStickyHeaderGridFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.Version;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.gridview.StickyHeaderGridView;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.pupupwindow.ProgressPopupWindow;
import com.bellebex.ultimatefram.view.pupupwindow.UltimatePopupWindow;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.main.MainActivity;
import com.solmeza.ztx.service.event.GovernmentCommunityFragment;
import com.solmeza.ztx.service.event.GovernmentFunctionFrag;
import com.solmeza.ztx.service.event.GuideSearchFrag;
import com.solmeza.ztx.service.event.NotifyListFrag;
import com.solmeza.ztx.service.event.OpinionFrag;
import com.solmeza.ztx.service.event.PolicyListFrag;
import com.solmeza.ztx.service.event.VentureListFrag;
import com.solmeza.ztx.shopping.detail.ShopPagerFrag;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 一键服务的首页界面
 *
 */
public class ServiceHomeFrag extends UltimateStickyHeaderGridFrag implements View.OnClickListener, AdapterView.OnItemClickListener,
		RequestNet.AsyRequestListener, IOSAlertDialog.OnIOSAlertClickListener, UltimatePopupWindow.OnPopupKeyListener {

	/**
	 * Created only in onCreatePopup for popup 1. onAsyLoading, onAsyEnd and onAsyFail all use it,
	 * so they rely on onIOSClick having shown popup 1 before the download starts.
	 */
	private ProgressPopupWindow progressPopup; // 下载App的加载动画弹窗

	/**
	 * Holds one TextView per notice from request 1; each view's tag is the noticeid that onClick
	 * passes on to NotifyDetailFragment.
	 */
	private ViewFlipper noticeFlipper;

	@Override
	public void initFlexibleBar() {
		setOnFlexibleClickListener();
		setFlexLeftText(null);
		setFlexTitle(R.string.text_service);
		setFlexRightText("产品合作");
	}

	@Override
	public View setCustomContentView() {
		FragmentActivity context = getActivity();

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		noticeFlipper = new ViewFlipper(context);
		noticeFlipper.setInAnimation(context, R.anim.anim_push_up_in);
		// -1 is MATCH_PARENT for the width; the height is 118 in Compatible's scale.
		noticeFlipper.setLayoutParams(new LinearLayout.LayoutParams(-1, Compatible.compatibleSize(118)));
		noticeFlipper.setOutAnimation(context, R.anim.anim_push_up_out);
		noticeFlipper.setPadding((int) ScreenInfo.dip2Px(10), 0, 0, 0);
		// Flipping starts while the flipper is still empty; the notice views are only added later,
		// in onConnComplete.
		noticeFlipper.startFlipping();
		noticeFlipper.setOnClickListener(this);
		layout.addView(noticeFlipper);

		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.lay_simple_reload_stickyheadergridview, null);
		// The inflate has no parent, so params are set here; zero height with weight 1 lets the
		// grid take all the vertical space left below the notice strip.
		contentView.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1));
		layout.addView(contentView);

		return layout;
	}

	@Override
	public void onRightClickListener() {
		// Opens CooperationFragment inside ServiceActivity through the generic fragment-jump
		// keys.
		startActivity(ServiceActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class" }, new Object[] { "key_ultimate_frag_jump", CooperationFragment.class }, false);
	}

	@Override
	public void onLeftClickListener() {

	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);

		StickyHeaderGridView gridView = getStickyHeaderGridView();
		gridView.setHorizontalSpacing(0);
		gridView.setVerticalSpacing(0);
		gridView.setVerticalScrollBarEnabled(false);

		// With four columns, each header group's tiles wrap in rows of four.
		setNumColumns(4);
		// The tiles are local and appear at once; both network responses arrive later in
		// onConnComplete.
		loadServiceItems();

		setOnItemClickListener(this);

		// The trailing 1 is the request id that routes this response to case 1 of onConnComplete.
		openUrl(AppConfig.ServerUrl.baseUrl + "/service/index/index", new RequestParams(new String[] { "sess_id" }, new String[] { getSessId() }),
				Integer.valueOf(1));

		// Request id 3 routes this response to the update check in onConnComplete.
		openUrl(AppConfig.ServerUrl.baseUrl + "/main/index/index", 0, new RequestParams(new String[] { "sess_id", "agent" },
				new String[] { getSessId(), "android" }), Integer.valueOf(3), Boolean.valueOf(false));
	}

	/**
	 * Each tile is a map with res (a drawable id), name (the label), class (the fragment to open),
	 * headerName and headerId. Tiles sharing a headerId go under one sticky header, 0 for the
	 * first group and 1 for the second, and insertion order is the on-screen order.
	 */
	private void loadServiceItems() {
		List<Object> items = new ArrayList<Object>();

		// 政务服务~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("res", R.drawable.icon_government_notify);
		item.put("name", "政府公告");
		item.put("class", NotifyListFrag.class);
		item.put("headerName", "政务服务");
		item.put("headerId", 0);
		items.add(item);

		item = new HashMap<String, Object>();
		item.put("res", R.drawable.icon_government_propagate);
		item.put("name", "政策宣传");
		item.put("class", PolicyListFrag.class);
		item.put("headerName", "政务服务");
		item.put("headerId", 0);
		items.add(item);

		item = new HashMap<String, Object>();
		item.put("res", R.drawable.icon_household_suggest);
		item.put("name", "居民意见");
		item.put("class", OpinionFrag.class);
		item.put("headerName", "政务服务");
		item.put("headerId", 0);
		items.add(item);

		item = new HashMap<String, Object>();
		item.put("res", R.drawable.icon_law_guide);
		item.put("name", "办事指南");
		item.put("class", GuideSearchFrag.class);
		item.put("headerName", "政务服务");
		item.put("headerId", 0);
		items.add(item);

		item = new HashMap<String, Object>();
		item.put("res", R.drawable.icon_community_party);
		item.put("name", "社区党建");
		item.put("class", GovernmentCommunityFragment.class);
		item.put("headerName", "政务服务");
		item.put("headerId", 0);
		items.add(item);

		// Both branches add the same icon and label; only the target class changes with the
		// boolean taiyuanModify value from UltimateService.getBooleanMateData.
		if (UltimateService.getBooleanMateData(getActivity(), "taiyuanModify")) {
			item = new HashMap<String, Object>();
			item.put("res", R.drawable.icon_employment_business);
			item.put("name", "就业创业");
			item.put("class", EntrepreneurNoticeFrag.class);
			item.put("headerName", "政务服务");
			item.put("headerId", 0);
			items.add(item);
		} else {
			item = new HashMap<String, Object>();
			item.put("res", R.drawable.icon_employment_business);
			item.put("name", "就业创业");
			item.put("class", VentureListFrag.class);
			item.put("headerName", "政务服务");
			item.put("headerId", 0);
			items.add(item);
		}

		item = new HashMap<String, Object>();
		item.put("res", R.drawable.icon_more);
		item.put("name", "更多服务");
		item.put("class", GovernmentFunctionFrag.class);
		item.put("headerName", "政务服务");
		item.put("headerId", 0);
		items.add(item);

		// 生活服务~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

		item = new HashMap<String, Object>();
		item.put("res", R.drawable.icon_community_notify);
		item.put("name", getString(R.string.text_community_notify));
		// NotifyListFragment is a different class from the NotifyListFrag used for the first
		// group's first tile.
		item.put("class", NotifyListFragment.class);
		item.put("headerName", "生活服务");
		item.put("headerId", 1);
		items.add(item);

		// When fx_module reads true the payment tile is left out, so the second group then has one
		// tile fewer.
		if (!UltimateService.getBooleanMateData(getActivity(), "fx_module")) {
			item = new HashMap<String, Object>();
			item.put("res", R.drawable.icon_property_fee);
			item.put("name", "缴费管理");
			item.put("class", PaymentManagerFrag.class);
			item.put("headerName", "生活服务");
			item.put("headerId", 1);
			items.add(item);
		}

		item = new HashMap<String, Object>();
		item.put("res", R.drawable.icon_housekeeping);
		item.put("name", getString(R.string.text_housekeeping));
		item.put("class", HousekeepServiceListFrag.class);
		item.put("headerName", "生活服务");
		item.put("headerId", 1);
		items.add(item);

		item = new HashMap<String, Object>();
		item.put("res", R.drawable.icon_property_service);
		item.put("name", getString(R.string.text_property_service));
		item.put("class", PropertyServiceFrag.class);
		item.put("headerName", "生活服务");
		item.put("headerId", 1);
		items.add(item);

		item = new HashMap<String, Object>();
		item.put("res", R.drawable.icon_expressage);
		item.put("name", getString(R.string.text_expressage));
		item.put("class", ExpressAppointFrag.class);
		item.put("headerName", "生活服务");
		item.put("headerId", 1);
		items.add(item);

		item = new HashMap<String, Object>();
		item.put("res", R.drawable.icon_houserent);
		item.put("name", getString(R.string.text_house_rent));
		item.put("class", RentalHousingTabFrag.class);
		item.put("headerName", "生活服务");
		item.put("headerId", 1);
		items.add(item);

		item = new HashMap<String, Object>();
		item.put("res", R.drawable.icon_dry_cleaner);
		item.put("name", getString(R.string.text_dry_cleaner));
		item.put("class", ShopPagerFrag.class);
		item.put("headerName", "生活服务");
		item.put("headerId", 1);
		items.add(item);

		item = new HashMap<String, Object>();
		item.put("res", R.drawable.icon_convenience_phone);
		item.put("name", getString(R.string.text_convenience_phone));
		item.put("class", ConveniencePhoneFragment.class);
		item.put("headerName", "生活服务");
		item.put("headerId", 1);
		items.add(item);

		item = new HashMap<String, Object>();
		item.put("res", R.drawable.icon_second_hand);
		item.put("name", "二手物品");
		item.put("class", SecondHandFrag.class);
		item.put("headerName", "生活服务");
		item.put("headerId", 1);
		items.add(item);

		item = new HashMap<String, Object>();
		item.put("res", R.drawable.icon_shop_apply_for);
		item.put("name", "店铺申请");
		item.put("class", ShopApplyFragment.class);
		item.put("headerName", "生活服务");
		item.put("headerId", 1);
		items.add(item);

		item = new HashMap<String, Object>();
		item.put("res", R.drawable.icon_more);
		item.put("name", getString(R.string.text_more_service));
		item.put("class", MoreServiceFrag.class);
		item.put("headerName", "生活服务");
		item.put("headerId", 1);
		items.add(item);

		// The whole list is inserted in one call, after both groups are built.
		insertAllData(items);
	}

	@Override
	protected int getHeaderItemViewRes() {
		return R.layout.lay_post_bar_header;
	}

	@Override
	protected long genHeaderId(Object bean, int position) {
		// The header id doubles as the group key. The cast requires every tile map to hold an
		// Integer headerId, which each tile built in loadServiceItems does.
		return ((Integer) ((Map) bean).get("headerId")).intValue();
	}

	@Override
	protected void convertHeaderItem(Object bean, Holder headerHolder, int headerId) {
		// All tiles in a group carry the same headerName, so any bean from the group yields the
		// same header text.
		headerHolder.setText(headerHolder.getContentView(), ((Map) bean).get("headerName"));
	}

	@Override
	protected void convertItem(Object bean, Holder holder, int position) {
		// Cell height 270 and icon size 80 are in Compatible's scaling units.
		Compatible.compatHeight(holder.getContentView(), 270);
		Compatible.compatSize(holder.getView(R.id.iv_service_img), 80);
		Map m = (Map) bean;
		holder.setText(R.id.tv_service_name, m.get("name"));
		// res holds a drawable resource id, so it is loaded with the DRAWABLE type rather than as
		// an address.
		holder.setImageViewByAddress(m.get("res"), R.id.iv_service_img, UltimateImageLoaderHelper.LoadType.DRAWABLE, null);
	}

	@Override
	protected PopupWindow onCreatePopup(int what, Bundle bundle, Object argsObj) {
		PopupWindow popup = null;
		// Popup id 1 is the download progress popup; any other id goes to the base class.
		if (what == 1) {
			// The new popup is kept in progressPopup so the download callbacks can update and
			// dismiss it.
			popup = progressPopup = new ProgressPopupWindow(getActivity());
			progressPopup.setDefaultContentBackGround();
			// Registers onKey so the back key can cancel the download while the popup is up.
			progressPopup.setOnKeyListener(this);
		} else {
			popup = super.onCreatePopup(what, bundle, argsObj);
		}
		return popup;
	}

	@Override
	protected void onPreparePopup(int what, PopupWindow popup, Bundle bund, Object argsObj) {
		if (what == 1) {
			// Each showing resets the text to 0% and centers the popup over the root view, so a
			// second download starts from zero.
			progressPopup.setAlpha(0.25);
			progressPopup.setProgress("0%");
			progressPopup.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
		} else {
			super.onPreparePopup(what, popup, bund, argsObj);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 50 comes only from the ShopPagerFrag tile. The cast requires this fragment
		// to be hosted by MainActivity, and other request codes, such as 1, are ignored.
		if (requestCode == 50 && resultCode == Activity.RESULT_OK) {
			((MainActivity) getActivity()).selectPage(3);
		}
	}

	@Override
	public void onAsyStart() {
	}

	@Override
	public void onAsyLoading(Object[] progressSize) {
		// Elements 2 and 3 are read as Long current and total amounts. For example, 512 of 2048
		// gives 512*100/2048 = 25, shown as 25%; multiplying before dividing keeps integer
		// precision.
		progressPopup.setProgress(((Long) progressSize[2]) * 100 / ((Long) progressSize[3]) + "%");
	}

	@Override
	public void onClick(View v) {
		// getCurrentView is null until request 1 adds at least one notice, so a tap on the empty
		// strip does nothing.
		if (noticeFlipper.getCurrentView() != null) {
			startActivity(ServiceActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class", "s_noticeid" },
					new Object[] { "key_ultimate_frag_jump", NotifyDetailFragment.class, noticeFlipper.getCurrentView().getTag() }, false);
		}
	}

	@Override
	public void onConnComplete(String result, int requestId, Object[] connArg) {
		Map<String, Object> map = null;
		List<Map<String, Object>> mList = null;

		switch (requestId) {
		case 1:
			// three_notify holds an array of notices, each parsed into title and noticeid below.
			map = JsonFormat.formatJson(result, "ad", "three_notify");
			if (!isEmpty(map.get("three_notify"))) {
				mList = JsonFormat.formatArray(map.get("three_notify"), "title", "noticeid");
				if (!UltimateUtils.isListEmpty(mList)) {
					TextView tv = null;
					for (int i = 0; i < mList.size(); i++) {
						tv = new CompatTextView(getActivity());
						tv.setText(mList.get(i).get("title").toString());
						tv.setTag(mList.get(i).get("noticeid"));
						// Each notice is a single line cut with an ellipsis, and the flipper
						// cycles these views because flipping already began in
						// setCustomContentView.
						tv.setTextSize(48);
						tv.setSingleLine();
						tv.setGravity(Gravity.CENTER_VERTICAL);
						tv.setEllipsize(TextUtils.TruncateAt.END);
						tv.setTextColor(getResources().getColor(R.color.c_676767));
						// Views are appended, so a repeated response adds to the existing notices
						// rather than replacing them.
						noticeFlipper.addView(tv);
					}
				}
			}
			break;

		case 3:
			// The check needs a non-empty map whose os equals android before the versions are
			// compared.
			map = JsonFormat.formatJson(result, "os", "version", "pkg");
			if (!UltimateUtils.isMapEmpty(map) && map.get("os").equals("android")) {
				// Version strings are compared part by part as numbers. A dialog appears only when
				// the server value is newer than the current one.
				if (compareVersions(map.get("version").toString(), Version.getCurrentVersion(getActivity())) > 0) {
					// Dialog id 1 carries the pkg value as its tag, which onIOSClick later uses as
					// the download address.
					showDialog(
							1,
							new IOSAlertDialog(getActivity()).setTitle(getString(R.string.text_found_the_new_version))
									.setMessage(getString(R.string.text_whether_update_now)).setTag(map.get("pkg"))
									.setOnIOSAlertClickListener(this));
				}
			}
			break;
		}
	}

	/**
	 * Compares dot-separated versions part by part, numerically where both parts are numbers.
	 */
	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			// A missing part counts as 0, so 1.2 and 1.2.0 compare equal.
			String sa = i < pa.length ? pa[i].trim() : "0";
			String sb = i < pb.length ? pb[i].trim() : "0";
			int c;
			try {
				// The numeric compare puts 1.10 after 1.9, because 10 > 9 gives a positive result.
				c = Long.valueOf(sa).compareTo(Long.valueOf(sb));
			} catch (NumberFormatException e) {
				// If either part is not a number, string order decides, so 1a against 1b compares
				// by characters.
				c = sa.compareTo(sb);
			}
			// The first differing part decides, and only the sign matters to the caller, which
			// checks > 0.
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	@Override
	public void onAsyEnd(String path, Object arg1) {
		// The downloaded file is installed only when its signatures equal the installed app's; in
		// either case the popup is closed right after.
		if (isSignedAsCurrentApp(path)) {
			UltimateService.installApk(getActivity(), new File(path));
		}
		progressPopup.dismiss();
	}

	/**
	 * Reads signatures from the archive and from the app's own package. It returns false when the
	 * archive cannot be parsed or has no signatures, or when the own package is not found.
	 */
	private boolean isSignedAsCurrentApp(String apkPath) {
		PackageManager pm = getActivity().getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the Signature arrays element by element in order, so the same
			// signatures in a different order would not match.
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onAsyFail() {
		// A failed download only closes the popup; no message is shown from here.
		progressPopup.dismiss();
	}

	@Override
	public boolean onKey(View parent, int keyCode, KeyEvent event) {
		// Cancels only on the back key's down event. Returning false leaves the event to the
		// popup's default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			RequestNet.cancelAsyRequest(this);
		}
		return false;
	}

	@Override
	public void onIOSClick(View v, Object tag, int which) {
		// Only the positive button starts the download; any other button does nothing here.
		if (v.getId() == R.id.tv_positive) {
			// The popup is shown before the request starts, so progressPopup exists when
			// onAsyLoading first fires.
			showPopupWindow(1);
			// The target file is mfqq.apk under ExternalFileHelper's FILE storage path, and the
			// tag is the pkg value from the version response, used as the request address.
			RequestNet.obtainAsyRequest(this, this, this, ExternalFileHelper.getPath("mfqq.apk", true, ExternalFileHelper.STORAGE_TYPE.FILE))
					.exeAsyRequest(tag.toString(), this);
		}
	}

	@Override
	public int getItemViewRes() {
		return R.layout.lay_service_item;
	}

	/**
	 * ShopPagerFrag is matched by Class identity and gets shop type 12 instead of a title, and request
	 * 50, whose OK result after a purchase switches to the personal page. No tile
	 * built here sets "arg", so other tiles pass null for it.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The adapter item is one of the tile maps built in loadServiceItems.
		Map<String, Object> itemInfo = (Map<String, Object>) adapter.getItemAtPosition(position);
		Object mClass = itemInfo.get("class");
		// Other tiles use request code 1, which onActivityResult does not act on.
		if (mClass == ShopPagerFrag.class)
			startActivityForResult(ServiceActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class", "i_shop_type" }, new Object[] {
					"key_ultimate_frag_jump", mClass, 12 }, 50);
		else
			startActivityForResult(ServiceActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class", "s_flex_title", "s_arg" }, new Object[] {
					"key_ultimate_frag_jump", mClass, itemInfo.get("name"), itemInfo.get("arg") }, 1);
	}

}
