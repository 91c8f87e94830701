/*
 * Changes the password through a form with current, new and confirmation fields, linked with
 * Relevance to the submit button using the value 6 for each field. Tapping submit posts all three
 * values together with the session id. A successful reply shows a toast and leaves through
 * onLeftClickListener.
 */
package com.solmeza.ztx.personal_center;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.Relevance;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig.ServerUrl;

/**
 * <p>Description:修改密码</p>
 */
public class PasswordFrag extends UltimateNetFrag implements View.OnClickListener {
    @Override
    public int setContentView() {
        return R.layout.lay_modify_password;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle(R.string.text_modify_password);
        setOnFlexibleClickListener();
        setOnClick(this, R.id.btn_submit);
        // The three views, each with 6, and the submit button are passed to Relevance together, so
        // the button's state depends on all three inputs.
        Relevance.relevanceView(new TextView[]{(TextView) findViewById(R.id.et_c_password), (TextView) findViewById(R.id.et_n_password), (TextView) findViewById(R.id.et_confirm_password)},
                new int[]{6, 6,6}, findViewById(R.id.btn_submit));
    }

    @Override
    public void onConnComplete(String returnInfo, int what, Object[] object) {
        sendMessage(null, getString(R.string.text_password_change_success), null, MessageHandler.WHAT_TOAST);
        onLeftClickListener();
    }

    @Override
    public void onClick(View v) {
        // All three fields are sent exactly as typed; this fragment compares none of them.
        openUrl(ServerUrl.baseUrl + "/user/myset/changePwd", new RequestParams(new String[]{"sess_id", "password","newPwd","confirmPwd"}, new String[]{getSessId(), getTextViewText(R.id.et_c_password),
                getTextViewText(R.id.et_n_password), getTextViewText(R.id.et_confirm_password)}));
    }
}
