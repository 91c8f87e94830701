/*
 * Shows an order-confirmation screen built from a server result passed in as the "s_result"
 * argument, then submits the order and starts payment. initEvent parses that result into the
 * address, shop list, integral, bonus, delivery-time and amount views. The user's choices of pay
 * type, bonus, integral switch, delivery time and address change shared fields that refreshPrice
 * combines into the displayed price. submitOrder posts everything to addOrder, and onConnComplete
 * routes the reply to Alipay, WeChat Pay or the success screen. From then on isSubmit makes back
 * navigation ask for confirmation first.
 */
package com.solmeza.ztx.shopping;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.NumberFormat;
import com.bellebex.ultimatefram.util.PayHelper;
import com.bellebex.ultimatefram.util.PayHelper.OnPayListener;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper.LoadType;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper.THUMBNAIL;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.view.IOSSwitchView;
import com.bellebex.ultimatefram.view.IOSSwitchView.OnSwitchStateChangeListener;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog.OnIOSAlertClickListener;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog.IOSListItem;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog.OnIOSItemClickListener;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.personal_center.address.AddressListFrag;
import com.solmeza.ztx.view.SelectPopup;
import com.solmeza.ztx.view.SelectPopup.ConvertListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderFragment2 extends UltimateNetFrag implements OnClickListener, OnSwitchStateChangeListener,
		OnIOSAlertClickListener, ConvertListener {

	/**
	 * needToPay is the base amount, integralMoney the deduction integral can give, and bonusMoney
	 * the deduction of the chosen bonus; refreshPrice is the only place they are combined.
	 */
	private double				integralMoney, needToPay, bonusMoney;
	/**
	 * Null means no bonus is chosen; requestAddOrder then sends "0".
	 */
	private String				bonusId;
	private String				addressId;
	/**
	 * 0 is Alipay, 1 WeChat Pay and 2 cash on delivery; requestAddOrder passes it to
	 * PayHelper.getPayType.
	 */
	private int					payType;

	private TextView			addressText, phoneText, consigneeText, priceText, alipayIcon, wechatIcon, cashIcon,
			defaultAddressText, bonusText, bonusSummaryText, bonusIcon, integralText;
	private View				addressLayout, bonusLayout, integralLayout;
	private ListView			shopList;
	private IOSSwitchView		integralSwitch;
	private ScrollView			scrollView;

	/**
	 * Raw JSON: resultData is the order preview argument, bonusList feeds bonus dialog 5, and
	 * sendIntegral comes from the addOrder reply and is handed to the success screen.
	 */
	private Object				resultData, bonusList, sendIntegral;
	private List<Map<String, Object>> bonusItems;
	private SelectPopup			loadingDialog;
	private boolean				isDelivery;
	/**
	 * Parsed from "is_takeout"; 0 is sent to the success screen as 2, any other value as 1.
	 */
	private int					orderType;
	/**
	 * Set from the addOrder reply and sent with every later addOrder request, such as a retry from
	 * the back-confirmation dialog; it is null on the first request.
	 */
	private String orderListId;

	/** 是否提交 */
	private boolean				isSubmit;
	/** 是否从购物车跳转 */
	private boolean				isShopCart;

	/**
	 * Parallel to deliveryTimeItems: the index picked in dialog 4 selects the millisecond time at
	 * the same index here.
	 */
	private List<Long>			deliveryTimes		= new ArrayList<>();
	/** 设置配送时间中用到的数据item */
	private List<IOSListItem>	deliveryTimeItems	= new ArrayList<>();
	{
		// Index 0 matches the current time, which loadDeliveryTimes adds first to deliveryTimes.
		deliveryTimeItems.add(new IOSListItem("立即送出", 0));
	}

	@Override
	public int setContentView() {
		return R.layout.lay_confirm_order;
	}

	@Override
	public void initView() {
		shopList = (ListView) findViewById(R.id.lv);
		phoneText = (TextView) findViewById(R.id.tv_phone_num);
		addressText = (TextView) findViewById(R.id.tv_address);
		consigneeText = (TextView) findViewById(R.id.tv_consignee);
		priceText = (TextView) findViewById(R.id.tv_current_price);
		alipayIcon = (TextView) findViewById(R.id.tv_ic_alipay);
		wechatIcon = (TextView) findViewById(R.id.tv_ic_wechat);
		cashIcon = (TextView) findViewById(R.id.tv_ic_cash_on_delivery);
		defaultAddressText = (TextView) findViewById(R.id.tv_def_address);
		addressLayout = findViewById(R.id.lin_address);
		bonusText = (TextView) findViewById(R.id.tv_red_picket);
		bonusSummaryText = (TextView) findViewById(R.id.tv_red_picket1);
		bonusIcon = (TextView) findViewById(R.id.tv_ic_red_picket);
		bonusLayout = findViewById(R.id.lin_red_picket);
		integralLayout = findViewById(R.id.lin_integral);
		integralSwitch = (IOSSwitchView) findViewById(R.id.switch_view);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		integralText = (TextView) findViewById(R.id.tv_integral_with_money);
	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		setOnFlexibleClickListener();
		setFlexTitle(R.string.text_confirm_orders);
		setOnClick(this, new int[] { R.id.tv_confirm, R.id.lin_alipay, R.id.lin_wechat, R.id.lin_delivery,
				R.id.lin_red_picket, R.id.lin_address_group, R.id.tv_ic_location });
		Map<String, Object> args = getArgument(new String[] { "s_result", "b_isShopCart", "b_isDelivery" });
		resultData = args.get("s_result");
		isShopCart = (boolean) args.get("b_isShopCart");
		// Tag 0 selects index 0 of deliveryTimes, the current time, until the user picks a slot.
		if (isDelivery = (boolean) args.get("b_isDelivery")) {
			setViewVisible(R.id.lin_delivery_time, View.VISIBLE);
			setOnClick(this, new int[] { R.id.tv_delivery_time });
			setText(R.id.tv_delivery_time, "立即送出");
			setViewTag(R.id.tv_delivery_time, 0);
		} else {
			setViewVisible(R.id.lin_note, View.GONE);
		}

		if (!UltimateUtils.isEmpty(resultData)) {
			Map<String, Object> data = JsonFormat.formatJson(resultData, new String[] { "address", "shop_list",
					"use_integral", "bonus_list", "send_integral", "my_integral", "use_integral", "integral_money",
					"need_to_paid", "add_address", "is_takeout", "open_time", "close_time" });
			loadDeliveryTimes(data);
			bindAddress(data);
			bindShopList(data);
			bindIntegralAndBonus(data);
			bindNeedToPay(data);
			// A missing "is_takeout" fails here, because toString is called on the map value.
			orderType = Integer.valueOf(data.get("is_takeout").toString());
		}
		integralSwitch.setOnSwitchStateChangeListener(this);
		scrollView.smoothScrollTo(0, 0);
	}
	
	/**
	 * close_time is in seconds and is scaled to milliseconds. One slot is added per full 30
	 * minutes left before closing, starting 30 minutes from now. For example, with now at 10:00
	 * and close at 11:15, offset is 75, giving 2 slots, 10:30 and 11:00. If closing time has
	 * already passed, offset is negative and only the current time is offered.
	 */
	private void loadDeliveryTimes(Map<String, Object> data){
		if (isDelivery) {
			// 设置配送时间
			long close = Long.valueOf(data.get("close_time").toString()) * 1000;
			long now = System.currentTimeMillis();
			deliveryTimes.add(now);
			long offset = (close - now) / 1000 / 60;
			for (int i = 0; i < offset / 30; i++) {
				long time = now + (i + 1) * 30 * 1000 * 60;
				deliveryTimes.add(time);
				deliveryTimeItems.add(new IOSListItem(DateFormat.formatDate(time, "HH:mm"), 0));
			}
		}
	}

	@Override
	public void onConnComplete(String result, int url, Object[] reserved) {
		isSubmit = true;
		setSubmitEnabled(false);
		Map<String, Object> map = JsonFormat.formatJson(result, new String[] { "pay_type", "send_integral", "pay_info" ,"order_list_id"});
		sendIntegral = map.get("send_integral");
		orderListId = map.get("order_list_id").toString();
		switch (map.get("pay_type").toString()) {
		case "ALIPAY":
			PayHelper.aliPay(getActivity(), map.get("pay_info").toString(), true, new OnPayListener() {

				@Override
				public void onPayFinish(boolean success) {
					if(success){
						replaceFragment(
								new BuySuccessFragment().setArgument(new String[] { "s_integral", "i_order_type" },
										new Object[] { sendIntegral, orderType == 0 ? 2 : 1 }), true);
					}
				}

			});
			break;
		case "WXPAY":
			// WeChat Pay has no callback here, so the success screen's values travel in
			// PayHelper.tag as "integral/orderType".
			PayHelper.tag = sendIntegral + "/" + (orderType == 0 ? 2 : 1);
			PayHelper.wxPay(getActivity(), JsonFormat.formatJson(map.get("pay_info"), new String[] { "prepayId" }));
			break;
		case "OUTLINEPAY":
			// Cash on delivery needs no payment step and goes straight to the success screen with
			// b_delivery set.
			replaceFragment(new BuySuccessFragment().setArgument(new String[] { "s_integral", "i_order_type",
					"b_delivery" }, new Object[] { sendIntegral, orderType == 0 ? 2 : 1, true }), true);
			break;
		}
	}

	/**
	 * Despite its name, this toggles only the bonus and integral controls, not the confirm button.
	 * Each view gets the same flag, and the bonus row background changes to match.
	 */
	private void setSubmitEnabled(boolean enabled) {
		setEnables(
				new View[] { bonusSummaryText, bonusText, bonusIcon, bonusLayout, integralSwitch, integralText,
						findViewById(R.id.tv_integral_num), findViewById(R.id.tv_temp) }, new boolean[] { enabled,
						enabled, enabled, enabled, enabled, enabled, enabled, enabled });
		if (enabled) {
			bonusLayout.setBackgroundResource(R.drawable.bg_stroke_18b4ed_1_corner_2_solid_white);
		} else {
			bonusLayout.setBackgroundResource(R.drawable.bg_stroke_c9c9c9_1_corner_4);
		}
	}

	/**
	 * After submission, the title bar's back action shows dialog 1 instead of leaving.
	 */
	@Override
	public void onLeftClickListener() {
		// 订单已提交但未完成
		if (isSubmit) {
			showDialog(1, null, null);
		} else {
			popBackStack();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args, Object reserved) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = new IOSAlertDialog(getActivity()).setTitle(getString(R.string.text_order_not_complete))
					.setMessage(getString(R.string.text_confirm_back))
					.setNegativeText(getString(R.string.text_back))
					.setPositiveText(getString(R.string.text_continue_payment))
					.setOnIOSAlertClickListener(ConfirmOrderFragment2.this);
			break;
		case 2:
			dialog = new IOSAlertDialog(getActivity()).setTitle(getString(R.string.text_order_not_complete))
					.setMessage(getString(R.string.text_confirm_back))
					.setNegativeText(getString(R.string.text_back))
					.setPositiveText(getString(R.string.text_continue_payment))
					.setOnIOSAlertClickListener(ConfirmOrderFragment2.this);
			break;
		case 3:
			dialog = new IOSAlertDialog(getActivity()).setTitle("货到付款不支持使用红包和积分,是否切换?")
					.setOnIOSAlertClickListener(ConfirmOrderFragment2.this).setTag("change");
			break;
		case 4:
			dialog = new IOSListDialog(getActivity()).setIOSListData(deliveryTimeItems).setOnIOSItemClickListener(
					new DeliveryTimeClickListener());
			break;
		case 5:
			// Row 0 is "no bonus", so bonus i sits at row i + 1. The parsed list goes in the tag
			// so BonusClickListener can map the row index back to it.
			List<Map<String, Object>> bonuses = JsonFormat.formatArray(bonusList, new String[] { "id", "bonus_money",
					"money_limit", "shop_id" });
			List<IOSListItem> list = new ArrayList<>();
			list.add(new IOSListItem("不使用红包", 0));
			for (int i = 0, len = bonuses.size(); i < len; i++) {
				list.add(new IOSListItem(getString(R.string.text_f_cash_bonus, bonuses.get(i).get("bonus_money")),
						0));
			}
			dialog = new IOSListDialog(getActivity()).setOnIOSItemClickListener(new BonusClickListener())
					.setIOSListData(list).setTag(bonuses);
			break;
		default:
			dialog = super.onCreateDialog(id, args, reserved);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (isSubmit && keyCode == KeyEvent.KEYCODE_BACK) {
			// 订单已提交但未完成
			showDialog(2, null, null);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 提交订单
	 */
	private void submitOrder() {
		if (UltimateUtils.isEmpty(resultData)) {
			sendMessage(null, getString(R.string.text_incomplete_information), null, MessageHandler.WHAT_TOAST);
		} else if (UltimateViewHelper.getViewVisibility(findViewById(R.id.lin_address_group)) == View.GONE) {
			requestAddOrder();
		} else if (isEmpty(addressId)) {
			sendMessage(null, getString(R.string.text_not_have_address_please_add), null, MessageHandler.WHAT_TOAST);
		} else {
			requestAddOrder();
		}
	}

	/**
	 * 请求添加订单
	 */
	private void requestAddOrder() {
		Object shopList = null;
		try {
			shopList = JsonFormat.getJson(resultData).get("shop_list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		long deliveryTime = 0;
		if (isDelivery) {
			deliveryTime = deliveryTimes.get((int) getViewTag(R.id.tv_delivery_time)) / 1000;
		}
		JSONObject object = JsonFormat.getJson(new String[] { "address_id", "shop_list", "is_use_integral", "bonus_id",
				"pay_type", "delivery_time", "remark" }, new Object[] { addressId, shopList,
				integralSwitch.isOn() ? "1" : "0", bonusId == null ? "0" : bonusId, PayHelper.getPayType(payType),
				String.valueOf(deliveryTime), getTextViewText(R.id.et_note) });
		if (isShopCart) {
			try {
				object.put("cart", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		openUrl(AppConfig.ServerUrl.baseUrl + "/shop/commonorder/addOrder",
				new RequestParams(new String[] { "sess_id","order_info","order_list_id"}, new String[] { getSessId(),
						String.valueOf(object),orderListId }));
	}

	@Override
	public boolean isShowWindow(int type) {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_delivery_time:
			showDialog(4);
			break;
		case R.id.lin_alipay:
		case R.id.lin_wechat:
		case R.id.lin_delivery:
			onPayTypeClick(v);
			break;
		case R.id.tv_confirm:
			submitOrder();
			break;
		case R.id.lin_red_picket:
			showDialog(5);
			break;
		// The request code must match the one checked in onActivityResult.
		case R.id.lin_address_group:
			// 选择地址
			startFragmentForResult(
					new AddressListFrag().setArgument(new String[] { "b_isChoose" }, new Object[] { true }),
					2651256);
			break;
		}
	}

	/**
	 * Alipay and WeChat Pay are selected at once and re-enable the bonus and integral controls
	 * only before submission. Cash on delivery first asks for confirmation in dialog 3, and the
	 * actual selection happens in onIOSClick.
	 */
	private void onPayTypeClick(View v) {
		switch (v.getId()) {
		case R.id.lin_alipay:
			resetPayTypeIcons();
			if(!isSubmit){
				setSubmitEnabled(true);
			}
			alipayIcon.setText(R.string.text_ic_big_tick);
			alipayIcon.setTextColor(getResources().getColor(R.color.c_18b4ed));
			payType = 0;
			break;
		case R.id.lin_wechat:
			resetPayTypeIcons();
			if(!isSubmit){
				setSubmitEnabled(true);
			}
			wechatIcon.setText(R.string.text_ic_big_tick);
			wechatIcon.setTextColor(getResources().getColor(R.color.c_18b4ed));
			payType = 1;
			break;
		case R.id.lin_delivery:
			showDialog(3, null, null);
			break;
		}
	}

	@Override
	public void onIOSClick(View v, Object tag, int which) {
		if (tag == null) {
			if (v.getId() == R.id.tv_positive) {
				submitOrder();
			} else {
				popBackStack();
			}
		} else if (v.getId() == R.id.tv_positive) {
			resetPayTypeIcons();
			cashIcon.setText(R.string.text_ic_big_tick);
			cashIcon.setTextColor(getResources().getColor(R.color.c_18b4ed));
			payType = 2;
			integralSwitch.setOn(false);
			setSubmitEnabled(false);
			bonusText.setText(R.string.text_not_use_integral);
			bonusId = null;
			bonusMoney = 0;
			refreshPrice();
		}
	}

	/**
	 * 重置支付方式图标(未选中)
	 */
	private void resetPayTypeIcons() {
		alipayIcon.setText(R.string.text_ic_hollow_circle);
		alipayIcon.setTextColor(getResources().getColor(R.color.c_999999));
		wechatIcon.setText(R.string.text_ic_hollow_circle);
		wechatIcon.setTextColor(getResources().getColor(R.color.c_999999));
		cashIcon.setText(R.string.text_ic_hollow_circle);
		cashIcon.setTextColor(getResources().getColor(R.color.c_999999));
	}

	/**
	 * 绑定积分和红包数据
	 */
	private void bindIntegralAndBonus(Map<String, Object> data) {
		integralMoney = Double.valueOf(data.get("integral_money").toString());
		setText(new int[] { R.id.tv_giving_integral, R.id.tv_integral_num },
				new String[] { isEmpty(data.get("send_integral")) ? "0" : data.get("send_integral").toString(),
						isEmpty(data.get("my_integral")) ? "0" : data.get("my_integral").toString() }, new int[] {
						R.string.text_f_giving_integral, R.string.text_f_current_integral });
		if (integralMoney <= 0) {
			integralLayout.setVisibility(View.GONE);
		} else {
			integralText.setText(getString(R.string.text_f_with_how_many_is_worth_much_integral,
					data.get("use_integral"), integralMoney));
		}
		bonusList = data.get("bonus_list");
		if (!isEmpty(data.get("bonus_list"))) {
			bonusItems = JsonFormat.formatArray(data.get("bonus_list"), new String[] { "id", "bonus_money",
					"money_limit", "shop_id" });
			for (Map<String, Object> map : bonusItems) {
				map.put("describe", getString(R.string.text_f_cash_bonus, map.get("bonus_money")));
			}
			// 添加一个不使用红包的选项
			Map<String, Object> unUse = new HashMap<>();
			unUse.put("describe", getString(R.string.text_not_use_integral));
			bonusItems.add(0, unUse);
			bonusText.setText(R.string.text_not_use_integral);
		} else {
			// 没有红包
			setViewVisible(new int[] { R.id.lin_red_picket_group, R.id.v_temp }, new int[] { View.GONE, View.GONE });
		}
	}

	@Override
	public void convert2(Object item, Holder holder, int position) {
		Map<String, Object> map = (Map<String, Object>) item;
		((TextView) holder.getView(R.id.text1)).setSingleLine();
		holder.setText(R.id.text1, map.get("describe").toString());
	}

	/**
	 * When "need_to_paid" is empty, needToPay stays 0 and no price is set here.
	 */
	private void bindNeedToPay(Map<String, Object> data) {
		if (!isEmpty(data.get("need_to_paid"))) {
			needToPay = Double.valueOf(data.get("need_to_paid").toString());
			refreshPrice();
		}
	}

	/**
	 * 刷新价格
	 */
	private void refreshPrice() {
		boolean isCashOnDelivery = payType == 2;
		double result = needToPay;
		// 非货到付款
		if (!isCashOnDelivery) {
			// 红包和积分可抵销部分金额
			if (needToPay - bonusMoney - integralMoney <= 0) {
				// 需要支付的金额将会小于或等于0
				if (integralSwitch.isSwitchByUser()) {
					// 也就是说,积分开关是用户手动开关的
					// 那么此时就要将红包去除
					bonusId = null;
					bonusText.setText(R.string.text_not_use_integral);
					bonusMoney = 0;
					result -= integralSwitch.isOn() ? integralMoney : 0;
				} else {
					// 如果积分开关不是手动开关的,那么要将积分开关调成手动取消状态
					if (integralSwitch.isOn()) {
						integralSwitch.setOn(false, true);
					}
					result -= bonusMoney;
				}
			} else {
				result -= (integralSwitch.isOn() ? integralMoney : 0) + bonusMoney;
			}
		}
		priceText.setText(NumberFormat.formatDouble(result <= 0 ? 0.01 : result));
	}

	/**
	 * 绑定商店列表
	 */
	private void bindShopList(Map<String, Object> data) {
		if (!isEmpty(data.get("shop_list"))) {
			shopList.setAdapter(new ShopAdapter(getActivity(), JsonFormat.formatArray(data.get("shop_list"),
					new String[] { "shop_id", "shop_name", "shop_logo", "goods_list", "goods_amount",
							"delivery_price", "order_amount", "bonus_money" }), R.layout.lay_confirm_order_item));
		}
	}

	/**
	 * 绑定地址
	 */
	private void bindAddress(Map<String, Object> data) {
		if (isEmpty(data.get("address")) && isEmpty(data.get("add_address"))) {
			// 没有地址信息时隐藏地址栏和货到付款
			setViewVisible(R.id.lin_delivery, View.GONE);
			setViewVisible(R.id.lin_address_group, View.GONE);
		} else {
			// 显示收货地址
			Map<String, Object> addressMap = JsonFormat.formatJson(data.get("address"), new String[] { "id",
					"address", "phone", "consigneename" });
			setText(new int[] { R.id.tv_phone_num },
					new String[] { UltimateUtils.getString(addressMap.get("phone")) });
			setText(new int[] { R.id.tv_address, R.id.tv_consignee }, new String[] {
					UltimateUtils.getString(addressMap.get("address")),
					UltimateUtils.getString(addressMap.get("consigneename")) }, new int[] {
					R.string.text_f_shipping_address, R.string.text_f_consignee });
			defaultAddressText.setVisibility(View.GONE);
			addressLayout.setVisibility(View.VISIBLE);
			addressId = UltimateUtils.getString(addressMap.get("id"));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2651256) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				// 有结果
				Map<String, Object> addressMap = JsonFormat.formatJson(data.getStringExtra("data"), new String[] {
						"id", "phone", "consigneename", "address" });
				addressText.setText(getString(R.string.text_f_shipping_address, addressMap.get("address")));
				phoneText.setText(addressMap.get("phone").toString());
				consigneeText.setText(getString(R.string.text_f_consignee, addressMap.get("consigneename")));
				defaultAddressText.setVisibility(View.GONE);
				addressLayout.setVisibility(View.VISIBLE);
				addressId = addressMap.get("id").toString();
			}
		}
	}

	@Override
	public void onSwitchStateChange(boolean on) {
		refreshPrice();
	}

	/**
	 * Renders one goods row with its title, quantity prefixed by "x" and current price.
	 */
	private class GoodsAdapter extends CommonAdapter {

		public GoodsAdapter(Context context, List<?> data, int resource) {
			super(context, data, resource);
		}

		@Override
		public void convert(Object item, Holder holder, int position) {
			Map<String, Object> map = (Map<String, Object>) item;
			holder.setText(R.id.tv_goods_name, map.get("title"));
			holder.setText(R.id.tv_num, "x" + map.get("num"));
			holder.setText(R.id.tv_price, "¥" + map.get("now_price"));
		}

	}

	@Override
	public void onDestroy() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Builds one shop row with its logo, name and a nested goods list. The goods count is the sum
	 * of every "num". The bonus row appears only for a nonzero amount. The shipping row is hidden
	 * only for the exact string "0.00".
	 */
	private class ShopAdapter extends CommonAdapter {

		public ShopAdapter(Context context, List<?> data, int resource) {
			super(context, data, resource);
		}

		@Override
		public void convert(Object item, Holder holder, int position) {
			Map<String, Object> map = (Map<String, Object>) item;
			holder.setImageViewByAddress(map.get("shop_logo"), R.id.iv_shop_img, LoadType.HTTP, THUMBNAIL.T_300);
			holder.setText(R.id.tv_shop_name, map.get("shop_name"));
			ListView listView = (ListView) holder.getView(R.id.lv);
			List<Map<String, Object>> goodsList = JsonFormat.formatArray(map.get("goods_list"), new String[] {
					"goods_id", "num", "title", "subtitle", "original_price", "now_price", "home_img" });
			listView.setAdapter(new GoodsAdapter(ConfirmOrderFragment2.this.getActivity(), goodsList,
					R.layout.lay_confirm_order_list_item));
			// 计算商品总数
			int count = 0;
			for (Map<String, Object> goods: goodsList) {
				int num = Integer.valueOf(goods.get("num").toString());
				count += num;
			}
			// 如果有红包抵扣,那么显示
			if (!UltimateUtils.isEmpty(map.get("bonus_money")) && Double.valueOf(map.get("bonus_money").toString()) != 0) {
				holder.setVisibility(R.id.rl_integral_deduction, View.VISIBLE);
				holder.setText(R.id.tv_deduction, "- ¥ " + map.get("bonus_money"));
			} else {
				holder.setVisibility(R.id.rl_integral_deduction, View.GONE);
			}
			// 如果有运费,显示
			if (!UltimateUtils.isEmpty(map.get("delivery_price")) && !map.get("delivery_price").equals("0.00")) {
				holder.setVisibility(R.id.rl_shipping_fee, View.VISIBLE);
				holder.setText(R.id.tv_shipping_fee, "¥" + map.get("delivery_price"));
			} else {
				holder.setVisibility(R.id.rl_shipping_fee, View.GONE);
			}
			holder.setText(R.id.tv_money,
					ConfirmOrderFragment2.this.getString(R.string.text_f_settlement, "¥ " + map.get("order_amount")));
			holder.setText(R.id.tv_num_of_goods,
					ConfirmOrderFragment2.this.getString(R.string.text_f_total_of_goods, count));
		}

	}

	/**
	 * 配送时间点击监听器
	 */
	private class DeliveryTimeClickListener implements OnIOSItemClickListener {

		@Override
		public void onIOSItemClick(IOSListItem item, TextView textView, int index, Object tag) {
			setText(R.id.tv_delivery_time, item.getText());
			setViewTag(R.id.tv_delivery_time, index);
		}

	}

	/**
	 * 红包点击监听器
	 */
	private class BonusClickListener implements OnIOSItemClickListener {

		@SuppressWarnings("unchecked")
		@Override
		public void onIOSItemClick(IOSListItem item, TextView textView, int index, Object tag) {
			Map<String, Object> map = null;
			if (index == 0) {
				map = new HashMap<>();
			} else {
				map = ((List<Map<String, Object>>) tag).get(index - 1);
			}
			// 将积分开关调成手动取消状态
			integralSwitch.setSwitchByUser(false);
			bonusText.setText(textView.getText());
			bonusId = isEmpty(map.get("id")) ? null : map.get("id").toString();
			bonusMoney = isEmpty(map.get("bonus_money")) ? 0 : Double.valueOf(map.get("bonus_money").toString());
			refreshPrice();
		}

	}
}
