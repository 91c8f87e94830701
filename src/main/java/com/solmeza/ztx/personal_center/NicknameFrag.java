/*
 * Edits the user's nickname through a single-line input of at most 10 characters, with a save
 * button that starts disabled. Saving posts the nickname. Success reports RESULT_OK with code 10
 * through setResult. Any server error is shown as the nickname-already-exists toast, and a network
 * error closes the progress popup before its own toast.
 */
package com.solmeza.ztx.personal_center;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.android.volley.VolleyError;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.Relevance;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig.ServerUrl;

/**
 * <p>Description:更新昵称</p>
 */
public class NicknameFrag extends UltimateNetFrag {
    @Override
    public int setContentView() {
        // No layout resource; the EditText built in setCustomContentView is the whole content.
        return 0;
    }

    @Override
    public void initView() {

    }
    protected EditText nicknameInput;
    @Override
    public View setCustomContentView() {
        getRootView().setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
        nicknameInput = new EditText(getActivity());
        // Full width; the height of 150 is multiplied by mScreenScale.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, (int) (150 * mScreenScale));
        params.topMargin = (int) ScreenInfo.dip2Px(13);
        nicknameInput.setLayoutParams(params);
        nicknameInput.setPadding((int) ScreenInfo.dip2Px(13), 0, (int) ScreenInfo.dip2Px(13), 0);
        nicknameInput.setBackgroundColor(Color.WHITE);
        nicknameInput.setSingleLine();
        // The length filter caps input at 10 characters, so longer pastes are cut.
        nicknameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        nicknameInput.setHint(R.string.text_please_enter_nickname);
        // The link to the right text view is made here, so it exists before initEvent disables
        // that text.
        Relevance.relevanceView(nicknameInput, getFlexibleBar().getRightTextView());
        return nicknameInput;
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexRightText(getString(R.string.text_save));
        setFlexTitle(R.string.text_nickname1);
        setFlexRightTextEnable(false);
    }

    @Override
    public void onRightClickListener() {
        // The final false argument is passed through to the base openUrl.
        openUrl(ServerUrl.baseUrl + "/user/myinfo/editData", new RequestParams(new String[]{"sess_id", "nickname"}, new String[]{getSessId(), nicknameInput.getText().toString()}), false);
    }

    @Override
    public void onConnError(String returnInfo, int errorNo, Object... errorData) {
        // Every error number and payload produces the same nickname-taken message.
        sendMessage(null,"该昵称已存在!", null, MessageHandler.WHAT_TOAST);
    }

    @Override
    public void onError(VolleyError error, int flag, Object... tag) {
        // The popup is dismissed here so a failed network call does not leave it on screen.
        dismissProgressPopup();
        sendMessage(null, getString(R.string.text_network_error), null, MessageHandler.WHAT_TOAST);
    }

    @Override
    public void onConnComplete(String returnInfo, int what, Object[] object) {
        // Code 10 with RESULT_OK is what the caller receives after a successful save.
        setResult(10, Activity.RESULT_OK, null);
    }
}
