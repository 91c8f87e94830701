/*
 * Lists take-out shops under a two-tab dropdown: one tab sets the sort order and the other a
 * promotion filter. initEvent builds both option lists, attaches the ExpandTabView as a parallax
 * header and registers this fragment for row taps, refresh and both tab callbacks. Picking an
 * option in onSelect cancels pending requests, stores its type in sortType or filterType and calls
 * openUrl, which posts both values as left and right. onConnComplete hands the parsed shops to the
 * list, and onConnError clears it. convertItem binds each shop row and folds its discount array
 * into up to three coloured promotion lines; tapping a row opens ShopPagerFrag for that shop.
 */
package com.solmeza.ztx.shopping.detail;

import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestManager;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.view.ExpandTabView;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 外卖店铺列表
 */
public class TakeOutShopListFrag extends UltimateMaterialRecyclerFrag implements ExpandTabView.OnExpandListSelectListener, ExpandTabView.OnExpandRecyclerDataChangeObserver, OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener {
    /**
     * Dropdown header with two tabs: index 0 shows sortList and index 1 shows filterList, and
     * onSelect relies on that order.
     */
    private ExpandTabView tabView;
    /**
     * Sort options; each map holds icon, iconColor, text and type, and the chosen type is sent to
     * the server as left.
     */
    private List<Map<String, Object>> sortList;
    /**
     * Filter options with the same keys; the chosen type is sent as right.
     */
    private List<Map<String, Object>> filterList;

    /**
     * Types last picked in onSelect; both stay null until the user picks an option in that tab.
     */
    private String sortType;
    private String filterType;

    /**
     * Fills both option lists. It must run before the tab view is built, because initEvent reads
     * the first entry of each list for the tab titles.
     */
    private void initTabData() {
        sortList = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("icon", getString(R.string.text_ic_order_1));
        // An iconColor of 0 means no colour of its own, so onChange draws the icon in c_343434;
        // all three sort entries use that default.
        map.put("iconColor", 0);
        map.put("text", "综合排序");
        map.put("type", "all");
        sortList.add(map);
        map = new HashMap<>();
        map.put("icon", getString(R.string.text_ic_edit_money_1));
        map.put("iconColor", 0);
        map.put("text", "起送价最低");
        map.put("type", "send_low");
        sortList.add(map);
        map = new HashMap<>();
        map.put("icon", getString(R.string.text_ic_gift_1));
        map.put("iconColor", 0);
        map.put("text", "配送费最低");
        map.put("type", "delivery_low");
        sortList.add(map);

        filterList = new ArrayList<>();
        map = new HashMap<>();
        // First filter, labelled 全部商家, has an empty icon and an empty type string.
        map.put("icon", "");
        map.put("iconColor", 0);
        map.put("text", "全部商家");
        map.put("type", "");
        filterList.add(map);
        map = new HashMap<>();
        map.put("icon", getString(R.string.text_ic_full_reduction_1));
        // Each later filter carries its own icon colour, which onChange uses instead of the
        // default.
        map.put("iconColor", getResources().getColor(R.color.c_ff635b));
        map.put("text", "满减优惠");
        map.put("type", "full_cut");
        filterList.add(map);
        map = new HashMap<>();
        map.put("icon", getString(R.string.text_ic_full_send_1));
        map.put("iconColor", getResources().getColor(R.color.c_18b4ed));
        map.put("text", "满送活动");
        map.put("type", "full_give");
        filterList.add(map);
        map = new HashMap<>();
        map.put("icon", getString(R.string.text_ic_full_free_1));
        map.put("iconColor", getResources().getColor(R.color.c_2aae84));
        map.put("text", "满免配送费");
        map.put("type", "full_free");
        filterList.add(map);
        map = new HashMap<>();
        map.put("icon", getString(R.string.text_ic_shop_free_1));
        map.put("iconColor", getResources().getColor(R.color.c_18b4ed));
        map.put("text", "免配送费");
        map.put("type", "delivery_free");
        filterList.add(map);
        map = new HashMap<>();
        map.put("icon", getString(R.string.text_ic_shop_zero_1));
        map.put("iconColor", getResources().getColor(R.color.c_18b4ed));
        map.put("text", "0元起送");
        map.put("type", "send_zero");
        filterList.add(map);
        map = new HashMap<>();
        map.put("icon", getString(R.string.text_ic_shop_ticket_1));
        map.put("iconColor", getResources().getColor(R.color.c_18b4ed));
        map.put("text", "支持发票");
        map.put("type", "has_invoice");
        filterList.add(map);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_take_out_item;
    }

