/*
 * Provides a search screen for shops and goods. It has a search box in the title bar, a list of
 * past queries above the results, and a result list with sticky headers grouped as shops, then
 * goods. Past queries are stored as one comma-joined string under "s_record" in the "user_info"
 * preference. Each typed search appends to that string, and loading it splits the string and drops
 * duplicates. The keyboard search action, the right title button and a tap on a history row all
 * post the same request. onConnComplete flattens the reply into one list tagged with pId 5 for
 * shops and 6 for goods, and that tag drives holder choice, binding, header grouping and click
 * routing. Typing toggles the button and hides or refills the history.
 */
package com.solmeza.ztx.shopping;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.InputHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.CompatSearchView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bellebex.ultimatefram.view.textview.UltimateTextWatcher;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.neighbor.group.MyGroupsFrag;
import com.solmeza.ztx.shopping.detail.ShopPagerFrag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tip：搜索商家、商品
 */
public class ShopSearchFragment extends MyGroupsFrag implements View.OnClickListener, TextView.OnEditorActionListener, CompatSearchView.OnCancelListener, UltimateTextWatcher.OnTextChangedListener {

    /**
     * Created in initFlexibleBar and dereferenced in initEvent, so initFlexibleBar must have run
     * before initEvent.
     */
    private CompatSearchView searchView;
    private SearchHistoryAdapter historyAdapter;
    /**
     * Backing list of historyAdapter. It holds the stored queries without duplicates, in
     * first-seen order.
     */
    private List<String> history;
    /**
     * List header holding the history ListView and its clear control. It is hidden when there is
     * no history and whenever a search starts.
     */
    private View historyHeader;

    /**
     * Left empty, so no empty view is built for the result list.
     */
    @Override
    public void buildEmptyView() {
    }

