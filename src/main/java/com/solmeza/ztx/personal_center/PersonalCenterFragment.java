/*
 * Shows the signed-in user's personal center: it posts the session id to the user index endpoint,
 * fills nickname, age, sex, points, counts, zone and portrait from the JSON reply, and keeps the
 * sign-in state and share data for later clicks. Pull-to-refresh, a RESULT_OK return from the
 * data, conversion-code or favorites screens, and initEvent itself all reload through
 * loadUserInfo. The sign-in button posts a registration request tagged with method 1, and
 * onConnComplete and onConnError tell that reply apart from the profile reply by that number. Most
 * menu rows open another fragment inside OwnActivity by passing its class under
 * ultimate_jump_class.
 */
package com.solmeza.ztx.personal_center;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.view.listview.CompatPtrFrame;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.main.MainActivity;
import com.solmeza.ztx.personal_center.order.DeliveryOrderFragment;
import com.solmeza.ztx.view.ShareDialog;

import java.util.Map;

public class PersonalCenterFragment extends UltimateNetFrag implements View.OnClickListener, OnRefreshListener {

	private ImageView portraitView;
	/**
	 * Registration data from the last profile reply (is_today, total, continuous, last_time); it
	 * stays null until that reply arrives, and until then the sign-in click only shows a try-again
	 * toast.
	 */
	private Map<String, Object> signInInfo;
	/**
	 * Pull-to-refresh container found in initView; both a profile reply and a profile error end
	 * its refresh indicator.
	 */
	private CompatPtrFrame refreshFrame;

	@Override
	public void initEvent(Bundle savedInstanceState) {
		setFlexLeftText(null);
		setFlexTitle(R.string.text_person_center);
		setFlexRightText("分享");
		setOnFlexibleClickListener();
		// The service phone group is made visible only when the fx_module metadata flag is true;
		// otherwise it keeps the visibility the layout gives it.
		if (UltimateService.getBooleanMateData(getActivity(), "fx_module")) {
			setViewVisible(R.id.lin_service_phone_group, View.VISIBLE);
		}
		// Every row listed here routes its taps to onClick below; a row left out of this list
		// never reacts.
		setOnClick(this, R.id.lin_my_release, R.id.lin_my_data, R.id.lin_conversion_code, R.id.lin_collect, R.id.lin_ordinary_order, R.id.lin_delivery_order, R.id.lin_group_purchase_order, R.id.lin_service_order, R.id.lin_zone_mgr, R.id.lin_about_us, R.id.lin_integral_order, R.id.lin_red_picket, R.id.lin_coupons, R.id.tv_sign_in, R.id.lin_service_phone);
		// Each listed row gets the same compat height of 150, while the next call pairs ids with
		// heights by position, so lin_my_data gets 254 and lin_temp gets 202.
		mCompatible.compatHeight(new int[] { R.id.lin_my_release, R.id.lin_ordinary_order, R.id.lin_delivery_order, R.id.lin_group_purchase_order, R.id.lin_service_order, R.id.lin_zone_mgr, R.id.lin_about_us, R.id.lin_integral_order, R.id.lin_red_picket, R.id.lin_coupons, R.id.lin_service_phone }, 150);
		mCompatible.compatHeight(new int[] { R.id.lin_my_data, R.id.lin_temp }, new int[] { 254, 202 });
		mCompatible.compatSize(new int[] { R.id.iv_collect, R.id.iv_conversion_code }, new int[] { 150, 150 });
		refreshFrame.addOnRefreshListener(this);
		// The first profile load starts as soon as the events are wired.
		loadUserInfo();
	}

	@Override
	public int setContentView() {
		return R.layout.lay_own;
	}

	@Override
	public void initView() {
		portraitView = (ImageView) findViewById(R.id.iv_portrait);
		refreshFrame = (CompatPtrFrame) findViewById(R.id.ptr_refresh);
	}

	public void loadUserInfo() {
		// This request carries no explicit method tag, unlike the sign-in request tagged 1, so its
		// reply goes to the branch of onConnComplete that handles every tag other than 1.
		openUrl(AppConfig.ServerUrl.baseUrl + "/user/index/index", new RequestParams(new String[] { "sess_id" }, new String[] { getSessId() }));
	}

