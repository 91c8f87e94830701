/*
 * Shows the signed-in user's takeout orders as a paged, pull-to-refresh list and acts on single
 * orders. openUrl loads the first page, loadMore asks for nextPage, and onConnComplete routes
 * every reply by request code: 1 is a reorder that opens the shop with the returned goods, 2 is a
 * delete that removes one row, and any other code is a page of orders for the list. convertItem
 * binds each order map to a row and wires its buttons. Deleting goes through a confirm dialog
 * whose tag carries the order's list id and row position, which onIOSClick reads back.
 */
package com.solmeza.ztx.personal_center.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialSwipeFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.CustomItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.shopping.detail.ShopPagerFrag;

import java.util.List;
import java.util.Map;

public class DeliveryOrderFragment extends UltimateMaterialSwipeFrag implements
        IOSAlertDialog.OnIOSAlertClickListener,
        OnRefreshListener ,
        com.marshalchen.ultimaterecyclerview.UltimateRecyclerView.OnLoadMoreListener{

    /**
     * Page number to ask for on the next load-more, kept as text; it is set to the server's page
     * plus one after each non-empty page and stays null until the first one arrives.
     */
    private String nextPage;

    /**
     * Binds one order map to a recycled row. Shared views are reset first (lin_temp hidden, swipe
     * off), and only the matching status branch turns them back on, so a reused row drops the
     * previous order's layout state.
     */
    @Override
    protected void convertItem(Object item, UltimateRecycleHolder holder, int position) {

        Compatible.compatSize(holder.getView(R.id.tv_again), 236, 90);
        Compatible.compatSize(holder.getView(R.id.tv_reviews), 236, 90);
        Compatible.compatSize(holder.getView(R.id.iv_img), 300, 240);

        final Map<String,Object> data = (Map<String, Object>) item;

        holder.setVisibility(R.id.lin_temp, View.GONE);
        holder.setText(R.id.tv_shop_name, data.get("shop_name"));
        holder.setText(R.id.tv_money, String.format("¥ %s", data.get("need_to_paid")));
        // add_time arrives in seconds; multiplying by 1000 gives the milliseconds handed to
        // formatRelativeDate.
        holder.setText(R.id.tv_date, DateFormat.formatRelativeDate(Long.valueOf(data.get("add_time").toString())* 1000));
        // With more than one item the first goods name is followed by the count, so goods_count
        // "3" gives "<goods_name>等3件商品"; with one item only the name is shown.
        if (Integer.valueOf(data.get("goods_count").toString()) > 1) {
            holder.setText(R.id.tv_info, String.format("%s等%s件商品", data.get("goods_name"), data.get("goods_count")));
        }else {
            holder.setText(R.id.tv_info, String.format("%s", data.get("goods_name")));
        }
        holder.setImageViewByAddress(data.get("shop_logo"),R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);

        com.marshalchen.ultimaterecyclerview.swipe.SwipeLayout rl_sw = (com.marshalchen.ultimaterecyclerview.swipe.SwipeLayout) holder.getView(R.id.recyclerview_swipe);
        rl_sw.setSwipeEnabled(false);

        /* 0未付款，1已付款，2已完成，3已退款，4退款中，5配送中，6拒绝接单 */
        String status = data.get("order_status").toString();
        switch (status) {
            case "0":
                // OUTLINEPAY orders get the cash-on-delivery label instead of the awaiting-payment
                // one.
                if (data.get("pay_type").equals("OUTLINEPAY")) {
                    holder.setText(R.id.tv_status, "货到付款");
                }else {
                    holder.setText(R.id.tv_status, "待付款");
                }
                // Swipe is re-enabled only for status "0"; every other status keeps the row fixed.
                rl_sw.setSwipeEnabled(true);
                break;
            case "1":
                holder.setText(R.id.tv_status, "已付款");
                break;
            case "2":
                holder.setText(R.id.tv_status, "订单完成");
                holder.setVisibility(R.id.lin_temp, View.VISIBLE);
                holder.setVisibility(R.id.tv_again, View.VISIBLE);
                // The review button is shown only while is_comment is "0".
                if (data.get("is_comment").equals("0")) {
                    holder.setVisibility(R.id.tv_reviews, View.VISIBLE);
                }else {
                    holder.setVisibility(R.id.tv_reviews, View.GONE);
                }
                break;
            case "3":
                holder.setText(R.id.tv_status, "已退款");
                break;
            case "4":
                holder.setText(R.id.tv_status, "退款中");
                break;
            case "5":
                holder.setText(R.id.tv_status, "配送中");
                holder.setVisibility(R.id.lin_temp, View.VISIBLE);
                holder.setVisibility(R.id.tv_again, View.VISIBLE);
                holder.setVisibility(R.id.tv_reviews, View.GONE);
                break;
            case "6":
                holder.setText(R.id.tv_status, "拒绝接单");
                break;
        }
        holder.setOnClickListener(R.id.tv_again, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reorder request uses code 1 and sends the session and order id, so its reply
                // is handled by case 1 in onConnComplete.
                openUrl(AppConfig.ServerUrl.baseUrl + "/user/takeout/Another",new RequestParams(new String[]{"sess_id","order_id"}
                ,new String[]{getSessId(),data.get("order_id").toString()}),1);
            }
        });
        holder.setOnClickListener(R.id.tv_reviews, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult ignores its codes and always calls autoRefresh, so the list
                // reloads when a result comes back.
                startFragmentForResult(new ReviewGoodsFrag().setArgument (new String[]{"s_order_id"},data.get("order_id")),0);
            }
        });
        holder.setOnClickListener(R.id.rl_temp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new ShopPagerFrag().setArgument(new String[]{"s_shop_id"},data.get("shop_id")),true);
            }
        });

        holder.setOnClickListener(R.id.tv_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog data is "order_list_id/position", e.g. "57/3". The position is read
                // at click time through getLayoutPosition, so it matches the row's current place
                // even after earlier rows were removed.
                showDialog(1,new IOSAlertDialog(getActivity())
                        .setTitle("确定删除订单?").setOnIOSAlertClickListener(DeliveryOrderFragment.this),
                null, data.get("order_list_id").toString() + "/" + holder.getLayoutPosition());
            }
        });
        holder.setOnClickListener(R.id.lin_content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new OrderDetailFrag().setArgument(new String[]{"s_sn"
                ,"s_type","s_order_id"}, data.get("order_sn"),"order_buy"
                        ,data.get("order_id")),true);
            }
        });

    }

    @Override
    public void initFlexibleBar() {
        setFlexTitle(R.string.text_delivery_order);
        setOnFlexibleClickListener();
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Both load-more and pull-to-refresh are handled by this fragment, and both end in openUrl
        // requests.
        setOnLoadMoreListener(this);
        setOnRefreshListener(this);
        removeCurrentItemDecoration();
        addItemDecoration(new CustomItemDecoration
                (getActivity(), LinearLayoutManager.VERTICAL,13, getResources().getColor(R.color.c_f5f5f5)));

    }


    @Override
    public void buildEmptyView() {
        // With no rows the shared empty-list layout is set and shown.
        setEmptyView(R.layout.lay_empty_list);
        showEmptyView();
    }

    @Override
    public void openUrl() {
        // First page: only the session id is sent, with no page parameter.
        openUrl(AppConfig.ServerUrl.baseUrl + "/user/takeout/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    public void onConnComplete(String result, int requestCode, Object... args) {
        switch (requestCode) {
            case 1:
                // Reply to a reorder: the shop screen opens with the shop id and the returned
                // goods list.
                Map<String,Object> data = JsonFormat.formatJson(result,"shop_id","show_type","goods_list");
                replaceFragment(new ShopPagerFrag().setArgument(new String[]{"s_shop_id","s_goods_list"}
                ,data.get("shop_id"),data.get("goods_list")),true);
                break;
            case 2:
                // args[0] is the row position passed along with the delete request, so "3" removes
                // row 3.
                itemRemove(Integer.valueOf(args[0].toString()));
                break;

            default:
                Map<String,Object> map = JsonFormat.formatJson(result,"total","page","order_info");
                List<Map<String,Object>> mList = JsonFormat.formatArray(map.get("order_info"),"order_list_id","shop_id","order_id",
                        "order_sn","order_status","need_to_paid","order_type","shipping_fee","send_price","order_amount"
                        ,"refund_reply","pay_type","remark","shop_logo","shop_name","add_time","goods_count","goods_name"
                        ,"is_comment");
                // An empty page is treated as an error and returns early, so nextPage and the
                // current rows stay as they were.
                if (UltimateUtils.isListEmpty(mList)) {
                    onConnError(result, requestCode, args);
                    return;
                }else {
                    // Example: server page "2" makes nextPage "3".
                    nextPage = String.valueOf(Integer.valueOf(map.get("page").toString()) + 1);
                }
                // On a refresh the old rows are cleared before inserting, so the new page replaces
                // the list instead of being added to it.
                if (isRefresh()) {
                    onRefreshComplete();
                    clearData();
                }
                insertAllData(mList);
                break;
        }
    }

    @Override
    public boolean isShowWindow(int requestCode) {
        // Delete and reorder requests return true; list loads defer to the base class.
        if (requestCode == 1 || requestCode == 2) {
            return true;
        }else {
            return super.isShowWindow(requestCode);
        }
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_takeout_order_item;
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    /**
     * Requests nextPage from the same endpoint as openUrl; the reply takes the default branch and
     * its rows are inserted after the existing ones.
     */
    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        showOnLoadMore();
        openUrl(AppConfig.ServerUrl.baseUrl + "/user/takeout/index", new RequestParams(new String[]{"sess_id", "page"}
        ,new String[]{getSessId(),nextPage}), false);
    }

    /**
     * Request code, result code and intent are all ignored; any result triggers autoRefresh.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        autoRefresh();
    }

    /**
     * Only the positive button acts. A tag of "57/3" splits into list id "57", which is sent to
     * the delete endpoint, and position "3", which is passed on as args so case 2 removes that
     * row.
     */
    @Override
    public void onIOSClick(View view, Object tag, int position) {
        switch (view.getId()) {
            case R.id.tv_positive:
                String[] arr = tag.toString().split("/");
                openUrl(AppConfig.ServerUrl.baseUrl + "/user/myorder/delete",new RequestParams(new String[]{"sess_id",
                        "order_list_id"},new String[]{getSessId(),arr[0]}),2, arr[1]);
                break;
        }
    }
    /**
     * Stores the data given to showDialog as the dialog's tag, so the id/position string stays
     * attached to the dialog for onIOSClick.
     */
    @Override
    protected void onPrepareDialog(int requestCode, Dialog dialog, Bundle bundle, Object data) {
        ((IOSAlertDialog)dialog).setTag(data);
    }
}
