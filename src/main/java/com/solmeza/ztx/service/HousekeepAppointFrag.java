/*
 * Lets the user book a housekeeping appointment for one service category, using an inherited
 * service form with its lin_proper_group section hidden. initEvent reads the category id and name
 * from the arguments: the name becomes the title and the id is later posted with the order.
 * onClick checks the time, the address and that the time is in the future, then uploads the form
 * fields and attached images under request code 1. When request 1 completes, its reply is passed
 * to a success screen; code 4 goes to the parent form.
 */
package com.solmeza.ztx.service;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.Map;

public class HousekeepAppointFrag extends PropertyServiceFrag {
    /**
     * Filled in initEvent and read again in onClick, which takes s_cateid from it for the cateid
     * field of the request.
     */
    private Map<String, Object> cateArguments;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        cateArguments = getArgument(new String[]{"s_cateid", "s_cate_name"});
        // The caller must pass s_cate_name, because toString is called on it directly.
        setFlexTitle(cateArguments.get("s_cate_name").toString());
        setViewVisible(new int[]{R.id.lin_proper_group}, new int[]{View.GONE});
    }

    @Override
    public void onConnComplete(String jsonData, int cmd, Object[] obj) {
        // Any command other than 1 or 4 is ignored.
        switch (cmd) {
            case 1:
                Map<String, Object> data = JsonFormat.formatJson(jsonData, new String[]{
                        "category", "visit_time", "message", "appointid"
                });
                // The category field is a nested JSON object, and only its cate_name is forwarded.
                Map<String, Object> category = JsonFormat.formatJson(data.get("category")
                        , new String[]{"cate_name"});
                replaceFragment(new CheckoutSuccessFragment()
                        .setArgument(new String[]{"s_visit_time", "s_message", "s_cate_name", "s_appointid"},
                                new Object[]{data.get("visit_time"), data.get("message"),
                                        category.get("cate_name"), data.get("appointid")}), true);
                break;
            // cmd 4 is the default address the parent form requests.
            case 4:
                super.onConnComplete(jsonData, cmd, obj);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_submit_order) {
            // The checks run in order (time, then address, then time against now), and the first
            // one that fails shows a toast and stops the submit.
            if (TextUtils.isEmpty(timeView.getText().toString())) {
                sendMessage(null, getString(R.string.text_please_select_time), null, MessageHandler.WHAT_TOAST);
                return;
            }
            if (TextUtils.isEmpty(addressView.getText().toString())) {
                sendMessage(null, getString(R.string.text_not_have_address_please_add), null, MessageHandler.WHAT_TOAST);
                return;
            }
            // Both sides are epoch milliseconds, so a time picked earlier today but already past
            // is rejected with the toast "appointment time should be later than now".
            if (appointTime < System.currentTimeMillis()) {
                sendMessage(null, "预约时间应大于当前时间", null, MessageHandler.WHAT_TOAST);
                return;
            }
            // The datum's last item (the placeholder) is never uploaded. With 3 items, 2 files are
            // sent, each under the name "file[]".
            String names[] = new String[imageAdapter.getDatum().size() - 1];
            RequestFileParams.FileParams[] params = new RequestFileParams.FileParams[imageAdapter.getDatum().size() - 1];
            for (int i = 0; i < names.length; i++) {
                // Each item's toString is taken as a local file path, and each file is uploaded
                // with the library's default size setting.
                params[i] = new RequestFileParams.FileParams(imageAdapter.getItem(i).toString(), RequestFileParams.DEFAULT_SIZE_KBS);
            }
            for (int i = 0; i < names.length; i++) {
                names[i] = "file[]";
            }
            // visit_time is parsed again from the displayed text with the pattern yyyy-MM-dd HH:mm
            // rather than taken from appointTime; request code 1 routes the reply to the first
            // case of onConnComplete.
            openUrl(AppConfig.ServerUrl.baseUrl + "/service/housekeep/appoint",
                    new RequestParams(new String[]{"sess_id", "cateid", "contact_name", "mobile", "address", "message", "visit_time"},
                            new String[]{getSessId(), cateArguments.get("s_cateid").toString(), consigneeName, phone, addressView.getText().toString(),
                                    needEdit.getText().toString(), String.valueOf(DateFormat.parseUnixDate
                                    (timeView.getText().toString(), "yyyy-MM-dd HH:mm"))}),
                    new RequestFileParams(names, params), 1);
            // Returning here keeps the parent from handling the submit button as well; every other
            // view falls through to super.onClick.
            return;
        }
        super.onClick(v);
    }
}
