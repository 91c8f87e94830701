/*
 * Reuses the registration form to reset a password. It swaps the title, the button label and both
 * requests, and keeps the user id from the code response. After a successful save it shows a toast
 * and pops back.
 */
package com.solmeza.ztx.loginRegister;

import android.widget.Button;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.Map;

public class ForgetPasswordFragment extends RegisterSecondFragment {
    private String userId;
    
    @Override
    public void initTitle() {
        setFlexTitle(R.string.text_forget_password);
    }
    
    @Override
    public void setupNextButton(Button nextButton) {
        nextButton.setText(getString(android.R.string.ok));
    }
    
    @Override
    public void onConnComplete(String response, int reqCode, Object[] params) {
        // Code 1 is the save-password call from submit. Other responses go to the parent, which
        // stores the returned code, calls readVerifyData and starts the countdown.
        if(reqCode == 1) {
            sendMessage(null, getString(R.string.text_change_pwd_success), null, MessageHandler.WHAT_TOAST);
            popBackStack();
        } else
        super.onConnComplete(response, reqCode, params);
    }
    @Override
    public boolean isDismissWindow(int reqCode) {
        return true;
    }
    
    @Override
    public void readVerifyData(Map<String, Object> result) {
        // The parent calls this after a code arrives, and the id is sent with the new password.
        // userId stays null until this has run.
        userId = result.get("userid").toString();
    }
    
    @Override
    public void submit() {
        openUrl(AppConfig.ServerUrl.baseUrl + "/user/auth/savePwd", new RequestParams(
                new String[] { "newPwd", "confirmPwd", "userid", "mobile" },
                new String[] { passwordInput.getText().toString(), passwordConfirmInput.getText().toString(),
                        userId, getTextViewText(phoneInput)}), 1);
    }
    
    @Override
    public void requestVerifyCode() {
        openUrl(AppConfig.ServerUrl.baseUrl + "/user/auth/getVerity", new RequestParams(
                new String[] { "mobile" }, new String[] { phoneInput.getText().toString() }));
    }
}
