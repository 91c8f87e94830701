/*
 * Shows one order's details: a header with the shop photo and title, a list of the ordered goods,
 * and a footer with totals, payment, contact and optional charge rows. initEvent reads the order
 * number and type from the arguments and adds the header and footer views. openUrl sends these
 * values with the session id. onConnComplete fills the header and footer from the reply and
 * inserts the goods list, which convertItem binds row by row.
 */
package com.solmeza.ztx.personal_center;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.NumberFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.Map;

/**
 * 订单详情
 */
public class OrderDetailFragment extends UltimateMaterialRecyclerFrag {
    private String orderSn;
    private String orderType;

    @Override
    public void initFlexibleBar() {
        setFlexTitle("订单详情");
        setOnFlexibleClickListener();
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // Both arguments are read before super.initEvent so orderSn and orderType are already set;
        // a missing one makes toString throw.
        Map<String, Object> args = getArgument("sn,s_type".split(","));
        orderSn = args.get("sn").toString();
        orderType = args.get("s_type").toString();

        super.initEvent(savedInstanceState);
        setListBackgroundColor(getResources().getColor(R.color.c_f5f5f5));

        // Inflated against the recycler view without attaching, so the recycler's layout params
        // apply to the footer and the header below.
        View footerView = LayoutInflater.from(getActivity())
                .inflate(R.layout.lay_order_detail_footer, getRecyclerView(), false);
        addFooterView(footerView);

        View headerView = LayoutInflater.from(getActivity())
                .inflate(R.layout.lay_order_detail_header, getRecyclerView(), false);
        addHeaderView(headerView);


    }

    @Override
    public void openUrl() {
        openUrl(AppConfig.ServerUrl.baseUrl + "/user/index/cdKeyInfo", new RequestParams(
                new String[]{"sess_id", "order_sn", "order_type"}, new String[]{getSessId(), orderSn, orderType}
        ));
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_order_detail_item;
    }

    @Override
    public void onConnComplete(String result, int requestCode, Object... args) {
        Map<String, Object> mapData = JsonFormat.formatJson(result, new String[]{"photo", "title",
                "order_amount", "bonus_money", "shipping_fee", "goodslist",
                "order_id", "order_sn", "add_time",
                "pay_type", "goods_total", "nickname",
                "address", "phone", "order_amount", "total_integral"});//获取json集合

        View headerView = getHeaderView();
        UltimateImageLoaderHelper.loadImage(mapData.get("photo"), (ImageView) headerView.findViewById(R.id.iv_img));
        setText(headerView.findViewById(R.id.tv_name_of_shop), mapData.get("title"));

        View footerView = getFooterView();
        // An empty order_amount shows as "¥ 0"; otherwise the raw value follows the currency sign.
        setText(footerView.findViewById(R.id.tv_total), isEmpty(mapData.get("order_amount")) ?
                "¥ 0" : "¥ " + mapData.get("order_amount"));
        setText(footerView.findViewById(R.id.tv_number), mapData.get("order_sn"));
        setText(footerView.findViewById(R.id.tv_payment), mapData.get("pay_type"));
        setText(footerView.findViewById(R.id.tv_goods_name), mapData.get("nickname"));
        setText(footerView.findViewById(R.id.tv_phone_number), mapData.get("phone"));
        setText(footerView.findViewById(R.id.tv_shipping_address), mapData.get("address"));
        // A missing add_time falls back to 0, the Unix epoch, instead of throwing; a non-numeric
        // value still makes Long.valueOf throw.
        setText(footerView.findViewById(R.id.tv_order_date), DateFormat.formatUnixDate(
                Long.valueOf(isEmpty(mapData.get("add_time")) ? "0" : mapData.get("add_time").toString()), "yyyy-MM-dd HH:mm:ss"));

        Object shippingFee = mapData.get("shipping_fee");
        Object redEnvelope = mapData.get("bonus_money");
        Object integralTotal = mapData.get("total_integral");

        // Each optional charge counts as zero when it is empty or parses to 0, so "0.00" hides its
        // row too; a non-numeric string makes Double.valueOf throw.
        boolean isShippingFeeZero = isEmpty(shippingFee) || Double.valueOf(shippingFee.toString()) == 0;
        boolean isRedEnvelopeZero = isEmpty(redEnvelope) || Double.valueOf(redEnvelope.toString()) == 0;
        boolean isIntegralZero = isEmpty(integralTotal) || Double.valueOf(integralTotal.toString()) == 0;

        if (isShippingFeeZero) {
            setViewVisible(footerView.findViewById(R.id.rl_shipping_fee), View.GONE);
        } else {
            setViewVisible(footerView.findViewById(R.id.rl_shipping_fee), View.VISIBLE);
            setText(footerView.findViewById(R.id.tv_shipping_fee),
                    String.format("¥%s", shippingFee));
        }

        if (isRedEnvelopeZero) {
            setViewVisible(footerView.findViewById(R.id.rl_red_envelope), View.GONE);
        } else {
            setViewVisible(footerView.findViewById(R.id.rl_red_envelope), View.VISIBLE);
            // Red envelope amounts are deductions and are shown with a leading minus sign.
            setText(footerView.findViewById(R.id.tv_red_envelope),
                    String.format("-¥%s", redEnvelope));
        }

        if (isIntegralZero) {
            setViewVisible(footerView.findViewById(R.id.rl_integral), View.GONE);
        } else {
            setViewVisible(footerView.findViewById(R.id.rl_integral), View.VISIBLE);
            // total_integral is divided by 100 before display: 250 becomes 2.5, which is formatted
            // by NumberFormat.formatDouble and shown after "-¥".
            setText(footerView.findViewById(R.id.tv_integral),
                    String.format("-¥%s", NumberFormat.formatDouble(Double.valueOf(integralTotal.toString()) / 100f)));
        }
        // goodslist is a nested JSON array; each element becomes one row for convertItem.
        insertAllData(JsonFormat.formatArray(mapData.get("goodslist"), new String[]{"goods_id", "goods_name",
                "goods_number", "goods_price", "home_img", "shop_id"}));
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        Map<String, Object> mapData = (Map<String, Object>) item;
        holder.setText(R.id.tv_name, mapData.get("goods_name"));
        // An empty quantity shows 0 without the × sign; otherwise a quantity of 3 shows as ×3.
        holder.setText(R.id.tv_num, isEmpty(mapData.get("goods_number")) ? 0 : "×" + mapData.get("goods_number"));
        holder.setText(R.id.tv_price, isEmpty(mapData.get("goods_price")) ? "¥ 0" : "¥ " + mapData.get("goods_price"));
    }
}
