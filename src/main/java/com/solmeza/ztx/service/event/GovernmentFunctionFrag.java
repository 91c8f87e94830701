/*
 * Opens the server page at /government/function/index, sending the current session id as its only
 * request parameter through the inherited two-argument openUrl.
 */
package com.solmeza.ztx.service.event;

import com.bellebex.ultimatefram.net.RequestParams;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.service.MoreServiceFrag;

public class GovernmentFunctionFrag extends MoreServiceFrag {
    @Override
    public void openUrl() {
        openUrl(AppConfig.ServerUrl.baseUrl + "/government/function/index",
                new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
    }
}
