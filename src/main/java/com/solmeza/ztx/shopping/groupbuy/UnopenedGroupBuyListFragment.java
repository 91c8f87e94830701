/*
 * Lists group buys that have not opened yet, requested from the index endpoint with "checked" set
 * to "1", and binds each to the group-purchase item layout. A row shows the lowest to highest tier
 * price parsed from number_price, the original price struck through and the sign-up count. Tapping
 * a row opens the detail fragment for a result, and any result triggers a reload.
 */
package com.solmeza.ztx.shopping.groupbuy;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.recycleview.CustomItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.shopping.RecommendShopFragment;

import java.util.List;
import java.util.Map;

/**
 * 未开团列表
 */
public class UnopenedGroupBuyListFragment extends RecommendShopFragment {


    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // 设置分隔器
        recyclerView.removeItemDecoration(recyclerView.getCurrentItemDecoration());
        recyclerView.addItemDecoration(new CustomItemDecoration(getActivity(), 1, (int) (mScreenScale * 10)));
    }

    @Override
    public void buildEmptyView() {
        super.buildEmptyView();
        // 设置信息
        ((TextView) recyclerView.getEmptyView().findViewById(R.id.text1)).setText("暂无未开团信息");
    }

    @Override
    public boolean getFlexibleVisibility() {
        return false;
    }

    // 打开接口
    @Override
    public void openUrl() {
        openUrl(AppConfig.ServerUrl.baseUrl + "/shop/groupbuy/index", 0,
                new RequestParams(new String[]{"sess_id", "checked"}, new String[]{getSessId(), "1"}), false);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_group_purchase_item;
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, final int position) {
        // 兼容
        View linTemp = holder.getView(R.id.lin_temp);
        Compatible.compatHeight(new View[]{holder.getView(R.id.rl_temp), linTemp}, new int[]{665, 100});
        // 设置 删除中央线
        ((TextView) holder.getView(R.id.tv_old_price)).getPaint().setFlags(((TextView) holder.getView(R.id.tv_old_price)).getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // 透明背景
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.c_5d6477));
        colorDrawable.setAlpha(229);
        linTemp.setBackgroundDrawable(colorDrawable);
        // 获取
        Map map = (Map) item;

        // 设置状态
        {
            // 设置背景
            holder.setBackgroundResource(R.id.rl_new_price, R.color.c_19aa6b);
            // 设置图标
            holder.setImageResource(R.id.iv_new_price, R.drawable.icon_group_purchase_price3);
        }
        // 获取列表
        List list2 = (List) JsonFormat.formatArray(map.get("number_price"),
                new String[]{"number", "price"});
        // min and max start at 0, so an empty tier list shows "¥ 0.0~0.0"; otherwise the first
        // tier seeds both. For prices 99, 79, 89: i=0 sets both to 99, 79 lowers min, 89 changes
        // nothing, giving "¥ 79.0~99.0", as doubles print with a decimal.
        double min = 0, max = 0;
        if (!UltimateUtils.isListEmpty(list2)) {
            // 取出最大最小值
            for (int i = 0; i < list2.size(); i++) {
                // Each tier needs a numeric "price" string; Double.valueOf throws on anything
                // else.
                double price = Double.valueOf(((Map) list2.get(i)).get("price").toString());
                if (i == 0) {
                    max = min = price;
                }
                if (price > max) {
                    max = price;
                }
                if (price < min) {
                    min = price;
                }
            }
        }
        holder.setText(R.id.tv_new_price, "¥ " + min + "~" + max);
        holder.setText(R.id.tv_old_price, "¥ " + map.get("o_price"));// 原价
        // Unopened rows count registrations from register_number, while the opened list shows
        // actual_number as sold.
        holder.setText(R.id.tv_sign_up, getString(R.string.text_f_people_sign_up1, map.get("register_number")));// 多少人报名
        holder.setText(R.id.tv_describe, map.get("s_info"));// 商品描述
        holder.setImageViewByAddress(map.get("image_url"), R.id.iv_shop_img,
                UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);// 商品图片
    }

    /**
     * Unlike the opened list, this opens GroupPurchaseDetailFragment, passing the row's id as
     * "s_id".
     */
    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
        // 详情
        startFragmentForResult(new GroupPurchaseDetailFragment()
                .setArgument(new String[]{"s_id"}, new Object[]{(((Map) data).get("id"))}), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads the list on every returned result, whatever the codes, so changes made on the
        // detail screen show up.
        openUrl();
    }

    @Override
    public void onConnComplete(String result, int requestCode, Object[] bundle) {
        // Ends the refresh state, then hands the rows parsed under the listed keys to the adapter.
        recyclerView.onRefreshComplete();
        adapter.insertAll(JsonFormat.formatArray(result, new String[]{"id", "title", "o_price",
                "s_info", "number_price", "register_number",
                "actual_number", "actual_price", "image_url", "status"}), true);
    }

}
