/*
 * Shows a two-tab list of hot-selling shops or hot-selling goods in a pull-to-refresh recycler
 * list. The segmented title built in initFlexibleBar sets currentTab. openUrl picks the endpoint
 * from currentTab, and onConnComplete parses the reply with the matching field list, tagging each
 * row with a view_type. getViewType, onCreateHolder and convertItem read that tag to choose the
 * layout and binding, and item clicks combine it with show_type to pick the next screen. Tapping
 * the unselected tab restyles both labels and reloads the list.
 */
package com.solmeza.ztx.shopping;

import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestManager;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.shopping.detail.ShopPagerFrag;

import java.util.List;
import java.util.Map;

/**
 * Tip：热卖商家、商品列表
 */
public class HotShopFragment extends RecommendShopFragment implements View.OnClickListener {
    /**
     * View-type codes. Each parsed row carries one of them under "view_type", and currentTab holds
     * one of them to mark the selected tab.
     */
    private final int SHOP_VIEW_TYPE = 10;
    private final int GOODS_VIEW_TYPE = 11;
    /**
     * Starts at 0, which matches neither type. initFlexibleBar sets it to SHOP_VIEW_TYPE, so
     * before that runs openUrl would take its goods branch.
     */
    private int currentTab = 0;
    private int pageIndex = 0;
    private TextView shopTab;
    private TextView goodsTab;

