/*
 * Reshapes the announcement list into a text-only list of policies. It keeps the parent's header,
 * refresh and click wiring, adds a second header, swaps the divider and fetches from the policy
 * index endpoint. Empty pages go to onConnError, a refresh clears the old rows before inserting,
 * and a tapped row opens policy_detail in a web view keyed by policy_id. GuideListFrag extends it,
 * reusing the row styling and init while replacing the requests and the id key.
 */
package com.solmeza.ztx.service.event;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.recycleview.CustomItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.personal_center.WebViewFragment;

import java.util.List;
import java.util.Map;

public class PolicyListFrag extends NotifyListFrag {

	/**
	 * Protected so GuideListFrag can set and send it; the parent's nextPage is private and
	 * separate from this one.
	 */
	protected String nextPage;

	@Override
	public void initEvent(Bundle bundle) {
		super.initEvent(bundle);
		// A second, unsized header is added after the spacer that super.initEvent set up.
		addHeaderView(new View(getActivity()));
		// The current decoration is removed first, so the custom divider below replaces it instead
		// of being drawn alongside it.
		removeCurrentItemDecoration();
		// 1: 纵向分隔线
		addItemDecoration(new CustomItemDecoration(getActivity(),
				1, 13, getResources().getColor(
						R.color.c_f5f5f5)));
	}

	@Override
	public int getItemViewRes() {
		return R.layout.lay_simple_textview;
	}

	@Override
	public void openUrl() {
		openUrl(AppConfig.ServerUrl.baseUrl + "/government/policy/index",
				new RequestParams(new String[] { "sess_id" },
						new String[] { getSessId() }), false);
	}

	@Override
	public void onConnComplete(String result, int type, Object[] params) {
		Map<String, Object> formatMap = JsonFormat.formatJson(result,
				new String[] { "page", "list" });

		nextPage = String.valueOf(Integer
				.valueOf(formatMap.get("page").toString()) + 1);

		List<Map<String, Object>> formatDataArray = JsonFormat.formatArray(
				formatMap.get("list"), new String[] { "policy_id", "title" });

		// An empty list is treated as an error rather than inserted, so neither the rows nor the
		// refresh state change on this path.
		if (UltimateUtils.isListEmpty(formatDataArray)) {
			onConnError(result, type, params);
			return;
		}

		// 下拉刷新的话, 清空原先数据.
		if (isRefresh()) {
			onRefreshComplete();
			clearData();
		}
		insertAllData(formatDataArray);
	}

	@Override
	public void convertItem(Object object, UltimateRecycleHolder holder,
			int position) {
		Map<String, Object> model = (Map<String, Object>) object;
		TextView view = (TextView) holder.getView(R.id.text1);
		// The styling is reapplied on every bind because rows use the generic lay_simple_textview
		// layout, the same one the parent uses for its empty view.
		Compatible.compatHeight(view, 241);
		view.setBackgroundColor(Color.WHITE);
		view.setTextSize(50);
		view.setGravity(Gravity.TOP);
		view.setMaxLines(2);
		view.setEllipsize(TextUtils.TruncateAt.END);
		holder.setPadding(view, 13, 10, 13, 10);
		holder.setText(view, model.get("title"));
	}

	@Override
	public void loadMore(int page, int pageSize) {
		showOnLoadMore();
		// Only the page parameter differs from openUrl.
		openUrl(AppConfig.ServerUrl.baseUrl + "/government/policy/index",
				new RequestParams(new String[] { "sess_id", "page" },
						new String[] { getSessId(), nextPage }), false);
	}

	@Override
	public void onRecycleItemClickListener(Object model, View view,
			int position, long id, int type) {
		// Uses the same keys/values convention as the announcement list, with policy_id as the
		// second key.
		Bundle bundle = new Bundle();
		bundle.putStringArray("keys",
				new String[] { "sess_id", "policy_id" });
		bundle.putStringArray(
				"values",
				new String[] { getSessId(),
						((Map<String, Object>) model).get("policy_id")
								.toString() });
		replaceFragment(
				new WebViewFragment().setArgument(
						new String[] { "s_title", "s_url" },
						new Object[] {
								getFlexTitle(),
								AppConfig.ServerUrl.baseUrl
										+ "/government/policy/policy_detail" })
						.appendArguments(bundle), true);
	}

}
