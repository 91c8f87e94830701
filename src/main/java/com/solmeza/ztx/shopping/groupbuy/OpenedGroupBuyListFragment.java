/*
 * Lists group buys that have already opened, reusing the unopened list's recycler setup, item
 * layout and reload-on-result behaviour. It changes only the request filter, empty text, item
 * binding and the detail screen it opens, so rows show one actual price and a sold count instead
 * of a price range.
 */
package com.solmeza.ztx.shopping.groupbuy;

import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.Map;

/**
 * 已开团列表
 */
public class OpenedGroupBuyListFragment extends UnopenedGroupBuyListFragment {

    @Override
    public void buildEmptyView() {
        super.buildEmptyView();
        // 设置信息
        ((TextView) recyclerView.getEmptyView().findViewById(R.id.text1)).setText("暂无已开团信息");
    }

    // 打开接口
    @Override
    public void openUrl() {
        // Same endpoint as the parent, which sends "checked" as "1"; this list sends "2".
        openUrl(AppConfig.ServerUrl.baseUrl + "/shop/groupbuy/index", 0,
                new RequestParams(new String[]{"sess_id", "checked"}, new String[]{getSessId(), "2"}), false);
    }

    @Override
    public void onConnComplete(String result, int requestCode, Object[] bundle) {
        // The refresh state ends before the rows parsed under the listed keys reach the adapter.
        recyclerView.onRefreshComplete();
        adapter.insertAll(JsonFormat.formatArray(result, new String[]{"id", "title", "o_price",
                "s_info", "number_price", "register_number",
                "actual_number", "actual_price", "image_url", "status"}), true);
    }

    /**
     * Opens the group-buy detail for the row's id for a result; the inherited onActivityResult
     * then reloads this list.
     */
    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
        // 详情
        startFragmentForResult(new GroupBuyDetailFragment()
                .setArgument(new String[]{"s_id"}, new Object[]{((Map) data).get("id")}), 0);
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, final int position) {
        // 兼容
        View linTemp = holder.getView(R.id.lin_temp);
        // Rows are rebound on reuse, so the height scaling, strike-through and overlay background
        // are reapplied on every bind.
        Compatible.compatHeight(new View[]{holder.getView(R.id.rl_temp), linTemp}, new int[]{665, 100});
        // 设置 删除中央线
        ((TextView) holder.getView(R.id.tv_old_price)).getPaint().setFlags(((TextView) holder.getView(R.id.tv_old_price)).getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // 透明背景
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.c_5d6477));
        // 229 of 255 alpha leaves the overlay about 90% opaque.
        colorDrawable.setAlpha(229);
        linTemp.setBackgroundDrawable(colorDrawable);
        // 获取
        Map map = (Map) item;

        // 设置状态
        {
            // 设置背景
            holder.setBackgroundResource(R.id.rl_new_price, R.color.c_f72862);
            // 设置图标
            holder.setImageResource(R.id.iv_new_price, R.drawable.icon_group_purchase_price1);
        }
        // Opened rows show one fixed actual_price, unlike the min~max range the parent builds.
        holder.setText(R.id.tv_new_price, "¥ " + map.get("actual_price"));
        holder.setText(R.id.tv_old_price, "¥ " + map.get("o_price"));// 原价
        holder.setText(R.id.tv_sign_up, getString(R.string.text_f_sold, map.get("actual_number")));// 已售数量
        holder.setText(R.id.tv_describe, map.get("s_info"));// 商品描述
        holder.setImageViewByAddress(map.get("image_url"), R.id.iv_shop_img,
                UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);// 商品图片
    }
}
