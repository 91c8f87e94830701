/*
 * A paged list screen for the employment and entrepreneurship section, fed by
 * /government/venture/index. A refresh requests the list with no page parameter, and load-more
 * sends the stored nextPage. Each response is parsed into rows. An empty row list goes to
 * onConnError; otherwise nextPage is set to the returned page plus one, the old data is cleared
 * only when refreshing, and the new rows are appended. Tapping a row opens a web view for the
 * venture detail page, passing the session id and that row's venture_id.
 */
package com.solmeza.ztx.service.event;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.CustomItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.personal_center.WebViewFragment;

import java.util.List;
import java.util.Map;

public class VentureListFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener, com.marshalchen.ultimaterecyclerview.UltimateRecyclerView.OnLoadMoreListener {

    /**
     * Holds the page number after the last page received, as a string. It is null until the first
     * response with rows.
     */
    private String nextPage;

    @Override
    protected void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        Compatible.compatSize(holder.getView(R.id.tv_status), 146, 62);
        Map<String, Object> infoMap = (Map<String, Object>) data;
        holder.setText(R.id.tv_name, infoMap.get("title"));
        holder.setText(R.id.tv_status, infoMap.get("label"));
        // create_time must be a numeric Unix timestamp string, because Long.valueOf throws on
        // anything else. It is shown as yyyy.MM.dd after a prefix taken from a string resource.
        holder.setText(R.id.tv_date, new StringBuilder().append(getString(R.string.text_ic_time)).append(DateFormat.formatUnixDate(Long.valueOf(infoMap.get("create_time").toString()), "yyyy.MM.dd")));
    }

    @Override
    public void initFlexibleBar() {
        setFlexTitle("就业创业");
        setOnFlexibleClickListener();
    }

    @Override
    public void initEvent(Bundle saveBundle) {
        // The parent setup runs first so the list exists before listeners and decorations are
        // attached.
        super.initEvent(saveBundle);
        setOnLoadMoreListener(this);
        setOnRefreshListener(this);
        setOnItemClickListener(this);
        setListBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
        // The default divider is removed so that only the custom decoration is applied.
        removeCurrentItemDecoration();
        addItemDecoration(new CustomItemDecoration(getActivity(), 1, 13));
    }

    @Override
    public void buildEmptyView() {
        setEmptyView(R.layout.lay_empty_list);
        showEmptyView();
        ((TextView)getEmptyView().findViewById(R.id.text1)).setText("暂无信息");
    }

    @Override
    public void openUrl() {
        // With no page parameter this requests the first page. Refresh also uses it.
        openUrl(AppConfig.ServerUrl.baseUrl + "/government/venture/index",
                new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    public void onConnComplete(String result, int requestId, Object... params) {
        Map<String, Object> resultMap = JsonFormat.formatJson(result, new String[]{"page", "total", "list"});
        List<Map<String, Object>> listData = JsonFormat.formatArray(resultMap.get("list"), new String[]{"venture_id", "title", "label", "create_time"});
        // An empty page goes to the error path before nextPage changes or data is cleared, so
        // existing rows stay.
        if (UltimateUtils.isListEmpty(listData)) {
            onConnError(result, requestId, params);
            return;
        }
        // For example, a response with page "2" sets nextPage to "3".
        nextPage = String.valueOf(Integer.valueOf(resultMap.get("page").toString()) + 1);
        // Rows are cleared only on refresh, so a load-more response is appended after the existing
        // rows.
        if (isRefresh()) {
            onRefreshComplete();
            clearData();
        }
        insertAllData(listData);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_government_startup_item;
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        showOnLoadMore();
        // Same endpoint as openUrl, but sends nextPage to fetch the following page.
        openUrl(AppConfig.ServerUrl.baseUrl + "/government/venture/index",
                new RequestParams(new String[]{"sess_id", "page"}, new String[]{getSessId(), nextPage}), false);
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long viewType, int itemType) {
        Bundle bundle = new Bundle();
        // The keys and values arrays are appended to the web view's arguments, presumably as the
        // request parameters for the detail page.
        bundle.putStringArray("keys", new String[]{"sess_id", "venture_id"});
        bundle.putStringArray("values", new String[]{getSessId(), ((Map<String, Object>) data).get("venture_id").toString()});
        // The detail page reuses this screen's title.
        replaceFragment(new WebViewFragment().setArgument(new String[]{"s_title", "s_url"}, new Object[]{getFlexTitle(), AppConfig.ServerUrl.baseUrl + "/government/venture/venture_detail"}).appendArguments(bundle), true);
    }
}