    @Override
    public void buildEmptyView() {
        super.buildEmptyView();
        ((TextView) recyclerView.getEmptyView().findViewById(R.id.text1)).setText("暂无热卖信息");
    }

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        // The shop tab starts selected, which matches the white left-corner background given to
        // shopTab below while goodsTab gets none.
        currentTab = SHOP_VIEW_TYPE;
        LinearLayout lay = new LinearLayout(getActivity());
        lay.setOrientation(LinearLayout.HORIZONTAL);
        lay.setBackgroundResource(R.drawable.bg_stroke_white_1_corner_4_solid_18b4ed);
        shopTab = new TextView(getActivity());
        shopTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(50));
        shopTab.setTextColor(getResources().getColor(R.color.c_18b4ed));
        shopTab.setPadding((int) ScreenInfo.dip2Px(20), (int) ScreenInfo.dip2Px(5), (int) ScreenInfo.dip2Px(20), (int) ScreenInfo.dip2Px(5));
        shopTab.setBackgroundResource(R.drawable.bg_stroke_white_1_left_corner_4_solid_white);
        shopTab.setText(R.string.text_selling_shop);
        // onClick switches on these tags, not on the views, so they must stay "shop" and "goods".
        shopTab.setTag("shop");
        goodsTab = new TextView(getActivity());
        goodsTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(50));
        goodsTab.setTextColor(Color.WHITE);
        goodsTab.setPadding((int) ScreenInfo.dip2Px(20), (int) ScreenInfo.dip2Px(5), (int) ScreenInfo.dip2Px(20), (int) ScreenInfo.dip2Px(5));
        goodsTab.setText(R.string.text_selling_goods);
        goodsTab.setTag("goods");
        lay.addView(shopTab);
        lay.addView(goodsTab);
        // Only these two labels are routed to this fragment's onClick.
        setOnClick(this,shopTab, goodsTab);
        setCustomFlexTitle(lay);
    }

    /**
     * Tip：加载网络数据
     */
    @Override
    public void openUrl() {
        // Pending requests for this fragment are cancelled first. onConnComplete picks its field
        // list from currentTab when a reply arrives, so a late reply for the previous tab would
        // otherwise be parsed as the new tab's data.
        RequestManager.cancelAll(this);
        // Any value other than SHOP_VIEW_TYPE, including the initial 0, requests the goods list.
        if (currentTab == SHOP_VIEW_TYPE) {
            openUrl(AppConfig.ServerUrl.baseUrl + "/shop/Hot/shop",
                    new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}),
                    Boolean.valueOf(false), new Object[0]);
        } else {
            openUrl(AppConfig.ServerUrl.baseUrl + "/shop/Hot/goods",
                    new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}),
                    Boolean.valueOf(false), new Object[0]);
        }
    }

    @Override
    public void onConnComplete(String result, int action, Object[] client) {
        recyclerView.onRefreshComplete();
        if (currentTab == SHOP_VIEW_TYPE) {
            // Field names read from each element of the shop reply array. score feeds the rating
            // bar and show_type feeds click routing.
            String[] protocol = new String[]{"id", "shop_name", "shop_logo", "address",
                    "score", "count", "comment_sum", "order_count", "show_type", "send_price", "sale_sum"};
            List<Map<String, Object>> shopData = JsonFormat.formatArray(result, protocol);
            for (Map<String, Object> item : shopData) {
                // getViewType unboxes this value, so every row must carry it before it reaches the
                // adapter.
                item.put("view_type", SHOP_VIEW_TYPE);
            }
            getAdapter().insertAll(shopData, true);
        } else {
            // Goods fields. shop_id and shop_cat_id are needed later to build the arguments for
            // the shop pager.
            String[] protocol = new String[]{"id", "shop_id", "title", "subtitle", "original_price",
                    "now_price", "home_img", "sale_count", "comment_count", "send_integral", "show_type", "shop_cat_id"};
            List<Map<String, Object>> goodsData = JsonFormat.formatArray(result, protocol);
            for (Map<String, Object> data : goodsData) {
                data.put("view_type", GOODS_VIEW_TYPE);
            }
            getAdapter().insertAll(goodsData, true);
        }

    }

    @Override
    public void onConnError(String result, int action, Object[] client) {
        recyclerView.onRefreshComplete();
        // On error the list is emptied, so the previous tab's rows are not left on screen under
        // the newly selected tab.
        adapter.removeAll();
    }

    /**
     * Tip：下拉刷新时不显示加载窗口
     */
    @Override
    public boolean isShowWindow(int action) {
        // Returns false while the list is being pulled to refresh, so that reload shows no loading
        // window. Other loads, such as a tab switch, show it.
        return !recyclerView.isRefresh();
    }

    /**
     * Tip：处理Item点击事件
     *
     * @param data     当前点击对象
     * @param view     当前点击view
     * @param position 当前相对position
     * @param id       Item id
     * @param viewType 当前ViewType
     */
    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int viewType) {
        Map<String, Object> item = (Map<String, Object>) data;
        // Shop rows: show_type "1" opens the shop centre with the row's id, and "2" and "3" both
        // open the shop pager with it. Any other value leaves the tap without effect.
        if (viewType == SHOP_VIEW_TYPE) {
            switch (item.get("show_type").toString()) {
                case "1":
                    replaceFragment(new ShopCenterFragment().setArgument(new String[]{"s_id"}, new Object[]{item.get("id")}), true);
                    break;
                case "2":
                    replaceFragment(new ShopPagerFrag().setArgument(new String[]{"s_shop_id"}, new Object[]{item.get("id")}), true);
                    break;
                case "3":
                    replaceFragment(new ShopPagerFrag().setArgument(new String[]{"s_shop_id"}, new Object[]{item.get("id")}), true);
                    break;
            }
        } else {
            // Goods rows: "1" opens goods detail with the goods id and its shop id. Every other
            // value falls to the default branch below.
            switch (item.get("show_type").toString()) {
                case "1":
                    replaceFragment(new GoodsDetailFragment().
                            setArgument(new String[]{"s_id", "s_shop_id"},
                                    new Object[]{item.get("id"), item.get("shop_id")}), true);
                    break;
                default:
                    // Opens the shop pager on the goods' shop. s_goods_list is a JSON array string
                    // holding one object built from this row, with goods_id, shop_cat_id and
                    // goods_number 1.
                    replaceFragment(new ShopPagerFrag().
                                    setArgument(new String[]{"s_shop_id", "s_goods_id", "s_cate_id", "s_goods_list"},
                                            new Object[]{item.get("shop_id"), item.get("id"), item.get("shop_cat_id"), JsonFormat.getJsonArray(JsonFormat.getJson(new String[]{"goods_id", "shop_cat_id", "goods_number"}, new Object[]{item.get("id"), item.get("shop_cat_id"), 1})).toString()}),
                            true);
                    break;
            }
        }
    }

    /**
     * Tip：如果是多种Item,请设置VIewTpye
     *
     * @param position
     * @param data
     */
    @Override
    public int getViewType(int position, Object data) {
        Map<String, Object> item = (Map<String, Object>) data;
        // Reads back the view_type tag set in onConnComplete. A row without the tag would fail on
        // unboxing here.
        return (int) item.get("view_type");
    }

    /**
     * Tip：多种Item处理
     *
     * @param parent
     * @param viewType
     */
    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType, UltimateRecycleAdapter adapter) {
        RecyclerView.ViewHolder holder;
        // SHOP_VIEW_TYPE gets the shop row layout, and every other type, meaning goods, gets the
        // goods row layout.
        if (viewType == SHOP_VIEW_TYPE) {
            holder = new UltimateRecycleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_surrounding_item, parent, false), adapter);
        } else {
            holder = new UltimateRecycleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_all_goods_item, parent, false), adapter);
        }
        return holder;
    }

    /**
     * Tip：ItemTpye不同，设置不同的数据、效果
     *
     * @param data
     * @param holder
     * @param position
     */
    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        if (holder.getItemViewType() == SHOP_VIEW_TYPE) {
            // Sizes the image view from 300 by 240 through Compatible.compatSize before the logo
            // is loaded into it.
            Compatible.compatSize(holder.getView(R.id.iv_shop_img), 300, 240);
            Map<String, Object> item = (Map<String, Object>) data;
            holder.setImageViewByAddress(item.get("shop_logo"), R.id.iv_shop_img, UltimateImageLoaderHelper.LoadType.HTTP, null);
            holder.setText(R.id.tv_shop_name, item.get("shop_name"));
            holder.setText(R.id.tv_comments, getString(R.string.text_f_comments, item.get("count")));
            holder.setText(R.id.tv_address, item.get("address"));
            holder.setVisibility(R.id.tv_distance, View.GONE);
            RatingBar ratingBar = (RatingBar) holder.getView(R.id.rating);
            // A missing or empty score shows 0 stars. Otherwise the text is parsed as a float, so
            // "4.5" gives 4.5 stars, and text that is not numeric throws NumberFormatException.
            ratingBar.setRating(Float.valueOf(isEmpty(item.get("score"))?"0":item.get("score").toString()));
        } else {
            Compatible.compatSize(holder.getView(R.id.iv_img), 278);
            Map<String, Object> item = (Map<String, Object>) data;
            holder.setImageViewByAddress(item.get("home_img"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_100);
            holder.setText(R.id.tv_goods_name, item.get("title"));
            holder.setText(R.id.tv_describe, item.get("subtitle"));
            // Prices are shown as the raw field text after a yuan sign, so an original_price of
            // "99.00" shows as "¥99.00".
            holder.setText(R.id.tv_old_price, "¥" + item.get("original_price"));
            holder.setText(R.id.tv_new_price, "¥" + item.get("now_price"));
            ((TextView) holder.getView(R.id.tv_old_price)).getPaint().setFlags(((TextView) holder.getView(R.id.tv_old_price)).getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.setText(R.id.tv_payments, getString(R.string.text_f_sold, item.get("sale_count")));
            holder.setText(R.id.tv_comments, getString(R.string.text_f_people_comments, item.get("comment_count")));
            holder.setText(R.id.tv_integral, getString(R.string.text_f_giving_integral, item.get("send_integral")));
        }
    }

    @Override
    public void onLeftClickListener() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the two tagged labels are registered, so the tag is always "shop" or "goods".
        switch (v.getTag().toString()) {
            case "shop":
                // Tapping the tab that is already selected does nothing, so no reload is issued.
                if (currentTab != SHOP_VIEW_TYPE) {
                    currentTab = SHOP_VIEW_TYPE;
                    shopTab.setTextColor(getResources().getColor(R.color.c_18b4ed));
                    goodsTab.setTextColor(getResources().getColor(android.R.color.white));
                    // The selected label gets blue text on the white rounded background, and the
                    // other label gets white text on a transparent background.
                    shopTab.setBackgroundResource(R.drawable.bg_stroke_white_1_left_corner_4_solid_white);
                    goodsTab.setBackgroundResource(android.R.color.transparent);
                    openUrl();
                }
                break;
            case "goods":
                if (currentTab != GOODS_VIEW_TYPE) {
                    currentTab = GOODS_VIEW_TYPE;
                    shopTab.setTextColor(getResources().getColor(android.R.color.white));
                    goodsTab.setTextColor(getResources().getColor(R.color.c_18b4ed));
                    shopTab.setBackgroundResource(android.R.color.transparent);
                    // Goods uses the right-corner variant, so the white highlight follows the
                    // pill's rounded edge on that side.
                    goodsTab.setBackgroundResource(R.drawable.bg_stroke_white_1_right_corner_4_solid_white);
                    openUrl();
                }
                break;

        }
    }
}
