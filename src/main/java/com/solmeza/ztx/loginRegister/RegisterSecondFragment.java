/*
 * Collects a phone number, a password entered twice and a verification code, then registers the
 * account and logs in to chat. A code response stores the returned mobile and code in preferences
 * along with the send time. A one-second Runnable then counts the get-code button down for 60
 * seconds, and the countdown resumes if the screen is rebuilt. The next button checks the form
 * locally, including that the phone and code equal the stored pair, before calling submit.
 * Subclasses override initTitle, setupNextButton, submit, requestVerifyCode and readVerifyData to
 * reuse the form.
 */
package com.solmeza.ztx.loginRegister;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.solmeza.ztx.CommunityApplication;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.hx.ChatManager;

import java.util.Map;

public class RegisterSecondFragment extends UltimateNetFrag implements View.OnClickListener, EMCallBack, Runnable {
	public EditText phoneInput;
	// 第一次输入密码输入框
	public EditText passwordInput;
	// 再次输入密码输入框
	public EditText passwordConfirmInput;
	
	/**
	 * The mobile and code from the last code response. Next only submits when the inputs equal
	 * both.
	 */
	private String verifyMobile, verifyCode;
	//验证码输入框
	public EditText verifyCodeInput;
	
	public Button getCodeButton;
	
	private String zoneId;
	/**
	 * Milliseconds left before the get-code button is enabled again; each call to run lowers it by
	 * 1000.
	 */
	private long countdownMillis;
	private Button nextButton;
	@Override
	public void initView() {
		nextButton = (Button) findViewById(R.id.btn_next);
		phoneInput = (EditText) findViewById(R.id.et_phone_num);
		passwordInput = (EditText) findViewById(R.id.et_password_first);
		passwordConfirmInput = (EditText) findViewById(R.id.et_password_again);
		verifyCodeInput = (EditText) findViewById(R.id.et_verifiCode);
		getCodeButton = (Button) findViewById(R.id.btn_get_verificationCode);
	}
	public void initEvent(Bundle savedInstanceState) {
		setOnFlexibleClickListener();
		initTitle();
		Compatible.compatHeight(new View[]{nextButton, passwordInput, passwordConfirmInput, verifyCodeInput, phoneInput},
				new int[]{120, 120, 120, 120, 120});
		compatTextSize(new TextView[]{nextButton,verifyCodeInput,passwordConfirmInput,passwordInput, phoneInput,
				getCodeButton});
		// The zone id passed in by the zone list is kept for the register request.
		zoneId = getArgument(new String[] {"s_zoneId"}).get("s_zoneId").toString();
		// 下一步按钮
		setupNextButton(nextButton);
		setOnClick(this, new View[] {nextButton, getCodeButton});
		// Restores the last code and mobile from preferences, so a code fetched before the screen
		// was rebuilt can still be matched.
		verifyCode = getPreference("ui_display", new String[] {"s_code_verify"}).get("s_code_verify").toString();
		verifyMobile = getPreference("ui_display", new String[] {"s_verify_mobile"}).get("s_verify_mobile").toString();
		// For example, if the code was sent 15000 ms ago, the countdown resumes at 45000 ms. At
		// 60000 ms or more the button is left enabled.
		long sentTime = (Long) getPreference("ui_display", new String[] {"l_verify_code_60"}).get("l_verify_code_60");
		long intervalMillis = System.currentTimeMillis() - sentTime;
		if(intervalMillis<60*1000) {
			countdownMillis =  60*1000-intervalMillis;
			startCountdown();
		}
	}
    @Override
    public int setContentView() {
        return R.layout.lay_register_second;
    }
    
    public void initTitle() {
        setFlexTitle(R.string.text_passwordSetting);
    }
    
    public void setupNextButton(Button nextButton) {
        
    }
    
    @Override
    public void onConnComplete(String response, int reqCode, Object[] params) {
        // Code 1 is the submit response. The new session, the user id and the credentials are
        // saved before the chat login, because onSuccess reads the account and user id back.
        if(reqCode == 1) {
            Map<String, Object> result = JsonFormat.formatJson(response, new String[] {"sess_id", "userid"});
            editPreference("app_info", new String[] {"s_sess_id", "s_userid"}, new Object[] {result.get("sess_id"), result.get("userid")});
            editPreference("user_info", new String[] {"s_password", "s_account"}, new Object[] {passwordInput.getText().toString(), phoneInput.getText().toString()});
            ChatManager.getInstance().login(phoneInput.getText().toString(), this);
        } else {
            // Any other code is the verify-code response. The send time is stored first so a
            // rebuilt screen can resume the countdown.
            sendMessage(null, "验证码已发送至您的手机", null, MessageHandler.WHAT_TOAST);
            editPreference("ui_display", new String[] {"l_verify_code_60"}, new Object[] {System.currentTimeMillis()});
            Map<String, Object> result = JsonFormat.formatJson(response, new String[] {"mobile", "code_verify", "userid"});
            verifyMobile = result.get("mobile").toString();
            verifyCode = result.get("code_verify").toString();
            editPreference("ui_display", new String[] {"s_code_verify"}, new Object[] {verifyCode});
            editPreference("ui_display", new String[] {"s_verify_mobile"}, new Object[] {verifyMobile});
            // Passes the parsed fields, including userid, to subclasses before the countdown
            // starts.
            readVerifyData(result);
            countdownMillis = 60*1000;
            startCountdown();
        }
    }
    
