/*
 * Same points-order list as IntegralCompletedFragment, reusing its parsing, row binding and cached
 * s_url path, but it requests orders with order_status 1.
 */
package com.solmeza.ztx.personal_center.c;

import com.bellebex.ultimatefram.net.RequestParams;
import com.solmeza.ztx.common.AppConfig;

/**
 * 积分订单 (order_status 为 1)
 */
public class IntegralSpendingFragment extends IntegralCompletedFragment {

    @Override
    public void openUrl() {
        if (url == null)
            url = getArgument(new String[]{"s_url"}).get("s_url").toString();

        openUrl(AppConfig.ServerUrl.baseUrl + "/user" + url,
                new RequestParams(
                        new String[]{"sess_id", "order_status"},
                        new String[]{getSessId(), "1"})
                , false);
    }
}
