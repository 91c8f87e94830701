/*
 * Shows the user's current zone and a list of other zones, and lets the user switch to one of
 * them. The list reply becomes one cate-0 row for the default zone followed by cate-1 rows for
 * each listed zone, and convertHeaderItemId groups them under two headers by that cate value.
 * Tapping a row's switch opens dialog 1 with the zone's name and id. Confirming posts setZone with
 * request code 1, and its reply opens a second alert flagged 1 whose confirmation calls
 * startMainEntryAct.
 */
package com.solmeza.ztx.personal_center;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.service.HousekeepServiceListFrag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的片区
 */
public class MyZoneFragment extends HousekeepServiceListFrag implements IOSAlertDialog.OnIOSAlertClickListener {

    @Override
    public void openUrl() {
        openUrl(AppConfig.ServerUrl.baseUrl + "/user/myzone/index",
                new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
    }

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_my_zone);
    }

    /**
     * Builds nothing; every list reply adds at least the default-zone row.
     */
    @Override
    public void buildEmptyView() {
    }

    @Override
    public boolean isShowWindow(int position) {
        if (position == 1) {
            return true;
        } else {
            return super.isShowWindow(position);
        }
    }

    @Override
    protected Dialog onCreateDialog(int viewId, Bundle args, Object anchor) {
        // Ignores viewId, so any id shown through this path gets the same confirm-zone alert;
        // onPrepareDialog then fills in the zone name and id for id 1.
        return new IOSAlertDialog(getActivity()).setTitle(getString(R.string.text_live_here))
                .setOnIOSAlertClickListener(this)
                .setPositiveText(getString(R.string.text_yeah))
                .setNegativeText(getString(R.string.text_reselect));
    }

    @Override
    protected void onPrepareDialog(int viewId, Dialog dialog, Bundle args, Object anchor) {
        // The zone id is kept as the dialog's tag; onIOSClick sends args.toString() as the id in
        // the setZone request.
        if (viewId == 1) {
            ((IOSAlertDialog) dialog).setMessage(args.getString("name"))
                    .setTag(args.getString("id"));
        }
    }

    @Override
    public void onIOSClick(View v, Object args, int flag) {
        // Only the positive button acts; other buttons do nothing in this method.
        if (v.getId() == R.id.tv_positive) {
            // flag 0: zone switch confirmation, flag 1: switch succeeded
            if (flag == 0) {
                openUrl(AppConfig.ServerUrl.baseUrl + "/user/myzone/setZone", new RequestParams(new String[]{"sess_id", "id"},
                                new String[]{getSessId(), args.toString()}), 1
                );
            } else {
                startMainEntryAct();
            }
        }
    }

    @Override
    public void onConnComplete(String result, int requestCode, Object[] args) {
        switch (requestCode) {
            case 1:
                showDialog(2, new IOSAlertDialog(getActivity()).setTitle(getString(R.string.text_zone_be_change_success))
                        .setMessage(getString(R.string.text_relogin_in_time))
                        .setOnIOSAlertClickListener(this)
                        .setFlag(1));
                break;
            default:
                // Stops the pull-to-refresh indicator before the rows are rebuilt.
                recyclerView.onRefreshComplete();
                Map<String, Object> mapDatas = JsonFormat.formatJson(result, new String[]{"default_zone", "zoneList"});//获取json集合
                List<Map<String, Object>> mapList = new ArrayList<>();

                Map<Integer, String> headerText = new HashMap<>();
                headerText.put(0, getString(R.string.text_my_join_zone));
                headerText.put(1, getString(R.string.text_recommend_zone));

                // The default-zone row has no "id" key, which convertItem uses to hide its switch
                // button; its name comes from the nested default_zone object.
                Map<String, Object> defaultItemsObject = new HashMap<>();
                defaultItemsObject.put("cate", 0);
                defaultItemsObject.put("name", JsonFormat.formatJson(mapDatas.get("default_zone"), new String[]{"name"}).get("name"));
                mapList.add(defaultItemsObject);

                List<Map<String, Object>> zoneListDatas = JsonFormat.formatArray(mapDatas.get("zoneList"),
                        new String[]{"id", "name"});//获取json数组集合
                for (Map<String, Object> zoneListData : zoneListDatas) {
                    zoneListData.put("cate", 1);
                }
                mapList.addAll(zoneListDatas);
                // headerText maps cate 0 and 1 to header captions, and adding the default row
                // first keeps it at the top.
                adapter.insertAll(mapList, headerText, true);
                break;
        }

    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_my_zone_child;
    }

    @Override
    public void onRecycleItemClickListener(Object item, View view, int position, long id, int viewType) {

    }

    @Override
    public int getHeaderItemViewRes() {
        return R.layout.lay_post_bar_header;
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        final Map<String, Object> data = (Map<String, Object>) item;
        // An empty name, such as a default zone with no name in the reply, shows a prompt saying
        // the current zone is closed and must be switched.
        holder.setText(R.id.tv_zone_name, UltimateUtils.isEmpty(data.get("name"))
                ? "您当前片区已被关闭,请切换!" : data.get("name"));
        // INVISIBLE rather than GONE keeps the space of the hidden button, so the row lays out
        // like rows that show one.
        if (!data.containsKey("id")) holder.setVisibility(R.id.tv_switch, View.INVISIBLE);
        else {
            holder.setVisibility(R.id.tv_switch, View.VISIBLE);
            holder.getView(R.id.tv_switch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putString("name", data.get("name").toString());
                    args.putString("id", data.get("id").toString());
                    showDialog(1, args, null);
                }
            });
        }
    }

    @Override
    public void convertHeaderItem(Object item, UltimateRecycleHolder holder, int headerPosition) {
        holder.setText(R.id.tv_post_status, item);
    }

    @Override
    public long convertHeaderItemId(int position, Object item) {
        // Returns the row's cate as its header id: 0 for the default zone and 1 for listed zones,
        // matching the keys of headerText.
        return Integer.valueOf(((Map<String, Object>) item).get("cate").toString());
    }
}
