/*
 * Shows the current session's submitted opinions as a list with pull-to-refresh and load-more.
 * openUrl fetches the first page and loadMore the next, both from the opinion index endpoint. Each
 * response records page + 1 as nextPage and hands the rows to insertDataCompat. Each row shows the
 * content and the creation time, plus the reply when reply_status is "2".
 */
package com.solmeza.ztx.service.event;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.List;
import java.util.Map;

public class MyOpinionFrag extends UltimateMaterialRecyclerFrag implements
		OnRefreshListener, com.marshalchen.ultimaterecyclerview.UltimateRecyclerView.OnLoadMoreListener {

	/**
	 * Page number, as text, that the next loadMore requests; it is overwritten by every response.
	 */
	private String nextPage;

	@Override
	public void initFlexibleBar() {
		setFlexTitle("我的意见");
		setOnFlexibleClickListener();
	}

	@Override
	public void initEvent(Bundle bundle) {
		super.initEvent(bundle);
		setOnRefreshListener(this);
		setOnLoadMoreListener(this);
	}

	@Override
	public void buildEmptyView() {
		setEmptyView(R.layout.lay_simple_textview);
		showEmptyView();
		((TextView) getEmptyView().findViewById(R.id.text1)).setText("暂无我的意见");
	}

	@Override
	public int getItemViewRes() {
		return R.layout.lay_my_house_hold_item;
	}

	@Override
	public void openUrl() {
		openUrl(AppConfig.ServerUrl.baseUrl + "/government/opinion/index",
				new RequestParams(new String[] { "sess_id" },
						new String[] { getSessId() }), false);
	}

	@Override
	public void onConnComplete(String result, int type, Object[] params) {
		Map<String, Object> formatMap = JsonFormat.formatJson(result,
				new String[] { "page", "list" });

		// For example, a response with page 3 sets nextPage to "4"; a non-numeric page throws
		// before any rows are inserted.
		nextPage = String.valueOf(Integer
				.valueOf(formatMap.get("page").toString()) + 1);

		List<Map<String, Object>> formatDataArray = JsonFormat
				.formatArray(
						formatMap.get("list"),
						new String[] { "opinion_id", "content", "create_time",
								"reply_status", "reply_content" });

		// Inserting the rows is left to insertDataCompat, which also gets the raw response and the
		// call details.
		insertDataCompat(formatDataArray, result, type, params);
	}

	@Override
	public void convertItem(Object object, UltimateRecycleHolder holder,
			int position) {
		Map<String, Object> model = (Map<String, Object>) object;
		holder.setText(R.id.tv_content, model.get("content"));
		// create_time is read as a Unix timestamp and shown in the yyyy.MM.dd HH:mm pattern; it
		// must be numeric text or Long.valueOf throws.
		holder.setText(
				R.id.tv_date,
				DateFormat.formatUnixDate(
						Long.valueOf(model.get("create_time").toString()),
						"yyyy.MM.dd HH:mm"));

		// Only the string "2" reveals the reply block. Any other value hides it, which also resets
		// a recycled row that last showed a replied item.
		if (model.get("reply_status").equals("2")) {
			holder.setVisibility(R.id.lin_temp, View.VISIBLE);
			holder.setText(R.id.tv_reviews, model.get("reply_content"));
		} else {
			holder.setVisibility(R.id.lin_temp, View.GONE);
		}
	}

	@Override
	public void onRefresh() {
		// A refresh repeats the first-page request, which carries no page parameter.
		openUrl();
	}

	@Override
	public void loadMore(int page, int pageSize) {
		showOnLoadMore();
		openUrl(AppConfig.ServerUrl.baseUrl + "/government/opinion/index",
				new RequestParams(new String[] { "sess_id", "page" },
						new String[] { getSessId(), nextPage }), false);
	}

}
