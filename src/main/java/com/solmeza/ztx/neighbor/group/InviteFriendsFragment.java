/*
 * Lists friends who can be invited to a group and lets the user pick several before sending one
 * join request. Tapping a row toggles its position in selectedMembers, which maps position to
 * mobile, and adds or removes a round avatar in a horizontal strip placed as a parallax header.
 * Tapping an avatar in the strip also deselects that friend. The right title text shows the count
 * and, when pressed, posts all picked mobiles comma-joined to joinGroup. onConnComplete handles
 * both the friend list reply and the join reply, telling them apart by resultCode.
 */
package com.solmeza.ztx.neighbor.group;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper.LoadType;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper.THUMBNAIL;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class InviteFriendsFragment extends FriendListFragment implements View.OnClickListener {

	/**
	 * Holds the row of selected avatars inside the header scroll view built in initEvent.
	 */
	private LinearLayout selectedContainer;
	/**
	 * Keyed by adapter row position, with the friend's mobile as the value; convertItem and the
	 * confirm action both read it.
	 */
	private Map<Integer, Object> selectedMembers;
	/**
	 * Caches one avatar view per position, so re-selecting a friend reuses the view instead of
	 * inflating and loading it again.
	 */
	private Map<Integer, ImageView> selectedViews;

	@Override
	public void initFlexibleBar() {
		setOnFlexibleClickListener();
		setFlexTitle(R.string.text_invite_friends);
		setFlexRightText("确定");
		// Confirm stays disabled until the first friend is picked.
		setFlexRightTextEnable(false);
		getFlexibleBar().getRightTextView().setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// The click and bind handlers call get on these maps, so they must exist before any row is
		// tapped or bound.
		selectedMembers = new HashMap<>();
		selectedViews = new HashMap<>();
	}

	@Override
	public boolean getFlexibleVisibility() {
		return true;
	}

	@Override
	public void buildEmptyView() {
	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);
		HorizontalScrollView selectedContainerScroll = new HorizontalScrollView(getActivity());
		selectedContainerScroll.setHorizontalScrollBarEnabled(false);
		selectedContainer = new LinearLayout(getActivity());
		selectedContainer.setOrientation(LinearLayout.HORIZONTAL);
		selectedContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		selectedContainer.setGravity(Gravity.CENTER_VERTICAL);
		selectedContainerScroll.addView(selectedContainer);
		// Refresh is turned off, and the long-click listener on rows is cleared.
		setRefreshEnable(false);
		addParallaxHeaderView(selectedContainerScroll);
		setOnItemLongClickListener(null);
	}

	@Override
	public void openUrl() {
		openUrl(AppConfig.ServerUrl.baseUrl + "/sns/hxgroupTwo/inviteUserlist", new RequestParams(
				new String[] { "sess_id", "groupid" }, new String[] { getSessId(),
						(String) getArgument(new String[] { "s_group_id" }).get("s_group_id") }));
	}

	@Override
	public void onConnComplete(String result, int resultCode, Object[] flag) {
		// 1 is the code attached to the join request in onRightClickListener; any other code is
		// treated as the friend list reply.
		if (resultCode == 1) {
			sendMessage(null, getString(R.string.text_invite_friends_success), null, MessageHandler.WHAT_TOAST);
			setResult(19, -1, null);
		} else {
			onRefreshComplete();
			List<Map<String, Object>> andAddAll = JsonFormat.formatArray(result, new String[] {
					"userid", "mobile", "photo", "nickname", "signature" });
			// Rows are sorted by nickname before insertion, so the positions used as keys in
			// selectedMembers refer to this sorted order.
			sortByNickname(andAddAll);
			insertAllData(andAddAll, true);
		}
	}

	@Override
	public void onRightClickListener() {
		StringBuilder mobiles = new StringBuilder();
		for (Entry<Integer, Object> entry : selectedMembers.entrySet()) {
			mobiles.append(entry.getValue()).append(",");
		}
		// Drops the trailing comma: for mobiles a and b the builder holds "a,b," and sends "a,b".
		// The order follows HashMap iteration, not the order in which friends were picked.
		mobiles.deleteCharAt(mobiles.length() - 1);

		openUrl(AppConfig.ServerUrl.baseUrl + "/sns/hxgroupTwo/joinGroup", new RequestParams(new String[] {
				"sess_id", "groupid", "mobile" }, new String[] { getSessId(),
				getArguments().getString("s_group_id"), mobiles.toString() }), Integer.valueOf(1),
				new Object[0]);
	}

	@Override
	public boolean isShowWindow(int position) {
		// Shows the window for the join request tagged 1 and otherwise defers to
		// FriendListFragment.
		if (position == 1) {
			return true;
		}
		return super.isShowWindow(position);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRecycleItemClickListener(Object obj, View view, int position, long rowed, int type) {
		Map<String, Object> infoMap = (Map<String, Object>) obj;
		TextView icView = (TextView) view.findViewById(R.id.tv_ic);
		// A missing key means the row is not yet selected, so the same tap either selects or
		// deselects.
		if (selectedMembers.get(position) == null) {
			selectedMembers.put(position, infoMap.get("mobile"));
			icView.setText(R.string.text_ic_big_tick);
			icView.setTextColor(getResources().getColor(R.color.c_18b4ed));
			setFlexRightTextEnable(true);
			// The label carries the count; for example, three picks give 确定(3).
			setFlexRightText("确定(" + selectedMembers.size() + ")");
			addSelectedView(infoMap, position);

		} else {
			selectedMembers.remove(position); // 删除
			icView.setText(R.string.text_ic_hollow_circle);
			icView.setTextColor(getResources().getColor(R.color.c_999999));

			if (selectedMembers.size() <= 0) {
				setFlexRightTextEnable(false);
				setFlexRightText("确定");
			} else {
				setFlexRightText("确定(" + selectedMembers.size() + ")");
			}

			// removeSelectedView removes the key again and resets the label, which leaves the same
			// result as the lines above.
			removeSelectedView(position);
		}
	}

	private void addSelectedView(Map<String, Object> infoMap, int position) {
		ImageView selectedView = selectedViews.get(position);
		// Only the first selection of a position inflates and loads the avatar; later selections
		// reuse the cached view.
		if (selectedView == null) {
			selectedView = (ImageView) LayoutInflater.from(getActivity()).inflate(
					R.layout.lay_simple_round_imageview, null);
			selectedView.setScaleType(ScaleType.CENTER_CROP);
			Compatible.compatSize(selectedView, 160);
			selectedView.setPadding((int) ScreenInfo.dip2Px(5), (int) ScreenInfo.dip2Px(5),
					(int) ScreenInfo.dip2Px(5), (int) ScreenInfo.dip2Px(5));
			UltimateImageLoaderHelper.loadImage(infoMap.get("photo"), selectedView,
					LoadType.HTTP);
			// The tag holds the row position, so onClick can deselect the matching row.
			selectedView.setTag(position);
			setOnClick(this, new View[] { selectedView });
			selectedViews.put(position, selectedView);
		}

		// A reused view was taken out of the container by removeSelectedView, so it can be added
		// again here.
		selectedContainer.addView(selectedView);
	}

	private void removeSelectedView(int position) {
		selectedContainer.removeView(selectedViews.get(position));
		selectedMembers.remove(position); // 删除
		setFlexRightText(selectedMembers.isEmpty() ? "确定" : "确定(" + selectedMembers.size() + ")");
		// Notifies the adapter so rows are rebound through convertItem, which redraws their ticks
		// and the confirm button's enabled state. This matters when a friend is deselected from
		// the strip, because that path never touches the row view directly.
		getAdapter().notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Tapping an avatar in the strip deselects that friend by the position stored in its tag.
		removeSelectedView((Integer) v.getTag());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void convertItem(Object obj, UltimateRecycleHolder holder, int position) {
		super.convertItem(obj, holder, position);
		Map<String, Object> infoMap = (Map<String, Object>) obj;
		holder.setImageViewByAddress(infoMap.get("photo"), R.id.iv_portrait, LoadType.HTTP,
				THUMBNAIL.T_300);
		holder.setVisibility(R.id.tv_ic, View.VISIBLE);
		// The confirm button's enabled state is recomputed on each bind from whether any friend is
		// selected.
		if (UltimateUtils.isMapEmpty(selectedMembers)) {
			setFlexRightTextEnable(false);
		} else {
			setFlexRightTextEnable(true);
		}

		// The tick or the hollow circle is chosen from selectedMembers on every bind, so recycled
		// row views show the state of their current position.
		if (selectedMembers.get(position) == null) {
			holder.setTextColor(R.id.tv_ic, getResources().getColor(R.color.c_999999));
			holder.setText(R.id.tv_ic, getString(R.string.text_ic_hollow_circle));
		} else {
			holder.setTextColor(R.id.tv_ic, getResources().getColor(R.color.c_18b4ed));
			holder.setText(R.id.tv_ic, getString(R.string.text_ic_big_tick));
		}
	}

}
