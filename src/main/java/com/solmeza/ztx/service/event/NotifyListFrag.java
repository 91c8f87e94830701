/*
 * Lists announcements with a thumbnail and a title, pages through the notify index endpoint, and
 * opens a tapped item's detail page in a web view. openUrl and onRefresh fetch the first page, and
 * loadMore sends the nextPage taken from the previous response. onConnComplete formats the rows
 * and passes them to insertDataCompat. PolicyListFrag extends this class, and GuideListFrag
 * extends it in turn; both inherit its init, header and item-click wiring.
 */
package com.solmeza.ztx.service.event;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.personal_center.WebViewFragment;

import java.util.List;
import java.util.Map;

public class NotifyListFrag extends UltimateMaterialRecyclerFrag implements
		OnRefreshListener, UltimateRecycleAdapter.OnItemClickListener,
		com.marshalchen.ultimaterecyclerview.UltimateRecyclerView.OnLoadMoreListener {

	/**
	 * Private, so subclasses that page keep their own nextPage field rather than sharing this one.
	 */
	private String nextPage;

	@Override
	public void initFlexibleBar() {
		// Only wires the bar's click listener; no title is set here.
		setOnFlexibleClickListener();
	}

	@Override
	public void initEvent(Bundle bundle) {
		super.initEvent(bundle);
		setOnRefreshListener(this);
		// A blank view in the divider colour is added as a header, then given full width and a
		// height of 13 dp converted to pixels, acting as a spacer above the first item.
		View view = new View(getActivity());
		view.setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
		addHeaderView(view);
		getHeaderView().setLayoutParams(
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						(int) ScreenInfo.dip2Px(13)));
		setOnLoadMoreListener(this);
		setOnItemClickListener(this);
	}

	@Override
	public void buildEmptyView() {
		setEmptyView(R.layout.lay_simple_textview);
		showEmptyView();
		((TextView) getEmptyView().findViewById(R.id.text1)).setText("暂无公告");
	}

	@Override
	public int getItemViewRes() {
		return R.layout.lay_government_notify_item;
	}

	@Override
	public void openUrl() {
		openUrl(AppConfig.ServerUrl.baseUrl + "/government/notify/index",
				new RequestParams(new String[] { "sess_id" },
						new String[] { getSessId() }), false);

	}

	@Override
	public void onConnComplete(String result, int type, Object[] params) {
		Map<String, Object> formatMap = JsonFormat.formatJson(result,
				new String[] { "page", "list" });

		// The reported page is parsed and incremented for the next loadMore; it is kept as a
		// String because RequestParams takes String arrays.
		nextPage = String.valueOf(Integer
				.valueOf(formatMap.get("page").toString()) + 1);

		List<Map<String, Object>> formatDataArray = JsonFormat.formatArray(
				formatMap.get("list"),
				new String[] { "notify_id", "title", "image" });

		insertDataCompat(formatDataArray, result, type, params);
	}

	@Override
	public void convertItem(Object object, UltimateRecycleHolder holder,
			int position) {
		// The image view is resized through Compatible on every bind, before the picture is loaded
		// into it.
		Compatible.compatSize(holder.getView(R.id.iv_img), 270, 170);
		Map<String, Object> model = (Map<String, Object>) object;
		holder.setImageViewByAddress(model.get("image"), R.id.iv_img,
				UltimateImageLoaderHelper.LoadType.HTTP,
				UltimateImageLoaderHelper.THUMBNAIL.T_500);
		holder.setText(R.id.text1, model.get("title"));
	}

	@Override
	public void onRefresh() {
		openUrl();
	}

	@Override
	public void loadMore(int page, int pageSize) {
		showOnLoadMore();
		// Differs from openUrl only by the page parameter.
		openUrl(AppConfig.ServerUrl.baseUrl + "/government/notify/index",
				new RequestParams(new String[] { "sess_id", "page" },
						new String[] { getSessId(), nextPage }), false);
	}

	@Override
	public void onRecycleItemClickListener(Object model, View view,
			int position, long id, int type) {
		// keys and values are index-aligned arrays that reach WebViewFragment through
		// appendArguments; notify_id comes from the tapped row's map.
		Bundle bundle = new Bundle();
		bundle.putStringArray("keys", new String[] { "sess_id", "notify_id" });
		bundle.putStringArray(
				"values",
				new String[] { getSessId(),
						((Map<String, Object>) model).get("notify_id")
								.toString() });
		// The detail page shows this screen's current bar title.
		replaceFragment(
				new WebViewFragment().setArgument(
						new String[] { "s_title", "s_url" },
						new Object[] {
								getFlexTitle(),
								AppConfig.ServerUrl.baseUrl
										+ "/government/notify/gov_detail" })
						.appendArguments(bundle), true);
	}
}
