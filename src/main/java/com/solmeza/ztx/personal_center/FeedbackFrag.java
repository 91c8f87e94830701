/*
 * Builds a feedback form in code: one tall EditText, with a submit button in the title bar that
 * starts disabled. Tapping submit posts the text with type 0. A successful reply shows a toast and
 * leaves through onLeftClickListener. initEvent and onRightClickListener both read feedbackInput,
 * so they rely on setCustomContentView having created it.
 */
package com.solmeza.ztx.personal_center;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.Relevance;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig.ServerUrl;

/**
 * <p>Description:意见反馈</p>
 */
public class FeedbackFrag extends UltimateNetFrag {

    @Override
    public int setContentView() {
        // Returning 0 means no layout resource is used; setCustomContentView supplies the content
        // instead.
        return 0;
    }

    @Override
    public void initView() {

    }

    protected EditText feedbackInput;
    @Override
    public View setCustomContentView() {
        getRootView().setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
        feedbackInput = new EditText(getActivity());
        // Width -1 is MATCH_PARENT, and the height of 506 is multiplied by mScreenScale.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, (int) (506 * mScreenScale));
        params.topMargin = (int) ScreenInfo.dip2Px(15);
        feedbackInput.setLayoutParams(params);
        feedbackInput.setPadding((int) ScreenInfo.dip2Px(13), (int) ScreenInfo.dip2Px(6), (int) ScreenInfo.dip2Px(13), (int) ScreenInfo.dip2Px(6));
        feedbackInput.setBackgroundColor(Color.WHITE);
        feedbackInput.setHint(getString(R.string.text_please_enter_opinion));
        feedbackInput.setGravity(Gravity.TOP);
        feedbackInput.setHintTextColor(getResources().getColor(R.color.c_bcbcbc));
        // The text size is given in pixels, because compatTextSize already returns a scaled value.
        feedbackInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(50));
        return feedbackInput;
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle(R.string.text_help_and_feedback);
        setOnFlexibleClickListener();
        // Submit starts disabled; Relevance then links the input to that right text view.
        setFlexRightTextEnable(false);
        setFlexRightText(getString(R.string.text_submit));
        Relevance.relevanceView(feedbackInput, getFlexibleBar().getRightTextView());
    }

    @Override
    public void onConnComplete(String returnInfo, int what, Object[] object) {
        sendMessage(null, getString(R.string.text_feedback_submit_success), null, MessageHandler.WHAT_TOAST);
        onLeftClickListener();
    }

    @Override
    public boolean isShowWindow(int num) {
        // Returns true for every request number.
        return true;
    }

    @Override
    public void onRightClickListener() {
        // Content is sent exactly as typed, together with the session id and the fixed type "0".
        openUrl(ServerUrl.baseUrl + "/user/aboutus/feedback", new RequestParams(new String[]{"sess_id", "type", "content"}, new String[]{getSessId(), "0", feedbackInput.getText().toString()}));
    }
}
