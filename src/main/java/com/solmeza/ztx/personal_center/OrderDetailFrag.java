/*
 * Fills the inherited order-detail screen from one JSON reply. The header gets the photo and
 * title. The footer gets totals, order number, payment, contact and a formatted date. Shipping and
 * bonus rows appear only for non-zero values. The goodslist array becomes the list items, which
 * convertItem renders as name, quantity and price.
 */
package com.solmeza.ztx.personal_center;

import android.view.View;
import android.widget.ImageView;

import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;

import java.util.Map;

/**
 * <p>Description:代买订单详情</p>
 */
public class OrderDetailFrag extends OrderDetailFragment {

    @Override
    public void onConnComplete(String returnInfo, int what, Object... object) {
        Map<String, Object> data = JsonFormat.formatJson(returnInfo, "photo", "title", "order_amount", "bonus_money", "shipping_fee", "goodslist", "order_id", "order_sn", "add_time", "pay_type", "goods_total", "nickname","address",
                "phone","order_amount");
        View headerView = getHeaderView();
        UltimateImageLoaderHelper.loadImage(data.get("photo"), (ImageView) headerView.findViewById(R.id.iv_img));
        setText(headerView.findViewById(R.id.tv_name_of_shop), data.get("title"));

        View footerView = getFooterView();
        // An empty order_amount shows "0 积分"; otherwise the value is shown with the points suffix.
        setText(footerView.findViewById(R.id.tv_total), isEmpty(data.get("order_amount")) ? "0 积分" : data.get("order_amount") + " 积分");
        setText(footerView.findViewById(R.id.tv_number), data.get("order_sn"));
        setText(footerView.findViewById(R.id.tv_payment), data.get("pay_type"));
        setText(footerView.findViewById(R.id.tv_goods_name), data.get("nickname"));
        setText(footerView.findViewById(R.id.tv_phone_number), data.get("phone"));
        setText(footerView.findViewById(R.id.tv_shipping_address), data.get("address"));
        // add_time is a Unix timestamp; for example 0 formats as the epoch in the device's zone,
        // and an empty value leaves the field blank.
        setText(footerView.findViewById(R.id.tv_order_date), isEmpty(data.get("add_time")) ? "" : DateFormat.formatUnixDate(Long.valueOf(data.get("add_time").toString()), "yyyy-MM-dd HH:mm:ss"));

        Object shipping_fee = data.get("shipping_fee");
        Object bonus_money = data.get("bonus_money");
        // A fee that is empty or parses to zero, such as "0.00", counts as absent; "5" counts as
        // present and shows as "5积分".
        boolean isShippingFeeNull = isEmpty(shipping_fee) || Double.valueOf(shipping_fee.toString()) == 0;
        boolean isBonusMoneyNull = isEmpty(bonus_money) || Double.valueOf(bonus_money.toString()) == 0;
        if (isShippingFeeNull)
            setViewVisible(footerView.findViewById(R.id.rl_shipping_fee), View.GONE);
        else {
            setViewVisible(footerView.findViewById(R.id.rl_shipping_fee), View.VISIBLE);
            setText(footerView.findViewById(R.id.tv_shipping_fee), String.format("%s积分", shipping_fee));
        }
        if (isBonusMoneyNull)
            setViewVisible(footerView.findViewById(R.id.rl_red_envelope), View.GONE);
        else {
            setViewVisible(footerView.findViewById(R.id.rl_red_envelope), View.VISIBLE);
            setText(footerView.findViewById(R.id.tv_red_envelope), String.format("%s积分", bonus_money));
        }

        // Items come from the nested goodslist; shop_id and home_img are parsed but not shown by
        // convertItem.
        insertAllData(JsonFormat.formatArray(data.get("goodslist"), new String[]{"goods_id", "goods_name", "goods_number", "goods_price", "home_img","shop_id"}));
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        Map<String, Object> data = (Map<String, Object>) item;
        holder.setText(R.id.tv_name, data.get("goods_name"));
        // An empty count shows 0; otherwise the count gets a × prefix, as in "×3".
        holder.setText(R.id.tv_num, isEmpty(data.get("goods_number")) ? 0 : "×" + data.get("goods_number"));
        holder.setText(R.id.tv_price, isEmpty(data.get("goods_price")) ? "0 积分" : data.get("goods_price") + " 积分");
    }
}