    private void startCountdown() {
        // The first tick runs a second later. The button is disabled and given a smaller text size
        // while counting.
        postDelay(this, 1000);
        getCodeButton.setEnabled(false);
        getCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(30));
        
    }
    
    public void readVerifyData(Map<String, Object> result) {
        
    }

    @Override
    public boolean isShowWindow(int reqCode) {
        return true;
    }
    public boolean isDismissWindow(int reqCode) {
        // After a submit the popup stays up, because the chat login still runs; onSuccess or
        // onError hides it.
        return reqCode == 1 ? false:super.isDismissWindow(reqCode);
    }
    @Override
    public void onConnError(String response, int reqCode, Object[] params) {
        dismissProgressPopup();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_verificationCode:
                // 获取验证码
                if (isEmpty(phoneInput.getText().toString())) {
                    sendMessage(null, getString(R.string.text_please_fillPhoneNum), null, MessageHandler.WHAT_TOAST);
                } else {
                    requestVerifyCode();
                }
                break;
            // The checks run in order: all four fields filled, passwords equal, at least six
            // characters, then phone and code matching the stored pair. Only when all pass is
            // submit called.
            case R.id.btn_next:
                // 下一步
                if (isEmpty(phoneInput.getText().toString())
                        || isEmpty(passwordInput.getText().toString())
                        || TextUtils.isEmpty(passwordConfirmInput.getText().toString())
                        || TextUtils.isEmpty(verifyCodeInput.getText().toString())) {
                    MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null,
                            getString(R.string.text_please_improvedInfo), null), MessageHandler.WHAT_TOAST);
                } else if (!passwordInput.getText().toString()
                        .equals(passwordConfirmInput.getText().toString())) {
                    MessageHandler
                            .sendMessage(
                                    MessageHandler.MessageInfo.getMessageInfo(null,
                                            getString(R.string.text_password_differ), null), MessageHandler.WHAT_TOAST);
                } else if (passwordInput.getText().toString().length() < 6
                        || passwordConfirmInput.getText().toString().length() < 6) {
                    MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null,
                            getString(R.string.text_password_minLength), null), MessageHandler.WHAT_TOAST);
                } else if (!phoneInput.getText().toString().equals(verifyMobile) || !verifyCodeInput.getText().toString().equals(verifyCode)) {
                    MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null,
                            "手机号与验证码不匹配", null), MessageHandler.WHAT_TOAST);
                } else {
                    submit();
                }
                break;
        }
    }
    
    public void requestVerifyCode() {
        // Passes no request code, unlike submit, which uses 1.
        openUrl(AppConfig.ServerUrl.baseUrl + "/user/auth/getVerityCode", new RequestParams(
                new String[] { "mobile" }, new String[] { phoneInput.getText().toString() }));
    }
    
    public void submit() {
        // client_id is fixed at 1, as in the zone list request. Code 1 routes the response to the
        // login branch of onConnComplete.
        openUrl(AppConfig.ServerUrl.baseUrl + "/user/auth/register",
                new RequestParams(new String[] { "mobile", "password", "client_id", "zone_id" },
                        new String[] { phoneInput.getText().toString(), passwordInput.getText().toString(), "1", zoneId }),
                1);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending tick so that run does not touch the button after the view is gone.
        removeCallback(this);
    }
    @Override
    public void run() {
        // Example: from 60000 the button shows 60, 59 and so on down to 1, and each tick posts the
        // next one before subtracting. Once the value reaches 0, the label and text size are reset
        // and the button is enabled again.
        if(countdownMillis<=0) {
            removeCallback(this);
            getCodeButton.setText(R.string.text_testGetCode);
            getCodeButton.setEnabled(true);
            getCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(50));
        } else {
            getCodeButton.setText(getString(R.string.text_f_obtain_verify_code, countdownMillis/1000));
            postDelay(this, 1000);
            countdownMillis-=1000;
        }
    }
    @Override
    public void onSuccess() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressPopup();
            }
        });
        // After the chat login, the same contact update and loading as on the login screen run.
        // The user then moves to the profile step instead of the main screen.
        CommunityApplication.getInstance().addContact(
                String.valueOf(getPreference("user_info", new String[] { "s_account" }).get("s_account")));
        CommunityApplication.getInstance().removeContact(
                String.valueOf(getPreference("app_info", new String[] { "s_userid" }).get("s_userid")));
        
        EMGroupManager.getInstance().loadAllGroups();
        EMChatManager.getInstance().loadAllConversations();
        replaceFragment(new ProfileInfoFragment(), true);
    }
    @Override
    public void onError(int code, String message) {
        // Shows the chat login error text and hides the popup. The saved session and credentials
        // stay stored.
        sendMessage(null, message, null, MessageHandler.WHAT_TOAST);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressPopup();
            }
        });
    }
    @Override
    public void onProgress(int progress, String status) {
    }
}
