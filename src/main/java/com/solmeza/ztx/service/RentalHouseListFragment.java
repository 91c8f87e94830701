/*
 * Lists houses of one type fetched from the server, and opens a detail fragment when a row is
 * tapped. The s_type argument filters the request, and its cached copy, houseType, decides how
 * each row shows its layout and price unit. Rows are maps parsed from the JSON response and handed
 * to insertAllData.
 */
package com.solmeza.ztx.service;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.List;
import java.util.Map;

public class RentalHouseListFragment extends NotifyListFragment {
    @Override
    public void initFlexibleBar() {

    }

    @Override
    public boolean getFlexibleVisibility() {
        return false;
    }

    @Override
    public void buildEmptyView() {
        // The empty view's text is replaced after the base class builds it.
        super.buildEmptyView();
        ((TextView) recyclerView.getEmptyView().findViewById(R.id.text1)).setText("暂无房屋信息");
    }

    private String houseType;
    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Cached for convertItem, where the row format depends on the type.
        houseType = getArguments().getString("s_type");
    }

    @Override
    public void openUrl() {
        // The list is filtered on the server by the type argument; the first lazy load may come
        // before initEvent has set houseType.
        openUrl(AppConfig.ServerUrl.baseUrl + "/service/Rentalhouse/index", new RequestParams(new String[]{"sess_id", "type"}, new String[]{getSessId(), getArguments().getString("s_type")}), false);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_house_rent_item;
    }

    @Override
    public void onConnComplete(String result, int tag, Object[] headers) {
        super.onConnComplete(result, tag, headers);
        // Each JSON element becomes a map with the listed keys. convertItem and the click handler
        // read those maps.
        insertAllData(JsonFormat.formatArray(result, new String[]{"i_id", "rentalid", "type", "userid", "landlord", "sex", "mobile", "title", "photo", "apartment", "rent", "area", "description", "decoration", "floors", "invalid", "create_time", "head", "update_time"}), true);
    }

    @Override
    public void onRecycleItemClickListener(Object item, View v, int position, long itemId, int viewType) {
        Map<String, Object> map = (Map<String, Object>) item;
        // The tapped row's fields are passed through as detail arguments, with create_time under a
        // long key and i_id as s_id.
        replaceFragment(new RentalHouseDetailFrag()
                .setArgument(new String[]{"s_type", "s_landlord", "s_mobile", "s_title", "s_photo", "s_apartment", "s_rent", "s_area", "s_description", "s_decoration", "s_floors", "s_head", "l_create_time", "s_id"}, new Object[]{map.get("type"), map.get("landlord"), map.get("mobile"), map.get("title"), map.get("photo"), map.get("apartment"), map.get("rent"), map.get("area"), map.get("description"), map.get("decoration"), map.get("floors"), map.get("head"), map.get("create_time"), map.get("i_id")})
                , true);
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        // The thumbnail is scaled from a base size of 266 by 200.
        Compatible.compatSize(holder.getView(R.id.iv_img), 266, 200);
        Map<String, Object> map = (Map<String, Object>) item;
        List<String> photos = JsonFormat.formatArray(map.get("photo"));
        // Rows with no photos get an empty address; otherwise the first photo loads as a T_100
        // thumbnail.
        holder.setImageViewByAddress(!UltimateUtils.isListEmpty(photos) ? photos.get(0) : "", R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_100);
        holder.setText(R.id.tv_name, map.get("title"));
        holder.setText(R.id.tv_house_info, map.get("description"));
        // update_time is parsed as a Unix timestamp and shown as a date.
        holder.setText(R.id.tv_date, DateFormat.formatUnixDate(Long.valueOf(map.get("update_time").toString()), "yyyy-MM-dd"));
        String result = null;
        Map<String, Object> apartment = JsonFormat.formatJson(map.get("apartment"), new String[]{"room", "hall", "bathroom"});
        // Types "1" and "2" are rentals priced per month (整租 and 合租). Type "3" shows the area and
        // a price in 万. For example, room 2, hall 1, bathroom 1 with type "1" gives "2室1厅1卫  整租".
        switch (houseType) {
            case "1":
                result = apartment.get("room") + "室" + apartment.get("hall") + "厅" + apartment.get("bathroom") + "卫" + "  整租";
                holder.setText(R.id.tv_money, map.get("rent") + "元/月");
                break;
            case "2":
                result = apartment.get("room") + "室" + apartment.get("hall") + "厅" + apartment.get("bathroom") + "卫" + "  合租";
                holder.setText(R.id.tv_money, map.get("rent") + "元/月");
                break;
            case "3":
                result = "建筑面积  " + map.get("area") + "平  " + apartment.get("room") + "室" + apartment.get("hall") + "厅" + apartment.get("bathroom") + "卫";
                holder.setText(R.id.tv_money, map.get("rent") + "万");
                break;
        }
        // result overwrites the description written to tv_house_info above; for a type other than
        // "1" to "3" it is null.
        holder.setText(R.id.tv_house_info, result);
    }
}
