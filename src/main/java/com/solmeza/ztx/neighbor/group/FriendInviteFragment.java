/*
 * Reuses the profile screen for an incoming friend invitation, read from the mInviteMsg argument.
 * Accepting first posts addFriend with request code 2. Its answer starts background task 0, while
 * refusing starts task 1 directly. Each task calls the chat SDK in onBackground. It then dismisses
 * the popup on the UI thread, stores AGREED or REFUSED on success, and leaves through setResult
 * either way.
 */
package com.solmeza.ztx.neighbor.group;

import android.content.ContentValues;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.easemob.chat.EMChatManager;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.hx.db.InviteMessageDao;
import com.solmeza.ztx.hx.domain.InviteMessage;

import java.util.Map;

/**
 * Profile opened from a friend invitation. The control button accepts (the server makes the
 * friendship when the invited user asks back) and the refuse button declines. The outcome is
 * written to the stored invite record.
 */
public class FriendInviteFragment extends FriendInfoFragment {

    /**
     * Set in hideActionViews from the arguments; its id selects the stored invite row that both
     * tasks update.
     */
    private InviteMessage inviteMsg;

    public FriendInviteFragment() {
    }

    @SuppressWarnings({"deprecation", "unchecked"})
    @Override
    protected void hideActionViews() {
        // Only the note and dynamic rows are hidden, so the control, refuse and extra-info views
        // keep their layout visibility. The control text becomes the pass-validation label.
        setViewVisible(new int[]{R.id.lin_set_note, R.id.lin_dynamic}, new int[]{View.GONE, View.GONE});
        inviteMsg = (InviteMessage) getArguments().getSerializable("mInviteMsg");
        setText(new int[]{R.id.tv_control, R.id.tv_extra},
                new Object[]{getString(R.string.text_pass_validation), "附加信息: " + (inviteMsg.getReason() == null ? getString(R.string.text_request_to_add_you_as_a_friend) : inviteMsg.getReason())});
    }

    @Override
    protected void updateFriendState(Map<String, Object> map) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_control:
                acceptInvite();
                break;
            case R.id.tv_refused:
                refuseInvite();
                break;
        }
    }

    private void acceptInvite() {
        // Request code 2 sends this answer to the accept branch of onConnComplete instead of the
        // profile handler.
        openUrl(AppConfig.ServerUrl.baseUrl + "/sns/hxfriendTwo/addFriend", new RequestParams(
                new String[]{"sess_id", "mobile"}, new String[]{getSessId(), mobile}), 2);
    }

    /**
     * Code 2 is the server's answer to the accept; the profile answers go to the base class.
     */
    @Override
    public void onConnComplete(String result, int what, Object[] params) {
        if (what != 2)
            super.onConnComplete(result, what, params);
        else {
            showProgressPopup(0);
            run(0);
        }
    }

    private void refuseInvite() {
        showProgressPopup(1);
        run(1);
    }

    @Override
    public void onBackground(int id, Object... params) {
        switch (id) {
            case 0:
                try {
                    // Success sets AGREED and writes its ordinal to the status column of the
                    // record with the invite's id. The stored number depends on the order of
                    // InviteMessageStatus constants.
                    EMChatManager.getInstance().acceptInvitation(mobile);
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            dismissProgressPopup();
                            inviteMsg.setStatus(InviteMessage.InviteMessageStatus.AGREED);
                            ContentValues values = new ContentValues();
                            values.put("status", inviteMsg.getStatus().ordinal());
                            new InviteMessageDao(getActivity()).updateMessage(inviteMsg.getId(), values);
                            setResult(0, 0, null);
                        }
                    });
                } catch (Exception e) {
                    // On failure a toast carries the SDK message and the screen still closes, but
                    // the stored invite keeps its old status.
                    sendMessage(null, getString(R.string.text_f_agree_with_failure, e.getMessage()), null, MessageHandler.WHAT_TOAST);
                    getActivity().runOnUiThread(new Runnable() {

                        public void run() {
                            dismissProgressPopup();
                            setResult(0, 0, null);
                        }
                    });
                }
                break;
            case 1:
                try {
                    // Same steps as the accept task, with the SDK refusal and the REFUSED status.
                    EMChatManager.getInstance().refuseInvitation(mobile);
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            dismissProgressPopup();
                            inviteMsg.setStatus(InviteMessage.InviteMessageStatus.REFUSED);
                            ContentValues values = new ContentValues();
                            values.put("status", inviteMsg.getStatus().ordinal());
                            new InviteMessageDao(getActivity()).updateMessage(inviteMsg.getId(), values);
                            setResult(0, 0, null);
                        }
                    });
                } catch (Exception e) {
                    // On failure the stored status is left unchanged and the screen closes after
                    // the toast.
                    sendMessage(null, getString(R.string.text_f_reject_with_failure, e.getMessage()), null, MessageHandler.WHAT_TOAST);
                    getActivity().runOnUiThread(new Runnable() {

                        public void run() {
                            dismissProgressPopup();
                            setResult(0, 0, null);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onLeftClickListener() {
        // The title bar's back button closes with the same call used after accept or refuse. The
        // base back-key handler routes here too.
        setResult(0,0,null);
    }
}
