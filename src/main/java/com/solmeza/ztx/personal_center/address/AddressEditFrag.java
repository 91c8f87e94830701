/*
 * Form that adds or edits a shipping address. The arguments s_id, s_consigneename, s_phone and
 * s_address prefill the fields. An empty id sends the form to the add endpoint and any other id to
 * the edit endpoint, and both send the current field texts. A completed request reports RESULT_OK
 * to the caller.
 */
package com.solmeza.ztx.personal_center.address;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.Map;

/**
 * 新增/编辑收货地址。带s_id时编辑该地址，s_consigneename、s_phone、s_address为原值
 */
public class AddressEditFrag extends UltimateNetFrag implements View.OnClickListener {
    private String id;

    @Override
    public int setContentView() {
        return R.layout.lay_address_edit;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle(R.string.text_shipping_address);
        setOnFlexibleClickListener();
        setOnClick(this, R.id.btn_submit);
        Map<String, Object> data = getArgument("s_id", "s_consigneename", "s_phone", "s_address");
        // This id decides the endpoint in onClick and is sent as the id parameter.
        id = data.get("s_id").toString();
        ((TextView) findViewById(R.id.et_consignee)).setText(data.get("s_consigneename").toString());
        ((TextView) findViewById(R.id.et_phone)).setText(data.get("s_phone").toString());
        ((TextView) findViewById(R.id.et_address)).setText(data.get("s_address").toString());
    }

    @Override
    public void onClick(View v) {
        // For example, a form opened from the list's add button has id "" and posts to add. One
        // opened from a row's edit link carries that row's id and posts to edit.
        openUrl(AppConfig.ServerUrl.baseUrl + (id.isEmpty() ? "/main/addrecenter/add" : "/main/addrecenter/edit"),
                new RequestParams(new String[]{"sess_id", "id", "consigneename", "phone", "address"}, new String[]{getSessId(), id,
                        getTextViewText(R.id.et_consignee), getTextViewText(R.id.et_phone), getTextViewText(R.id.et_address)}));
    }

    @Override
    public void onConnComplete(String result, int flag, Object[] obj) {
        setResult(Activity.RESULT_OK);
    }
}
