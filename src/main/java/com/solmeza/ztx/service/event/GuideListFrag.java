/*
 * Lists service guides that match a theme and a department chosen earlier. It reuses the parent
 * policy list's init, header, divider and row styling, and swaps the endpoint, the id key and the
 * empty text. The first page and every further page come from the guide search endpoint, sent with
 * the s_theme_id and s_department_id arguments. Each response advances nextPage, and tapping a row
 * opens the guide's detail page in a web view keyed by guide_id.
 */
package com.solmeza.ztx.service.event;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.personal_center.WebViewFragment;

import java.util.List;
import java.util.Map;

public class GuideListFrag extends PolicyListFrag {

	@Override
	public void initFlexibleBar() {
		// super runs first so the bar's click listener from the parent chain is wired, then the
		// title is replaced.
		super.initFlexibleBar();
		setFlexTitle("办事指南");
	}

	@Override
	public void buildEmptyView() {
		super.buildEmptyView();
		((TextView) getEmptyView().findViewById(R.id.text1)).setText("暂无办事指南");
	}

	@Override
	public int getItemViewRes() {
		return R.layout.lay_simple_textview;
	}

	@Override
	public void openUrl() {
		// Both argument values are turned into strings with toString(), so they must be non-null
		// by the time this request is built.
		Map<String, Object> argument = getArgument(new String[] {
				"s_theme_id", "s_department_id" });
		openUrl(AppConfig.ServerUrl.baseUrl + "/government/guide/search",
				new RequestParams(new String[] { "sess_id", "theme_id",
						"department_id" }, new String[] { getSessId(),
						argument.get("s_theme_id").toString(),
						argument.get("s_department_id").toString() }), false);
	}

	@Override
	public void onConnComplete(String result, int type, Object[] params) {
		Map<String, Object> formatMap = JsonFormat.formatJson(result,
				new String[] { "page", "list" });

		// The next page is the server-reported page plus one, e.g. page 1 gives nextPage "2",
		// which loadMore sends; a non-numeric page throws NumberFormatException here.
		nextPage = String.valueOf(Integer
				.valueOf(formatMap.get("page").toString()) + 1);

		List<Map<String, Object>> formatDataArray = JsonFormat.formatArray(
				formatMap.get("list"), new String[] { "guide_id", "title" });

		// An empty page is routed to onConnError instead of being inserted, so neither the rows
		// nor the refresh state are touched on this path.
		if (UltimateUtils.isListEmpty(formatDataArray)) {
			onConnError(result, type, params);
			return;
		}

		// 下拉刷新的话, 清空原先数据.
		if (isRefresh()) {
			onRefreshComplete();
			clearData();
		}
		// When this is not a refresh, the rows are appended after those already shown, which is
		// how loadMore pages accumulate.
		insertAllData(formatDataArray);
	}

	@Override
	public void loadMore(int page, int pageSize) {
		showOnLoadMore();

		Map<String, Object> argument = getArgument(new String[] {
				"s_theme_id", "s_department_id" });
		// Same request as openUrl, plus the page parameter taken from the last response.
		openUrl(AppConfig.ServerUrl.baseUrl + "/government/guide/search",
				new RequestParams(new String[] { "sess_id", "theme_id",
						"department_id", "page" }, new String[] {
						getSessId(), argument.get("s_theme_id").toString(),
						argument.get("s_department_id").toString(), nextPage }),
				false);
	}

	@Override
	public void onRecycleItemClickListener(Object model, View view,
			int position, long id, int type) {
		// The detail page gets its query as index-aligned keys and values arrays, so sess_id pairs
		// with the session and guide_id with the tapped row's id.
		Bundle bundle = new Bundle();
		bundle.putStringArray("keys", new String[] { "sess_id", "guide_id" });
		bundle.putStringArray(
				"values",
				new String[] { getSessId(),
						((Map<String, Object>) model).get("guide_id")
								.toString() });
		// The detail page is opened with this screen's bar title and the guide detail URL, and the
		// keys/values bundle is appended to those arguments.
		replaceFragment(
				new WebViewFragment().setArgument(
						new String[] { "s_title", "s_url" },
						new Object[] {
								getFlexTitle(),
								AppConfig.ServerUrl.baseUrl
										+ "/government/guide/guide_detail" })
						.appendArguments(bundle), true);
	}
}
