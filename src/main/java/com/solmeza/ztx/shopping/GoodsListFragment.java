/*
 * Lists goods from the goods list endpoint, filtered by the id, promote, new and category values
 * passed in as arguments, and opens GoodsDetailFragment for a tapped row. initFlexibleBar copies
 * the arguments into fields and sets the title. openUrl sends those fields as request parameters,
 * so it relies on initFlexibleBar having filled them first. Each response is parsed into row maps
 * that convertItem turns into a picture, texts and counts.
 */
package com.solmeza.ztx.shopping;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.service.NotifyListFragment;

import java.util.Map;

/**
 * 商品列表
 */
public class GoodsListFragment extends NotifyListFragment {

    /**
     * Argument values kept as strings for the request parameters.
     */
    private String id, promote, isNew, catId;

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();

        // All five keys must be passed, because each one is read with toString.
        Map<String, Object> _map = getArgument(new String[]{"s_id",
                "i_promote", "i_new", "i_cate_id", "s_name"});

        id = _map.get("s_id").toString();
        promote = _map.get("i_promote").toString();
        isNew = _map.get("i_new").toString();
        catId = _map.get("i_cate_id").toString();

        setFlexTitle(_map.get("s_name").toString());
    }

    @Override
    public void buildEmptyView() {
        // Keeps the base empty view and only changes its text.
        super.buildEmptyView();

        ((TextView) recyclerView.getEmptyView().findViewById(R.id.text1))
                .setText("暂无商品");
    }

    @Override
    public void openUrl() {
        // Sends the session id and the four stored filters as request type 1.
        openUrl(new StringBuilder().append(AppConfig.ServerUrl.baseUrl)
                .append("/shop/Nearby/goodsList").toString(), 1,
                new RequestParams(new String[]{"sess_id", "id", "is_promote",
                        "is_new", "cat_id"}, new String[]{getSessId(), id, promote,
                        isNew, catId}), false);
    }
    @Override
    public void onConnComplete(String _result, int _type, Object[] _obj) {
        // Ends the refresh indicator before the parsed rows are inserted.
        recyclerView.onRefreshComplete();
        adapter.insertAll(JsonFormat.formatArray(_result, new String[]{"id",
                "shop_id", "title", "subtitle", "shop_cat_id",
                "original_price", "now_price", "home_img", "pro_cat_id",
                "sale_total", "comment_total"}), true);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_all_goods_item;
    }

    @Override
    public void onRecycleItemClickListener(Object _item, View _itemView,
                                           int _viewType, long _id, int _position) {
        // Rows are the maps built in onConnComplete; id and shop_id are passed under the s_id and
        // s_shop_id keys that GoodsDetailFragment reads.
        Map<String, Object> _map = (Map<String, Object>) _item;

        replaceFragment(new GoodsDetailFragment().setArgument(new String[]{"s_id", "s_shop_id"},
                new Object[]{_map.get("id"), _map.get("shop_id")}), true);
    }

    @Override
    public void convertItem(Object _item, UltimateRecycleHolder _holder,
                            int _position) {
        Map<String, Object> _map = (Map<String, Object>) _item;

        // The image view is resized through Compatible.compatSize with 278, then loaded over HTTP
        // as a T_300 thumbnail.
        Compatible.compatSize(_holder.getView(R.id.iv_img), 278);

        _holder.setImageViewByAddress(_map.get("home_img"), R.id.iv_img,
                UltimateImageLoaderHelper.LoadType.HTTP,
                UltimateImageLoaderHelper.THUMBNAIL.T_300);

        _holder.setText(R.id.tv_goods_name, _map.get("title"));

        _holder.setText(R.id.tv_describe, _map.get("subtitle"));

        // Both prices get a ¥ prefix, and the old price is struck through below while keeping its
        // other paint flags.
        _holder.setText(R.id.tv_new_price, "¥" + _map.get("now_price"));
        _holder.setText(R.id.tv_old_price, "¥" + _map.get("original_price"));

        // 中划线
        ((TextView) _holder.getView(R.id.tv_old_price)).getPaint().setFlags(
                ((TextView) _holder.getView(R.id.tv_old_price)).getPaint().getFlags()
                        | Paint.STRIKE_THRU_TEXT_FLAG);

        // The sales and comment counts are formatted into their string resources.
        _holder.setText(R.id.tv_payments, getString(R.string.text_f_sold,
                _map.get("sale_total")));

        _holder.setText(R.id.tv_comments, getString(R.string.text_f_people_comments,
                _map.get("comment_total")));

        // The integral text always uses the fixed value 7, not a value from the row.
        _holder.setText(R.id.tv_integral, getString(R.string.text_f_giving_integral,
                7));
    }
}
