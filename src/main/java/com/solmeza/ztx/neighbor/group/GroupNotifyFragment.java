/*
 * Shows the group-related share of the stored invite messages, reusing the friend-request list
 * screen it extends. loadInviteList reads every message from InviteMessageDao and keeps only those
 * that carry a group id, the opposite of the parent's filter. convertItem then binds each row: it
 * starts a per-row user lookup whose results the parent's callbacks apply, and it sets the status
 * button from the message status. Only a pending application to join (BEAPPLYED) gets an active
 * accept button, which opens GroupInviteFragment. The inherited onActivityResult reloads the list
 * when that screen returns.
 */
package com.solmeza.ztx.neighbor.group;

import android.graphics.Color;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.CommunityApplication;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.hx.db.InviteMessageDao;
import com.solmeza.ztx.hx.domain.InviteMessage;
import com.solmeza.ztx.hx.domain.InviteMessage.InviteMessageStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 群通知列表
 */
public class GroupNotifyFragment extends NewFriendsFragment {


    /**
     * Same bar setup as the parent, differing only in the title string.
     */
    @Override
    public void initFlexibleBar() {
        setFlexTitle(R.string.text_group_notify);
        setOnFlexibleClickListener();
    }

    /**
     * Reached through the inherited openUrl, so it runs on the UI thread. Zeroes the unread count
     * of the item_groups contact entry rather than the new-friends one the parent clears.
     */
    @Override
    protected void loadInviteList() {
        //set the unread message count to zero
        CommunityApplication.getInstance().getContactMap().get("item_groups").setUnreadMsgCount(0);
        //获取申请与被添加列表
        List<InviteMessage> list = new InviteMessageDao(getActivity()).getMessagesList();
        List<InviteMessage> mData = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            InviteMessage inviteMessageTemp = list.get(i);
            // A non-null group id marks a group message; messages with a null id are left to the
            // parent screen.
            if (inviteMessageTemp.getGroupId() != null) {
                mData.add(inviteMessageTemp);
            }
        }
        insertAllData(mData, true);
        onRefreshComplete();
    }

    @Override
    public void convertItem(final Object item, UltimateRecycleHolder holder, int position) {
        Compatible.compatSize(holder.getView(R.id.iv_portrait), 136);
        final InviteMessage msg = (InviteMessage) item;
        // Starts disabled so a recycled row never keeps an active button from an earlier message;
        // only the BEAPPLYED branch enables it again.
        holder.setEnable(R.id.tv_status, false);
        holder.getView(R.id.tv_nickname).setTag(R.id.tv_nickname, msg.getFrom());
        openUrl(AppConfig.ServerUrl.baseUrl + "/sns/hxfriendTwo/searchUser",
                new RequestParams(new String[]{"sess_id", "searchInfo"}, new String[]{getSessId(), msg.getFrom()}), false, holder.getView(R.id.iv_portrait), holder.getView(R.id.tv_nickname), msg.getFrom());
        holder.setText(R.id.tv_msg, getString(R.string.text_f_apply_to_add_the_group_of, msg.getGroupName()));
        // Unlike the parent, BEINVITEED is not actionable here; it is shown with the has-joined
        // status instead.
        if (msg.getStatus() == InviteMessageStatus.BEAPPLYED) {
            holder.setText(R.id.tv_status, getString(R.string.text_accept));
            holder.setTextColor(R.id.tv_status, Color.WHITE);
            holder.setBackgroundResource(R.id.tv_status, R.drawable.bg_primary_status_corner_6_selector);
            holder.setEnable(R.id.tv_status, true);
            holder.setOnClickListener(R.id.tv_status, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFriendRequest(msg);
                }
            });
        } else {
            holder.setTextColor(R.id.tv_status, getResources().getColor(R.color.c_999999));
            holder.setBackgroundDrawable(R.id.tv_status, null);
            if (msg.getStatus() == InviteMessageStatus.BEAGREED) {
                holder.setText(R.id.tv_status, getString(R.string.text_has_joined));
            } else if (msg.getStatus() == InviteMessageStatus.AGREED) {
                holder.setText(R.id.tv_status, getString(R.string.text_have_agreed));
            } else if (msg.getStatus() == InviteMessageStatus.REFUSED) {
                holder.setText(R.id.tv_status, getString(R.string.text_has_refused_to));
            } else if (msg.getStatus() == InviteMessageStatus.BEREFUSED) {
                holder.setText(R.id.tv_status, getString(R.string.text_been_refused_to));
            } else if (msg.getStatus() == InviteMessageStatus.APPLY) {
                holder.setText(R.id.tv_status, getString(R.string.text_waiting_for_agree));
            }else if (msg.getStatus() == InviteMessageStatus.BEINVITEED) {
                // Overwrites the apply text set above with a joined message that names the group.
                holder.setText(R.id.tv_msg, String.format("你已加入群:%s",msg.getGroupName()));
                holder.setText(R.id.tv_status, getString(R.string.text_has_joined));
            }
        }
    }

    @Override
    protected void startFriendRequest(InviteMessage mInviteMsg) {
        // Request code 0x0b is never checked on return, because the inherited onActivityResult
        // reloads for any result. Only the message is passed, without the parent's s_mobile
        // argument.
        startFragmentForResult(new GroupInviteFragment().setArgument(new String[]{"mInviteMsg"}, new Object[]{mInviteMsg}), 0x0b);
    }

}
