/*
 * Lists government-service appointments. It reuses the housekeeping list's response parsing but
 * has its own endpoint, uses cancel type 4 and hides the address views.
 */
package com.solmeza.ztx.personal_center.appointment;

import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.Map;

/**
 * 政务订单
 */
public class GovernmentOrderFragment extends HousekeepingOrderFragment {

    @Override
    public void openUrl() {
        openUrl(AppConfig.ServerUrl.baseUrl + "/service/Government/myAppoint",
                new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    protected void cancelAppoint(Map<String, Object> map, UltimateRecycleHolder holder) {
        // Sends appointid as the order id; CancelAppointFrag posts it under appointid to the
        // government endpoint for type 4, and 16 is the request code it replies with.
        startFragmentForResult(new CancelAppointFrag()
                .setArgument(
                        new String[]{"i_cancel_type", "s_order_id", "i_order_position"},
                        new Object[]{4, map.get("appointid").toString(), holder.getLayoutPosition()}
                ), 16);
    }

    @Override
    public void convertItem(Object o, UltimateRecycleHolder holder, int pos) {
        // The address views are hidden before delegating, and the parent binding then fills the
        // remaining fields.
        holder.setVisibility(R.id.tv_ic_address, View.GONE);
        holder.setVisibility(R.id.tv_address, View.GONE);
        super.convertItem(o, holder, pos);
    }
}
