/*
 * Shows an integral order that the server has already built, lets the user pick a delivery
 * address, and submits the order. initEvent parses the s_result JSON and fills the address and
 * goods views, which also set addressId, goodsId and goodsCount. The address picker opened from
 * onClick can replace addressId through onActivityResult. Submitting runs checkAndSubmit, then
 * requestAddOrder, then onConnComplete, which swaps this screen for BuySuccessFragment as order
 * type 4; a failure shows the server text in a dialog.
 */
package com.solmeza.ztx.shopping;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.Map;

/**
 * 确认订单界面 主要功能：确认订单并提交订单
 */
public class ConfirmOrderFragment extends UltimateNetFrag implements View.OnClickListener {
    private TextView phoneView, addressView, consigneeView, defaultAddressView;
    private View addressLayout;
    private String goodsName;   // 商品名称
    /**
     * Filled by fillAddress or by a picked address. It stays null when neither ran, and submission
     * allows that only while the address group is hidden.
     */
    public String addressId;    // 地址id
    private int goodsCount;     // 商品数量
    public String goodsId;      // 商品id
    /**
     * The raw s_result value. When it is empty, initEvent fills nothing and checkAndSubmit refuses
     * to submit.
     */
    private Object orderData;   // 服务器返回的确认订单信息

    @Override
    public int setContentView() {
        return R.layout.lay_confirm_integral_order;
    }

    @Override
    public void initView() {
        phoneView = (TextView) findViewById(R.id.tv_phone_num);
        addressView = (TextView) findViewById(R.id.tv_address);
        consigneeView = (TextView) findViewById(R.id.tv_consignee);
        defaultAddressView = (TextView) findViewById(R.id.tv_def_address);
        addressLayout = findViewById(R.id.lin_address);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle(R.string.text_confirm_orders);
        setOnFlexibleClickListener();
        setOnClick(this, R.id.tv_confirm, R.id.lin_address_group, R.id.lin_alipay,
                R.id.lin_wechat, R.id.lin_delivery);
        orderData = getArgument(new String[]{"s_result"}).get("s_result");
        if (!UltimateUtils.isEmpty(orderData)) {
            Map<String, Object> order = JsonFormat.formatJson(orderData,
                    new String[]{"address", "goods_info", "theGroupInfo", "add_address"});
            fillAddress(order);
            fillGoodsInfo(order);
        }
    }

    @Override
    public void onConnComplete(String res, int tag, Object[] params) {
        // The response body is not read, so any completed request shows the success screen. No
        // s_integral is passed, and type 4 makes that screen show its fixed message.
        replaceFragment(new BuySuccessFragment().setArgument(
                new String[]{"i_order_type"}, new Object[]{4}
        ), false);
    }

    @Override
    public void onConnError(String res, int tag, Object[] params) {
        // The server's message text becomes the dialog title, with a single OK button.
        showDialog(1, new IOSAlertDialog(getActivity()).setTitle(res).setSingleOk(true));
    }

    @Override
    public boolean isShowWindow(int tag) {
        return true;
    }


    /**
     * Checks run in order: order data first, then the address only while the address group is
     * visible. Each failure shows a toast and sends nothing.
     */
    private void checkAndSubmit() {
        if (UltimateUtils.isEmpty(orderData)) {
            sendMessage(null, getString(R.string.text_incomplete_information),
                    null, MessageHandler.WHAT_TOAST);
        } else {
            // fillAddress hides this group when the order has no address data, so the request then
            // goes out with addressId possibly null.
            if (UltimateViewHelper.getViewVisibility(findViewById(R.id.lin_address_group)) == View.GONE) {
                requestAddOrder(); // 地址栏隐藏时无需地址
            } else {
                if (isEmpty(addressId)) {
                    sendMessage(null, getString(R.string.text_not_have_address_please_add),
                            null, MessageHandler.WHAT_TOAST);
                } else {
                    requestAddOrder();
                }
            }
        }
    }

