package com.solmeza.ztx.neighbor.group;

import android.os.Bundle;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.personal_center.FeedbackFrag;

/**
 * Friend request to the user of the "s_mobile" argument. The typed text goes with it as the
 * verification note, to the server and then through the chat SDK to that user.
 */
public class FriendVerifyFragment extends FeedbackFrag {

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setFlexTitle("好友验证");
        setFlexRightText("发送");
        feedbackInput.setHint("请输入验证信息");
    }

    @Override
    public void onConnComplete(String returnInfo, int what, Object[] object) {
        try {
            EMContactManager.getInstance().addContact(getArguments().getString("s_mobile"), feedbackInput.getText().toString());
            sendMessage(null, "已发送好友申请", null, MessageHandler.WHAT_TOAST);
        } catch (EaseMobException e) {
            sendMessage(null, e.getMessage(), null, MessageHandler.WHAT_TOAST);
        }
        onLeftClickListener();
    }

    @Override
    public void onRightClickListener() {
        openUrl(AppConfig.ServerUrl.baseUrl + "/sns/hxfriendTwo/addFriend", new RequestParams(
                new String[]{"sess_id", "mobile", "reason"},
                new String[]{getSessId(), getArguments().getString("s_mobile"), feedbackInput.getText().toString()}));
    }
}
