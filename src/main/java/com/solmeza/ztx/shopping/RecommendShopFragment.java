/*
 * Shows recommended shops as a refreshable list. openUrl requests the new-shop index with the
 * session id, onConnComplete parses each shop into a map and adds it to the adapter, and
 * convertItem binds one row. Tapping a row opens a page chosen by the shop's show_type.
 * IntegralMallFragment extends this class and replaces the URL, parsing, binding and click
 * handling.
 */
package com.solmeza.ztx.shopping;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.service.NotifyListFragment;
import com.solmeza.ztx.shopping.detail.ShopPagerFrag;

import java.util.Map;

/**
 * 推荐店铺
 */
public class RecommendShopFragment extends NotifyListFragment {
    @Override
    public void buildEmptyView() {
        super.buildEmptyView();
        ((TextView) recyclerView.getEmptyView().findViewById(R.id.text1)).setText("暂无推荐店铺");
    }

    @Override
    public void openUrl() {
        openUrl(AppConfig.ServerUrl.baseUrl + "/shop/NewShop/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
    }

    @Override
    public void convertItem(Object data, UltimateRecycleHolder helper, int position) {
        Compatible.compatSize(helper.getView(R.id.iv_shop_img), 300, 240);
        Map<String, Object> _temp = (Map<String, Object>) data;
        helper.setImageViewByAddress(_temp.get("shop_logo"), R.id.iv_shop_img, UltimateImageLoaderHelper.LoadType.HTTP, null);
        helper.setText(R.id.tv_shop_name, _temp.get("shop_name"));
        helper.setText(R.id.tv_comments, getString(R.string.text_f_comments, _temp.get("comment_count")));
        helper.setText(R.id.tv_address, _temp.get("address"));
        // The parsed fields include no distance, so that view is hidden.
        helper.setVisibility(R.id.tv_distance, View.GONE);
        RatingBar ratingBar = (RatingBar) helper.getView(R.id.rating);
        // score must be numeric text such as 4.5, or Float.valueOf throws.
        ratingBar.setRating(Float.valueOf(_temp.get("score").toString()));
    }

    @Override
    public void initFlexibleBar() {
        // Only the click listener is set; no title is set here.
        setOnFlexibleClickListener();
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_surrounding_item;
    }

    @Override
    public void onConnComplete(String result, int reqCode, Object[] tag) {
        // The parent handles the reply first, and then the parsed shop list is added.
        super.onConnComplete(result, reqCode, tag);
        adapter.insertAll(JsonFormat.formatArray(result, new String[]{"id", "shop_name", "shop_logo", "address", "score", "comment_count", "comment_sum", "is_delivery", "delivery_price", "send_price", "delivery_info", "show_type", "sale_sum"}), true);
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int viewType) {
        Map<String, Object> _temp = (Map<String, Object>) data;
        // show_type 1 opens ShopCenterFragment with s_id, while 2 and 3 both open ShopPagerFrag
        // with s_shop_id; any other value does nothing, and the key must be present for toString
        // to work.
        switch (_temp.get("show_type").toString()) {
            case "1":
                replaceFragment(new ShopCenterFragment().setArgument(new String[]{"s_id"}, new Object[]{_temp.get("id")}), true);
                break;
            case "2":
                replaceFragment(new ShopPagerFrag().setArgument(new String[]{"s_shop_id"}, new Object[]{_temp.get("id")}), true);
                break;
            case "3":
                replaceFragment(new ShopPagerFrag().setArgument(new String[]{"s_shop_id"}, new Object[]{_temp.get("id")}), true);
                break;
        }
    }
}
