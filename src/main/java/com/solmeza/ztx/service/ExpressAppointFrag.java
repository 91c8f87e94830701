/*
 * Books an express pickup: at start it loads the courier company list and the user's default
 * address in two requests. The user picks a company from a list dialog and can swap the address
 * for one chosen on an address list page. Submitting posts the appointment. On success the page
 * shows a toast, runs the left-button handler and opens the service-order pager. expressList,
 * expressNames and selectedIndex tie the dialog choice back to a company id. currentAddress and
 * addressInfo decide which address fields are sent.
 */
package com.solmeza.ztx.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.personal_center.OwnActivity;
import com.solmeza.ztx.personal_center.OrderPagerFragment;
import com.solmeza.ztx.personal_center.address.AddressListFrag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * FileName: ExpressAppointFrag
 * <br>Description: 快递预约承办
 */
public class ExpressAppointFrag extends UltimateNetFrag implements View.OnClickListener, IOSListDialog.OnIOSItemClickListener {
    private TextView expressCompanyView;
    private TextView addressView;

    /**
     * Set only when an address comes back from the address list page, holding that address's
     * phone, address and consigneename.
     */
    private Map<String, Object> addressInfo;
    /**
     * Index into expressList chosen in the dialog; it stays 0 until a pick, but submit refuses to
     * run while no company name is shown.
     */
    private int selectedIndex;
    private List<Map<String, Object>> expressList;
    /**
     * Built in the same order as expressList, so a dialog index maps straight back to the matching
     * company entry.
     */
    private List<String> expressNames;
    /**
     * The default address from the server, compared at submit time to tell whether the user picked
     * a different one.
     */
    private String currentAddress;

    @Override
    public void initEvent(Bundle bundle) {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_expressage);
        setOnClick(this, R.id.btn_submit, R.id.tv_ic_add_address, R.id.lin_express_company);
        // No request code is given here, so this reply is expected in the switch's default branch,
        // which parses any code other than 1 and 2 as the company list.
        openUrl(AppConfig.ServerUrl.baseUrl + "/service/express/index",
                new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
        // Request code 2 routes the default-address reply to case 2 of onConnComplete.
        openUrl(AppConfig.ServerUrl.baseUrl + "/main/addrecenter/getDefaultAddress",
                new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 2, false);
        mCompatible.compatSize(R.id.iv_temp, 704, 513);
        mCompatible.compatHeight(new int[] {R.id.v_temp, R.id.v_temp1, R.id.v_temp2}, new int[] {132, 40, 114});
        compatTextSize(R.id.btn_submit);
    }

    @Override
    public int setContentView() {
        return R.layout.lay_express_undertakes;
    }

    @Override
    public void initView() {
        addressView = (TextView) findViewById(R.id.tv_address);
        expressCompanyView = (TextView) findViewById(R.id.tv_express_company);
    }

