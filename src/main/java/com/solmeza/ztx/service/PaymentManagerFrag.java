/*
 * Shows the payment management menu under a fixed title. Its only action opens PropertyFeeFragment
 * when the property row is tapped, and it ignores network results.
 */
package com.solmeza.ztx.service;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.solmeza.ztx.R;

public class PaymentManagerFrag extends UltimateNetFrag implements View.OnClickListener {

    @Override
    public int setContentView() {
        return R.layout.lay_payment_manager;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle("缴费管理");
        setOnFlexibleClickListener();
        // Only lin_property gets a listener, so onClick handles just that id.
        setOnClick(this, new int[]{R.id.lin_property});
    }

    @Override
    public void onConnComplete(String jsonData, int cmd, Object[] obj) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_property:
                replaceFragment(new PropertyFeeFragment(), true);
                break;
        }
    }
}