    protected void requestAddOrder() {
        // Every value is sent as a string: goodsCount 3 becomes "3", and the note is whatever
        // et_note holds, which may be empty.
        openUrl(AppConfig.ServerUrl.baseUrl + "/shop/integralorder/addOrder",
                new RequestParams(
                        new String[]{"sess_id", "id", "num", "address_id", "text"},
                        new String[]{getSessId(), goodsId, goodsCount + "", addressId,
                                getTextViewText(R.id.et_note)}
                ));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_address_group:
                // The picked address comes back in onActivityResult under this same request code
                // 2651256, so the two numbers must stay equal.
                startFragmentForResult(new com.solmeza.ztx.personal_center.address.AddressListFrag()
                        .setArgument(new String[]{"b_isChoose"}, new Object[]{true}), 2651256);
                break;
            case R.id.tv_confirm:
                checkAndSubmit();
                break;
        }
    }

    public void fillGoodsInfo(Map<String, Object> info) {
        // Without goods_info the goods views keep their layout text, and goodsId and goodsCount
        // keep their defaults.
        if (!isEmpty(info.get("goods_info"))) {
            Map<String, Object> goodsMap = JsonFormat.formatJson(info.get("goods_info"),
                    new String[]{"id", "num", "integral", "title", "info"});
            int integral = 0;
            // A missing integral price counts as 0, but num and id are not checked: a missing
            // value throws on toString and a non-numeric num throws NumberFormatException.
            if (!isEmpty(goodsMap.get("integral"))) {
                integral = Integer.valueOf(goodsMap.get("integral").toString());
            }
            goodsCount = Integer.valueOf(goodsMap.get("num").toString());
            goodsId = goodsMap.get("id").toString();
            // Totals are count times unit points. num 3 and integral 50 show "x3", "150积分", "150
            // 积分", 3 and "50积分". goodsName is assigned inside the array. The last array gives a
            // format resource only for tv_num_of_goods and 0 for the rest.
            setText(
                    new int[]{R.id.tv_num, R.id.tv_goods_name, R.id.tv_integral, R.id.tv_settlement, R.id.tv_num_of_goods, R.id.tv_unit_price},
                    new String[]{"x" + goodsCount, goodsName = goodsMap.get("title").toString(), (goodsCount * integral) + "积分",
                            (goodsCount * integral) + " 积分", goodsCount + "", integral + "积分"},
                    new int[]{0, 0, 0, 0, R.string.text_f_total_of_goods, 0}
            );
        }
    }

    private void fillAddress(Map<String, Object> order) {
        // The group is hidden only when both address and add_address are empty; otherwise the
        // fields are read from address alone.
        if (isEmpty(order.get("address")) && isEmpty(order.get("add_address"))) {
            setViewVisible(R.id.lin_address_group, View.GONE);
        } else {
            Map<String, Object> address = JsonFormat.formatJson(order.get("address"),
                    new String[]{"id", "address", "phone", "consigneename"});
            setText(new int[]{R.id.tv_phone_num},
                    new String[]{UltimateUtils.getString(address.get("phone"))});
            setText(
                    new int[]{R.id.tv_address, R.id.tv_consignee},
                    new String[]{UltimateUtils.getString(address.get("address")),
                            UltimateUtils.getString(address.get("consigneename"))},
                    new int[]{R.string.text_f_shipping_address, R.string.text_f_consignee}
            );
            // This hides tv_def_address and shows lin_address; onActivityResult repeats the same
            // two steps after a pick.
            defaultAddressView.setVisibility(View.GONE);
            addressLayout.setVisibility(View.VISIBLE);
            addressId = UltimateUtils.getString(address.get("id"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or a missing intent leaves the current address untouched.
        if (requestCode == 2651256 && resultCode == Activity.RESULT_OK && data != null) {
            Map<String, Object> addressResult = JsonFormat.formatJson(data.getStringExtra("data"),
                    new String[]{"id", "phone", "consigneename", "address"});
            // The data extra must be JSON; a missing id or phone throws on toString.
            addressId = addressResult.get("id").toString();
            addressView.setText(getString(R.string.text_f_shipping_address, addressResult.get("address")));
            phoneView.setText(addressResult.get("phone").toString());
            consigneeView.setText(getString(R.string.text_f_consignee, addressResult.get("consigneename")));
            defaultAddressView.setVisibility(View.GONE);
            addressLayout.setVisibility(View.VISIBLE);
        }
    }
}
