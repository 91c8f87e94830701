/*
 * Lists the user's shipping addresses from the server and lets the user add, edit, delete or pick
 * one. Add and edit open AddressEditFrag with request code 1, and the list reloads when that
 * screen returns. Delete asks for confirmation in a dialog tagged with the address id, then posts
 * the delete with request code 2. Completing that request reloads the list instead of rendering
 * the reply.
 */
package com.solmeza.ztx.personal_center.address;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.service.NotifyListFragment;

import org.json.JSONObject;

import java.util.Map;

/**
 * 收货地址列表，可新增、编辑、删除。b_isChoose为true时，点选的地址以JSON {id, phone, consigneename, address}放在"data"中返回
 */
public class AddressListFrag extends NotifyListFragment implements IOSAlertDialog.OnIOSAlertClickListener {

    @Override
    public void initFlexibleBar() {
        setFlexTitle(R.string.text_shipping_address);
        setFlexRightText(R.string.text_add);
        setOnFlexibleClickListener();
    }

    @Override
    public void onRightClickListener() {
        startFragmentForResult(new AddressEditFrag(), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads whatever the request or result code is, so even a cancelled edit refetches the
        // list.
        openUrl();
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
        // flag 2: 删除成功，重新加载
        if (flag == 2) {
            // The delete reply is not displayed; the list is fetched again so it shows the
            // server's current addresses.
            openUrl();
            return;
        }
        recyclerView.onRefreshComplete();
        // Each array element becomes a map with the keys id, phone, consigneename and address.
        // convertItem and the choose result read these keys.
        adapter.insertAll(JsonFormat.formatArray(result, "id", "phone", "consigneename", "address"), true);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_address_item;
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        final Map<String, Object> data = (Map<String, Object>) item;
        holder.setText(R.id.tv_consignee, data.get("consigneename"));
        holder.setText(R.id.tv_phone_num, data.get("phone"));
        holder.setText(R.id.tv_address, data.get("address"));
        holder.setOnClickListener(R.id.tv_edit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's values become the edit form's arguments, so its s_id is non-empty and
                // the form takes the edit endpoint.
                startFragmentForResult(new AddressEditFrag().setArgument(
                        new String[]{"s_id", "s_consigneename", "s_phone", "s_address"},
                        data.get("id"), data.get("consigneename"), data.get("phone"), data.get("address")), 1);
            }
        });
        holder.setOnClickListener(R.id.tv_del, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address id goes in as the tag. onPrepareDialog puts it on the dialog, and
                // onIOSClick gets it back as the id to delete.
                showDialog(1, new IOSAlertDialog(getActivity())
                        .setTitle(getString(R.string.text_f_make_sure_delete, getString(R.string.text_shipping_address)))
                        .setOnIOSAlertClickListener(AddressListFrag.this), null, data.get("id"));
            }
        });
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args, Object tag) {
        ((IOSAlertDialog) dialog).setTag(tag);
    }

    @Override
    public void onIOSClick(View v, Object tag, int flag) {
        // Only the positive button sends the delete; any other button sends nothing.
        if (v.getId() == R.id.tv_positive) {
            openUrl(AppConfig.ServerUrl.baseUrl + "/main/addrecenter/delete", new RequestParams(new String[]{"sess_id", "id"},
                    new String[]{getSessId(), tag.toString()}), 2);
        }
    }

    @Override
    public void onRecycleItemClickListener(Object item, View view, int position, long itemId, int viewType) {
        // Boolean.TRUE.equals treats a missing or non-boolean argument as false, so a tap then
        // does nothing.
        if (Boolean.TRUE.equals(getArgument("b_isChoose").get("b_isChoose"))) {
            Intent intent = new Intent();
            // The row map is serialized whole, so the result carries exactly the four keys parsed
            // in onConnComplete.
            intent.putExtra("data", new JSONObject((Map<String, Object>) item).toString());
            setResult(Activity.RESULT_OK, intent);
        }
    }
}