    /**
     * 默认开启悬浮view响应式效果
     *
     * @return false 关闭
     */
    @Override
    public boolean getFlexibleVisibility() {
        return true;
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // The right button starts disabled on a grey background. onTextChanged enables it and
        // turns it blue once the box has text.
        setFlexBackgroundColor(Color.WHITE);
        setFlexLeftTextColor(getResources().getColor(R.color.c_676767));
        setFlexRightText("搜索");
        setFlexRightTextColor(Color.WHITE);
        getFlexibleBar().getRightTextView().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_corner_4_solid_999999));
        setFlexRightTextEnable(false);
        // Layout params and padding are applied after the background, because a new background
        // drawable can replace a view's padding. onTextChanged repeats the same steps after each
        // background change.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 5, 30, 5);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        getFlexibleBar().getRightTextView().setLayoutParams(lp);
        getFlexibleBar().getRightTextView().setGravity(Gravity.CENTER);
        getFlexibleBar().getRightTextView().setPadding((int) ScreenInfo.dip2Px(15), (int) ScreenInfo.dip2Px(8), (int) ScreenInfo.dip2Px(15), (int) ScreenInfo.dip2Px(8));

        history = new ArrayList<String>();

        searchView.addTextChangedListener(new UltimateTextWatcher(this));
        searchView.setSearchViewBackgroundResource(R.drawable.bg_corner_4_solid_f5f5f5);
        searchView.setHint("请输入商品名、商家名");

        String s = (String) getPreference("user_info", "s_record").get("s_record");

        // A stored record of "bag,shoes,bag" splits into three entries, which the loop below
        // reduces to ["bag","shoes"]. An empty record splits into [""].
        String[] split = s.split(",");
        Collections.addAll(history, split);
        // remove("") drops only the first empty entry. For example, it clears the single [""] left
        // by an empty record, which hides the header below, or the middle entry of "a,,b".
        history.remove("");

        // 遍历删除重复值
        for (int i = 0; i < history.size() - 1; i++) {
            // Later copies of history[i] are removed while scanning from the end. The first
            // occurrence stays, and each removal only shifts indices that have already been
            // visited.
            for (int j = history.size() - 1; j > i; j--) {
                if (history.get(j).equals(history.get(i))) {
                    history.remove(j);
                }
            }
        }

        // Pull-to-refresh is turned off. openUrl is empty here, so results come only from explicit
        // searches.
        setRefreshEnable(false);

        historyHeader = LayoutInflater.from(getActivity()).inflate(R.layout.lay_search_header_item, null);

        // The header is always added and only hidden, so onTextChanged can make it visible again
        // later.
        addHeaderView(historyHeader);

        if (isEmpty(history)) {
            historyHeader.setVisibility(View.GONE);
        }
        ListView lv = (ListView) historyHeader.findViewById(R.id.lv);

        historyAdapter = new SearchHistoryAdapter(getActivity(), history, R.layout.lay_searchfrag_list_item);
        lv.setAdapter(historyAdapter);
        // Only the clear control tv_empty is registered, so onClick always means "clear the
        // history".
        setOnClick(this, historyHeader.findViewById(R.id.tv_empty));

    }

    @Override
    public void onClick(View v) {
        // Stores an empty record, then hides the header and empties the list, so both the stored
        // and the shown history are cleared.
        editPreference("user_info", new String[]{"s_record"}, new Object[]{""});
        historyHeader.setVisibility(View.GONE);
        historyAdapter.clear();
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void openUrl() {
    }

    @Override
    public boolean isShowWindow(int action) {
        // The loading window is always shown, because every request here comes from an explicit
        // search.
        return true;
    }

    @Override
    public void initFlexibleBar() {
        FragmentActivity activity = getActivity();
        LinearLayout lay = new LinearLayout(activity);
        lay.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        lay.setOrientation(LinearLayout.VERTICAL);
        lay.setGravity(Gravity.CENTER);
        searchView = new CompatSearchView(activity);
        searchView.setCancelVisibility(View.GONE);
        searchView.setBackgroundColor(Color.WHITE);
        lay.setPadding((int) ScreenInfo.dip2Px(50), 0, (int) ScreenInfo.dip2Px(80), 0);
        lay.addView(searchView);
        LayoutInflater.from(activity).inflate(R.layout.lay_simple_ultimate_refresh_recycle_view, lay, true);
        searchView.setOnCancelClickListener(this);
        searchView.setOnEditorActionListener(this);
        // The keyboard is opened as soon as the title bar is built, so typing can start at once.
        InputHelper.showInput(searchView);
        setOnFlexibleClickListener();
        setCustomFlexTitle(lay);
    }

    /**
     * Binds each stored query to a row. Tapping a row fills the box with that query and searches
     * it, but does not append it to the stored record.
     */
    private class SearchHistoryAdapter extends CommonAdapter {

        public SearchHistoryAdapter(Context context, List mData, int layoutId) {
            super(context, mData, layoutId);
        }

        @Override
        public void convert(final Object item, Holder holder, int position) {
            holder.setText(R.id.text1, item);
            holder.setOnClickListener(R.id.lin_item, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    historyHeader.setVisibility(View.GONE);
                    searchView.setText((String) item);
                    // Uses the same URL, params and action 1 as the other two search paths.
                    // onConnComplete ignores the action, so all three replies are parsed the same
                    // way.
                    openUrl(AppConfig.ServerUrl.baseUrl + "/shop/Index/search",
                            new RequestParams(new String[]{"sess_id", "key"},
                                    new String[]{getSessId(), (String) item}),
                            Integer.valueOf(1), new Object[0]);
                }
            });
        }
    }

    @Override
    public void onCancel() {
        // The search view's cancel behaves like the back button.
        onLeftClickListener();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handle = false;
        // Only the keyboard's search action runs a search. Returning false for other actions
        // leaves them to the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            doSearch(v);
            handle = true;
        }
        return handle;
    }

    @Override
    public void onRightClickListener() {
        historyHeader.setVisibility(View.GONE);
        // Same request as doSearch, but it reads the query from searchView instead of from the
        // TextView that raised the editor action.
        openUrl(AppConfig.ServerUrl.baseUrl + "/shop/Index/search",
                new RequestParams(new String[]{"sess_id", "key"},
                        new String[]{getSessId(), searchView.getText()}),
                Integer.valueOf(1), new Object[0]);
        String s = (String) getPreference("user_info", "s_record").get("s_record");
        // Appends the query to the stored record. An empty record becomes just the query;
        // otherwise a comma is added, so "bag" plus "shoes" gives "bag,shoes". Duplicates are kept
        // in storage and dropped when the record is loaded.
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(s)) {
            sb.append(searchView.getText());
        } else {
            sb.append(s).append(",");
            sb.append(searchView.getText());
        }

        editPreference("user_info", new String[]{"s_record"}, new Object[]{sb});
    }

    protected void doSearch(TextView v) {
        historyHeader.setVisibility(View.GONE);
        openUrl(AppConfig.ServerUrl.baseUrl + "/shop/Index/search",
                new RequestParams(new String[]{"sess_id", "key"},
                        new String[]{getSessId(), v.getText().toString()}),
                Integer.valueOf(1), new Object[0]);
        // Same record update as onRightClickListener: an empty record becomes just the query, and
        // any other record gets a comma before the query.
        String s = (String) getPreference("user_info", "s_record").get("s_record");
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(s)) {
            sb.append(v.getText().toString());
        } else {
            sb.append(s).append(",");
            sb.append(v.getText().toString());
        }
        editPreference("user_info", new String[]{"s_record"}, new Object[]{sb});
    }

    @Override
    public int getItemViewRes() {
        // Returns 0 because onCreateHolder inflates the layout by view type.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType, UltimateRecycleAdapter adapter) {
        RecyclerView.ViewHolder holder;
        // pId 5 means shop rows, which use the shop layout. Every other pId, meaning 6 for goods,
        // uses the goods layout.
        if (viewType == 5) {
            holder = new UltimateRecycleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_surrounding_item, parent, false), adapter);
        } else {
            holder = new UltimateRecycleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_shopping_lv_item, parent, false), adapter);
        }
        return holder;
    }

    @Override
    protected int getViewType(int position, Object data) {
        Map<String, Object> item = (Map<String, Object>) data;
        // Reads back the pId set in onConnComplete. This is the view type that onCreateHolder,
        // convertItem and the click handler switch on.
        return (int) item.get("pId");
    }

    @Override
    public void onConnComplete(String result, int action, Object[] client) {
        // only is the flat row list given to the adapter. needHeaderMap maps the row index where a
        // group begins to that group's title.
        List<Map<String, Object>> only = new ArrayList<Map<String, Object>>();
        Map<Integer, Object> needHeaderMap = new HashMap<Integer, Object>();
        String[] protocol = new String[]{"shop", "goods"};
        // The reply is an object holding a "shop" array and a "goods" array, each parsed below
        // with its own field list.
        Map<String, Object> realData = JsonFormat.formatJson(result, protocol);
        protocol = new String[]{"id", "shop_name", "shop_logo", "address", "show_type"};
        List<Map<String, Object>> shopData = JsonFormat.formatArray(realData.get("shop"), protocol);
        protocol = new String[]{"id", "shop_id", "title", "subtitle", "shop_cat_id", "original_price", "now_price", "home_img", "show_type"};
        List<Map<String, Object>> goodsData = JsonFormat.formatArray(realData.get("goods"), protocol);

        // When both arrays are empty a toast is shown. The list stays as onTextChanged last
        // cleared it.
        if (UltimateUtils.isListEmpty(shopData) && UltimateUtils.isListEmpty(goodsData)) {
            sendMessage(null, "暂无数据", null, MessageHandler.WHAT_TOAST);
        } else {
            // 商家在前、商品在后，各自带一个分组头
            needHeaderMap.put(only.size(), "商家");
            for (Map<String, Object> data : shopData) {
                // pId selects the holder, binding, header id and click route for the row. pName is
                // the text its header shows.
                data.put("pId", 5);
                data.put("pName", "商家");
            }
            only.addAll(shopData);
            // The key is the index of the first goods row. With 2 shops and 3 goods, the map is
            // {0:"商家", 2:"商品"} over 5 rows. With no shops both keys are 0, so this put replaces
            // the shop title. With no goods the key equals the list length.
            needHeaderMap.put(only.size(), "商品");
            for (Map<String, Object> data : goodsData) {
                data.put("pId", 6);
                data.put("pName", "商品");
            }
            only.addAll(goodsData);
            adapter.insertAll(only, needHeaderMap, true);
        }
    }

    @Override
    public long convertHeaderItemId(int pos, Object sticky) {
        Map<String, Object> item = (Map<String, Object>) sticky;
        // The header id is the pId, so all shop rows share one header group and all goods rows
        // share another.
        return (long) (int) item.get("pId");
    }

    @Override
    public void convertHeaderItem(Object sticky, UltimateRecycleHolder holder, int pos) {
        // The title comes from the adapter's row at pos, not from the sticky argument.
        Map<String, Object> item = (Map<String, Object>) getAdapter().getItem(pos);
        holder.setText(R.id.tv_post_status, item.get("pName"));
        // A clickable header consumes taps itself instead of passing them to the view underneath.
        holder.getContentView().setClickable(true);
    }

    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        // Only type 6 is bound as goods. Every other type is bound with the shop fields.
        if (holder.getItemViewType() == 6) {
            Compatible.compatSize(holder.getView(R.id.iv_img), 344, 276);
            Map<String, Object> item = (Map<String, Object>) data;
            holder.setText(R.id.tv_goods_name, item.get("title"));
            holder.setText(R.id.tv_describe, item.get("subtitle"));
            // The current price is shown as the raw field text, with no currency sign added.
            holder.setText(R.id.tv_new_price, item.get("now_price"));
            holder.setImageViewByAddress(item.get("home_img"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_100);
            holder.setVisibility(R.id.tv_has_sales, View.GONE);
        } else {
            Compatible.compatSize(holder.getView(R.id.iv_shop_img), 300, 240);
            Map<String, Object> item = (Map<String, Object>) data;
            holder.setImageViewByAddress(item.get("shop_logo"), R.id.iv_shop_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_100);
            holder.setText(R.id.tv_shop_name, item.get("shop_name"));
            holder.setText(R.id.tv_address, item.get("address"));
            RatingBar ratingBar = (RatingBar) holder.getView(R.id.rating);
            // The rating is fixed at 5, because the search reply's shop fields include no score.
            ratingBar.setRating(5);
        }

    }

    @Override
    public void onRecycleItemClickListener(Object item, View v, int position, long id, int viewType) {

        Map<String, Object> data = (Map<String, Object>) item;
        // show_type must equal the String "1" or "2". Any other value, including a non-String one,
        // leaves the tap without effect. Goods rows (type 6) open the goods, or its shop's page.
        if (viewType == 6) {
            if (data.get("show_type").equals("1")) {
                replaceFragment(new GoodsDetailFragment().setArgument(new String[]{"s_id", "s_shop_id"}, new Object[]{data.get("id"), data.get("shop_id")}), true);
            } else {
                replaceFragment(new ShopPagerFrag().setArgument(new String[]{"s_shop_id"}, new Object[]{data.get("shop_id")}), true);
            }
        } else if (data.get("show_type").equals("1")) {
            replaceFragment(new ShopCenterFragment().setArgument(new String[]{"s_id"}, new Object[]{data.get("id")}), true);
        } else if (data.get("show_type").equals("2")) {
            replaceFragment(new ShopPagerFrag().setArgument(new String[]{"s_shop_id"}, new Object[]{data.get("id")}), true);
        }

    }

    @Override
    public void onTextChanged(Editable s, boolean empty) {
        // Every text change clears the current results and the history adapter, so old rows do not
        // stay on screen while typing.
        adapter.clear();
        historyAdapter.clear();
        // Empty box: the button is disabled and turned grey again, and the history is reloaded
        // from the stored record.
        if (empty) {
            setFlexRightTextEnable(false);
            getFlexibleBar().getRightTextView().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_corner_4_solid_999999));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 5, 30, 5);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            getFlexibleBar().getRightTextView().setLayoutParams(lp);
            getFlexibleBar().getRightTextView().setGravity(Gravity.CENTER);
            getFlexibleBar().getRightTextView().setPadding((int) ScreenInfo.dip2Px(15), (int) ScreenInfo.dip2Px(8), (int) ScreenInfo.dip2Px(15), (int) ScreenInfo.dip2Px(8));

            Map<String, Object> sh = getPreference("user_info", "s_record");
            if (!isEmpty(sh.get("s_record"))) {
                historyHeader.setVisibility(View.VISIBLE);
                // The stored queries are appended to history, and the loop below removes every
                // duplicate, including any entry that was already in the list.
                String[] split = ((String) sh.get("s_record")).split(",");
                Collections.addAll(history, split);

                // 遍历删除重复值
                for (int i = 0; i < history.size() - 1; i++) {
                    for (int j = history.size() - 1; j > i; j--) {
                        if (history.get(j).equals(history.get(i))) {
                            history.remove(j);
                        }
                    }
                }
                // The adapter is notified only after the list has been refilled and deduplicated.
                historyAdapter.notifyDataSetChanged();
            }
        } else {
            // Non-empty box: the history is hidden, and the button is enabled and turned blue.
            historyHeader.setVisibility(View.GONE);
            setFlexRightTextEnable(true);
            getFlexibleBar().getRightTextView().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_corner_4_solid_18b4ed));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 5, 30, 5);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            getFlexibleBar().getRightTextView().setLayoutParams(lp);
            getFlexibleBar().getRightTextView().setGravity(Gravity.CENTER);
            getFlexibleBar().getRightTextView().setPadding((int) ScreenInfo.dip2Px(15), (int) ScreenInfo.dip2Px(8), (int) ScreenInfo.dip2Px(15), (int) ScreenInfo.dip2Px(8));
        }
    }
}
