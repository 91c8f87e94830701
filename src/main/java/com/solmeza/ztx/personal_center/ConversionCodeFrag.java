/*
 * Shows one redeemed code, taken from the JSON string in the s_data argument. It displays the
 * title and cdkey and renders the cdkey as a QR image. It keeps the parsed map as the tag of
 * lin_temp, so a tap there can open OrderDetailFrag for that order_sn and order_type.
 */
package com.solmeza.ztx.personal_center;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.QRCode;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.solmeza.ztx.R;

import java.util.Map;

/**
 * <p>Description:兑换码详情</p>
 */
public class ConversionCodeFrag extends UltimateFragment implements View.OnClickListener {
    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_conversion_code1);
        mCompatible.compatSize(new int[]{R.id.iv_img, R.id.iv_qr_code}, new int[]{100, 555});
        // s_data must be present; the other parsed keys stay in this map for onClick.
        Map<String, Object> data = JsonFormat.formatJson(getArguments().getString("s_data"), "title", "cdkey", "order_sn", "order_type");
        String code = data.get("cdkey").toString();
        setText(new int[]{R.id.tv_shop_name, R.id.tv_conversion_code},
                new String[]{UltimateUtils.getString(data.get("title")), UltimateUtils.getString(code)});
        QRCode.createQRCode(code, (ImageView) findViewById(R.id.iv_qr_code));
        setOnClick(this, new int[]{R.id.lin_temp});
        // onClick reads this map back from the view tag instead of a field.
        setViewTag(R.id.lin_temp, data);
    }

    @Override
    public int setContentView() {
        return R.layout.lay_conversion_code_details;
    }

    @Override
    public void initView() {

    }

    @Override
    public void onClick(View v) {
        Map<String, Object> data = (Map<String, Object>)v.getTag();
        replaceFragment(new OrderDetailFrag().setArgument(new String[]{"sn","s_type"},new Object[]{data.get("order_sn"),data.get("order_type")}), true);
    }
}
