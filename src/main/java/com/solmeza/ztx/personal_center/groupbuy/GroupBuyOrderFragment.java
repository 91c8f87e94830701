/*
 * Lists the user's group-buy orders from baseUrl + "/user" + the s_url path with checked=1, and
 * renders each row by its status. Network results return to onConnComplete under an action code: 0
 * fills the list, 1 opens the payment page with the payment info, and 2 removes a cancelled row.
 * Cancelling runs through a confirmation dialog whose tag carries "group_id/position"; the
 * positive button sends deleteGroup with that position as the extra, and the response removes the
 * row. The refund and completed subclasses reuse this plumbing and override openUrl with another
 * checked value and convertItem with their own row binding.
 */
package com.solmeza.ztx.personal_center.groupbuy;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.personal_center.OrderDetailFragment;
import com.solmeza.ztx.shopping.RecommendShopFragment;
import com.solmeza.ztx.shopping.groupbuy.GroupOrderPaymentFragment;

import java.util.List;
import java.util.Map;

/**
 * 拼单订单列表
 */
public class GroupBuyOrderFragment extends RecommendShopFragment implements IOSAlertDialog.OnIOSAlertClickListener, UltimateRecycleAdapter.OnItemClickListener {
    /**
     * Filled from the row whose payment button was last tapped, at the moment the payment-info
     * request is sent.
     */
    private Object groupId, orderId, price, title, pendingAction;
    /**
     * Read from the s_url argument; every subclass builds its list URL from it too.
     */
    protected String urlPath;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // Assigned before the parent's initEvent, so urlPath is already set when that runs.
        urlPath = getArgument("s_url").get("s_url").toString();
        super.initEvent(savedInstanceState);
    }

    @Override
    public void buildEmptyView() {
        // The empty layout is set and shown at once, so a list shows it until rows are inserted.
        recyclerView.setEmptyView(R.layout.lay_empty_list);
        recyclerView.showEmptyView();
    }

    @Override
    public void openUrl() {
        // Action code 0 marks the list load, which falls into the default branch of onConnComplete
        // and the parent branch of onConnError; checked=1 selects this list's orders.
        openUrl(AppConfig.ServerUrl.baseUrl + "/user" + urlPath, 0,
                new RequestParams(new String[]{"sess_id", "checked"},
                        new String[]{getSessId(), "1"}), false);
    }

    @Override
    public boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    public void onRecycleItemClickListener(Object object, View view, int position, long id, int actionCode) {
        Map<String, Object> map = (Map<String, Object>) object;
        // Statuses 0, 1 and 2 are the expired, waiting-to-open and unpaid rows, so they get a
        // toast instead of navigation. Any other status opens the order detail by order_sn with
        // s_type group_buy.
        if (map.get("status").equals("0") || map.get("status").equals("1") || map.get("status").equals("2"))
            sendMessage(null, "您未付款,暂无订单详情!", null, MessageHandler.WHAT_TOAST);
        else {
            replaceFragment(new OrderDetailFragment()
                    .setArgument(new String[]{"sn", "s_type"}, new Object[]{map.get("order_sn"), "group_buy"}), true);
        }
    }

    @Override
    public void onConnComplete(String result, int actionCode, Object[] extras) {
        // One callback serves three requests, told apart by action code. Code 1 is the
        // payment-info call from the pay button, and its raw response goes to the payment page.
        // Code 2 is the cancel call, whose extras[0] is the row position. Anything else is the
        // list load.
        if (actionCode == 1) {
            replaceFragment(new GroupOrderPaymentFragment()
                    .setArgument(new String[]{"s_result"}, new Object[]{result}), true);
        } else if (actionCode == 2) {
            adapter.itemRemove((Integer) extras[0]);
        } else {
            recyclerView.onRefreshComplete();
            // Each JSON element becomes a map with these keys; convertItem and the click handler
            // read their fields from it.
            adapter.insertAll(JsonFormat.formatArray(result, new String[]{"group_id", "order_list_id", "order_id", "order_sn", "status", "create_time", "title", "number_price", "actual_price", "image_url", "buy_number", "need_to_paid"}), true);
        }
    }

    @Override
    public void onConnError(String result, int actionCode, Object[] extras) {
        // Only list-load failures reach the parent handler. Failures of actions 1 and 2 show the
        // server's message, or a general one when there is none.
        if (actionCode == 0)
            super.onConnError(result, actionCode, extras);
        else
            sendMessage(null, isEmpty(result) ? "请求失败,请稍后重试!" : result, null, MessageHandler.WHAT_TOAST);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_group_order_item;
    }

    @Override
    public void convertItem(Object object, UltimateRecycleHolder holder, int position) {
        Compatible.compatSize(holder.getView(R.id.iv_shop_img), 320, 270);
        final Map<String, Object> map = (Map<String, Object>) object;
        holder.setText(R.id.tv_shop_name, map.get("title"));
        holder.setText(R.id.tv_num, getString(R.string.text_f_num, map.get("buy_number")));
        // Holders are recycled, so any action listener left by a previous binding is cleared
        // first; only statuses 1 and 2 set a new one.
        holder.setOnClickListener(R.id.tv_status_action, null);
        // A status 0 row has no price yet, so "待定" is shown, and the button only displays the
        // out-of-date label.
        if (map.get("status").equals("0")) {
            holder.setText(R.id.tv_price, getString(R.string.text_f_price, "待定"));
            holder.setText(R.id.tv_status_action, getString(R.string.text_out_of_date));
            holder.setText(R.id.tv_status, getString(R.string.text_out_of_date));
            holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_stroke_676767_05_corner_4_solid_white);
            holder.setTextColor(R.id.tv_status_action, getResources().getColor(R.color.c_676767));
        } else if (map.get("status").equals("1")) {
            // number_price holds tiers of number and price. The first tier's price is shown as the
            // high end and the last tier's as the low end, so tiers [{10, 50}, {50, 40}] show
            // "价格:50~40".
            List<Map<String, Object>> list = JsonFormat.formatArray(map.get("number_price"), new String[]{"number", "price"});
            Object max = list.get(0).get("price");
            Object min = list.get(list.size() - 1).get("price");
            holder.setText(R.id.tv_price, "价格:" + max + "~" + min);
            holder.setText(R.id.tv_status_action, getString(R.string.text_cancel_sign_up));
            holder.setText(R.id.tv_status, getString(R.string.text_wait_open_group));
            holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_stroke_18b4ed_1_corner_2_solid_white);
            holder.setTextColor(R.id.tv_status_action, getResources().getColor(R.color.c_18b4ed));
            holder.setOnClickListener(R.id.tv_status_action, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not bind time, and joined with the group
                    // id as "group_id/position", for example "17/3", which becomes the dialog tag.
                    showDialog(1, null, map.get("group_id").toString() + "/" + holder.getLayoutPosition());
                }
            });
        } else if (map.get("status").equals("2")) {
            holder.setText(R.id.tv_price, getString(R.string.text_f_price, map.get("need_to_paid")));
            holder.setText(R.id.tv_status_action, getString(R.string.text_payment));
            holder.setText(R.id.tv_status, getString(R.string.text_not_payment));
            holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_stroke_ff9106_1_corner_4_solid_white);
            holder.setTextColor(R.id.tv_status_action, getResources().getColor(R.color.c_ff9106));
            holder.getView(R.id.tv_status_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Action code 1 routes the response to onConnComplete, which opens
                    // GroupOrderPaymentFragment with the raw result.
                    openUrl(AppConfig.ServerUrl.baseUrl + "/user/groupbuyorder/makePayInfo",
                            new RequestParams(new String[]{"sess_id", "id"},
                                    new String[]{getSessId(), map.get("group_id").toString()}), 1);
                    groupId = map.get("group_id");
                    orderId = map.get("order_id");
                    price = map.get("need_to_paid");
                    title = map.get("title");
                    pendingAction = 1;
                }
            });
        }
        holder.setImageViewByAddress(map.get("image_url"), R.id.iv_shop_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
    }

    @Override
    protected Dialog onCreateDialog(int what, Bundle args, Object extras) {
        // There is one dialog kind, the cancel confirmation, so what and args are not consulted;
        // extras becomes the tag handed back to onIOSClick.
        return new IOSAlertDialog(getActivity())
                .setTitle("确定取消报名?").setOnIOSAlertClickListener(this)
                .setTag(extras);
    }

    /**
     * The tag is reset each time a cached dialog is shown again; otherwise confirming would cancel
     * the row that first opened it.
     */
    @Override
    protected void onPrepareDialog(int what, Dialog dialog, Bundle args, Object extras) {
        ((IOSAlertDialog) dialog).setTag(extras);
    }

    @Override
    public boolean isShowWindow(int msgType) {
        // Requests 1 and 2 report true here; other message types are decided by the parent.
        return (msgType == 1 || msgType == 2) ||
                super.isShowWindow(msgType);
    }

    @Override
    public void onIOSClick(View v, Object extras, int what) {
        // Only the positive button acts, and dismissing sends nothing. A tag of "17/3" sends group
        // id "17" to deleteGroup with type cancel and passes position 3 as the extra that
        // onConnComplete uses to remove the row.
        if (v.getId() == R.id.tv_positive) {
            // tag format: "<group_id>/<list position>"
            String[] all = extras.toString().split("/");
            openUrl(AppConfig.ServerUrl.baseUrl + "/user/groupbuyorder/deleteGroup",
                    new RequestParams(new String[]{"sess_id", "group_id", "type"},
                            new String[]{getSessId(), all[0], "cancel"}), 2, false, Integer.valueOf(all[1]));
        }
    }
}