    @Override
    public void buildEmptyView() {
        // Shown when the list has no rows; text1 in the simple layout carries the no-shops
        // message.
        setEmptyView(R.layout.lay_simple_textview);
        ((TextView) getEmptyView().findViewById(R.id.text1)).setText("暂无外卖店铺");
        showEmptyView();
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // This fragment also serves as the row-click, refresh, dropdown data and dropdown
        // selection listener.
        setOnItemClickListener(this);
        setOnRefreshListener(this);

        // The option lists must exist before addTab and setExpandData read them below.
        initTabData();
        tabView = new ExpandTabView(getActivity());
        tabView.setTabTextColorStateList(getResources().getColorStateList(R.color.bg_selector_state_18b4ed_to_999999));
        // Tab titles start as the first option of each list, 综合排序 and 全部商家, and onSelect replaces
        // them.
        tabView.addTab((String) sortList.get(0).get("text"));
        tabView.addTab((String) filterList.get(0).get("text"));
        tabView.setOnExpandDataChangeObserver(this);
        tabView.setOnExpandListSelectListener(this);
        // One item layout per tab, given in the same order as the two data lists passed next.
        tabView.setExpandItemRes(new int[]{R.layout.lay_surrounding_list_popup_item}, new int[]{R.layout.lay_surrounding_list_popup_item});
        tabView.setExpandData(sortList, filterList);

        addParallaxHeaderView(tabView);
        // The header is sized after it is added to the list, with compatHeight(134).
        Compatible.compatHeight(tabView, 134);
    }

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
    }

    /**
     * Protected and non-final, so a subclass may override it to request another list while reusing
     * this binding.
     */
    protected String getListUrl() {
        return AppConfig.ServerUrl.baseUrl + "/shop/TakeOut/index";
    }

    @Override
    public void onConnComplete(String response, int requestCode, Object... args) {
        // The parent's handling runs first. The whole response is then read as a shop array and
        // passed to insertAllData with true on every reply, the same form ShopReviewListFrag uses
        // after a refresh.
        super.onConnComplete(response, requestCode, args);
        List<Map<String, Object>> out = JsonFormat.formatArray(response, new String[]{
                "id",
                "shop_name",
                "shop_logo",
                "address",
                "comment_count",
                "comment_sum",
                "is_delivery",
                "send_price",
                "delivery_price",
                "delivery_info",
                "score",
                "order_count",
                "shop_discount",
                "shop_flag"
        });
        insertAllData(out, true);
    }

    @Override
    public void onConnError(String error, int requestCode, Object... args) {
        // On a failed request the refresh indicator stops and the rows are cleared, so no results
        // from an earlier sort or filter stay on screen.
        onRefreshComplete();
        clearData();
    }

    @Override
    public void openUrl() {
        // Request code 1; sends sess_id with the chosen sort type as left and the filter type as
        // right.
        openUrl(getListUrl(), 1, new RequestParams(new String[]{"sess_id", "left", "right"}, new String[]{getSessId(), sortType, filterType}), false);
    }

    @Override
    public void onRecycleItemClickListener(Object object, View itemView, int position, long id, int viewType) {
        Map<String, Object> item = (Map<String, Object>) object;
        // Opens the shop page with the row's id as s_shop_id; true is passed to replaceFragment.
        replaceFragment(new ShopPagerFrag().setArgument(new String[]{"s_shop_id"}, new Object[]{item.get("id")}), true);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh sends the request again with the current sort and filter.
        openUrl();
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        // The logo view is sized to 300 by 240 through Compatible before the T_100 thumbnail loads
        // into it.
        Compatible.compatSize(holder.getView(R.id.iv_img), 300, 240);
        Map<String, Object> data = (Map<String, Object>) item;
        holder.setImageViewByAddress(data.get("shop_logo"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_100);
        holder.setText(R.id.tv_title, data.get("shop_name"));
        holder.setText(R.id.tv_sales_volume, getString(R.string.text_f_sales_volume, data.get("order_count")));

        // Characters 0 to 3 (起送价) are grey c_999999 and the rest is red c_fb4e44. Example: a price
        // of 20 gives 起送价 ¥20, seven characters long, so the red span runs from 3 to 7.
        String sendText = String.format("起送价 ¥%s", data.get("send_price"));
        holder.setForegroundColorSpanText(R.id.tv_up_to_send, sendText, new int[]{0, 3}, new int[]{3, sendText.length()}, new int[]{getResources().getColor(R.color.c_999999), getResources().getColor(R.color.c_fb4e44)}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE});

        // The same split applies to the delivery fee: 配送费 is also three characters, so the grey
        // span again ends at index 3.
        sendText = String.format("配送费 ¥%s", data.get("delivery_price"));
        holder.setForegroundColorSpanText(R.id.tv_distribution_money, sendText, new int[]{0, 3}, new int[]{3, sendText.length()}, new int[]{getResources().getColor(R.color.c_999999), getResources().getColor(R.color.c_fb4e44)}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE});

        ((RatingBar) holder.getView(R.id.rating)).setRating(Float.valueOf(data.get("score").toString()));

        // Each discount has a type and a content array. Type 1 holds full/cut tiers, 2 holds
        // full/free, 3 holds full/goods_name, and any other type is skipped.
        List<Map<String, Object>> preferentialList = JsonFormat.formatArray(data.get("shop_discount"), new String[]{"content", "type"});
        // p1 collects type 1, p2 type 3 and p3 type 2. Each starts with an icon string and a
        // space, and the spans below colour and size only index 0 as that icon.
        StringBuilder p1 = new StringBuilder();
        StringBuilder p2 = new StringBuilder();
        StringBuilder p3 = new StringBuilder();
        for (Map<String, Object> preferential : preferentialList) {
            String type = preferential.get("type").toString();
            switch (type) {
                case "1":
                    List<Map<String, Object>> preferentialItemList = JsonFormat.formatArray(preferential.get("content"), new String[]{"full", "cut"});
                    for (Map<String, Object> item2 : preferentialItemList) {
                        // The icon goes only before the first tier, and later tiers follow a ';'.
                        // Example: tiers 30/5 and 50/10 give the icon, a space, then 满30减5;满50减10.
                        if (p1.length() <= 0) {
                            p1.append(getString(R.string.text_ic_full_reduction_1));
                            p1.append(" ");
                        } else {
                            p1.append(";");
                        }
                        p1.append(String.format("满%s减%s", item2.get("full"), item2.get("cut")));
                    }
                    break;
                case "2":
                    List<Map<String, Object>> item2 = JsonFormat.formatArray(preferential.get("content"), new String[]{"full", "free"});
                    // Only the first free-delivery tier is shown, and only when the content array
                    // is not empty.
                    if (!UltimateUtils.isListEmpty(item2)) {
                        p3.append(getString(R.string.text_ic_full_free_1));
                        p3.append(" ");
                        p3.append(String.format("满%s免配送费", item2.get(0).get("full")));
                    }
                    break;
                case "3":
                    preferentialItemList = JsonFormat.formatArray(preferential.get("content"), new String[]{"full", "goods_name"});
                    for (Map<String, Object> item3 : preferentialItemList) {
                        // Gift tiers follow the same pattern as p1: icon once, then entries joined
                        // by ';'.
                        if (p2.length() <= 0) {
                            p2.append(getString(R.string.text_ic_full_send_1));
                            p2.append(" ");
                        } else {
                            p2.append(";");
                        }
                        p2.append(String.format("满%s赠送%s", item3.get("full"), item3.get("goods_name")));
                    }
                    break;
            }
        }
        // Each promotion line is made visible only when it has text and hidden otherwise, so a
        // recycled row does not show another shop's promotion.
        if (p1.length() > 0) {
            holder.setVisibility(R.id.tv_reduction, View.VISIBLE);
            // Spans split at index 1: the icon at 0 gets colour c_ff635b and size 50, and the rest
            // is c_999999 at size 40. The p2 and p3 lines below use the same split with their own
            // icon colours.
            holder.setTextSpanSet(R.id.tv_reduction, p1, new UltimateViewHelper.TextSpanSet[]{
                            new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan, new int[]{0, 1}, new int[]{1, p1.length()}, new int[]{getResources().getColor(R.color.c_ff635b), getResources().getColor(R.color.c_999999)}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}),
                            new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan, new int[]{0, 1}, new int[]{1, p1.length()}, new int[]{50, 40}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}),
                    }
            );
        } else {
            holder.setVisibility(R.id.tv_reduction, View.GONE);
        }
        if (p2.length() > 0) {
            holder.setVisibility(R.id.tv_send, View.VISIBLE);

            holder.setTextSpanSet(R.id.tv_send, p2, new UltimateViewHelper.TextSpanSet[]{
                            new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan, new int[]{0, 1}, new int[]{1, p2.length()}, new int[]{getResources().getColor(R.color.c_18b4ed), getResources().getColor(R.color.c_999999)}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}),
                            new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan, new int[]{0, 1}, new int[]{1, p2.length()}, new int[]{50, 40}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}),
                    }
            );
        } else {
            holder.setVisibility(R.id.tv_send, View.GONE);
        }
        if (p3.length() > 0) {
            holder.setVisibility(R.id.tv_free, View.VISIBLE);

            holder.setTextSpanSet(R.id.tv_free, p3, new UltimateViewHelper.TextSpanSet[]{
                            new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan, new int[]{0, 1}, new int[]{1, p3.length()}, new int[]{getResources().getColor(R.color.c_2aae84), getResources().getColor(R.color.c_999999)}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}),
                            new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan, new int[]{0, 1}, new int[]{1, p3.length()}, new int[]{50, 40}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}),
                    }
            );
        } else {
            holder.setVisibility(R.id.tv_free, View.GONE);
        }
        // Shows the invoice icon when any flag has type "1"; otherwise the text is set to null,
        // which also clears text left on a recycled row.
        List<Map<String, Object>> flagList = JsonFormat.formatArray(data.get("shop_flag"), new String[]{"type"});
        boolean isFlagged = false;
        if (!UltimateUtils.isListEmpty(flagList)) {
            for (Map<String, Object> flag : flagList) {
                Object flagType = flag.get("type");
                // equals is called on the raw value, so the String "1" matches.
                if (flagType.equals("1")) {
                    holder.setText(R.id.tv_flag, getResources().getString(R.string.text_ic_shop_ticket_1));
                    isFlagged = true;
                    break;
                }
            }
            if (!isFlagged) {
                holder.setText(R.id.tv_flag, null);
            }
        } else {
            holder.setText(R.id.tv_flag, null);
        }
    }

    @Override
    public void onChange(Object item, Holder holder, int index, int currentTabIndex, int positionInCurrent) {
        Map<String, Object> data = (Map<String, Object>) item;
        holder.setText(R.id.tv_ic, data.get("icon"));
        // The cast needs iconColor to hold an Integer, as every entry in initTabData does; 0 falls
        // back to c_343434.
        int iconColor = (int) data.get("iconColor");
        holder.setTextColor(R.id.tv_ic, iconColor == 0 ? getResources().getColor(R.color.c_343434) : iconColor);
        holder.setText(R.id.text1, data.get("text"));
        holder.setTextSize(R.id.text1, 48);
        holder.setTextSize(R.id.tv_ic, 55);
    }

    @Override
    public void onSelect(List<Object> groupItem, int position) {
        // Pending requests for this fragment are cancelled first, so a reply for the previous
        // choice cannot arrive after the new one.
        RequestManager.cancelAll(this);
        // Only the first selected item is used, and its text becomes the title of the tab at
        // position.
        Map<String, Object> item = (Map<String, Object>) groupItem.get(0);
        tabView.setTabText((String) item.get("text"), position);
        Object type = item.get("type");
        // Position 0 is the sort tab and any other the filter tab, matching the order the tabs
        // were added in initEvent.
        if (position == 0) {
            sortType = type.toString();
        } else {
            filterType = type.toString();
        }
        openUrl();
    }
}
