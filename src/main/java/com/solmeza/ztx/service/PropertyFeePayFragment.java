/*
 * Lets the user pay a property fee with Alipay or WeChat Pay. The amount shown comes from the
 * s_cost argument. Tapping a payment row moves the tick to it and sets payType, and tapping pay
 * posts the fee id, order id, pay type and cost. The reply's pay_type picks the payment flow:
 * Alipay runs with a callback that opens BuySuccessFragment on success, and WeChat Pay is started
 * with the prepay id after a static PayHelper tag is set.
 */
package com.solmeza.ztx.service;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.PayHelper;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.shopping.BuySuccessFragment;

import java.util.Map;

public class PropertyFeePayFragment extends com.bellebex.ultimatefram.ui.UltimateNetFrag implements View.OnClickListener {

    /**
     * Tick icons drawn as text glyphs; after a row is selected, only that row's icon shows the
     * tick.
     */
    private TextView alipayIcon, wechatIcon;
    /**
     * The Alipay row sets this to 0 and the WeChat row sets it to 1. It starts at 0, so with no
     * tap the request carries the same type as the Alipay row.
     */
    private int payType = 0;

    @Override
    public int setContentView() {
        return R.layout.lay_confirm_property_fee;
    }

    @Override
    public void initView() {
        alipayIcon = (TextView) findViewById(R.id.tv_ic_alipay);
        wechatIcon = (TextView) findViewById(R.id.tv_ic_wechat);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle(R.string.text_property_pay_cost);
        setOnFlexibleClickListener();
        setOnClick(this, R.id.tv_payments, R.id.lin_alipay, R.id.lin_wechat);
        Map<String, Object> mData = getArgument("s_cost");
        setText(R.id.tv_money, "缴费金额: ¥ " + mData.get("s_cost"));
        mCompatible.compatHeight(new int[]{R.id.tv_money, R.id.tv_payments}, new int[]{150, 140});
    }

    @Override
    public void onConnComplete(String url, int responseCode, final Object[] obj) {
        Map<String, Object> mData = JsonFormat.formatJson(url, "pay_type", "pay_info");
        // Only ALIPAY and WXPAY are handled; any other pay_type value does nothing.
        switch (mData.get("pay_type").toString()) {
            case "ALIPAY":
                PayHelper.aliPay(getActivity(), (String) mData.get("pay_info"), true, new PayHelper.OnPayListener() {
                    @Override
                    public void onPayFinish(boolean successful) {
                        if (successful) {
                            // The success screen gets i_order_type 5. It opens only when the
                            // payment reports success, so a failed or cancelled payment leaves
                            // this screen in place.
                            replaceFragment(new BuySuccessFragment().setArgument(new String[]{"i_order_type"},
                                    new Object[]{5}), false);
                        }
                    }
                });
                break;
            case "WXPAY":
                // WeChat Pay is started without a listener, and the static PayHelper.tag is set
                // just before it.
                PayHelper.tag = "0/5";
                // pay_info is parsed again as JSON to read its prepayId field.
                PayHelper.wxPay(getActivity(), JsonFormat.formatJson(mData.get("pay_info"), "prepayId"));
                break;
        }
    }

    @Override
    public boolean isShowWindow(int stringId) {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_payments:
                // Each argument is cast to String, so a value of any other type throws
                // ClassCastException before the request is sent.
                Map<String, Object> mData = getArgument("s_id", "s_order_id", "s_cost");
                openUrl(AppConfig.ServerUrl.baseUrl + "/service/propertyfee/payFee", new RequestParams(new String[]{"sess_id",
                        "id", "order_id", "pay_type", "cost"}, new String[]{getSessId(), (String) mData.get("s_id"),
                        (String) mData.get("s_order_id"), PayHelper.getPayType(payType), (String) mData.get("s_cost")}));
                break;
            case R.id.lin_alipay:
            case R.id.lin_wechat:
                selectPayType(v);
                break;
        }
    }

    /**
     * 选择支付方式
     */
    private void selectPayType(View v) {
        // Both icons are reset first, so only the tapped row ends up with the tick.
        resetPayIcons();
        switch (v.getId()) {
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

    /**
     * 恢复状态
     */
    private void resetPayIcons() {
        alipayIcon.setText(R.string.text_ic_hollow_circle);
        alipayIcon.setTextColor(getResources().getColor(R.color.c_999999));
        wechatIcon.setText(R.string.text_ic_hollow_circle);
        wechatIcon.setTextColor(getResources().getColor(R.color.c_999999));
    }
}
