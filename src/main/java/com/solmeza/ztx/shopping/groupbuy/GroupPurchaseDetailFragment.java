/*
 * Shows one group-buy item loaded by its "s_id" argument: an image pager, title, description,
 * sign-up count, a stepped price bar and a progress bar placing the current price between the
 * highest and lowest step. The sign-up button toggles. When signUpStatus is "1" it sends a cancel
 * request (flag 1); otherwise it sends a register request (flag 2). onConnComplete flips the
 * status and the label on each reply. Back navigation and key presses report RESULT_OK to the
 * caller.
 */
package com.solmeza.ztx.shopping.groupbuy;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerImageAdapter;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerIndicator;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.personal_center.WebViewFragment;
import com.solmeza.ztx.view.HalvesView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupPurchaseDetailFragment extends UltimateNetFrag implements View.OnClickListener {

	private TextView goodsName, goodsDescribe, signUpCount, signUpButton;
	private HalvesView priceBar;
	private ViewPagerIndicator imageIndicator;
	private ProgressBar progressBar;
	/**
	 * Null until the detail reply; then the server's "mystatus", later set to "0" or "1" by each
	 * toggle, with "1" meaning signed up.
	 */
	private Object signUpStatus;
	/**
	 * Set from the detail reply and sent with sign-up, cancel and the web detail page.
	 */
	private String groupId;

	@Override
	public void initEvent(Bundle savedInstanceState) {
		setFlexTitle(R.string.text_goods_details);
		setOnFlexibleClickListener();
		String id = getArgument(new String[]{"s_id"}).get("s_id").toString();
		setOnClick(this, R.id.tv_sign_up, R.id.tv_temp1);
		// Relies on imageIndicator having been found in initView.
		imageIndicator.setIndicatorFillColor(getResources().getColor(R.color.c_ff5000));
		// Sent with the default flag, so its reply is parsed by the default branch of
		// onConnComplete.
		openUrl(AppConfig.ServerUrl.baseUrl + "/shop/groupbuy/groupInfo", new RequestParams(new String[]{"sess_id", "id"}, new String[]{getSessId(), id}));
		Compatible.compatHeight(new View[]{imageIndicator, signUpButton}, new int[]{856, 160});
		mCompatible.compatHeight(new int[]{R.id.v_temp}, new int[]{30});

	}

	@Override
	public int setContentView() {
		return R.layout.lay_group_purchase_details;
	}

	@Override
	public void initView() {
		goodsName = (TextView) findViewById(R.id.tv_goods_name);
		goodsDescribe = (TextView) findViewById(R.id.tv_goods_describe);
		signUpCount = (TextView) findViewById(R.id.tv_people_sign_up);
		priceBar = (HalvesView) findViewById(R.id.halves);
		signUpButton = (TextView) findViewById(R.id.tv_sign_up);
		imageIndicator = (ViewPagerIndicator) findViewById(R.id.vp);
		progressBar = (ProgressBar) findViewById(R.id.pro_bar);
	}

	@Override
	public void onConnComplete(String text, int flag, Object[] objects) {
		switch (flag) {
			case 1:
				// Cancel succeeded: the status becomes "0" and the button offers sign-up again.
				signUpStatus = "0";
				signUpButton.setText(R.string.text_sign_up_first);
				break;
			case 2:
				// Register succeeded: the status becomes "1" and the button offers cancelling.
				signUpStatus = "1";
				signUpButton.setText(R.string.text_cancel_sign_up);
				break;
			default:
				Map<String, Object> map = JsonFormat.formatJson(text, new String[]{"id", "title", "o_price", "s_info", "number_price", "register_number",
						"actual_number", "actual_price", "end_time", "image_url", "img_list", "status", "mystatus", "nowPrice", "info"});
				groupId = map.get("id").toString();
				// One pager page per address in "img_list", each loaded over HTTP.
				List<String> imageAddress = JsonFormat.formatArray(map.get("img_list"));
				List<UltimatePagerImageAdapter.UltimatePagerImageBean> beans = new ArrayList<>();
				for (int i = 0; i < imageAddress.size(); i++) {
					beans.add(new UltimatePagerImageAdapter.UltimatePagerImageBean(imageAddress.get(i), UltimateImageLoaderHelper.LoadType.HTTP));
				}
				imageIndicator.setImageAdapter(beans);
				setText(new View[]{goodsName, goodsDescribe, signUpCount}, new Object[]{
						map.get("title"),
						map.get("s_info"),
						getString(R.string.text_f_people_sign_up, map.get("register_number"))
				});
				// A missing "nowPrice" counts as 0.0.
				String unitPrice = isEmpty(map.get("nowPrice")) ? "0.0" : map.get("nowPrice").toString();
				float todayPrice = Float.valueOf(unitPrice);
				signUpStatus = map.get("mystatus");
				// Only "1" changes the label here; other values keep the layout's default text.
				if (signUpStatus.equals("1")) {
					signUpButton.setText(R.string.text_cancel_sign_up);
				}
				List<Map<String, Object>> bars = JsonFormat.formatArray(map.get("number_price"), new String[]{"price"});
				float highestPrice = 0.0f, lowestPrice = 0.0f;
				for (int i = 0; i < bars.size(); i++) {
					String price = UltimateUtils.getString(bars.get(i).get("price"));
					// The first step is taken as the highest price and the last as the lowest;
					// with a single step only highestPrice is set and lowestPrice stays 0. Each
					// step is also added to priceBar with its index and the step count.
					if (i == 0) {
						highestPrice = Float.valueOf(price);
					} else if (i == bars.size() - 1) {
						lowestPrice = Float.valueOf(price);
					}
					priceBar.addView(priceBar.createItem(price, i, bars.size()));
				}

				//按当前价格在最高价与最低价之间的位置计算进度
				if (highestPrice > lowestPrice) {
					// Example: highest 100, lowest 60, now 80 gives (100 - 80) / (100 - 60) * 90 =
					// 45; the guard skips equal prices, which would divide by zero.
					progressBar.setProgress((int) ((highestPrice - todayPrice) / (highestPrice - lowestPrice) * 90));
				}
				break;
		}

	}

	@Override
	public void onLeftClickListener() {
		setResult(0, Activity.RESULT_OK, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, not only back, sets RESULT_OK with code 0 and is consumed by returning true.
		setResult(0, Activity.RESULT_OK, null);
		return true;
	}

	@Override
	public boolean isShowWindow(int which) {
		// The sign-up and cancel requests (flags 1 and 2) return true; other flags defer to the
		// superclass.
		if (which == 1 || which == 2) {
			return true;
		}
		return super.isShowWindow(which);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_sign_up) {
			// Before the detail reply arrives the status is null, so the tap only shows a wait
			// toast.
			if (signUpStatus == null) {
				sendMessage(null, "正在获取数据,请稍后!", null, MessageHandler.WHAT_TOAST);
			} else {
				if (signUpStatus.equals("1")) {
					openUrl(AppConfig.ServerUrl.baseUrl + "/user/groupbuyorder/deleteGroup", new RequestParams(new String[]{"sess_id", "group_id", "type"}, new String[]{getSessId(), groupId, "cancel"}), 1);
				} else {
					openUrl(AppConfig.ServerUrl.baseUrl + "/shop/groupbuy/register", new RequestParams(new String[]{"sess_id", "group_id"}, new String[]{getSessId(), groupId}), 2);
				}
			}
		} else {
			// Any other registered view (tv_temp1) opens the web detail page, passing sess_id and
			// the group id as parallel "keys" and "values" arrays.
			Bundle params = new Bundle();
			params.putStringArray("keys", new String[]{"sess_id", "id"});
			params.putStringArray("values", new String[]{getSessId(), groupId});
			replaceFragment(new WebViewFragment().setArgument(new String[]{"s_title", "s_url"}, new Object[]{getString(R.string.text_image_text_details), AppConfig.ServerUrl.baseUrl + "/shop/groupbuy/getgroupinfo"}).appendArguments(params), true);
		}
	}
}
