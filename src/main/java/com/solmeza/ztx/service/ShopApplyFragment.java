/*
 * Collects an application to open a shop: name, phone, email and address. Tapping apply checks the
 * fields in order and shows a toast for the first problem; the form is posted with the session id
 * only when every check passes. A completed request shows a success toast and leaves the screen
 * through the left-button handler.
 */
package com.solmeza.ztx.service;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.RegularUtil;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

public class ShopApplyFragment extends com.bellebex.ultimatefram.ui.UltimateNetFrag implements View.OnClickListener {
    private EditText nameEdit, addressEdit, phoneEdit, mailboxEdit;

    @Override
    public void onConnComplete(String url, int responseCode, Object... obj) {
        // This runs for any completed request, without looking at responseCode or the reply body.
        sendMessage(null, "申请成功!", null, MessageHandler.WHAT_TOAST);
        onLeftClickListener();
    }

    @Override
    public int setContentView() {
        return R.layout.lay_apply_for;
    }

    @Override
    public void initView() {
        nameEdit = (EditText) findViewById(R.id.et_name);
        addressEdit = (EditText) findViewById(R.id.et_address);
        phoneEdit = (EditText) findViewById(R.id.et_phone_num);
        mailboxEdit = (EditText) findViewById(R.id.et_mailbox);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle("申请开店");
        setOnFlexibleClickListener();
        compatTextSize(nameEdit, addressEdit, phoneEdit, mailboxEdit);
        mCompatible.compatHeight(new int[]{R.id.lin_name, R.id.lin_phone_num, R.id.lin_mailbox, R.id.lin_address}, 180);
        setOnClick(this, R.id.tv_apply_for);
    }

    @Override
    public void onClick(View v) {
        // Checks run in the order name, phone, email, address, so each tap reports only the first
        // field that fails. For example, an empty name and a bad email show only the name message.
        if (isEmpty(nameEdit.getText())) {
            sendMessage(null, "请输入姓名!", null, MessageHandler.WHAT_TOAST);
        } else if (isEmpty(phoneEdit.getText())) {
            sendMessage(null, "请输入电话!", null, MessageHandler.WHAT_TOAST);
        } else if (isEmpty(mailboxEdit.getText()) || !RegularUtil.isValidEmail(mailboxEdit.getText().toString())) {
            sendMessage(null, "请输入有效的邮箱!", null, MessageHandler.WHAT_TOAST);
        } else if (isEmpty(addressEdit.getText())) {
            sendMessage(null, "请输入地址!", null, MessageHandler.WHAT_TOAST);
        } else {
            // Values are sent as typed, without trimming: linkman carries the name and mail
            // carries the email.
            openUrl(AppConfig.ServerUrl.baseUrl + "/shop/Apply/apply", new RequestParams(new String[]{"sess_id", "linkman",
                    "mail", "mobile", "address"}, new String[]{getSessId(), nameEdit.getText().toString(),
                    mailboxEdit.getText().toString(), phoneEdit.getText().toString(), addressEdit.getText().toString()}));
        }
    }
}
