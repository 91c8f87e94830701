/*
 * Shows a paged list of buyer reviews for one shop's goods, under a header that counts them.
 * openUrl posts the session, shop id and goods id taken from the fragment arguments.
 * onConnComplete splits the reply into a review array and page info, hands the rows to the list
 * and writes the total into the header. convertItem then binds each row, including a grid of
 * review photos whose taps open DisplayImageActivity at the tapped image. The header is created in
 * initEvent and must exist before any reply arrives, because onConnComplete writes to it.
 */
package com.solmeza.ztx.shopping.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.List;
import java.util.Map;

/**
 * 商品评价列表
 */
public class ShopReviewListFrag extends UltimateMaterialRecyclerFrag {
    /**
     * Header label added above the list in initEvent; each reply appends the total review count to
     * its text.
     */
    private TextView commentHeader;
    /**
     * Page number as the server reports it in page.curPage, stored as a string on each reply.
     */
    private String currentPage;

    @Override
    public void initFlexibleBar() {

    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_goods_review_item;
    }

    @Override
    protected boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    public void buildEmptyView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);

        // Built in code and added as a parallax header rather than inflated from a layout.
        commentHeader = new CompatTextView(getActivity());
        commentHeader.setTextSize(45);
        commentHeader.setTextColor(getResources().getColor(R.color.c_343434));
        // Left padding 13dp and top and bottom 10dp, converted to pixels; right padding stays 0.
        commentHeader.setPadding((int) ScreenInfo.dip2Px(13), (int) ScreenInfo.dip2Px(10), 0, (int) ScreenInfo.dip2Px(10));
        commentHeader.setText("宝贝评价");
        commentHeader.setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));

        addParallaxHeaderView(commentHeader);
    }

    @Override
    public void openUrl() {
        // Precondition: the arguments must hold s_shop_id and s_goods_id, since each value is sent
        // through toString().
        Map<String, Object> idsMap = getArgument(new String[]{"s_shop_id", "s_goods_id"});
        openUrl(AppConfig.ServerUrl.baseUrl + "/shop/ShopComment/index", new RequestParams(new String[]{"sess_id", "shop_id", "goods_id"}, new String[]{getSessId(), idsMap.get("s_shop_id").toString(), idsMap.get("s_goods_id").toString()}), false);
    }

    @Override
    public void onConnComplete(String response, int requestCode, Object... args) {
        // The reply has two parts: ret, the array of reviews, and page, an object holding total
        // and curPage.
        Map<String, Object> page = JsonFormat.formatJson(response, new String[]{"ret", "page"});
        Map<String, Object> pageInfo = JsonFormat.formatJson(page.get("page"), new String[]{"total", "curPage"});
        currentPage = pageInfo.get("curPage").toString();
        List<Map<String, Object>> out = JsonFormat.formatArray(page.get("ret"), new String[]{
                "id",
                "shop_id",
                "user_name",
                "user_id",
                "user_photo",
                "order_id",
                "goods_id",
                "content",
                "images",
                "is_reply",
                "reply",
                "score",
                "reply_time",
                "add_time",
                "status"
        });
        // A refresh stops the refresh indicator and passes true to insertAllData; any other load
        // uses the one-argument form.
        if (isRefresh()) {
            onRefreshComplete();
            insertAllData(out, true);
        } else {
            insertAllData(out);
        }
        // Example: a total of 37 makes the header read 宝贝评价(37); the text is rewritten after every
        // reply.
        commentHeader.setText(String.format("宝贝评价(%s)", pageInfo.get("total")));
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        Map<String, Object> data = (Map<String, Object>) item;
        holder.setText(R.id.tv_nickname, data.get("user_name"));
        holder.setText(R.id.tv_comment, data.get("content"));
        // add_time is a Unix timestamp read through String.valueOf and Long.valueOf, then shown as
        // yyyy-MM-dd HH:mm.
        holder.setText(R.id.tv_date, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(data.get("add_time"))), "yyyy-MM-dd HH:mm"));

        // The reply line is set to GONE or VISIBLE on every bind, so a recycled holder does not
        // keep the previous row's state.
        if (isEmpty(data.get("reply"))) {
            holder.setVisibility(R.id.tv_reply, View.GONE);
        } else {
            holder.setVisibility(R.id.tv_reply, View.VISIBLE);
            holder.setText(R.id.tv_reply, String.format("[店家回复] %s", data.get("reply")));
        }

        ((RatingBar) holder.getView(R.id.rating)).setRating(Float.valueOf(data.get("score").toString()));

        ((GridView) holder.getView(R.id.gv)).setAdapter(new ReviewImageAdapter(getActivity(), JsonFormat.formatArray(data.get("images")), R.layout.lay_simple_imageview));
        ((GridView) holder.getView(R.id.gv)).setOnItemClickListener(new ReviewImageClickListener());
    }

    /**
     * Passes the grid adapter's whole image list and the tapped position, so the viewer opens on
     * that image and loads it over HTTP.
     */
    private class ReviewImageClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            startActivity(DisplayImageActivity.class, new String[]{"c_data", "s_data_type", "i_load_type", "i_position"}, new Object[]{((CommonAdapter) parent.getAdapter()).getDatum(), "data_list", UltimateImageLoaderHelper.LoadType.HTTP.ordinal(), position}, false);
        }
    }

    /**
     * Grid adapter for one review's images; each cell's content view is sized with compatSize(178)
     * before its image loads.
     */
    private class ReviewImageAdapter extends CommonAdapter {
        public ReviewImageAdapter(Context context, List data, int itemViewId) {
            super(context, data, itemViewId);
        }

        @Override
        public void convert(Object item, Holder holder, int position) {
            Compatible.compatSize(holder.getContentView(), 178);
            holder.setImageViewByAddress(item, (ImageView) holder.getContentView(), UltimateImageLoaderHelper.LoadType.HTTP, null);
        }
    }
}
