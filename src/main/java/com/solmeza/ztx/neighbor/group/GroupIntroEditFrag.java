/*
 * Reuses the dynamic-posting editor to edit a group's introduction. The editor is prefilled with
 * the current text from the s_text argument. The publish button is enabled only for acceptable
 * lengths, and publishing posts the text to upGroupInfo. Any reply shows a success toast and
 * returns RESULT_OK with code 19, which makes GroupDetailFrag reload the group info.
 */
package com.solmeza.ztx.neighbor.group;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.neighbor.dynamic.ApplyDynamicFragment;

import java.util.Map;

public class GroupIntroEditFrag extends ApplyDynamicFragment {

    private String groupId;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setViewVisible(new int[]{R.id.lin_temp}, new int[]{View.GONE});
        setFlexRightText(getString(R.string.text_issue));
        setFlexTitle(R.string.text_group_introduce);
        contentEdit.setHint(R.string.text_please_enter_group_introduce);
        setText(contentEdit, getArguments().getString("s_text"));
        (((ViewGroup) contentEdit.getParent()))
                .setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
        contentEdit.setBackgroundColor(Color.WHITE);
        Map<String, Object> map = getArgument(new String[]{"s_group_id"});
        groupId = (String) map.get("s_group_id");
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Length is counted on the raw text, including spaces. For example, 10 characters is too
        // short and 301 is too long. 20 spaces reach the length but trim to empty, so all three
        // leave publishing disabled.
        if (s.length() >= 15 && !TextUtils.isEmpty(s.toString().trim()) && s.length() <= 300)
            setFlexRightTextEnable(true);
        else setFlexRightTextEnable(false);
    }

    @Override
    public void onRightClickListener() {
        hideInput();
        // The text is sent as typed, without trimming.
        openUrl(AppConfig.ServerUrl.baseUrl + "/sns/hxgroupTwo/upGroupInfo",
                new RequestParams(new String[]{"sess_id", "groupid", "describe"},
                        new String[]{getSessId(), groupId, contentEdit.getText().toString()}));
    }

    @Override
    public void onLeftClickListener() {
        popBackStack();
    }

    @Override
    public void onConnComplete(String jsonData, int accessId, Object[] extra) {
        // The reply body is not inspected before success is reported.
        sendMessage(null, getString(R.string.text_update_success), null, MessageHandler.WHAT_TOAST);
        setResult(19, Activity.RESULT_OK, null);
    }

}
