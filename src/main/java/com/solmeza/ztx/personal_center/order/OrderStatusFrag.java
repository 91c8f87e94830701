/*
 * Displays an order's progress timeline as a recycler list, with a full-width action button fixed
 * below it. openUrl fetches the status using s_order_id from the arguments. onConnComplete turns
 * each non-empty timestamp in the reply into a row tagged with a status code from 0 to 7.
 * convertItem draws each row from that code, lighting the icon of the last row and hiding
 * connector views at the list ends. The button label comes from the parent through
 * updateActionText. Clicks are handed to the parent, so this fragment must live inside an
 * OrderDetailFrag.
 */
package com.solmeza.ztx.personal_center.order;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderStatusFrag extends UltimateMaterialRecyclerFrag implements View.OnClickListener {
    /**
     * Null until setCustomContentView runs, so updateActionText only works once the view exists.
     */
    private CompatTextView actionButton;

    @Override
    protected void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        Compatible.compatSize(holder.getView(R.id.iv_img), 78);
        Compatible.compatWidth(holder.getView(R.id.rl_temp), 880);
        Map<String, Object> data = (Map<String, Object>) item;
        // time holds a Unix timestamp string parsed with Long.valueOf; an empty value gives a
        // blank date, and non-numeric text throws.
        holder.setText(R.id.tv_date, isEmpty(data.get("time")) ? "" : DateFormat.formatUnixDate(Long.valueOf(data.get("time").toString()), "MM月dd日 HH:mm"));
        // Hidden first because holders are recycled; only statuses 0 and 2 show it again, which
        // stops an earlier row's message from carrying over.
        holder.setVisibility(R.id.tv_name, View.GONE);
        // The codes were stored as ints in onConnComplete, so the cast holds. A code outside 0–7
        // leaves the status text and icon as the recycled holder had them.
        switch ((Integer) data.get("status")) {
            case 0:
                holder.setText(R.id.tv_status, "订单已提交");
                holder.setVisibility(R.id.tv_name, View.VISIBLE);
                holder.setText(R.id.tv_name, "等待商家接单。5分钟内商家未接单，将自动取消。");
                // The last row is the latest step and gets the light icon; earlier rows get the
                // dark one.
                if (holder.isLastItem(position)) {
                    holder.setImageResource(R.id.iv_img, R.drawable.icon_people_light);
                }
                else {
                    holder.setImageResource(R.id.iv_img, R.drawable.icon_people_dark);
                }
                break;
            case 1:
                // need_pay is the marker onConnComplete adds when the payment is still pending.
                if (data.containsKey("order_status") && data.get("order_status").equals("need_pay")) {
                    holder.setText(R.id.tv_status, "待支付");
                }
                else {
                    holder.setText(R.id.tv_status, "支付成功");
                }
                if (holder.isLastItem(position)) {
                    holder.setImageResource(R.id.iv_img, R.drawable.icon_pay_light);
                }
                else {
                    holder.setImageResource(R.id.iv_img, R.drawable.icon_pay_dark);
                }
                break;
            case 2:
                holder.setText(R.id.tv_status, "商家已接单");
                holder.setVisibility(R.id.tv_name, View.VISIBLE);
                holder.setText(R.id.tv_name, "商品准备中。由商家自行配送，配送进度请咨询商家。");
                if (holder.isLastItem(position)) {
                    holder.setImageResource(R.id.iv_img, R.drawable.icon_shop_light);
                }
                else {
                    holder.setImageResource(R.id.iv_img, R.drawable.icon_shop_dark);
                }
                break;
            case 3:
                holder.setText(R.id.tv_status, "商家拒绝接单");
                if (holder.isLastItem(position)) {
                    holder.setImageResource(R.id.iv_img, R.drawable.icon_shop_light);
                }
                else {
                    holder.setImageResource(R.id.iv_img, R.drawable.icon_shop_dark);
                }
                break;
            case 4:
                holder.setText(R.id.tv_status, "申请退款");
                if (holder.isLastItem(position)) {
                    holder.setImageResource(R.id.iv_img, R.drawable.icon_shop_light);
                }
                else {
                    holder.setImageResource(R.id.iv_img, R.drawable.icon_shop_dark);
                }
                break;
            case 5:
                holder.setText(R.id.tv_status, "退款完成");
                if (holder.isLastItem(position)) {
                    holder.setImageResource(R.id.iv_img, R.drawable.icon_shop_light);
                }
                else {
                    holder.setImageResource(R.id.iv_img, R.drawable.icon_shop_dark);
                }
                break;
            case 6:
                holder.setText(R.id.tv_status, "订单完成");
                // The completed step uses one icon whatever its position.
                holder.setImageResource(R.id.iv_img, R.drawable.icon_order_done);
                break;
            case 7:
                holder.setText(R.id.tv_status, "货到付款");
                if (holder.isLastItem(position)) {
                    holder.setImageResource(R.id.iv_img, R.drawable.icon_pay_light);
                }
                else {
                    holder.setImageResource(R.id.iv_img, R.drawable.icon_pay_dark);
                }
                break;
        }
        // Connector rules: a single row hides both views, the first row hides v_temp, the last row
        // hides v_temp1, and middle rows show both. For example, with three rows, row 0 shows only
        // v_temp1 and row 2 shows only v_temp.
        if (holder.getItemCount() == 1) {
            holder.setVisibility(R.id.v_temp, View.GONE);
            holder.setVisibility(R.id.v_temp1, View.GONE);
        }
        else if (position == 0) {
            holder.setVisibility(R.id.v_temp, View.GONE);
            holder.setVisibility(R.id.v_temp1, View.VISIBLE);
        }
        else if (holder.isLastItem(position)) {
            holder.setVisibility(R.id.v_temp, View.VISIBLE);
            holder.setVisibility(R.id.v_temp1, View.GONE);
        }
        else {
            holder.setVisibility(R.id.v_temp, View.VISIBLE);
            holder.setVisibility(R.id.v_temp1, View.VISIBLE);
        }
    }

    @Override
    protected boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    public void initFlexibleBar() {
    }

    @Override
    public View setCustomContentView() {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.lay_simple_material_ultimate_recycle_view, null);
        // Height 0 with weight 1 lets the list take all the space left above the button.
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(v);
        actionButton = new CompatTextView(getActivity());
        actionButton.setTextColor(Color.WHITE);
        actionButton.setTextSize(60);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setOnClickListener(this);
        actionButton.setBackgroundColor(getResources().getColor(R.color.c_18b4ed));
        // 13dp of vertical padding is converted to pixels before it is applied.
        actionButton.setPadding(0, (int) ScreenInfo.dip2Px(13), 0, (int) ScreenInfo.dip2Px(13));
        Compatible.compatWidth(actionButton, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.addView(actionButton);
        return layout;
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // The default item decoration is removed, so rows are separated only by their own
        // connector views.
        removeCurrentItemDecoration();
        setListBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_takeout_status_item;
    }

    @Override
    public void openUrl() {
        // s_order_id comes from the arguments OrderDetailFrag shared with this page.
        openUrl(AppConfig.ServerUrl.baseUrl + "/user/takeout/getstatus", new RequestParams(new String[] { "sess_id", "order_id" }, new String[] { getSessId(), getArguments().getString("s_order_id") }), false);
    }

    @Override
    public void onConnComplete(String reply, int requestCode, Object... replaceObj) {
        super.onConnComplete(reply, requestCode, replaceObj);
        // Rows are added in a fixed sequence, not sorted by time: submitted, paid, cash on
        // delivery, accepted, rejected, refund requested, refunded, completed. For example, a
        // reply with only add_time and confirm_time gives rows with status 0 then 2, and the
        // status-2 row, as the last one, gets the light shop icon.
        Map<String, Object> dataMap = JsonFormat.formatJson(reply, new String[] { "add_time", "pay_time", "confirm_time", "down_time", "cancel_time", "replay_time", "back_time", "pay_type" });
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        Map<String, Object> data1 = new HashMap<String, Object>();
        if (!isEmpty(dataMap.get("add_time"))) {
            data1.put("status", 0);
            data1.put("time", dataMap.get("add_time"));
            data.add(data1);
        }
        if (!isEmpty(dataMap.get("pay_time"))) {
            Map<String, Object> data6 = new HashMap<String, Object>();
            data6.put("status", 1);
            // pay_time set to need_pay means unpaid: the row uses add_time and carries the marker
            // that convertItem shows as awaiting payment.
            if (dataMap.get("pay_time").equals("need_pay")) {
                data6.put("time", dataMap.get("add_time"));
                data6.put("order_status", "need_pay");
            }
            else {
                data6.put("time", dataMap.get("pay_time"));
            }
            data.add(data6);
        }
        // OUTLINEPAY adds a cash-on-delivery row (status 7) dated at add_time.
        if (!isEmpty(dataMap.get("pay_type")) && dataMap.get("pay_type").equals("OUTLINEPAY")) {
            Map<String, Object> data8 = new HashMap<String, Object>();
            data8.put("status", 7);
            data8.put("time", dataMap.get("add_time"));
            data.add(data8);
        }
        if (!isEmpty(dataMap.get("confirm_time"))) {
            Map<String, Object> data2 = new HashMap<String, Object>();
            data2.put("status", 2);
            data2.put("time", dataMap.get("confirm_time"));
            data.add(data2);
        }
        if (!isEmpty(dataMap.get("cancel_time"))) {
            Map<String, Object> data5 = new HashMap<String, Object>();
            data5.put("status", 3);
            data5.put("time", dataMap.get("cancel_time"));
            data.add(data5);
        }
        if (!isEmpty(dataMap.get("replay_time"))) {
            Map<String, Object> data7 = new HashMap<String, Object>();
            data7.put("status", 4);
            data7.put("time", dataMap.get("replay_time"));
            data.add(data7);
        }
        if (!isEmpty(dataMap.get("back_time"))) {
            Map<String, Object> data4 = new HashMap<String, Object>();
            data4.put("status", 5);
            data4.put("time", dataMap.get("back_time"));
            data.add(data4);
        }
        if (!isEmpty(dataMap.get("down_time"))) {
            Map<String, Object> data3 = new HashMap<String, Object>();
            data3.put("status", 6);
            data3.put("time", dataMap.get("down_time"));
            data.add(data3);
        }
        insertAllData(data, true);
    }

    /**
     * The cast requires the parent to be an OrderDetailFrag.
     */
    @Override
    public void onClick(View v) {
        ((OrderDetailFrag) getParentFragment()).onBottomButtonClick();
    }

    /**
     * Called from OrderDetailFrag.setOrderInfo. The labels follow the parent's page-0 branches in
     * onBottomButtonClick: status "0" shows cancel for 货到付款 and pay-now otherwise, "1" shows
     * refund, and "2" shows comment when is_comment is "0". Statuses "3" to "6" and a commented
     * "2" show reorder. Any other status leaves the text unchanged. Changing one side means
     * changing the other to match.
     */
    public void updateActionText(Map<String, Object> infoData) {
        switch (infoData.get("order_status").toString()) {
            case "0":
                if (infoData.get("pay_type").equals("货到付款")) {
                    actionButton.setText("取消订单");
                }
                else {
                    actionButton.setText("立即付款");
                }
                break;
            case "1":
                actionButton.setText("申请退款");
                break;
            case "2":
                if (infoData.get("is_comment").equals("0")) {
                    actionButton.setText("评论");
                }
                else {
                    actionButton.setText("再来一单");
                }
                break;
            case "3":
                actionButton.setText("再来一单");
                break;
            case "4":
                actionButton.setText("再来一单");
                break;
            case "5":
                actionButton.setText("再来一单");
                break;
            case "6":
                actionButton.setText("再来一单");
                break;
        }
    }
}
