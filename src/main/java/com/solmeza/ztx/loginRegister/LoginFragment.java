/*
 * Signs in in two stages: a server login, then a chat login with the same account. The flags
 * loginDone and imLoginDone record each stage, and the main screen opens only once both are set.
 * The saved account and password prefill the inputs. An account without a nickname or photo goes
 * to the profile step instead.
 */
package com.solmeza.ztx.loginRegister;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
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
import com.solmeza.ztx.main.MainActivity;

import java.util.Map;

public class LoginFragment extends UltimateNetFrag implements View.OnClickListener, EMCallBack {
    
    private EditText accountInput;
    // 登陆密码输入框
    private EditText passwordInput;
    
    /**
     * Both must be true before enterMainIfReady moves on; onError clears loginDone when it
     * retries.
     */
    private boolean loginDone, imLoginDone;
    
    @Override
    public void initView() {
        // 帐号输入框
        accountInput = (EditText) findViewById(R.id.et_account);
        // 密码输入框
        passwordInput = (EditText) findViewById(R.id.et_password);
    }
    
    @Override
    public void initEvent(Bundle savedInstanceState) {
        // The login_size value is split on commas and its first two parts are parsed as integers.
        // Fewer than two parts, or parts that are not numbers, throw here.
        String[] size = UltimateService.getStringMateData(getActivity(), "login_size").split(",");
        mCompatible.compatSize(R.id.iv_img, Integer.parseInt(size[0]), Integer.parseInt(size[1]));
        mCompatible.compatHeight(new int[] { R.id.v_temp, R.id.v_temp1 }, new int[] { 240, 100 });
        Compatible.compatHeight(new View[] { passwordInput, accountInput, findViewById(R.id.btn_login) },
                new int[] { 135, 135, 135 });
        compatTextSize(new TextView[] { accountInput, passwordInput });
        compatTextSize(new int[] { R.id.btn_login });
        setOnClick(this, new int[] { R.id.btn_login, R.id.tv_register, R.id.tv_forget_password });
        
        // Refills the inputs with the account and password saved by the last login tap.
        Map<String, Object> result = getPreference("user_info", new String[] { "s_password", "s_account",
                "b_save_pwd" });
        accountInput.setText(result.get("s_account").toString());
        passwordInput.setText(result.get("s_password").toString());
    }
    
    @Override
    public int setContentView() {
        return R.layout.lay_login;
    }
    
    @Override
    public boolean getFlexibleVisibility() {
        return false;
    }
    
    @Override
    public void onConnComplete(String response, int reqCode, Object[] params) {
        // Code 1 is the chat-account reset sent from onError. When it completes, the server login
        // is sent again with the current inputs, which restarts the whole flow.
        if (reqCode == 1) {
            openUrl(AppConfig.ServerUrl.baseUrl + "/user/auth/login", 0,
                    new RequestParams(new String[] { "mobile", "password" }, new String[] {
                            accountInput.getText().toString(), passwordInput.getText().toString() }));
        } else {
            // Any other code is taken as the login response. The session id and user id are stored
            // before the chat login starts, because enterMainIfReady reads the user id back from
            // preferences.
            loginDone = true;
            // 登陆帐号凭证
            Map<String, Object> result = JsonFormat.formatJson(response, new String[] { "sess_id", "userid",
                    "user_photo", "nickname" });
            editPreference("app_info", new String[] { "s_sess_id", "s_userid" }, new Object[] {
                    result.get("sess_id"), result.get("userid") });
            // The profile counts as finished only when both nickname and photo are non-empty.
            // Otherwise the chat login is skipped and the user goes to ProfileInfoFragment.
            if (!isEmpty(result.get("nickname")) && !isEmpty(result.get("user_photo"))) {
                editPreference("user_info", new String[] { "s_nickname", "s_photo" }, new Object[] {
                        result.get("nickname"), result.get("user_photo") });
                ChatManager.getInstance().login(accountInput.getText().toString(), this);
            } else {
                dismissProgressPopup();
                replaceFragment(new ProfileInfoFragment(), true);
            }
        }
    }
    
    @Override
    public void onConnError(String response, int reqCode, Object[] params) {
        // A failed login or reset only hides the progress popup; this override shows no message.
        dismissProgressPopup();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_login:
            if (isEmpty(accountInput.getText())) {
                sendMessage(null, getString(R.string.text_please_input_account), null, MessageHandler.WHAT_TOAST);
            } else if (isEmpty(passwordInput.getText())) {
                sendMessage(null, getString(R.string.text_please_input_pwd), null, MessageHandler.WHAT_TOAST);
            } else {
                // The typed credentials are saved before the request, so they are prefilled next
                // time even if login fails.
                editPreference("user_info", new String[] { "s_password", "s_account" }, new Object[] {
                        passwordInput.getText().toString(), accountInput.getText().toString() });
                openUrl(AppConfig.ServerUrl.baseUrl + "/user/auth/login", 0,
                        new RequestParams(new String[] { "mobile", "password" }, new String[] {
                                accountInput.getText().toString(), passwordInput.getText().toString() }));
            }
            break;
        case R.id.tv_register:
            replaceFragment(new ZoneSelectFragment(), true);
            break;
        case R.id.tv_forget_password:
            replaceFragment(new ForgetPasswordFragment(), true);
            break;
        }
    }
    /**
     * The popup shows for every request and is not dismissed automatically. It stays up through
     * the server login and the chat login until a callback below hides it.
     */
    @Override
    public boolean isShowWindow(int reqCode) {
        return true;
    }
    @Override
    public boolean isDismissWindow(int reqCode) {
        return false;
    }
    
    @Override
    public void onSuccess() {
        // The callback may arrive after the fragment is detached; this check avoids touching the
        // activity then.
        if (isFragAttach()) {
            imLoginDone = true;
            enterMainIfReady();
        }
    }
    @Override
    public void onError(int code, String informations) {
        // On code -1005 the login flag is cleared and the chat account reset is requested with the
        // session id. Its completion under code 1 retries the login above.
        if(code == -1005) {
            loginDone = false;
            openUrl(AppConfig.ServerUrl.baseUrl+"/sns/hxfriendTwo/resetHuanxin", new RequestParams(new String[] {"sess_id"}, new String[] {getSessId()}), 1);
        } else if (isFragAttach()) {
            final String message = informations;
            // The popup and the toast are posted to the UI thread instead of being run from the
            // callback directly.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    dismissProgressPopup();
                    sendMessage(null, message, null, MessageHandler.WHAT_TOAST);
                }
            });
        }
    }
    @Override
    public void onProgress(int progress, String status) {
    }
    
    private void enterMainIfReady() {
        // Called from onSuccess. loginDone is already set by then, because the chat login only
        // starts after the server response.
        if (loginDone && imLoginDone) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    dismissProgressPopup();
                }
            });
            // Adds the saved account and removes the saved user id through the application object
            // before groups and conversations load and the main activity opens.
            CommunityApplication.getInstance().addContact(
                    String.valueOf(getPreference("user_info", new String[] { "s_account" }).get("s_account")));
            CommunityApplication.getInstance().removeContact(
                    String.valueOf(getPreference("app_info", new String[] { "s_userid" }).get("s_userid")));

            EMGroupManager.getInstance().loadAllGroups();
            EMChatManager.getInstance().loadAllConversations();
            startActivity(MainActivity.class, null, null, true);
        }
    }
}