    @Override
    public void onConnComplete(String result, int requestCode, Object[] args) {
        // default is written first but still matches only codes that no case label covers, because
        // Java switch matching ignores label order.
        switch (requestCode) {
            default:
                Map<String, Object> mapData = JsonFormat.formatJson(result, new String[] {"expresslist"});
                expressList = JsonFormat.formatArray(mapData.get("expresslist"), new String[] {
                        "expressid", "express_name", "contact"
                });
                // Rebuilt from scratch on each reply so names stay aligned by index with
                // expressList; an entry without express_name would fail at toString.
                expressNames = new ArrayList<>();
                for (Map<String, Object> map : expressList) {
                    expressNames.add(map.get("express_name").toString());
                }
                break;
            // Reply to the appointment submit sent with code 1.
            case 1:
                sendMessage(null, getString(R.string.text_appointment_success),
                        null, MessageHandler.WHAT_TOAST);
                onLeftClickListener();
                // Opens OwnActivity on the order pager, passing the service-order title and
                // position 2.
                startActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name", "s_position"},
                        new Object[]{"key_ultimate_frag_jump", OrderPagerFragment.class, getString(R.string.text_service_order), 2}, false);
                break;
            case 2:
                mapData = JsonFormat.formatJson(result, new String[]{"address"});
                // A reply without an address (the user has none) leaves the field empty.
                currentAddress = UltimateUtils.getString(mapData.get("address"));
                setText(addressView, currentAddress);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ic_add_address:
                AddressListFrag addressListFragment = new AddressListFrag();
                addressListFragment.setArgument(new String[]{"b_isChoose"}, new Object[]{true});
                // The same request code is checked in onActivityResult to accept the chosen
                // address.
                startFragmentForResult(addressListFragment, 2651256);
                break;
            case R.id.lin_express_company:
                // Covers both a list that has not arrived yet and an empty one, so onCreateDialog
                // never iterates a null expressNames.
                if (UltimateUtils.isListEmpty(expressNames)) {
                    sendMessage(null, getString(R.string.text_dont_have_express_service),
                            null, MessageHandler.WHAT_TOAST);
                } else {
                    showDialog(1, null, null);
                }
                break;
            case R.id.btn_submit:
                // Checks run in order, company first, then address, and each one stops the submit
                // with a toast.
                if (TextUtils.isEmpty(expressCompanyView.getText().toString())) {
                    sendMessage(null, getString(R.string.text_please_choose_express),
                            null, MessageHandler.WHAT_TOAST);
                    break;
                }
                if (TextUtils.isEmpty(addressView.getText().toString())) {
                    sendMessage(null, getString(R.string.text_not_have_address_please_add),
                            null, MessageHandler.WHAT_TOAST);
                    break;
                }
                // 提交服务
                String expressId = (String) expressList.get(selectedIndex).get("expressid");
                // If the shown address still equals the server default, the request sends default
                // "0" with only the address text. Otherwise it sends "1" plus the phone, consignee
                // name and address taken from addressInfo. For example, with a default of "A" and
                // a picked address of "B", the shown "B" differs from "A", so the second branch
                // runs. A picked address whose text equals the default takes the first branch.
                if (addressView.getText().toString().equals(currentAddress)) {
                    openUrl(AppConfig.ServerUrl.baseUrl + "/service/express/expressAppoint",
                            new RequestParams(new String[]{"sess_id", "default", "address", "expressid"},
                                    new String[]{getSessId(), "0", addressView.getText().toString(), expressId}), 1);
                } else {
                    openUrl(AppConfig.ServerUrl.baseUrl + "/service/express/expressAppoint",
                            new RequestParams(new String[]{"sess_id", "default", "phone", "consigneename", "address", "expressid"},
                                    new String[]{getSessId(), "1", addressInfo.get("phone").toString(),
                                            addressInfo.get("consigneename").toString(), addressInfo.get("address").toString(), expressId}), 1);
                }
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
        // Items are added in expressNames order, so the index passed to onIOSItemClick equals the
        // expressList index.
        IOSListDialog iosListDialog = new IOSListDialog(getActivity());
        for (int i = 0; i<expressNames.size(); i++) {
            iosListDialog.addListItem(expressNames.get(i), 0);
        }
        iosListDialog.setOnIOSItemClickListener(this);
        return iosListDialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores cancelled results and any other request code. The returned intent carries the
        // address as a JSON string under "data".
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2651256) {
                // 选择了地址
                addressInfo = JsonFormat.formatJson(data.getStringExtra("data"), new String[]{"phone", "address", "consigneename"});
                // Changing the shown text is what makes the submit's comparison with
                // currentAddress choose the picked-address branch.
                addressView.setText(addressInfo.get("address").toString());
            }
        }
    }

    @Override
    public void onIOSItemClick(IOSListDialog.IOSListItem iosListItem, TextView textView, int index, Object info) {
        this.selectedIndex = index;
        // Copying the tapped text fills the company field, which lets submit's empty check pass.
        expressCompanyView.setText(textView.getText());
    }
}
