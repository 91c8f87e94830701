/*
 * Loads one takeout order's details using the s_order_id argument and the session id, then fills a
 * detail screen from the reply. onConnComplete flattens order_info and address_info into one map
 * and adds the raw goods_list. It then fills the text fields, shows or hides the extra-fee and
 * shop-promotion sections, sums the discounts and finally passes the flat map to the parent
 * fragment. The parent must be an OrderDetailFrag, because onConnComplete and onClick both cast
 * getParentFragment to it. Taps on tv_control are forwarded to its onBottomButtonClick, and
 * OrderGoodsAdapter renders each goods line as price times quantity.
 */
package com.solmeza.ztx.personal_center.order;

import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.ListView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.NumberFormat;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderInfoFrag extends UltimateNetFrag implements View.OnClickListener {

    @Override
    public int setContentView() {
        return R.layout.lay_takeout_order_details;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnClick(this,R.id.tv_control);
    }

    @Override
    protected boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    public void openUrl() {
        // The order id comes from the fragment arguments, so the fragment must be created with
        // s_order_id set.
        openUrl(AppConfig.ServerUrl.baseUrl + "/user/takeout/detail",new RequestParams(new String[]{"sess_id","order_id"}
        ,new String[]{getSessId(),getArguments().getString("s_order_id")}));
    }

    /**
     * The whole screen is built from one reply; no request code is checked because openUrl is this
     * fragment's only request.
     */
    @Override
    public void onConnComplete(String result, int requestCode, Object... args) {
        Map<String,Object> data = JsonFormat.formatJson(result,"order_info","goods_list","address_info");
        // One flat map holds order, address and goods data, so the view code below and the parent
        // receiving setOrderInfo use plain keys; entries put later replace earlier ones with the
        // same name.
        Map<String,Object> temp = new HashMap<>();
        temp.putAll(JsonFormat.formatJson(data.get("order_info"),"order_id","order_sn","order_status","need_to_paid","order_type","shipping_fee"
                ,"send_price","order_amount","pay_type","remark","pay_type","discount","address_id","add_time","confirm_time","delivery_time"
                ,"total_integral","bonus_money","invoice_info","shop_name","mobile","is_comment","order_list_id","use_integral"));
        // Address fields (phone, address, consigneename) are merged into the same map as the order
        // fields.
        temp.putAll(JsonFormat.formatJson(data.get("address_info"),"phone","address","consigneename"));
        temp.put("goods_list",data.get("goods_list"));

        setText(R.id.tv_shop_name,temp.get("shop_name"));
        setText(R.id.tv_payment_method,temp.get("pay_type"));
        setText(R.id.tv_consignee,temp.get("consigneename"));
        setText(R.id.tv_address,temp.get("address"));
        setText(R.id.tv_phone_num,temp.get("phone"));
        setText(R.id.tv_order_no,temp.get("order_sn"));
        // An empty time shows as an empty string; otherwise the Unix seconds value is formatted as
        // year-month-day hour:minute.
        setText(R.id.tv_order_date, isEmpty(temp.get("add_time")) ? "" :
                DateFormat.formatUnixDate(Long.valueOf(temp.get("add_time").toString()),"yyyy-MM-dd HH:mm"));
        // delivery_time is cast to String here, so it must arrive as text, unlike add_time, which
        // goes through toString.
        setText(R.id.tv_delivery_time, isEmpty(temp.get("delivery_time")) ? "" :
                DateFormat.formatUnixDate(Long.valueOf((String) temp.get("delivery_time")),"yyyy-MM-dd HH:mm"));

        // The note and invoice rows show only when the order carries text for them.
        if (isEmpty(temp.get("remark"))) {
            setViewVisible(R.id.lin_note, View.GONE);
        }else {
            setViewVisible(R.id.lin_note,View.VISIBLE);
            setText(R.id.tv_note,temp.get("remark"));
        }
        if (isEmpty(temp.get("invoice_info"))) {
            setViewVisible(R.id.lin_receipt,View.GONE);
        }else {
            setViewVisible(R.id.lin_receipt,View.VISIBLE);
            setText(R.id.tv_receipt,temp.get("invoice_info"));
        }

        ListView box = (ListView) findViewById(R.id.lv);
        // Goods rows come from goods_list with five fields each; OrderGoodsAdapter prices each
        // row.
        box.setAdapter(new OrderGoodsAdapter(getActivity(),
                JsonFormat.formatArray(temp.get("goods_list"),
                        "shop_id","goods_number","goods_name","goods_price","attribute_name"),
                R.layout.lay_confirm_order_goods_item));

        Object shipping_fee = temp.get("shipping_fee");
        Object bonus_money = temp.get("bonus_money");
        Object use_integral = temp.get("use_integral");

        // Each flag stays true when its amount is empty or parses to zero, so shipping_fee "0.00"
        // keeps isFree true and hides the shipping row.
        boolean isFree = true;
        boolean ishbe = true;
        boolean isInteg = true;

        if (!isEmpty(shipping_fee) && Double.valueOf(shipping_fee.toString()) != 0) {
            isFree = false;
        }
        if (!isEmpty(bonus_money) && Double.valueOf(bonus_money.toString()) != 0) {
            ishbe = false;
        }
        if(!isEmpty(use_integral) && Double.valueOf(use_integral.toString()) != 0) {
            isInteg = false;
        }

        // The extra block is hidden only when all three amounts are zero; otherwise each of its
        // rows is shown or hidden on its own.
        if (isFree && ishbe && isInteg) {
            setViewVisible(R.id.lin_extra,View.GONE);
        }else {
            setViewVisible(R.id.lin_extra,View.VISIBLE);
            if (isFree) {
                setViewVisible(R.id.rl_shipping_fee,View.GONE);
            }else {
                setViewVisible(R.id.rl_shipping_fee,View.VISIBLE);
                setText(R.id.tv_shipping_fee, String.format("¥%s",shipping_fee));
            }
            if (ishbe) {
                setViewVisible(R.id.rl_red_envelope,View.GONE);
            }else {
                setViewVisible(R.id.rl_red_envelope,View.VISIBLE);
                setText(R.id.tv_red_envelope, String.format("-¥%s",bonus_money));
            }
            if (isInteg) {
                setViewVisible(R.id.rl_integral,View.GONE);
            }else {
                setViewVisible(R.id.rl_integral,View.VISIBLE);
                // use_integral is divided by 100 before display, so "250" becomes 2.5 before
                // formatDouble.
                setText(R.id.tv_integral, String.format("-¥%s",NumberFormat.formatDouble
                        (Double.valueOf(use_integral.toString()) / 100)));
            }
        }

        Map<String,Object> discount = JsonFormat.formatJson(temp.get("discount"),"full_free","full_cut","full_give");
        // Here true means that promotion is absent from discount; a present promotion shows its
        // row.
        boolean isReduction = UltimateUtils.isEmpty(discount.get("full_cut"));
        boolean isSend = UltimateUtils.isEmpty(discount.get("full_give"));
        boolean isFreeShip = UltimateUtils.isEmpty(discount.get("full_free"));

        double totalCoupons = 0;
        if (isReduction && isSend && isFreeShip) {
            setViewVisible(R.id.lin_shop_activities, View.GONE);
        }else {
            setViewVisible(R.id.lin_shop_activities, View.VISIBLE);
            if (isReduction) {
                setViewVisible(R.id.rl_reduction, View.GONE);
            }else {
                Map<String,Object> full_cut = JsonFormat.formatJson(discount.get("full_cut"),"full","cut");
                setViewVisible(R.id.rl_reduction, View.VISIBLE);
                String text_reduction = getString(R.string.text_ic_full_reduction_1) + " 满减优惠";
                // The span arrays are paired by index. Range 0..1 (the first character) gets the
                // accent color and size 55, and range 1..end gets grey and size 48, so the
                // prepended string resource is treated as a single character.
                UltimateViewHelper.setTextSpanSet(
                        findViewById(R.id.tv_reduction),
                        text_reduction,
                        new UltimateViewHelper.TextSpanSet(
                                UltimateViewHelper.SpanType.ForegroundColorSpan,
                                new int[]{0,1},
                                new int[]{1,text_reduction.length()},
                                new int[]{getResources().getColor(R.color.c_ff635b),getResources().getColor(R.color.c_999999)},
                                new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}
                        ),
                        new UltimateViewHelper.TextSpanSet(
                                UltimateViewHelper.SpanType.AbsoluteSizeSpan,
                                new int[]{0,1},
                                new int[]{1,text_reduction.length()},
                                new int[]{55,48},
                                new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}
                        ));

            // The cut amount is both shown and added to the discount total.
            double mCut = Double.valueOf(full_cut.get("cut").toString());
            setText(R.id.tv_reduction_money,"- ¥" + mCut);
            totalCoupons += mCut;
            }
            if (isSend) {
                setViewVisible(R.id.rl_send, View.GONE);
            }else {
                setViewVisible(R.id.rl_send, View.VISIBLE);
                Map<String,Object> full_give = JsonFormat.formatJson (discount.get ("full_give"),
                        "full", "give", "goods_name");
                String tv_send = getString(R.string.text_ic_full_send_1) + " 满送活动";
                UltimateViewHelper.setTextSpanSet(
                        findViewById(R.id.tv_send),
                        tv_send,
                        new UltimateViewHelper.TextSpanSet(
                                UltimateViewHelper.SpanType.ForegroundColorSpan,
                                new int[]{0,1},
                                new int[]{1,tv_send.length()},
                                new int[]{getResources().getColor(R.color.c_18b4ed),getResources().getColor(R.color.c_999999)},
                                new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}
                        ),
                        new UltimateViewHelper.TextSpanSet(
                                UltimateViewHelper.SpanType.AbsoluteSizeSpan,
                                new int[]{0,1},
                                new int[]{1,tv_send.length()},
                                new int[]{55,48},
                                new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}
                        ));
                // The row text is the gift prefix followed by the gift's goods name.
                setText(R.id.tv_send_content, "赠送" + full_give.get("goods_name"));
            }
            if (isFreeShip) {
                setViewVisible(R.id.rl_free, View.GONE);
            }else {
                setViewVisible(R.id.rl_free, View.VISIBLE);
                String tv_free = getString(R.string.text_ic_full_free_1) + " 满免配送费";
                UltimateViewHelper.setTextSpanSet(
                        findViewById(R.id.tv_free),
                        tv_free,
                        new UltimateViewHelper.TextSpanSet(
                                UltimateViewHelper.SpanType.ForegroundColorSpan,
                                new int[]{0,1},
                                new int[]{1,tv_free.length()},
                                new int[]{getResources().getColor(R.color.c_2aae84),getResources().getColor(R.color.c_999999)},
                                new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}
                        ),
                        new UltimateViewHelper.TextSpanSet(
                                UltimateViewHelper.SpanType.AbsoluteSizeSpan,
                                new int[]{0,1},
                                new int[]{1,tv_free.length()},
                                new int[]{55,48},
                                new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}
                        ));
                // Free shipping shows the order's shipping_fee as a discount and adds it to the
                // total.
                setText(R.id.tv_free_money, "- ¥" + shipping_fee);
                totalCoupons += Double.valueOf(shipping_fee.toString());
            }
        }

        // totalCoupons sums the full-cut amount, the waived shipping fee, use_integral / 100 and
        // bonus_money. Example: cut 5, waived fee 3, use_integral 200 and bonus 2 give 5 + 3 + 2 +
        // 2 = 12.
        if (isInteg == false) {
            totalCoupons += Double.valueOf(use_integral.toString()) / 100;
        }
        if (!isEmpty(temp.get("bonus_money"))) {
            // bonus_money is cast to String here, so it must arrive as text.
            totalCoupons += Double.valueOf((String) temp.get("bonus_money"));
        }

        // order_amount is cast to String and parsed before formatting, so it too must arrive as
        // text.
        setText(R.id.tv_order_total,String.format("总计¥%s",
                NumberFormat.formatDouble(Double.valueOf((String) temp.get("order_amount")))));
        setText(R.id.tv_order_coupons,String.format("优惠¥%s",
                NumberFormat.formatDouble(totalCoupons)));

        // need_to_paid is shown as sent, not computed from the total and discounts. The first two
        // characters get the dark color and the rest the red accent. After this label is set, the
        // flat map goes to the parent as the last step.
        String pay = String.format("实付  ¥%s",temp.get("need_to_paid"));
        UltimateViewHelper.setTextSpanSet(
                findViewById(R.id.tv_order_actually_paid),
                pay,
                new UltimateViewHelper.TextSpanSet(
                        UltimateViewHelper.SpanType.ForegroundColorSpan,
                        new int[]{0,2},
                        new int[]{2,pay.length()},
                        new int[]{getResources().getColor(R.color.c_343434), getResources().getColor(R.color.c_ff635b)},
                        new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}
                ));

        ((OrderDetailFrag)getParentFragment()).setOrderInfo(temp);
    }

    /**
     * Forwards the tv_control tap to the parent; the cast fails if the parent is some other
     * fragment type.
     */
    @Override
    public void onClick(View v) {
        ((OrderDetailFrag)getParentFragment()).onBottomButtonClick();
    }

    /**
     * Binds each goods map to a row of the order's goods list.
     */
    private class OrderGoodsAdapter extends CommonAdapter {

        public OrderGoodsAdapter(Context context, List dataList, int itemLayoutId) {
            super(context, dataList, itemLayoutId);
        }

        @Override
        public void convert(Object t, Holder holder, int position) {
            Map<String,Object> temp = (Map<String, Object>) t;
            holder.setText(R.id.tv_goods_name,temp.get("goods_name"));
            // goods_number is cast to String before parsing, while goods_price goes through
            // toString.
            int count = Integer.valueOf((String) temp.get("goods_number"));
            Double price = Double.valueOf(temp.get("goods_price").toString());
            // Example: price "12.5" and count "3" show "¥12.5*3", and a line total of 37.5 is
            // passed to formatDouble.
            holder.setText(R.id.tv_num,"¥" + price + "*" + count);
            holder.setText(R.id.tv_price,"¥" + NumberFormat.formatDouble(count * price));
            // The specification row is hidden when attribute_name is empty.
            if (UltimateUtils.isEmpty(temp.get("attribute_name"))) {
                holder.setVisibility(R.id.tv_specifications, View.GONE);
            }else {
                holder.setVisibility(R.id.tv_specifications, View.VISIBLE);
                holder.setText(R.id.tv_specifications,temp.get("attribute_name"));
            }
        }
    }

}
