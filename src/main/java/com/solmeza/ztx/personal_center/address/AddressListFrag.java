package com.solmeza.ztx.personal_center.address;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.service.NotifyListFragment;

import org.json.JSONObject;

import java.util.Map;

/**
 * 收货地址列表。b_isChoose为true时，点选的地址以JSON {id, phone, consigneename, address}放在"data"中返回
 */
public class AddressListFrag extends NotifyListFragment {

    @Override
    public void initFlexibleBar() {
        setFlexTitle("收货地址");
        setOnFlexibleClickListener();
    }

    @Override
    public void buildEmptyView() {
        super.buildEmptyView();
        ((TextView) recyclerView.getEmptyView().findViewById(R.id.text1)).setText("暂无收货地址");
    }

    @Override
    public void openUrl() {
        openUrl(AppConfig.ServerUrl.baseUrl + "/main/addrecenter/index", new RequestParams(new String[]{"sess_id"},
                new String[]{getSessId()}), false);
    }

    @Override
    public void onConnComplete(String result, int flag, Object[] obj) {
        recyclerView.onRefreshComplete();
        adapter.insertAll(JsonFormat.formatArray(result, "id", "phone", "consigneename", "address"), true);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_address_item;
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        Map<String, Object> data = (Map<String, Object>) item;
        holder.setText(R.id.tv_consignee, data.get("consigneename"));
        holder.setText(R.id.tv_phone_num, data.get("phone"));
        holder.setText(R.id.tv_address, data.get("address"));
    }

    @Override
    public void onRecycleItemClickListener(Object item, View view, int position, long itemId, int viewType) {
        if (Boolean.TRUE.equals(getArgument("b_isChoose").get("b_isChoose"))) {
            Intent intent = new Intent();
            intent.putExtra("data", new JSONObject((Map<String, Object>) item).toString());
            setResult(Activity.RESULT_OK, intent);
        }
    }
}
