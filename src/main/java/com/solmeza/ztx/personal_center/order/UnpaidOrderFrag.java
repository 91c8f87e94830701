/*
 * Pull-to-refresh list of unpaid payment records from /user/Myorder/unPayOrder, where each record
 * groups one or more shops and their goods in an expandable list. Each request carries an index
 * that onConnComplete switches on: 0 for the list, 1 for a payment order handed to PayHelper's
 * Alipay or WeChat payment, and 2 for a deletion. On a deletion, the row at the position carried
 * in the request params is removed. Deletion first goes through a confirmation dialog whose
 * payload is "order_list_id/position". OrderListFrag extends this class and reuses its refresh,
 * dialog and click handling through the getPath and getOrderStatus hooks.
 */
package com.solmeza.ztx.personal_center.order;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.view.View;
import android.widget.ExpandableListView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.PayHelper;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.CommonExpandAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.UltimateHolder;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig.ServerUrl;
import com.solmeza.ztx.personal_center.OrderDetailFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnpaidOrderFrag extends UltimateMaterialRecyclerFrag implements IOSAlertDialog.OnIOSAlertClickListener, OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener {

    @Override
    protected boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    public void initFlexibleBar() {
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_shopping_order_not_pay_item;
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);

        setOnFlexibleClickListener();
        // Both item taps and pull-to-refresh call back into this fragment.
        setOnItemClickListener(this);
        setOnRefreshListener(this);
    }

    @Override
    public void buildEmptyView() {
        setEmptyView(R.layout.lay_empty_list);
        // The empty layout is shown straight away, before the first response arrives.
        showEmptyView();
    }

    @Override
    public void onRefresh() {
        // A refresh simply resends the first request; the default branch of onConnComplete then
        // ends the refresh indicator.
        openUrl();
    }

    @Override
    public void openUrl() {
        // Sent under index 0, so the answer reaches the default branch of onConnComplete.
        openUrl(ServerUrl.baseUrl + "/user" + getPath(), 0,
                new RequestParams(
                        new String[]{"sess_id", "order_status"},
                        new String[]{getSessId(), getOrderStatus()}),
                false);
    }


    /**
     * Hook: OrderListFrag returns its own path, so openUrl, onRefresh and its loadMore hit a
     * different endpoint.
     */
    protected String getPath() {
        return "/Myorder/unPayOrder";
    }

    /**
     * Hook: "0" marks this unpaid list, and onRecycleItemClickListener tests it to decide whether
     * a row tap opens details.
     */
    protected String getOrderStatus() {
        return "0";
    }

    @Override
    public void onConnComplete(String result, int index, Object[] params) {
        switch (index) {
            case 1:
                Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"data", "pay_type"});
                // ALIPAY passes data as a string and reloads the list only when payment succeeds.
                // WXPAY parses data for prepayId. Any other pay_type does nothing, and a missing
                // pay_type throws on toString.
                switch (map.get("pay_type").toString()) {
                    case "ALIPAY":
                        PayHelper.aliPay(getActivity(), map.get("data").toString(), true, new PayHelper.OnPayListener() {
                            @Override
                            public void onPayFinish(boolean success) {
                                if (success) {
                                    openUrl();
                                }
                            }
                        });
                        break;
                    case "WXPAY":
                        PayHelper.tag = null;
                        PayHelper.wxPay(getActivity(), JsonFormat.formatJson(map.get("data"), new String[]{"prepayId"}));
                        break;
                }
                break;
            case 2:
                // params[0] is the row position that onIOSClick attached to the delete request;
                // the row is removed locally without reloading.
                itemRemove(Integer.valueOf(params[0].toString()));
                break;
            default:
                // The whole response is an array of payment records; each record's shop_info is
                // parsed later, per row, in convertItem.
                onRefreshComplete();
                insertAllData(JsonFormat.formatArray(result, new String[]{"pay_no", "order_list_id", "use_integral",
                        "bonus_money", "pay_type", "integral_money", "need_to_paid", "shop_info", "order_status",
                        "order_sn"}), true);
                break;
        }
    }

    @Override
    public void onRecycleItemClickListener(Object object, View v, int size, long id, int which) {
        // An unpaid record can span several shops, so here a row tap only shows a toast pointing
        // to the shop headers, which each open their own detail. Subclasses open the detail for
        // the row's order_sn.
        if (!getOrderStatus().equals("0")) {
            Map<String, Object> map = (Map<String, Object>) object;
            replaceFragment(new OrderDetailFragment()
                    .setArgument(new String[]{"sn", "s_type"},
                            new Object[]{map.get("order_sn"), "order_buy"}), true);
        } else {
            sendMessage(null, "请点击对应的店铺查看详情", null, MessageHandler.WHAT_TOAST);
        }
    }

    @Override
    public boolean isShowWindow(int currentFragment) {
        // A currentFragment of 2 also answers true; other values defer to the base class.
        return currentFragment == 2 || super.isShowWindow(currentFragment);
    }

    @Override
    public void onIOSClick(View v, Object o, int which) {
        // Only the positive button acts. The payload is split so str[0] goes to the server and
        // str[1] rides along as params[0] for the index 2 response; e.g. "815/3" deletes id 815
        // and then removes row 3.
        if (v.getId() == R.id.tv_positive) {
            String[] str = o.toString().split("/");
            openUrl(
                    ServerUrl.baseUrl + "/user/myorder/delete",
                    new RequestParams(new String[]{"sess_id", "order_list_id"}, new String[]{getSessId(), str[0]}),
                    2, new Object[]{str[1]});
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args, Object object) {
        // Stores the payload given to showDialog as the dialog's tag; onIOSClick expects that same
        // "id/position" string.
        IOSAlertDialog dialog1 = (IOSAlertDialog) dialog;
        dialog1.setTag(object);
    }

    @Override
    public void convertItem(final Object object, UltimateRecycleHolder holder, int position) {
        // 兼容设计占比
        Compatible.compatSize(holder.getView(R.id.tv_type), 250, 100);
        Compatible.compatSize(holder.getView(R.id.tv_order_status), 250, 100);

        final Map<String, Object> map = (Map<String, Object>) object;
        ExpandableListView elv = (ExpandableListView) holder.getView(R.id.lv);
        elv.setGroupIndicator(null);
        ShopGroupAdapter adapter;
        List<Map<String, Object>> groupData = JsonFormat.formatArray(map.get("shop_info"), new String[]{
                "shop_id", "shop_name", "goods_info", "order_sn", "shop_logo"});
        // Child lists are keyed by group index, as the adapter's constructor expects. sum counts
        // goods across all shops, e.g. two shops with 2 and 3 goods give 5.
        Map<Integer, List<Map<String, Object>>> childList = new HashMap<>();
        int sum = 0;
        for (int i = 0; i < groupData.size(); i++) {
            List<Map<String, Object>> list = JsonFormat.formatArray(groupData.get(i).get("goods_info"),
                    new String[]{"goods_name", "goods_price", "goods_number"});
            childList.put(i, list);
            sum += list.size();
        }
        // A fresh adapter is built on every bind, unlike OrderListFrag, which reuses its ListView
        // adapter.
        adapter = new ShopGroupAdapter(getActivity(), groupData, childList, R.layout.lay_shopping_order_header,
                R.layout.lay_shopping_order_lv_item);
        elv.setAdapter(adapter);
        // Every shop group is expanded, so its goods show without a tap.
        for (int i = 0; i < groupData.size(); i ++) {
            elv.expandGroup(i);
        }
        holder.setVisibility(R.id.tv_detail, View.GONE);
        // The header shows pay_no, the payment record number, not a shop's order_sn.
        holder.setText(R.id.tv_order_no, getString(R.string.text_f_order_no, map.get("pay_no")));
        String text3 = getString(R.string.text_f_total_of_goods, sum);
        int length = Integer.toString(sum).length();
        // Same three-span colouring as OrderListFrag: the first character, then the digits of sum,
        // then the rest.
        holder.setForegroundColorSpanText(R.id.tv_num_of_goods, text3, new int[]{0, 1, length + 1},
                new int[]{1, length + 1, text3.length()},
                new int[]{getResources().getColor(R.color.c_676767),
                        getResources().getColor(R.color.c_343434),
                        getResources().getColor(R.color.c_676767)},
                new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE});
        holder.setText(R.id.tv_price, "¥ " + map.get("need_to_paid"));
        holder.setTextColor(R.id.tv_order_status, getResources().getColor(R.color.c_999999));
        final Object status = map.get("order_status");
        // The delete button appears only for status "0" records not paid by OUTLINEPAY. A missing
        // order_status, or a missing pay_type when the status is "0", throws NullPointerException.
        if (status.equals("0") && !map.get("pay_type").equals("OUTLINEPAY")) {
            holder.setOnClickListener(R.id.tv_order_status, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog payload joins order_list_id and the row's click-time position
                    // with "/", and onIOSClick splits them back apart.
                    showDialog(1,
                            new IOSAlertDialog(getActivity())
                                    .setTitle("确定删除订单?")
                                    .setOnIOSAlertClickListener(UnpaidOrderFrag.this),
                            null,
                            map.get("order_list_id").toString() + "/" + holder.getLayoutPosition());
                }
            });
            holder.setText(R.id.tv_order_status, "删除订单");
            holder.setVisibility(R.id.tv_order_status, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.tv_order_status, View.GONE);
        }
        // Clears any listener left by a recycled binding; only the pay button below sets a new
        // one.
        holder.setOnClickListener(R.id.tv_type, null);
        if (status.equals("0")) {
            // OUTLINEPAY records get a plain text_wait_for_order label. Other unpaid records get a
            // white pay button that posts orderPay under index 1.
            if (map.get("pay_type").equals("OUTLINEPAY")) {
                holder.setBackgroundDrawable(R.id.tv_type, null);
                holder.setTextColor(R.id.tv_type, getResources().getColor(R.color.c_18b4ed));
                holder.setText(R.id.tv_type, getText(R.string.text_wait_for_order));
            } else {
                holder.setBackgroundResource(R.id.tv_type, R.drawable.bg_primary_status_corner_4_selector);
                holder.setTextColor(R.id.tv_type, Color.WHITE);
                holder.setText(R.id.tv_type, getText(R.string.text_payment));
                holder.getView(R.id.tv_type).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUrl(ServerUrl.baseUrl + "/user/Myorder/orderPay",
                                new RequestParams(new String[]{"sess_id", "order_list_id"},
                                        new String[]{getSessId(), map.get("order_list_id").toString()}),
                                1);
                    }
                });
            }
        } else if (status.equals("5")) {
            holder.setBackgroundDrawable(R.id.tv_type, null);
            holder.setTextColor(R.id.tv_type, getResources().getColor(R.color.c_18b4ed));
            holder.setText(R.id.tv_type, getText(R.string.text_have_order));
        } else if (status.equals("6")) {
            holder.setBackgroundDrawable(R.id.tv_type, null);
            holder.setTextColor(R.id.tv_type, getResources().getColor(R.color.c_999999));
            holder.setText(R.id.tv_type, getText(R.string.text_refused_order));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning result, whatever its code, triggers a refresh; OrderListFrag intercepts a
        // successful request 20 before reaching here.
        autoRefresh();
    }

    /**
     * Two-level adapter with shop headers as groups and their goods rows as children.
     */
    private class ShopGroupAdapter extends CommonExpandAdapter {

        /**
         * 通用的构造函数
         *
         * @param context     上下文
         * @param groupList   大分类
         * @param childList   Map<Integer, List> int是和group的pos所对应的
         * @param itemLayout1 第一层的item样式
         * @param itemLayout2 第二层的item样式
         */
        public ShopGroupAdapter(Context context, List groupList, Map childList, int itemLayout1, int itemLayout2) {
            super(context, groupList, childList, itemLayout1, itemLayout2);
        }

        @Override
        public void convertGroup(Object object, UltimateHolder holder, int pos, boolean isExpanded) {
            Compatible.compatSize(holder.getView(R.id.iv_img), 50);

            final Map<String, Object> info = (Map<String, Object>) object;
            holder.setText(R.id.text1, info.get("shop_name"));
            holder.setImageViewByAddress(info.get("shop_logo"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP,
                    UltimateImageLoaderHelper.THUMBNAIL.T_300);
            // Tapping a shop header opens the detail for that shop's own order_sn, the per-shop
            // view that the row toast points to.
            holder.getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replaceFragment(new OrderDetailFragment()
                            .setArgument(new String[]{"sn", "s_type"},
                                    new Object[]{info.get("order_sn"), "order_buy"}), true);
                }
            });
        }

        @Override
        public void convertChild(Object object, UltimateHolder holder, int groupPosition, int childPosition, boolean isLastChild) {
            final Map<String, Object> goods = (Map<String, Object>) object;
            // Each goods row gets fixed padding of 13 horizontally and 12 vertically.
            holder.setPadding(holder.getContentView(), 13, 12, 13, 12);
            holder.setText(R.id.tv_goods_name, goods.get("goods_name"));
            holder.setText(R.id.tv_num, "x" + goods.get("goods_number"));
            holder.setText(R.id.tv_unit_price, "¥ " + goods.get("goods_price"));
        }
    }
}
