/*
 * Confirms and pays a group-buy order, reusing ConfirmOrderFragment's screen and adding a quantity
 * stepper and an Alipay/WeChat choice. fillGoodsInfo reads the group info and sets unitPrice,
 * quantity 1 and the group and order ids. The stepper keeps totalPrice equal to unitPrice times
 * quantity, and requestAddOrder sends those values with the chosen pay type. The server reply in
 * onConnComplete is then handed to PayHelper for Alipay or WeChat.
 */
package com.solmeza.ztx.shopping.groupbuy;

import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.PayHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.shopping.BuySuccessFragment;
import com.solmeza.ztx.shopping.ConfirmOrderFragment;

import java.util.Map;

public class GroupOrderPaymentFragment extends ConfirmOrderFragment {

	private TextView wechatIcon, alipayIcon;
	private int payType;//0支付宝,1微信
	private double unitPrice;//订单的单价
	private double totalPrice;//订单的总价格
	private String goodsTitle;//订单的标题
	private int quantity;//订单的数量
	/**
	 * Both come from "theGroupInfo" in fillGoodsInfo and are sent back in requestAddOrder.
	 */
	private String groupId, orderId;

	@Override
	public int setContentView() {
		return R.layout.lay_confirm_group_order;
	}

	@Override
	public void initView() {
		alipayIcon = (TextView) findViewById(R.id.tv_ic_alipay);
		wechatIcon = (TextView) findViewById(R.id.tv_ic_wechat);
		setViewVisible(R.id.lin_payment, View.VISIBLE);
		super.initView();
		setOnClick(this, R.id.tv_ic_minus, R.id.tv_ic_plus);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_ic_minus:
				changeQuantity(0);
				break;
			case R.id.tv_ic_plus:
				changeQuantity(1);
				break;
			case R.id.lin_alipay:
			case R.id.lin_wechat:
			// lin_delivery also goes to selectPayType, which draws both icons hollow there but
			// matches no case, so payType keeps its previous value.
			case R.id.lin_delivery:
				selectPayType(v);
				break;
			default:
				super.onClick(v);
				break;
		}
	}

	/**
	 * i == 0 decrements and anything else increments; the minus button hides once quantity reaches
	 * 1 (e.g. 2 to 1), so it cannot take quantity below 1.
	 */
	private void changeQuantity(int i) {
		if (i == 0) {
			quantity--;
			if (quantity <= 1) {
				setViewVisible(R.id.tv_ic_minus, View.INVISIBLE);
			} else {
				setViewVisible(R.id.tv_ic_minus, View.VISIBLE);
			}
		} else {
			quantity++;
			setViewVisible(R.id.tv_ic_minus, View.VISIBLE);
		}
		// Example: unitPrice 12.5 and quantity 3 give totalPrice 37.5, shown as "¥ 37.5" in both
		// price views.
		totalPrice = unitPrice * quantity;
		// The last array gives a format string per view, 0 meaning plain text; only the goods
		// count uses text_f_total_of_goods.
		setText(new int[]{R.id.tv_num, R.id.tv_integral, R.id.tv_settlement, R.id.tv_num_of_goods}, new String[]{quantity + "", "¥ " + totalPrice, "¥ " + totalPrice, quantity + ""},
				new int[]{0, 0, 0, R.string.text_f_total_of_goods});
	}

	@Override
	public void onConnComplete(String text, int flag, Object[] objects) {
		// Every reply here is read as a payment order: "pay_type" picks the payment path and
		// "pay_info" carries its payload.
		Map<String, Object> map = JsonFormat.formatJson(text, new String[]{"pay_type", "pay_info"});
		switch (map.get("pay_type").toString()) {
			case "ALIPAY":
				PayHelper.aliPay(getActivity(), map.get("pay_info").toString(), true, new PayHelper.OnPayListener() {
					@Override
					public void onPayFinish(boolean isSuccess) {
						if (isSuccess) {
							// Success opens BuySuccessFragment with integral 0 and order type 3;
							// on failure the screen stays as it is.
							replaceFragment(new BuySuccessFragment().setArgument(new String[]{"s_integral", "i_order_type"}, new Object[]{0, 3}), true);
						}
					}
				});
				break;
			case "WXPAY":
				// WeChat is launched without a listener here; the static PayHelper.tag is set
				// first to "0/3", matching the values the Alipay path passes on.
				PayHelper.tag = "0/3";
				PayHelper.wxPay(getActivity(), JsonFormat.formatJson(map.get("pay_info"), new String[]{"prepayId"}));
				break;
		}
	}

	@Override
	protected void requestAddOrder() {
		// Overrides the parent's order request to pay the existing group order; pay_type is
		// PayHelper's string for payType, and price and count are the current totalPrice and
		// quantity.
		openUrl(AppConfig.ServerUrl.baseUrl + "/user/groupbuyorder/payGrouporder", new RequestParams(new String[]{"sess_id", "order_id",
				"group_id", "id", "pay_type", "actual_price", "buy_number"}, new String[]{getSessId(), orderId, groupId, addressId, PayHelper.getPayType(payType), totalPrice + "", quantity + ""}));
	}

	@Override
	public void fillGoodsInfo(Map<String, Object> map) {

		// Without "theGroupInfo" nothing is filled, and price, quantity and ids keep their
		// previous values.
		if (!isEmpty(map.get("theGroupInfo"))) {
			map = JsonFormat.formatJson(map.get("theGroupInfo"), new String[]{"group_id", "order_id", "title", "actual_price"});
			// An empty "actual_price" gives a unit price of 0; quantity restarts at 1 with the
			// minus button hidden.
			unitPrice = isEmpty(map.get("actual_price")) ? 0 : Double.valueOf(map.get("actual_price").toString());
			totalPrice = unitPrice;
			quantity = 1;
			setViewVisible(R.id.tv_ic_minus, View.INVISIBLE);

			groupId = UltimateUtils.getString(map.get("group_id"));
			orderId = UltimateUtils.getString(map.get("order_id"));

			goodsTitle = UltimateUtils.getString(map.get("title"));
			setText(new int[]{R.id.tv_num, R.id.tv_goods_name, R.id.tv_integral, R.id.tv_settlement, R.id.tv_num_of_goods, R.id.tv_unit_price}
					, new String[]{"1",
							goodsTitle,
							"¥ " + totalPrice,
							"¥ " + totalPrice,
							"1",
							"¥ " + totalPrice},
					new int[]{0, 0, 0, 0, R.string.text_f_total_of_goods, 0});
		}
	}

	/**
	 * All options are first drawn as hollow grey circles, then only the tapped one gets the blue
	 * tick and sets payType.
	 */
	private void selectPayType(View view) {
		alipayIcon.setText(R.string.text_ic_hollow_circle);
		alipayIcon.setTextColor(getResources().getColor(R.color.c_999999));

		wechatIcon.setText(R.string.text_ic_hollow_circle);
		wechatIcon.setTextColor(getResources().getColor(R.color.c_999999));

		switch (view.getId()) {
			case R.id.lin_alipay:
				alipayIcon.setText(R.string.text_ic_big_tick);
				alipayIcon.setTextColor(getResources().getColor(R.color.c_18b4ed));
				payType = 0;
				break;
			case R.id.lin_wechat:
				wechatIcon.setText(R.string.text_ic_big_tick);
				wechatIcon.setTextColor(getResources().getColor(R.color.c_18b4ed));
				payType = 1;
				break;
		}
	}
}
