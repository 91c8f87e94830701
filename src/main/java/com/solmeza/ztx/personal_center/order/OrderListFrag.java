/*
 * Paged list of placed orders, one card per order with its shop, goods and amount, loaded from
 * /user/Myorder/index and filtered by the status that getOrderStatus returns. It reuses
 * UnpaidOrderFrag's refresh, dialog and item-click handling, but replaces the path, row layout,
 * response parsing and row binding. Each list response records the next page number, which
 * loadMore sends back to append rows, while a refresh response clears the list first. Subclasses
 * change only getOrderStatus and bindStatusButtons to reuse the same card for other order states.
 */
package com.solmeza.ztx.personal_center.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.view.View;
import android.widget.ListView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig.ServerUrl;

import java.util.List;
import java.util.Map;

public class OrderListFrag extends UnpaidOrderFrag implements com.marshalchen.ultimaterecyclerview.UltimateRecyclerView.OnLoadMoreListener {
    /**
     * Page to ask for on the next load-more, kept as a string; it stays null until the first list
     * response arrives.
     */
    private String nextPage;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnLoadMoreListener(this);
    }

    @Override
    protected String getOrderStatus() {
        return "1";
    }

    @Override
    public void openUrl() {
        openUrl(ServerUrl.baseUrl + "/user" + getPath(), 0,
                new RequestParams(
                        new String[]{"sess_id", "order_status"},
                        new String[]{getSessId(), getOrderStatus()}),
                false);
    }

    @Override
    public void onConnComplete(String result, int index, Object[] params) {
        // An index 1 answer is followed by a list request with "checked" set to "4", sent under
        // index 0 so that its response comes back through the else branch.
        if (index == 1) {
            openUrl(ServerUrl.baseUrl + "/user" + getPath(), 0,
                    new RequestParams(new String[]{"sess_id", "checked"},
                            new String[]{getSessId(), "4"}));
        } else {
            Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"total", "page", "order_info"});
            // The server's current page plus one, e.g. page "3" gives nextPage "4"; a missing or
            // non-numeric page throws.
            nextPage = String.valueOf(Integer.valueOf(map.get("page").toString()) + 1);
            // On pull-to-refresh the old rows are dropped before inserting, so a refresh replaces
            // the list while load-more responses only append.
            if (isRefresh()) {
                onRefreshComplete();
                clearData();
            }
            insertAllData(JsonFormat.formatArray(map.get("order_info"), new String[]{"refund_reply", "order_id",
                            "order_sn", "order_status", "need_to_paid", "goods_list", "order_amount", "shop_logo",
                            "shop_name", "is_comment"}
            ));
        }
    }

    @Override
    protected String getPath() {
        return "/Myorder/index";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 20 comes from the refund button; on success the returned position is removed
        // locally (0 if the extra is absent). Other results go to the base handler, which
        // refreshes.
        if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
            itemRemove(data.getIntExtra("position", 0));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_shopping_order_item;
    }

    @Override
    public void convertItem(Object object, UltimateRecycleHolder holder, int position) {
        // 兼容设计占比
        Compatible.compatSize(holder.getView(R.id.tv_type), 250, 100);
        Compatible.compatSize(holder.getView(R.id.tv_order_status), 250, 100);
        Compatible.compatSize(holder.getView(R.id.iv_img), 50);

        final Map<String, Object> map = (Map<String, Object>) object;
        holder.setText(R.id.tv_order_no, getString(R.string.text_f_order_no, map.get("order_sn")));
        holder.setText(R.id.text1, map.get("shop_name"));
        holder.setImageViewByAddress(map.get("shop_logo"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP,
                UltimateImageLoaderHelper.THUMBNAIL.T_300);
        List<Map<String, Object>> goodsList = JsonFormat.formatArray(map.get("goods_list"), new String[]{"goods_name",
                "goods_number", "goods_price"});
        final int size = goodsList.size();
        String text3 = getString(R.string.text_f_total_of_goods, size);
        // The goods count is coloured in three spans: character 0, the digits of size, then the
        // rest. E.g. size 12 gives length 2 and spans [0,1), [1,3), [3,end), with the middle span
        // in c_343434. This assumes exactly one character before the number.
        int length = Integer.toString(size).length();
        holder.setForegroundColorSpanText(R.id.tv_num_of_goods, text3, new int[]{0, 1, length + 1},
                new int[]{1, length + 1, text3.length()},
                new int[]{getResources().getColor(R.color.c_676767),
                        getResources().getColor(R.color.c_343434),
                        getResources().getColor(R.color.c_676767)},
                new int[]{Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE});
        holder.setText(R.id.tv_price, "¥ " + map.get("need_to_paid"));
        // Rows are recycled, so a click listener left on the status button by an earlier binding
        // is removed before bindStatusButtons decides whether to set one.
        holder.setOnClickListener(R.id.tv_order_status, null);
        ListView lv = ((ListView) holder.getView(R.id.lv));
        // A recycled row keeps its ListView, so the adapter is created once and afterwards only
        // handed the new goods list.
        if (lv.getAdapter() == null) {
            lv.setAdapter(new GoodsListAdapter(getActivity(), goodsList, R.layout.lay_shopping_order_lv_item));
        } else {
            ((CommonAdapter) lv.getAdapter()).resetData(goodsList);
        }
        bindStatusButtons(holder, map);
    }

    /**
     * Default status area: tv_type is hidden and the info line is cleared. tv_order_status is then
     * styled by order_status: "1" gets a refund button, while "5" and "6" get plain coloured
     * labels with no background.
     */
    protected void bindStatusButtons(UltimateRecycleHolder holder, final Map<String, Object> map) {
        holder.setVisibility(R.id.tv_type, View.GONE);
        holder.setText(R.id.tv_order_info, "");
        final Object status = map.get("order_status");
        if (status.equals("1")) {
            holder.setBackgroundResource(R.id.tv_order_status, R.drawable.bg_stroke_18b4ed_1_corner_4_solid_white);
            holder.setTextColor(R.id.tv_order_status, getResources().getColor(R.color.c_18b4ed));
            // When a refund_reply is present, the label stays the same and the info line adds the
            // reply after the text_refund_dismissed prefix.
            if (UltimateUtils.isEmpty(map.get("refund_reply"))) {
                holder.setText(R.id.tv_order_status, getString(R.string.text_apply_for_refund));
            } else {
                holder.setText(R.id.tv_order_status, getString(R.string.text_apply_for_refund));
                holder.setText(R.id.tv_order_info, String.format("%s: %s", getString(R.string.text_refund_dismissed), map.get("refund_reply")));
            }
            holder.getView(R.id.tv_order_status).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's adapter position is read at click time and passed as i_position,
                    // so the row can be removed when request 20 returns.
                    startFragmentForResult(new RefundApplyFrag()
                                    .setArgument(new String[]{"s_id", "i_position"},
                                            new Object[]{map.get("order_id"), holder.getLayoutPosition()}),
                            20);
                }
            });
        } else if (status.equals("5")) {
            holder.setBackgroundDrawable(R.id.tv_order_status, null);
            holder.setTextColor(R.id.tv_order_status, getResources().getColor(R.color.c_18b4ed));
            holder.setText(R.id.tv_order_status, getText(R.string.text_have_order));
        } else if (status.equals("6")) {
            holder.setBackgroundDrawable(R.id.tv_order_status, null);
            holder.setTextColor(R.id.tv_order_status, getResources().getColor(R.color.c_999999));
            holder.setText(R.id.tv_order_status, getText(R.string.text_refused_order));
        }
    }

    private class GoodsListAdapter extends CommonAdapter {
        public GoodsListAdapter(Context mContext, List dataList, int itemLayoutId) {
            super(mContext, dataList, itemLayoutId);
        }

        @Override
        public void convert(Object object, Holder holder, int position) {
            Map<String, Object> map = (Map<String, Object>) object;

            holder.setText(R.id.tv_goods_name, map.get("goods_name"));
            holder.setText(R.id.tv_num, "x" + map.get("goods_number"));
            holder.setText(R.id.tv_unit_price, "¥ " + map.get("goods_price"));
        }
    }

    /**
     * Shows the loading footer and requests nextPage with the same session and status as openUrl;
     * the answer is appended in onConnComplete.
     */
    @Override
    public void loadMore(int maxItemCount, int lastVisibleItem) {
        showOnLoadMore();
        openUrl(ServerUrl.baseUrl + "/user" + getPath(), 0,
                new RequestParams(
                        new String[]{"sess_id", "order_status", "page"},
                        new String[]{getSessId(), getOrderStatus(), nextPage}),
                false);
    }

}