	@Override
	public void onConnComplete(String message, int method, Object[] addition) {
		Map<String, Object> someInfo;
		// Method 1 is the sign-in reply; message holds the points gained, shown as a floating "+n"
		// label.
		if (method == 1) {// 签到
			setText(R.id.tv_sign_in, getString(R.string.text_signin));
			setEnable(R.id.tv_sign_in, false);
			setText(R.id.tv_integral_add, "+" + message);
			setViewVisible(R.id.tv_integral_add, View.VISIBLE);
			// The label rises 100 pixels while fading from opaque to clear over 1200 ms;
			// HideAnimationListener makes it invisible at the end so it does not snap back into
			// view.
			AnimationSet animationSet = new AnimationSet(true);
			findViewById(R.id.tv_integral_add).setAnimation(animationSet);
			TranslateAnimation transAnimation = new TranslateAnimation(0, 0, 0, -100);
			AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
			transAnimation.setDuration(1200);
			alphaAnimation.setDuration(1200);
			animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
			animationSet.addAnimation(transAnimation);
			animationSet.addAnimation(alphaAnimation);
			animationSet.setAnimationListener(new HideAnimationListener());
			animationSet.startNow();

			// Adds the gain to the total already on screen instead of reloading: with 120
			// displayed and message "5" the label becomes 125, and an empty message adds 0.
			int integralTotal = Integer.valueOf(UltimateViewHelper.getViewText(findViewById(R.id.tv_integral_num)).toString());
			integralTotal += (isEmpty(message)) ? 0 : Integer.valueOf(message);
			setText(R.id.tv_integral_num, String.valueOf(integralTotal));
		} else {
			// Profile reply: stop the refresh indicator first, then parse the top-level keys and
			// the nested userInfo object.
			refreshFrame.onRefreshComplete();
			Map<String, Object> formattedInfo = JsonFormat.formatJson(message, new String[] { "userInfo", "collect_number", "cdkey_number", "zone_name", "regInfo", "share" });
			someInfo = JsonFormat.formatJson(formattedInfo.get("userInfo"), new String[] { "nickname", "photo", "sex", "age", "my_integral" });
			// Ids and values pair by position, so tv_conversion_num gets cdkey_number and
			// tv_collect_num gets collect_number.
			setText(new int[] { R.id.tv_conversion_num, R.id.tv_collect_num, R.id.tv_current_zone, R.id.tv_nickname, R.id.tv_age, R.id.tv_integral_num }, new Object[] { formattedInfo.get("cdkey_number"), formattedInfo.get("collect_number"), formattedInfo.get("zone_name"), someInfo.get("nickname"), someInfo.get("age"), someInfo.get("my_integral") });
			UltimateImageLoaderHelper.loadImage(someInfo.get("photo"), portraitView, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_100);
			// Sex code "0" shows the secret text, "2" the woman text, and any other value the man
			// text.
			if (someInfo.get("sex").equals("0")) {
				setText(R.id.tv_sex, getString(R.string.text_secret));
			} else if (someInfo.get("sex").equals("2")) {
				setText(R.id.tv_sex, getString(R.string.text_ic_woman));
			} else {
				setText(R.id.tv_sex, getString(R.string.text_ic_man));
			}
			signInInfo = JsonFormat.formatJson(formattedInfo.get("regInfo"), new String[] { "is_today", "total", "continuous", "last_time" });
			// An is_today of "1" means the user already signed in today, so the button shows the
			// signed-in text and is disabled; any other value enables it.
			if (signInInfo.get("is_today").equals("1")) {
				setText(R.id.tv_sign_in, getString(R.string.text_signin));
				setEnable(R.id.tv_sign_in, false);
			} else {
				setText(R.id.tv_sign_in, getString(R.string.text_unSignin));
				setEnable(R.id.tv_sign_in, true);
			}
			// The share map is kept as the tag of the R.id.flexible view; onRightClickListener and
			// onCreateDialog read the share data back from getFlexibleBar(), so sharing depends on
			// a profile reply having arrived.
			setViewTag(R.id.flexible, JsonFormat.formatJson(formattedInfo.get("share"), new String[] { "id", "title", "content", "image", "url" }));
		}
	}

