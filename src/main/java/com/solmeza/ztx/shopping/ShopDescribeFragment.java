/*
 * Shows a shop's detail page: a header filled from the shop-detail response, followed by at most
 * three customer reviews from a second request. Both requests start in initEvent, and
 * onConnComplete tells their responses apart by position, along with the collect-add (3) and
 * collect-delete (4) responses. The detail response sets the fields mobile, latitude, longitude
 * and collected, which onClick later reads to dial, open the map or choose between adding and
 * deleting the collect. The collect label is handed back to a target fragment when the page is
 * left through the left button or the back key.
 */
package com.solmeza.ztx.shopping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.BaiduMapFrag;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.bellebex.ultimatefram.view.textview.UltimateTextWatcher;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.List;
import java.util.Map;

public class ShopDescribeFragment extends UltimateMaterialRecyclerFrag<Map<String,Object>> implements View.OnClickListener,UltimateTextWatcher.OnTextChangedListener {

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_shop_details);
    }

    private TextView shopDescribeView;
    private TextView addressView;
    private TextView collectView;
    private TextView moreView;
    /**
     * mobile, latitude and longitude stay null until the detail response arrives, after which
     * missing values become "" or "0".
     */
    private String mobile, latitude, longitude, shopId;
    /**
     * Mirrors the collect state shown in collectView; onClick reads it to decide whether the next
     * tap adds or deletes.
     */
    private boolean collected;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // The header holds the whole shop section, so every detail view below is looked up through
        // it rather than through the fragment.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.lay_shop_details, null);
        addHeaderView(headerView);
        shopDescribeView = (TextView) headerView.findViewById(R.id.tv_shop_describe);
        addressView = (TextView) headerView.findViewById(R.id.tv_address);
        collectView = (TextView) headerView.findViewById(R.id.tv_collect);
        moreView = (TextView) headerView.findViewById(R.id.tv_more);
        setOnClick(this, collectView, moreView, collectView, headerView.findViewById(R.id.rl_service_phone),
                headerView.findViewById(R.id.lin_address_group),headerView.findViewById(R.id.tv_collect));
        // The watcher lets onTextChanged collapse the description once the text set from the
        // detail response wraps.
        shopDescribeView.addTextChangedListener(new UltimateTextWatcher(this));
        Compatible.compatSize(headerView.findViewById(R.id.iv_img),278);

        // Both arguments are required: s_shop_id is read with toString and i_shop_type is cast to
        // Integer, so a missing value throws.
        final Map<String, Object> params = getArgument("s_shop_id", "i_shop_type");
        shopId = params.get("s_shop_id").toString();
        // Sent without a position, so its response reaches the default branch of onConnComplete;
        // the shop type picks the path, e.g. type 2 gives base url + "/shop/TakeOut/shopDetail".
        openUrl(AppConfig.ServerUrl.baseUrl + "/shop" + getShopPath(((Integer) params.get("i_shop_type")).intValue()),
                new RequestParams(new String[]{"sess_id", "id"}, new String[]{getSessId(), shopId}));
        // Position 1 marks the review list response in onConnComplete.
        openUrl(AppConfig.ServerUrl.baseUrl + "/shop/ShopComment/index",
                new RequestParams(new String[]{"sess_id", "shop_id"}, new String[]{getSessId(), shopId}), 1);
    }

    @NonNull
    private String getShopPath(int shopType) {
        String shop;
        switch (shopType) {
            case 1:
                shop = "/Nearby/shopDetail";
                break;
            case 2:
                shop = "/TakeOut/shopDetail";
                break;
            default:
                shop = "/Market/shopDetail";
        }
        return shop;
    }

    @Override
    protected void convertItem(Map<String, Object> item, UltimateRecycleHolder holder, int position) {
        holder.setText(R.id.tv_nickname, item.get("user_name"));
        // An empty review text hides its view instead of leaving a blank line; the reply view is
        // hidden for every row whatever is_reply holds.
        if (UltimateUtils.isEmpty(item.get("content"))) {
            holder.setVisibility(R.id.tv_comment, View.GONE);
        } else {
            holder.setVisibility(R.id.tv_comment, View.VISIBLE);
            holder.setText(R.id.tv_comment, item.get("content"));
        }
        holder.setText(R.id.tv_date, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(item.get("add_time"))), "yyyy-MM-dd HH:mm"));
        holder.setVisibility(R.id.tv_reply, View.GONE);
        RatingBar ratingBar = (RatingBar) holder.getView(R.id.rating);
        // score is parsed from its string form, so a missing score throws.
        ratingBar.setRating(Float.valueOf(item.get("score").toString()));
        GridView gridView = (GridView) holder.getView(R.id.gv);
        // Each bind gives the row's grid a fresh adapter over that review's image list, so
        // recycled rows never keep another review's images.
        gridView.setAdapter(new ImageGridAdapter(getActivity(), JsonFormat.formatArray(item.get("images")), R.layout.lay_simple_imageview));
        gridView.setOnItemClickListener(new ImageItemClickListener());
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_goods_review_item;
    }

    @Override
    public void onConnComplete(String result, int typePosition, Object[] postPosition) {
        Map<String, Object> details;
        switch (typePosition) {
            case 1:
                Map<String, Object> json = JsonFormat.formatJson(result, "ret", "page");
                Map<String, Object> page = JsonFormat.formatJson(json.get("page"), "total", "curPage");
                List<Map<String, Object>> lists = JsonFormat.formatArray(json.get("ret"), "id", "shop_id",
                        "user_name", "user_id", "user_photo", "order_id", "goods_id", "content", "images",
                        "is_reply", "reply", "score", "reply_time", "add_time", "status");
                // More than three reviews shows only the first three plus a footer with id
                // tv_temp; e.g. with 5 reviews, rows 0 to 2 are shown and tapping the footer opens
                // the full review list in onClick.
                if (lists.size() > 3) {
                    TextView textView = new CompatTextView(getActivity());
                    textView.setText("查看更多评论");
                    textView.setPadding(0, ((int) ScreenInfo.dip2Px(10)), 0, ((int) ScreenInfo.dip2Px(10)));
                    textView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
                    textView.setBackgroundColor(Color.WHITE);
                    textView.setTextSize(50);
                    textView.setTextColor(getResources().getColor(R.color.c_676767));
                    textView.setOnClickListener(this);
                    textView.setId(R.id.tv_temp);
                    textView.setGravity(Gravity.CENTER);
                    addFooterView(textView);
                    insertAllData(lists.subList(0, 3),true);

                } else {
                    insertAllData(lists,true);
                }
                // The header count uses the page total from the server, not the number of rows
                // shown here.
                setText(getHeaderView().findViewById(R.id.tv_comments), String.format("宝贝评价(%s)", page.get("total")));
                break;
            // Any position other than 1, 3 and 4 is handled as the shop-detail response.
            default:
                details = JsonFormat.formatJson(result, "id", "shop_name", "shop_logo", "address", "mobile",
                        "open_time", "close_time", "longitude", "latitude", "exchange_rate", "shop_money",
                        "total_money", "score", "is_delivery", "delivery_price", "send_price", "delivery_info",
                        "goods_total", "shop_info","is_collect","shop_discount");
                longitude = UltimateUtils.isEmpty(details.get("longitude")) ? "0" : details.get("longitude").toString();
                latitude = UltimateUtils.isEmpty(details.get("latitude")) ? "0" : details.get("latitude").toString();
                mobile = UltimateUtils.isEmpty(details.get("mobile")) ? "" : details.get("mobile").toString();
                View headerView = getHeaderView();
                setText(headerView.findViewById(R.id.tv_shop_name), details.get("shop_name"));
                setText(headerView.findViewById(R.id.tv_operation_time), details.get("open_time") + "~" + details.get("close_time"));
                setText(shopDescribeView, details.get("shop_info"));
                setText(addressView, details.get("address"));
                setText(headerView.findViewById(R.id.tv_service_phone), getString(R.string.text_f_shop_service, mobile));
                // Counts as collected only when is_collect equals the Integer 1.
                collected = details.get("is_collect").equals(1);
                setText(collectView, collected?getString(R.string.text_have_collect):getString(R.string.text_collect));
                collectView.setSelected(collected);

                // When delivery is "on", the minimum order and delivery fee are shown; otherwise
                // the delivery row is made INVISIBLE, keeping its space in the layout.
                if (details.get("is_delivery").equals("on")) {
                    setText(headerView.findViewById(R.id.tv_up_to_send), getString(R.string.text_f_money_send, details.get("send_price")));
                    setText(headerView.findViewById(R.id.tv_distribution_money), getString(R.string.text_f_shipping_fee, details.get("delivery_price")));
                } else {
                    setViewVisible(headerView.findViewById(R.id.lin_delivery_info),View.INVISIBLE);
                }
                UltimateImageLoaderHelper.loadImage(details.get("shop_logo").toString(), (ImageView) headerView.findViewById(R.id.iv_img), UltimateImageLoaderHelper.LoadType.HTTP);
                List<Map<String, Object>> discounts = JsonFormat.formatArray(details.get("shop_discount"), "content", "type");
                // jj collects full-reduction tiers, sj gift tiers and mj the free-delivery tier;
                // each starts with an icon string and a space, and further tiers are joined with
                // ";".
                StringBuilder jj = new StringBuilder(),sj = new StringBuilder(),mj = new StringBuilder();
                for (Map<String, Object> discount : discounts) {
                    // Discount types other than "1", "2" and "3" are skipped.
                    switch (discount.get("type").toString()){
                        case "1":
                            // Each cut tier adds one part, e.g. tiers (100, 10) and (200, 30) give
                            // icon + " 满100减10;满200减30".
                            List<Map<String, Object>> jlist = JsonFormat.formatArray(discount.get("content"), "full","cut");
                            for (Map<String, Object> o : jlist) {
                                if(jj.length()<=0){
                                    jj.append(getString(R.string.text_ic_full_reduction_1)).append(" ");
                                }else{
                                    jj.append(";");
                                }
                                jj.append(String.format("满%s减%s",o.get("full"),o.get("cut")));
                            }
                            break;
                        case "2":
                            List<Map<String, Object>> mlist = JsonFormat.formatArray(discount.get("content"), "full", "free");
                            // Only the first free-delivery tier is shown, even when the list holds
                            // several.
                            if(!UltimateUtils.isListEmpty(mlist)){
                                mj.append(getString(R.string.text_ic_full_free_1)).append(" ");
                                mj.append(String.format("满%s免配送费",mlist.get(0).get("full")));
                            }
                            break;
                        case "3":
                            List<Map<String, Object>> slist = JsonFormat.formatArray(discount.get("content"), "full", "goods_name");
                            for (Map<String, Object> o : slist) {
                                if(sj.length()<=0){
                                    sj.append(getString(R.string.text_ic_full_send_1)).append(" ");
                                }else{
                                    sj.append(";");
                                }
                                sj.append(String.format("满%s赠送%s",o.get("full"),o.get("goods_name")));
                            }
                            break;
                    }
                }
                // With no discount of any type, the whole activity section is hidden; otherwise
                // each line is shown only if its builder has text.
                if(UltimateUtils.isAllEmpty(jj,sj,mj)){
                    setViewVisible(headerView.findViewById(R.id.lin_shop_activities),View.GONE);
                }else{
                    setViewVisible(headerView.findViewById(R.id.lin_shop_activities),View.VISIBLE);
                    if(jj.length()>0){
                        setViewVisible(headerView.findViewById(R.id.tv_reduction),View.VISIBLE);
                        // The two span sets split the text at index 1: the icon character in [0,
                        // 1) gets the highlight color and size 50, the rest in [1, length) gets
                        // grey and size 40.
                        UltimateViewHelper.setTextSpanSet(findViewById(R.id.tv_reduction), jj,
                                new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan, new int[]{0,1},new int[]{1,jj.length()},new int[]{getResources().getColor(R.color.c_ff635b),getResources().getColor(R.color.c_999999)},new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}),
                                new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan,new int[]{0,1},new int[]{1,jj.length()},new int[]{50,40},new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}));
                    }else{
                        setViewVisible(headerView.findViewById(R.id.tv_reduction),View.GONE);
                    }
                    if(sj.length()>0){
                        setViewVisible(headerView.findViewById(R.id.tv_send),View.VISIBLE);
                        UltimateViewHelper.setTextSpanSet(headerView.findViewById(R.id.tv_send), sj,
                                new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan, new int[]{0,1},new int[]{1,sj.length()},new int[]{getResources().getColor(R.color.c_18b4ed),getResources().getColor(R.color.c_999999)},new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}),
                                new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan,new int[]{0,1},new int[]{1,sj.length()},new int[]{50,40},new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}));
                    }else{
                        setViewVisible(headerView.findViewById(R.id.tv_send),View.GONE);
                    }
                    if(mj.length()>0){
                        setViewVisible(headerView.findViewById(R.id.tv_free),View.VISIBLE);
                        UltimateViewHelper.setTextSpanSet(headerView.findViewById(R.id.tv_free), mj,
                                new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan, new int[]{0,1},new int[]{1,mj.length()},new int[]{getResources().getColor(R.color.c_2aae84),getResources().getColor(R.color.c_999999)},new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}),
                                new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan,new int[]{0,1},new int[]{1,mj.length()},new int[]{50,40},new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}));
                    }else{
                        setViewVisible(headerView.findViewById(R.id.tv_free),View.GONE);
                    }
                }
                break;
            case 4:
                // The delete and add responses set the state without reading the result, so the
                // label flips whenever such a response arrives.
                collected = false;
                collectView.setText(R.string.text_collect);
                collectView.setSelected(false);
                break;
            case 3:
                collected = true;
                collectView.setText(R.string.text_have_collect);
                collectView.setSelected(true);
                break;
        }
    }

    @Override
    public void onLeftClickListener(){
        // With a target fragment, the current collect label is returned under s_collect with
        // request code 17 and RESULT_OK so the caller can update its list; without one, the page
        // just pops itself.
        if(getTargetFragment()!=null){
            Intent intent = new Intent();
            intent.putExtra("s_collect",collectView.getText());
            setResult(17,Activity.RESULT_OK,intent);
        }else{
            popBackStack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of the back key is consumed, so the collect label is returned the same
        // way as with the left button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onLeftClickListener();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_collect:
                // The same tap toggles: add when not collected, delete when collected, with
                // positions 3 and 4 routing the responses.
                if(!collected){
                    openUrl(AppConfig.ServerUrl.baseUrl + "/shop/Collect/add", new RequestParams(new String[]{"sess_id", "shop_id"}, new String[]{getSessId(), shopId}), 3);
                }else{
                    openUrl(AppConfig.ServerUrl.baseUrl + "/shop/Collect/delete", new RequestParams(new String[]{"sess_id", "shop_id"}, new String[]{getSessId(), shopId}), 4);
                }
                break;
            case R.id.tv_temp:
                replaceFragment(new GoodsReviewFragment().setArgument(new String[]{"s_shop_id"}, new Object[]{shopId}),true);
                break;
            case R.id.tv_more:
                TextView textView = (TextView) v;
                // The mode is read from the label text: the "more" label expands the description
                // to all lines, any other label collapses it back to one ellipsized line.
                if (textView.getText().equals(getString(R.string.text_more))) {
                    shopDescribeView.setSingleLine(false);
                    shopDescribeView.setEllipsize(null);
                    textView.setText(getString(R.string.text_shrink));
                } else {
                    shopDescribeView.setEllipsize(TextUtils.TruncateAt.END);
                    shopDescribeView.setSingleLine(true);
                    textView.setText(getString(R.string.text_more));
                }
                break;
            case R.id.rl_service_phone:
                UltimateService.callDial(getActivity(),mobile);
                break;
            case R.id.lin_address_group:
                // Before the detail response arrives the coordinates are still null, so the tap is
                // ignored; afterwards missing coordinates are sent as "0".
                if(latitude==null||longitude==null){
                    break;
                }
                replaceFragment(new BaiduMapFrag().setArgument(new String[]{"s_baidu_map_type", "d_latitude", "d_longitude","s_address"}, new Object[]{"s_map_type_navi", latitude, longitude ,addressView.getText().toString()}),true);
            default:
                break;
        }
    }

    @Override
    public void onTextChanged(Editable s, boolean isChanged) {
        // Runs after each text change; once the description wraps past one line, the more toggle
        // appears and the text collapses to one ellipsized line.
        if (shopDescribeView.getLineCount() > 1) {
            moreView.setVisibility(View.VISIBLE);
            shopDescribeView.setEllipsize(TextUtils.TruncateAt.END);
            shopDescribeView.setSingleLine(true);
        }
    }

    /**
     * Binds one review's image list into its grid, loading each address over HTTP as a T_300
     * thumbnail into the cell's ImageView.
     */
    private class ImageGridAdapter extends CommonAdapter {
        ImageGridAdapter(Context context, List<?> list, int resId) {
            super(context, list, resId);
        }

        @Override
        public void convert(Object item, Holder h, int position) {
            Compatible.compatSize(h.getContentView(),172);
            h.setImageViewByAddress(item, ((ImageView) h.getContentView()), UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        }
    }

    /**
     * Opens the full-screen image viewer with the whole list of the tapped grid's adapter and the
     * tapped position, so the viewer starts at the tapped image.
     */
    private class ImageItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            startActivity(DisplayImageActivity.class, new String[]{"c_data", "s_data_type", "i_load_type", "i_position"}
                    , new Object[]{((CommonAdapter) parent.getAdapter()).getDatum(), "data_list"
                            , UltimateImageLoaderHelper.LoadType.HTTP.ordinal(), position},false);
        }
    }
}
