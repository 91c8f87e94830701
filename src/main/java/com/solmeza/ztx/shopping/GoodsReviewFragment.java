/*
 * Shows the full comment list for one goods item in one shop, opened from GoodsDetailFragment's
 * more-comments link with s_shop_id and s_goods_id. openUrl requests the comments with those ids.
 * onConnComplete parses the comments and the page info, replaces the list on a refresh or appends
 * to it otherwise, and puts the total in the title. convertItem fills each row, including a
 * picture grid with its own adapter and a click listener that opens the pictures in
 * DisplayImageActivity.
 */
package com.solmeza.ztx.shopping;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.service.NotifyListFragment;

import java.util.List;
import java.util.Map;

/**
 * 商品评论
 */
public class GoodsReviewFragment extends NotifyListFragment {

    /**
     * curPage from the latest response's page object, kept as a string.
     */
    private String curPage;

    @Override
    public void initFlexibleBar() {
        // The base bar setup runs first, then the title is set.
        super.initFlexibleBar();

        setFlexTitle(R.string.text_review);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);

        // Rows get no item click listener; only the pictures inside a row react to taps.
        setOnItemClickListener(null);
    }

    /**
     * Left empty and does not call super, so nothing is set up for the empty list here.
     */
    @Override
    public void buildEmptyView() {

    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_goods_review_item;
    }

    @Override
    public void openUrl() {
        // Both ids must be in the arguments; they are read again on each request.
        Map<String, Object> _map = getArgument(new String[]{"s_shop_id",
                "s_goods_id"});

        openUrl(new StringBuilder().append(AppConfig.ServerUrl.baseUrl)
                        .append("/shop/ShopComment/index").toString(),
                new RequestParams(new String[]{"sess_id", "shop_id", "goods_id"},
                        new String[]{getSessId(),
                                _map.get("s_shop_id").toString(),
                                _map.get("s_goods_id").toString()}));
    }

    @Override
    public void onConnComplete(String _result, int _type, Object[] _obj) {
        // The response holds ret, the comment list, and page, which carries total and curPage.
        Map<String, Object> _map = JsonFormat.formatJson(_result, new String[]{"ret", "page"});
        // 拿到page数据
        Map<String, Object> _pageMap = JsonFormat.formatJson(_map.get("page"),
                new String[]{"total", "curPage"});

        curPage = _pageMap.get("curPage").toString();

        List<Map<String, Object>> _list = JsonFormat.formatArray(_map.get("ret"),
                new String[]{"id", "shop_id", "user_name", "user_id",
                        "user_photo", "order_id", "goods_id",
                        "content", "images", "is_reply", "reply",
                        "score", "reply_time", "add_time", "status"});

        // On a refresh, the refresh indicator is ended and the list is replaced; otherwise the new
        // page is appended, so a second page adds its comments after the first.
        if (recyclerView.isRefresh()) {
            recyclerView.onRefreshComplete();
            adapter.insertAll(_list, true);
        } else {
            adapter.insertAll(_list);
        }

        // The title becomes the review string, a space and the total; for example, a total of 8
        // gives the review text followed by " 8".
        setFlexTitle(getString(R.string.text_review) + " " + _pageMap.get("total"));
    }

    @Override
    public void convertItem(Object _item, UltimateRecycleHolder _holder,
                            int _position) {

        Map<String, Object> _temp = (Map<String, Object>) _item;

        _holder.setText(R.id.tv_nickname, _temp.get("user_name"));
        _holder.setText(R.id.tv_comment, _temp.get("content"));
        // add_time is parsed as a long Unix time and shown as yyyy-MM-dd HH:mm.
        _holder.setText(R.id.tv_date, DateFormat.formatUnixDate(Long
                        .valueOf(String.valueOf(_temp.get("add_time"))),
                "yyyy-MM-dd HH:mm"));

        // The reply row appears only when the shop has replied, and its text is prefixed with
        // [店家回复].
        if (isEmpty(_temp.get("reply"))) {
            _holder.setVisibility(R.id.tv_reply, View.GONE);
        } else {
            _holder.setVisibility(R.id.tv_reply, View.VISIBLE);
            _holder.setText(R.id.tv_reply, String.format("[店家回复] %s", _temp.get("reply")));
        }

        ((RatingBar) _holder.getView(R.id.rating)).setRating(Float
                .valueOf(_temp.get("score").toString()));

        ((GridView) _holder.getView(R.id.gv)).setAdapter(new ReviewImageAdapter(getActivity(),
                JsonFormat.formatArray(_temp.get("images")), R.layout.lay_simple_imageview));

        ((GridView) _holder.getView(R.id.gv)).setOnItemClickListener(new ImageItemClickListener());
    }

    /**
     * Reads the image list from the tapped grid's own adapter and passes it to
     * DisplayImageActivity with the tapped position, so one listener class serves every row's
     * grid.
     */
    private class ImageItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            startActivity(DisplayImageActivity.class, new String[]{"c_data",
                            "s_data_type", "i_load_type", "i_position"},
                    new Object[]{((CommonAdapter) parent.getAdapter())
                            .getDatum(), "data_list",
                            UltimateImageLoaderHelper.LoadType.HTTP.ordinal(), position}, false);

        }
    }

    /**
     * Uses the same lay_simple_imageview cell as the comment grid in GoodsDetailFragment: each
     * image address is loaded over HTTP into a cell resized through Compatible.compatSize with
     * 178.
     */
    private class ReviewImageAdapter extends CommonAdapter {
        public ReviewImageAdapter(Context _context, List<?> _list, int _layout) {
            super(_context, _list, _layout);
        }

        public void convert(Object _item, Holder _holder, int _position) {
            Compatible.compatSize(_holder.getContentView(), 178);
            _holder.setImageViewByAddress(_item, (ImageView) _holder.getContentView(),
                    UltimateImageLoaderHelper.LoadType.HTTP, null);
        }
    }
}
