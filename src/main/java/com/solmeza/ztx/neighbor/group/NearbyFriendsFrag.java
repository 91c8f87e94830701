/*
 * Lists nearby users in pages and lets the user add those not yet asked. The first load and each
 * refresh request from cursor "0", and each load-more sends the last received userid as the
 * cursor. onConnComplete records that cursor, then either refreshes or appends the rows. Each row
 * shows either a disabled pending label or an add button that opens the user's profile.
 */
package com.solmeza.ztx.neighbor.group;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.List;
import java.util.Map;

public class NearbyFriendsFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener, UltimateRecyclerView.OnLoadMoreListener {

    private UltimateRecycleAdapter nearbyAdapter;
    // userid of the last loaded user, sent as the paging cursor
    private String lastUserId;

    @Override
    public void initFlexibleBar() {
        setFlexTitle("附近");
        setOnFlexibleClickListener();
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        removeCurrentItemDecoration();
        setOnRefreshListener(this);
        setOnLoadMoreListener(this);
        // Caches the base class's adapter so onConnComplete can insert into it directly.
        nearbyAdapter = getAdapter();
    }

    @Override
    public void onConnComplete(String json, int what, Object[] param) {
        // A refresh response calls onRefreshComplete and inserts with the flag true; a load-more
        // response uses the one-argument insertAll instead.
        if (isRefresh()) {
            onRefreshComplete();
            List<Map<String, Object>> refreshData = JsonFormat.formatArray(
                    json, "userid", "photo", "mobile", "nickname", "age", "sex", "signature", "is_send");
            // The cursor moves only on a nonempty page, so an empty page leaves it where it was.
            // For example, a page whose last row has userid 57 makes the next load-more send
            // nowUserid 57.
            if (refreshData.size() > 0) {
                lastUserId = refreshData.get(refreshData.size() - 1).get("userid").toString();
            }
            nearbyAdapter.insertAll(refreshData, true);
        } else {
            List<Map<String, Object>> userData = JsonFormat.formatArray(json, "userid", "photo", "mobile", "nickname", "age", "sex", "signature", "is_send");
            if (userData.size() > 0) {
                lastUserId = userData.get(userData.size() - 1).get("userid").toString();
            }
            nearbyAdapter.insertAll(userData);

        }
    }

    @Override
    protected void convertItem(Object o, UltimateRecycleHolder holder, int position) {
        Compatible.compatSize(holder.getView(R.id.iv_portrait), 134);
        // Declared final so the click listener below can read this row's mobile.
        final Map<String, Object> item = (Map) o;
        holder.setText(R.id.tv_friend_name, item.get("nickname"));
        holder.setText(R.id.tv_personalized_signature, item.get("signature"));
        holder.setImageViewByAddress(item.get("photo"), R.id.iv_portrait, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        // equals(1) compares against the boxed Integer 1, so only an Integer 1 shows the pending
        // state; any other value shows the add button.
        if (item.get("is_send").equals(1)) {
            // Rows are recycled, so each branch sets text, color and enabled state to undo what
            // the other branch may have left.
            holder.setText(R.id.tv_add, "等待验证");
            holder.setTextColor(R.id.tv_add, getResources().getColor(R.color.c_676767));
            holder.setEnable(R.id.tv_add, false);
        } else {
            holder.setText(R.id.tv_add, "添加");
            holder.setTextColor(R.id.tv_add, getResources().getColor(R.color.c_18b4ed));
            holder.setEnable(R.id.tv_add, true);
            holder.setOnClickListener(R.id.tv_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replaceFragment(new FriendInfoFragment().setArgument(new String[]{"s_mobile"}, new Object[]{item.get("mobile")}), true);
                }
            });
        }
    }

    @Override
    public void openUrl() {
        // nowUserid "0" restarts paging from the beginning; onRefresh also comes through here.
        openUrl(AppConfig.ServerUrl.baseUrl + "/sns/hxfriendTwo/getNearusers", new RequestParams(
                        new String[]{"sess_id", "nowUserid"},
                        new String[]{getSessId(), "0"}
                ), false
        );
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_nearby_friend_item;
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        showOnLoadMore();
        // Sends the cursor saved by the last nonempty response. Before any such response
        // lastUserId is still null, and that null is what gets sent.
        openUrl(AppConfig.ServerUrl.baseUrl + "/sns/hxfriendTwo/getNearusers", new RequestParams(
                        new String[]{"sess_id", "nowUserid"},
                        new String[]{getSessId(), lastUserId}
                ), false
        );
    }


}
