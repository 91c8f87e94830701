/*
 * Shows a sticky-header list of forums fetched from the server, with joined forums and recommended
 * forums grouped under two headers. openUrl posts the session id to the forum list endpoint, and
 * onConnComplete merges the two JSON arrays into one data source. Each row is tagged with a header
 * name and an attention flag (1 joined, 0 recommended), and genHeaderId groups rows by that flag.
 * Tapping "attention" on a recommended row sends an add-forum request with code 1, and its
 * completion reloads the list. Tapping a row opens the forum detail with request code 11, and its
 * result also reloads.
 */
package com.solmeza.ztx.neighbor.postbar;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.ui.UltimateStickyHeaderListFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.neighbor.SocialActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PostBarListFragment extends UltimateStickyHeaderListFrag implements AdapterView.OnItemClickListener, OnRefreshListener {

	@Override
	public int getHeaderItemViewRes() {
		return R.layout.lay_post_bar_header;
	}

	@Override
	public boolean getFlexibleVisibility() {
		return false;
	}

	@Override
	public void buildEmptyView() {
		setEmptyView(R.layout.lay_simple_textview);
		((TextView) getEmptyView().findViewById(R.id.text1)).setText("暂无贴吧信息");
	}

	@Override
	public void openUrl() {
		openUrl(AppConfig.ServerUrl.baseUrl + "/sns/forum/getForum", new RequestParams(new String[] { "sess_id" }, new String[] { getSessId() }), false);
	}

	@Override
	public void initFlexibleBar() {
	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);
		setOnItemClickListener(this);
		setOnRefreshListener(this);
		setBackgroundColor(Color.WHITE);
	}

	@Override
	public void onConnComplete(String url, int code, Object[] obj) {
		// Code 1 is the add-forum reply and only triggers a reload; any other code is treated as
		// the forum list reply.
		switch (code) {
		case 1:
			openUrl();
			break;

		default:
			onRefreshComplete();
			Map<String, Object> map = JsonFormat.formatJson(url, new String[] { "my_forum", "recommend_forum" });
			List<Map<String, Object>> dataSource = new ArrayList<Map<String, Object>>();
			// Both arrays are read with the same seven keys, so joined and recommended rows have
			// one shape and bind through the same convertItem.
			List<Map<String, Object>> myPostBar = JsonFormat.formatArray(map.get("my_forum"), new String[] { "forumid", "title", "create_time", "total_number", "today_number", "add_number", "image" });
			if (!UltimateUtils.isListEmpty(myPostBar)) {
				for (Map<String, Object> _m : myPostBar) {
					// Every joined row stores the same header text formatted with the joined
					// count, e.g. with 3 joined forums each row's headerName is built from 3.
					_m.put("headerName", getString(R.string.text_f_join, myPostBar.size()));
					// Stored as an Integer, which convertItem relies on when it casts this value
					// back.
					_m.put("attention", 1);// 已关注
					dataSource.add(_m);
				}
			}
			List<Map<String, Object>> recommendPostBar = JsonFormat.formatArray(map.get("recommend_forum"), new String[] { "forumid", "title", "create_time", "total_number", "today_number", "add_number", "image" });
			if (!UltimateUtils.isListEmpty(recommendPostBar)) {
				for (Map<String, Object> _m : recommendPostBar) {
					_m.put("headerName", getString(R.string.text_recommend_post_bar));
					_m.put("attention", 0);// 未关注
					dataSource.add(_m);
				}
			}
			// Joined rows are added before recommended ones, so the group with header id 1 comes
			// first and the group with id 0 follows.
			insertAllData(dataSource, true);
			break;
		}
	}

	@Override
	public boolean isShowWindow(int reqCode) {
		// The add-forum request shows the window in addition to whatever the superclass already
		// shows.
		return reqCode == 1 || super.isShowWindow(reqCode);
	}

	@Override
	public int getItemViewRes() {
		return R.layout.lay_post_bar_child;
	}

	@Override
	protected long genHeaderId(Object item, int index) {
		// Rows with equal attention flags share one header, so there are at most two groups.
		return Integer.valueOf(((Map<String, Object>) item).get("attention").toString());
	}

	@Override
	protected void convertItem(Object item, Holder viewHolder, int index) {
		Compatible.compatSize(viewHolder.getView(R.id.iv_post), 130);
		final Map<String, Object> temp = (Map<String, Object>) item;
		viewHolder.setText(R.id.tv_post_name, temp.get("title"));
		viewHolder.setText(R.id.tv_member, getString(R.string.text_f_member_num, temp.get("add_number")));
		viewHolder.setText(R.id.tv_topic, getString(R.string.text_f_topic, temp.get("today_number")));
		viewHolder.setImageViewByAddress(temp.get("image"), R.id.iv_post, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
		// Joined forums hide the attention button; INVISIBLE keeps its space so row layouts stay
		// aligned.
		if (((Integer) temp.get("attention")) == 1) {// 已关注
			viewHolder.setVisibility(R.id.tv_attention, View.INVISIBLE);
		} else {// 未关注
			viewHolder.setVisibility(R.id.tv_attention, View.VISIBLE);
			// temp is final so the listener sends this row's forumid; the button is hidden on
			// joined rows, so only recommended rows can reach this listener.
			viewHolder.getView(R.id.tv_attention).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openUrl(AppConfig.ServerUrl.baseUrl + "/sns/forum/addForum", new RequestParams(new String[] { "sess_id", "forumid" }, new String[] { getSessId(), temp.get("forumid").toString() }), 1);
				}
			});
		}
	}

	@Override
	protected void convertHeaderItem(Object item, Holder viewHolder, int index) {
		// Every row in a group carries the same headerName, so the header text is the same
		// whichever row of the group it is built from.
		viewHolder.setText(R.id.tv_post_status, ((Map<String, Object>) item).get("headerName"));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Matches the request code passed in onItemClick; the list reloads whatever resultCode the
		// detail screen returns.
		case 11:// 来自贴吧详情
			openUrl();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Forum id, title and attention flag are passed as strings, so the detail screen receives
		// "1" or "0" rather than an Integer.
		Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
		((UltimateFragment) getParentFragment()).startActivityForResult(SocialActivity.class, new String[] { "what_ultimate_key", "ultimate_jump_class", "s_id", "s_name", "s_attention" }, new Object[] { "key_ultimate_frag_jump", PostBarFragment.class, map.get("forumid").toString(),
				map.get("title").toString(), map.get("attention").toString() }, 11);
	}

	@Override
	public void onRefresh() {
		// Refetches the list; the default branch of onConnComplete ends the refresh indicator when
		// the reply arrives.
		openUrl();
	}
}