	@Override
	public void onConnError(String error, int method, Object[] addition) {
		// A failed sign-in request leaves the screen unchanged; a failed profile load ends the
		// refresh and loads the "error" source into the portrait.
		if (method != 1) {
			refreshFrame.onRefreshComplete();
			UltimateImageLoaderHelper.loadImage("error", portraitView, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
		}
	}

	@Override
	public void onRightClickListener() {
		// With no share tag yet the user only gets a wait toast; otherwise dialog id 1 is shown,
		// built by onCreateDialog.
		if (getFlexibleBar().getTag() == null) {
			sendMessage(null, "正在获取数据,请稍后...", null, MessageHandler.WHAT_TOAST);
		} else {
			showDialog(1);
		}
	}

	@Override
	public void onLeftClickListener() {
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args, Object addition) {
		// 一定要加载完成才执行此方法
		Map<String, Object> shareInfo = (Map<String, Object>) getFlexibleBar().getTag();
		// Title, content, url and image are each converted with toString, so all four keys must
		// hold values in the share map.
		return new ShareDialog(getActivity(), shareInfo.get("title").toString(), shareInfo.get("content").toString(), shareInfo.get("url").toString(), shareInfo.get("image").toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_red_picket:
			startActivity(OwnActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class" }, new Object[] { "key_ultimate_frag_jump", RedPacketFragment.class }, false);
			break;
		case R.id.lin_my_data:
			// Request code 34 ties this screen to onActivityResult, which reloads the profile when
			// it returns RESULT_OK.
			startActivityForResult(OwnActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class" }, new Object[] { "key_ultimate_frag_jump", MyDataFragment.class }, 34);
			break;
		case R.id.tv_sign_in:
			// Signing in needs the registration data from the profile reply; its total, continuous
			// and last_time values are sent back to the registration endpoint as strings.
			if (!UltimateUtils.isMapEmpty(signInInfo)) {
				if (signInInfo.get("is_today").equals("1")) {
					sendMessage(null, getString(R.string.text_signin), null, MessageHandler.WHAT_TOAST);
				} else {
					// Tag 1 marks this reply so that onConnComplete runs the sign-in branch and
					// onConnError ignores a failure.
					openUrl(AppConfig.ServerUrl.baseUrl + "/user/index/registration", new RequestParams(new String[] { "sess_id", "total", "continuous", "last_time" }, new String[] { getSessId(), signInInfo.get("total").toString(), signInInfo.get("continuous").toString(), signInInfo.get("last_time").toString() }), Integer.valueOf(1), false);
				}
			} else {
				sendMessage(null, getString(R.string.text_please_try_again_later), null, MessageHandler.WHAT_TOAST);
			}
			break;
		case R.id.lin_conversion_code:
			// Request code 50 makes a RESULT_OK return reload the profile.
			startActivityForResult(OwnActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class" }, new Object[] { "key_ultimate_frag_jump", ConversionCodeFragment.class }, 50);
			break;
		case R.id.lin_collect:
			// Request code 51 lets onActivityResult check the buy_success extra before reloading.
			startActivityForResult(OwnActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class" }, new Object[] { "key_ultimate_frag_jump", FavoritesFrag.class }, 51);
			break;
		case R.id.lin_coupons:
			sendMessage(null, getString(R.string.text_do_please_look_forward_to), null, MessageHandler.WHAT_TOAST);
			break;
		case R.id.lin_my_release:
			// Swaps in MyReleaseFragment in place instead of opening OwnActivity like the other
			// rows.
			replaceFragment(new MyReleaseFragment(), true);
			break;
		case R.id.lin_ordinary_order:
			// OrderPagerFragment takes its title from s_name and its path from s_url; the service
			// order row passes no s_url.
			startActivity(OwnActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class", "s_name", "s_url" }, new Object[] { "key_ultimate_frag_jump", OrderPagerFragment.class, getString(R.string.text_ordinary_order), "/Myorder/index" }, false);
			break;
		case R.id.lin_delivery_order:
			startActivity(OwnActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class" }, new Object[] { "key_ultimate_frag_jump", DeliveryOrderFragment.class }, false);
			break;
		case R.id.lin_group_purchase_order:
			startActivity(OwnActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class", "s_name", "s_url" }, new Object[] { "key_ultimate_frag_jump", OrderPagerFragment.class, getString(R.string.text_group_purchase_order), "/groupbuyorder/index" }, false);
			break;
		case R.id.lin_integral_order:
			startActivity(OwnActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class", "s_name", "s_url" }, new Object[] { "key_ultimate_frag_jump", OrderPagerFragment.class, getString(R.string.text_integral_order), "/Myorder/integral" }, false);
			break;
		case R.id.lin_service_order:
			startActivity(OwnActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class", "s_name" }, new Object[] { "key_ultimate_frag_jump", OrderPagerFragment.class, getString(R.string.text_service_order) }, false);
			break;
		case R.id.lin_zone_mgr:
			startActivity(OwnActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class" }, new Object[] { "key_ultimate_frag_jump", MyZoneFragment.class }, false);
			break;
		case R.id.lin_service_phone:
			UltimateService.callDial(getActivity(), "0123-4567890");
			break;
		case R.id.lin_about_us:
			startActivity(OwnActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class" }, new Object[] { "key_ultimate_frag_jump", AboutUsFrag.class }, false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK returns act; any other result keeps the data already shown.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 34:
				loadUserInfo();
				break;
			case 50:
				loadUserInfo();
				break;
			case 51:
				// When favorites report a buy_success of 1, the host switches to page 0 before the
				// reload; the cast requires this fragment to sit in MainActivity.
				if (data != null && data.getIntExtra("buy_success", 0) == 1) {
					((MainActivity) getActivity()).selectPage(0);
				}
				loadUserInfo();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onRefresh() {
		loadUserInfo();
	}

	/**
	 * Hides the floating points label once its rise-and-fade animation ends.
	 */
	private class HideAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation arg0) {

		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			setViewVisible(R.id.tv_integral_add, View.INVISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {

		}
	}
}
