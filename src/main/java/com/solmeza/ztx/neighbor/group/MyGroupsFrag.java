/*
 * Lists the groups the user has joined in two sections: "我的" for groups in by_me and "其他" for
 * groups in noby_me. The list is requested again on every onResume. Tapping a group asks the
 * parent SocialFragment to open a chat of type 2, using the group's name, id and photo. When no
 * group is listed, a text view with a fixed message is shown.
 */
package com.solmeza.ztx.neighbor.group;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.neighbor.SocialFragment;
import com.solmeza.ztx.service.ConveniencePhoneFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyGroupsFrag extends ConveniencePhoneFragment {
    @Override
    public void buildEmptyView() {
        recyclerView.setEmptyView(R.layout.lay_simple_textview);
        recyclerView.showEmptyView();
        ((TextView) recyclerView.getEmptyView()
                .findViewById(R.id.text1))
                .setText(R.string.text_did_not_join_any_group);
    }

    @Override
    public void initFlexibleBar() {
    }

    @Override
    public boolean getFlexibleVisibility() {
        // Hides the flexible title bar.
        return false;
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_friends_item;
    }

    @Override
    public int getHeaderItemViewRes() {
        return R.layout.lay_post_bar_header;
    }

    @Override
    public void openUrl() {
        openUrl(AppConfig.ServerUrl.baseUrl + "/sns/hxgroupTwo/myJoingroups"
                , new RequestParams(new String[]{"sess_id"},
                        new String[]{getSessId()}), false);
    }

    @Override
    public void onRecycleItemClickListener(Object t, View view, int position, long id, int type) {
        Map<String, Object> map = (Map<String, Object>) t;
        ((SocialFragment) getParentFragment()).openChat(map.get("group_name"),
                2, map.get("groupid"), map.get("photo"));
    }

    @Override
    public void onConnComplete(String jsonData, int accessId, Object[] extra) {
        recyclerView.onRefreshComplete();
        List<Map<String, Object>> resultList = new ArrayList<>();
        Map<Integer, String> headerMap = new HashMap<>();
        Map<String, Object> tempMap = JsonFormat.formatJson(jsonData,
                new String[]{"by_me", "noby_me"});
        List<Map<String, Object>> myGroups = JsonFormat.formatArray(tempMap.get("by_me")
                , new String[]{"id", "group_name", "groupid", "describe", "userid", "photo"});
        List<Map<String, Object>> otherGroups = JsonFormat.formatArray(tempMap.get("noby_me")
                , new String[]{"id", "group_name", "groupid", "describe", "userid", "photo"});
        // headerMap keys are the positions where each section starts. With 3 own groups and 2
        // others, it maps 0 to "我的" and 3 to "其他". With no own groups, both keys are 0, and the
        // second put leaves only "其他".
        headerMap.put(resultList.size(), "我的");
        // pId tags each item's section, 0 for own and 1 for others, and convertHeaderItemId reads
        // it back.
        for (Map<String, Object> myGroup : myGroups) {//加pId
            myGroup.put("pId", "0");
        }
        resultList.addAll(myGroups);
        headerMap.put(resultList.size(), "其他");
        for (Map<String, Object> otherGroup : otherGroups) {
            otherGroup.put("pId", "1");
        }
        resultList.addAll(otherGroups);
        adapter.insertAll(resultList, headerMap, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the screen resumes, including the first time it is shown.
        openUrl();
    }

    @Override
    public void convertItem(Object t, UltimateRecycleHolder holder, int position) {
        Compatible.compatSize(holder.getView(R.id.iv_portrait), 134);
        holder.setBackgroundColor(holder.getContentView(), Color.WHITE);
        Map<String, Object> map = (Map<String, Object>) t;
        holder.setText(R.id.tv_friend_name, map.get("group_name"));
        holder.setImageViewByAddress(map.get("photo"), R.id.iv_portrait,
                UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
    }

    @Override
    public long convertHeaderItemId(int position, Object t) {
        // pId is stored as a string, so it is parsed back into 0 or 1 here.
        return Integer.valueOf(((Map<String, Object>) t).get("pId").toString());
    }

    @Override
    public void convertHeaderItem(Object t, UltimateRecycleHolder holder, int position) {
        // Here t is the header text taken from headerMap.
        holder.setText(R.id.tv_post_status, t);
        holder.getContentView().setClickable(true);
    }
}
