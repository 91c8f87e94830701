/*
 * Lists points-mall goods by reusing the RecommendShopFragment list with its own URL, item layout,
 * row binding and parser. Tapping a row opens IntegralGoodsDetailFragment for that item's id.
 */
package com.solmeza.ztx.shopping;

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
 * 积分商城首页
 */
public class IntegralMallFragment extends RecommendShopFragment {
    @Override
    public void onConnComplete(String result, int reqCode, Object[] tag) {
        // super is not called: the reply is parsed as goods rather than shops, so the refresh
        // indicator is stopped here directly.
        recyclerView.onRefreshComplete();
        adapter.insertAll(JsonFormat.formatArray(result, new String[]{"id", "title", "subtitle", "original_price", "integral", "home_img", "max_buy", "reserve", "sales", "delivery"}), true);
    }

    @Override
    public void buildEmptyView() {
        // The parent sets its own empty text first, and the next line overwrites it.
        super.buildEmptyView();
        ((TextView) recyclerView.getEmptyView().findViewById(R.id.text1)).setText("暂无积分商品");
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int viewType) {
        Map<String, Object> _temp = (Map<String, Object>) data;
        // The id is passed under s_id, the key that the detail fragment reads.
        replaceFragment(new IntegralGoodsDetailFragment().setArgument(new String[]{"s_id"}, new Object[]{_temp.get("id")}), true);
    }

    @Override
    public void openUrl() {
        openUrl(AppConfig.ServerUrl.baseUrl + "/shop/IntegralShop/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_integral_mall_item;
    }

    @Override
    public void convertItem(Object data, UltimateRecycleHolder helper, int position) {
        Compatible.compatSize(helper.getView(R.id.iv_img), 280);
        Map<String, Object> _temp = (Map<String, Object>) data;
        helper.setImageViewByAddress(_temp.get("home_img"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        helper.setText(R.id.tv_goods_name, _temp.get("title"));
        // Example: an original_price of 12 is shown as 参考价格:12元.
        helper.setText(R.id.tv_old_price, String.format("参考价格:%s元", _temp.get("original_price")));
        helper.setText(R.id.tv_integral, _temp.get("integral"));
    }
}
