/*
 * Lists the user's housekeeping appointments. openUrl requests them with the session id,
 * onConnComplete parses the top-level JSON array into one map per appointment, and cancelAppoint
 * opens CancelAppointFrag with type 1 for the chosen row. GovernmentOrderFragment extends this
 * class and reuses its parsing.
 */
package com.solmeza.ztx.personal_center.appointment;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.common.AppConfig;

import java.util.Map;

/**
 * 家政预约订单
 */
public class HousekeepingOrderFragment extends AppointmentListFrag {

    @Override
    public void openUrl() {
        openUrl(AppConfig.ServerUrl.baseUrl + "/service/housekeep/myAppoint",
                new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    public void onConnComplete(String json, int method, Object[] format) {
        onRefreshComplete();
        // The response body is parsed directly as an array, and each element becomes a map with
        // the listed keys.
        insertAllData(JsonFormat.formatArray(json,
                        new String[]{
                                "appointid", "cateid", "contact_name", "mobile", "message", "visit_time",
                                "create_time",
                                "del", "status",
                                "address", "category"
                        }
                ), true
        );
    }

    @Override
    protected void cancelAppoint(Map<String, Object> map, UltimateRecycleHolder holder) {
        // appointid is the id CancelAppointFrag posts for type 1; the layout position lets its
        // result name this row, and 16 is the request code it replies with.
        startFragmentForResult(new CancelAppointFrag()
                .setArgument(
                        new String[]{"i_cancel_type", "s_order_id", "i_order_position"},
                        new Object[]{1, map.get("appointid").toString(), holder.getLayoutPosition()}
                ), 16);
    }
}
