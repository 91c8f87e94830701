/*
 * Searches users by typed text, lists the matches and opens a profile when a row is tapped. The
 * keyboard search action sends the query, onConnComplete fills friendAdapter with the returned
 * users, and a row tap passes that user's mobile to FriendInfoFragment. setCustomContentView
 * creates the search view and initView finds the list, and initEvent wires both, so those two must
 * run before it. The protected hooks (title, row layout, query request, name text) let subclasses
 * change the request and the rows while keeping this flow.
 */
package com.solmeza.ztx.neighbor.group;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.InputHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.CompatSearchView;
import com.bellebex.ultimatefram.view.recycleview.UltimateRefreshRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FriendSearchFrag extends UltimateNetFrag implements TextView.OnEditorActionListener, CompatSearchView.OnCancelListener, UltimateRecycleAdapter.OnItemClickListener {

    private CompatSearchView searchView;
    private UltimateRefreshRecyclerView recyclerView;
    /**
     * Protected so subclasses can reach the same adapter that onConnComplete fills.
     */
    protected FriendAdapter friendAdapter;

    @Override
    public int setContentView() {
        return 0;
    }

    @Override
    public View setCustomContentView() {
        FragmentActivity context = getActivity();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        searchView = new CompatSearchView(context);
        searchView.setCancelTextColor(getResources().getColor(R.color.c_18b4ed));
        layout.addView(searchView);
        // attachToRoot true puts the refresh list under the search view in the same vertical
        // layout, where initView later finds ultimate_recycler_view.
        LayoutInflater.from(context).inflate(R.layout.lay_simple_ultimate_refresh_recycle_view, layout, true);
        return layout;
    }

    @Override
    public void initView() {
        recyclerView = (UltimateRefreshRecyclerView) findViewById(R.id.ultimate_recycler_view);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        initSearchTitle();
        searchView.setOnCancelClickListener(this);
        searchView.setOnEditorActionListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts on an empty list, so rows appear only after a search response.
        recyclerView.setAdapter(friendAdapter = new FriendAdapter(getActivity(), new ArrayList<>(), getItemLayout()));
        friendAdapter.setOnItemClickListener(this);
        // Brings up input on the search view at once, so the user can type without tapping it
        // first.
        InputHelper.showInput(searchView);
    }

    protected void initSearchTitle() {
        setFlexTitle("查找好友");
    }

    protected int getItemLayout() {
        return R.layout.lay_friends_item;
    }

    @Override
    public void onConnComplete(String json, int what, Object[] param) {
        // Parses the JSON array into maps holding the listed keys and hands them to the adapter
        // with the flag true.
        friendAdapter.insertAll(JsonFormat.formatArray(
                json, "userid", "mobile", "nickname", "signature", "photo", "is_friend"), true);
    }

    @Override
    public void onCancel() {
        onLeftClickListener();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action starts a query. Returning true consumes it, while other actions
        // return false and keep their default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchFriends(v);
            return true;
        }
        return false;
    }

    protected void searchFriends(TextView v) {
        openUrl(AppConfig.ServerUrl.baseUrl + "/sns/hxfriendTwo/searchUser", new RequestParams(
                new String[]{"sess_id", "searchInfo"},
                new String[]{getSessId(), v.getText().toString()}
        ));
    }

    @Override
    public boolean isShowWindow(int modelSystem) {
        return true;
    }

    protected class FriendAdapter extends UltimateRecycleAdapter {

        public FriendAdapter(Context context, List list, int layoutRes) {
            super(context, list, layoutRes);
        }

        @Override
        protected void convert(Object o, UltimateRecycleHolder holder, int position) {
            // Rows are recycled, so each bind resizes the portrait to 136 and resets the white
            // background before filling in data.
            Compatible.compatSize(holder.getView(R.id.iv_portrait), 136);
            holder.setBackgroundColor(holder.getContentView(), Color.WHITE);
            Map friend = (Map) o;
            holder.setImageViewByAddress(friend.get("photo"), R.id.iv_portrait, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
            setFriendName(holder, friend);
        }

    }

    protected void setFriendName(UltimateRecycleHolder holder, Map<String, Object> friend) {
        holder.setText(R.id.tv_friend_name, friend.get("nickname"));
    }

    @Override
    public void onRecycleItemClickListener(Object o, View view, int position, long id, int value_type) {
        // Passes the tapped row's "mobile" value, not its userid, as the s_mobile argument of the
        // profile screen.
        replaceFragment(new FriendInfoFragment().setArgument(new String[]{"s_mobile"}, new Object[]{((Map) o).get("mobile")}), true);
    }
}
