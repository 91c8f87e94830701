/*
 * Lists market shops by reusing TakeOutShopListFrag with the market index URL and its own empty
 * text; tapping a shop opens ShopPagerFrag with the shop's id as s_shop_id.
 */
package com.solmeza.ztx.shopping;

import android.view.View;
import android.widget.TextView;

import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.shopping.detail.ShopPagerFrag;
import com.solmeza.ztx.shopping.detail.TakeOutShopListFrag;

import java.util.Map;

public class MarketShopFragment extends TakeOutShopListFrag {
    @Override
    public String getListUrl() {
        return AppConfig.ServerUrl.baseUrl + "/shop/Market/index";
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int viewType) {
        Map<String, Object> _temp = (Map<String, Object>) data;
        replaceFragment(new ShopPagerFrag().setArgument(new String[]{"s_shop_id"}, new Object[]{_temp.get("id")}), true);
    }

    @Override
    public void buildEmptyView() {
        // The parent builds the empty view first, and its text is then replaced.
        super.buildEmptyView();
        ((TextView) getEmptyView().findViewById(R.id.text1)).setText("暂无生活超市店铺");
    }
}
