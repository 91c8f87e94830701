/*
 * Shows nearby groups in the main list and, in a header above them, the results of a text search
 * for groups; tapping a row in either list opens that group's details. A search view placed in the
 * title bar triggers searchGroups, whose response (request code 2) fills the header list through
 * groupAdapter. openUrl loads nearby groups with code 1 into the base list. onConnComplete tells
 * the two responses apart only by that code. A single onItemClick serves both lists because it
 * reads the row from whichever adapter view was tapped.
 */
package com.solmeza.ztx.neighbor.group;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateListFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.InputHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.CompatSearchView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupSearchFrag extends UltimateListFrag implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener, CompatSearchView.OnCancelListener {

    // adapter of the header list that shows search results
    private GroupAdapter groupAdapter;

    @Override
    public void initFlexibleBar() {
        setFlexTitle("群搜索");
        setOnFlexibleClickListener();
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        FragmentActivity context = getActivity();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        CompatSearchView searchView = new CompatSearchView(context);
        searchView.setCancelTextColor(getResources().getColor(R.color.c_18b4ed));
        layout.addView(searchView);
        LayoutInflater.from(context).inflate(R.layout.lay_simple_ultimate_refresh_recycle_view, layout, true);
        searchView.setOnCancelClickListener(this);
        searchView.setOnEditorActionListener(this);
        InputHelper.showInput(searchView);
        setOnFlexibleClickListener();
        // Replaces the bar's title with the search layout, so the search view sits in the bar
        // rather than in the list.
        setCustomFlexTitle(layout);

        // Empty backing list for groupAdapter; search results are added later in onConnComplete.
        List<Map<String, Object>> list = new ArrayList<>();
        // The header holds its own ListView (R.id.lv), which shows search results above the nearby
        // groups of the base list.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.lay_act_friends_item_h, null);
        addHeaderView(headView);
        ListView newFriendsLv = (ListView) headView.findViewById(R.id.lv);
        groupAdapter = new GroupAdapter(getActivity(), list, R.layout.lay_act_friends_item);
        newFriendsLv.setAdapter(groupAdapter);
        newFriendsLv.setOnItemClickListener(this);
        // The same listener handles taps in both the header list and the base list.
        setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition goes through the tapped list's own adapter, and rows of both kinds
        // carry "groupid" and "group_name", so the cast and lookups work for either list. The new
        // fragment gets this fragment's arguments plus the group id, the group name and b_browse
        // true.
        Map<String, Object> data = (Map<String, Object>) parent.getItemAtPosition(position);
        replaceFragment(new GroupDetailFrag().setArgument(getArguments()).appendArgument(new String[]{"s_group_id", "s_group_name", "b_browse"}, new Object[]{data.get("groupid"), data.get("group_name"), true}), true);
    }

    @Override
    public void openUrl() {
        // nowGroupid "0" asks from the start, and request code 1 routes the response to the base
        // list.
        openUrl(AppConfig.ServerUrl.baseUrl + "/sns/hxgroupTwo/getNeargroups", new RequestParams(
                        new String[]{"sess_id", "nowGroupid"},
                        new String[]{getSessId(), "0"}
                ), 1, false
        );
    }

    @Override
    public void onConnComplete(String json, int what, Object[] param) {
        // Code 1 is the nearby-group load. Every other code goes to the header adapter, and here
        // that means the search's 2.
        switch (what) {
            case 1:
                // Nearby rows also keep id and now_number; search rows keep only groupid,
                // group_name, describe and photo.
                insertAllData(JsonFormat.formatArray(json, "id", "group_name", "groupid", "photo", "describe", "now_number"), true);
                break;
            default:
                groupAdapter.addAllDatum(JsonFormat.formatArray(json, "groupid", "group_name", "describe", "photo"), true);
                break;
        }
    }

    @Override
    protected void convertItem(Object o, Holder holder, int position) {
        Compatible.compatSize(holder.getView(R.id.iv_portrait), 136);
        Map data = (Map) o;
        holder.setImageViewByAddress(data.get("photo"), R.id.iv_portrait, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        // Hides the row layout's lin_temp1 and call icon, and reuses the nickname and phone-number
        // fields for the group name and description.
        holder.setVisibility(R.id.lin_temp1, View.GONE);
        holder.setVisibility(R.id.tv_ic_call, View.GONE);
        holder.setText(R.id.tv_nickname, data.get("group_name"));
        holder.setText(R.id.tv_phone_num, data.get("describe"));
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_act_friends_item;
    }

    @Override
    public void onCancel() {
        onLeftClickListener();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchGroups(v);
            return true;
        }
        return false;
    }

    protected void searchGroups(TextView v) {
        // Request code 2 makes onConnComplete send these results to the header list instead of the
        // base list.
        openUrl(AppConfig.ServerUrl.baseUrl + "/sns/hxgroupTwo/searchGroups", new RequestParams(
                        new String[]{"sess_id", "searchInfo"},
                        new String[]{getSessId(), v.getText().toString()}
                ), 2
        );
    }

    private class GroupAdapter extends CommonAdapter {
        public GroupAdapter(Context context, List list, int itemLayoutRes) {
            super(context, list, itemLayoutRes);
        }

        @Override
        public void convert(Object o, Holder holder, int position) {
            // Header rows size the portrait to 134 and paint a white background, while base-list
            // rows in convertItem use 136 and set no background.
            Compatible.compatSize(holder.getView(R.id.iv_portrait), 134);
            Map newFriendsData = (Map) o;
            holder.setBackgroundColor(holder.getContentView(), Color.WHITE);
            holder.setVisibility(R.id.lin_temp1, View.GONE);
            holder.setVisibility(R.id.tv_ic_call, View.GONE);
            holder.setText(R.id.tv_nickname, newFriendsData.get("group_name"));
            holder.setText(R.id.tv_phone_num, newFriendsData.get("describe"));
            holder.setImageViewByAddress(newFriendsData.get("photo"), R.id.iv_portrait, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        }

    }

}
