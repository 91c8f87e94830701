/*
 * Shows a server-supplied list of extra services as round colored tiles, and opens the tapped
 * service in a web view. openUrl posts the session id to the conservice index endpoint.
 * onConnComplete ends the refresh indicator and inserts the parsed array into the adapter, each
 * element a map of funcid, name, icon, bgcolor and url. convertItem draws each map, and
 * onRecycleItemClickListener forwards its url and name to WebViewFragment.
 */
package com.solmeza.ztx.service;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.Map;

public class MoreServiceFrag extends NotifyListFragment {

	@Override
	public void initFlexibleBar() {
		setFlexTitle(getString(R.string.text_more_service));
		setOnFlexibleClickListener();
	}

	@Override
	public void openUrl() {
		openUrl(AppConfig.ServerUrl.baseUrl + "/service/conservice/index", new RequestParams(new String[] { "sess_id" }, new String[] { getSessId() }));
	}

	/**
	 * Left empty, so this screen builds no view of its own for an empty list.
	 */
	@Override
	public void buildEmptyView() {
	}

	@Override
	public int getItemViewRes() {
		return R.layout.lay_service_more_item;
	}

	@Override
	public void convertItem(Object bean, UltimateRecycleHolder holder, int position) {
		// Sizes the tile container to 132 in Compatible's scale before its oval background is set.
		Compatible.compatSize(holder.getView(R.id.rl_temp), 132);

		Map<String, Object> info = (Map<String, Object>) bean;

		ShapeDrawable mStatusDrawable = new ShapeDrawable();
		mStatusDrawable.setShape(new OvalShape());
		// bgcolor must be a string Color.parseColor accepts, such as #RRGGBB; a missing key or
		// another format throws here and stops the binding.
		mStatusDrawable.getPaint().setColor(Color.parseColor(info.get("bgcolor").toString()));

		holder.setBackgroundDrawable(R.id.rl_temp, mStatusDrawable);
		holder.setText(R.id.tv_service_name, info.get("name"));
		holder.setTypeFace(R.id.tv_ic_service, info.get("icon").toString());
	}

	@Override
	public void onRecycleItemClickListener(Object bean, View parent, int viewType, long itemId, int position) {
		Map<String, Object> info = (Map<String, Object>) bean;
		replaceFragment(
				new WebViewFragment().setArgument(new String[] { "s_url", "s_name" }, new Object[] { info.get("url"), info.get("name") }), true);
	}

	@Override
	public void onConnComplete(String result, int requestId, Object[] connArg) {
		recyclerView.onRefreshComplete();
		adapter.insertAll(JsonFormat.formatArray(result, "funcid", "name", "icon", "bgcolor", "url"), true);
	}

}
