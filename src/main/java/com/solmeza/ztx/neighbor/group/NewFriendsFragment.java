/*
 * Lists the stored invite messages that have no group id as friend requests, with a per-row accept
 * button, status text and long-press delete. openUrl reloads the list from InviteMessageDao on the
 * UI thread, and it is also triggered by pull-to-refresh and by any returning child screen. Each
 * bound row fires an asynchronous searchUser request keyed by the sender. onConnComplete and
 * onConnError then fill or reset that row's portrait and nickname, ignoring answers for a row that
 * has since been rebound to another sender. Long-press opens a confirm dialog whose tag and flag
 * carry the sender and position, and confirming deletes both the stored message and the row.
 */
package com.solmeza.ztx.neighbor.group;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.ztx.CommunityApplication;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.hx.db.InviteMessageDao;
import com.solmeza.ztx.hx.domain.InviteMessage;
import com.solmeza.ztx.hx.domain.InviteMessage.InviteMessageStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 新的朋友列表
 */
public class NewFriendsFragment extends UltimateMaterialRecyclerFrag implements IOSAlertDialog.OnIOSAlertClickListener, OnRefreshListener, UltimateRecycleAdapter.OnItemLongClickListener {
    /**
     * Points at the most recently initialized instance, subclasses included, from initEvent until
     * onDestroy sets it back to null.
     */
    public static NewFriendsFragment instance;


    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        instance = this;
        setOnItemClickListener(null);//items are not clickable
        setOnRefreshListener(this);
        setOnItemLongClickListener(this);
    }

    @Override
    public void openUrl() {
        // Loading updates the adapter, so it must run on the main thread; calls from other threads
        // are posted through runOnUiThread instead of running inline.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadInviteList();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadInviteList();
                }
            });
        }
    }


    protected void loadInviteList() {
        //set the unread message count to zero
        CommunityApplication.getInstance().getContactMap().get("item_new_friends").setUnreadMsgCount(0);
        //获取申请与被添加列表
        List<InviteMessage> list = new InviteMessageDao(getActivity()).getMessagesList();
        List<InviteMessage> mData = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            InviteMessage inviteMessageTemp = list.get(i);
            // Keeps only messages without a group id; GroupNotifyFragment overrides this method to
            // keep the opposite set.
            if (inviteMessageTemp.getGroupId() == null) {
                mData.add(inviteMessageTemp);
            }
        }
        insertAllData(mData, true);
        onRefreshComplete();
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_new_friends_item;
    }

    @Override
    public void initFlexibleBar() {
        setFlexTitle(R.string.text_new_friends);
        setOnFlexibleClickListener();
    }

    @Override
    public void onConnComplete(String url, int requestCode, Object[] args) {
        // args are the portrait ImageView, nickname TextView and sender id passed from convertItem;
        // a response is dropped once the row shows another sender. Only the first record is used.
        if (!args[2].equals(((TextView) args[1]).getTag(R.id.tv_nickname))) {
            return;
        }
        // Parses the value passed as url into an array of records with photo and nickname keys; a
        // null or empty result is handled the same way as a failed lookup.
        List<?> list = JsonFormat.formatArray(url, new String[]{"photo", "nickname"});
        if (list == null || list.isEmpty()) {
            onConnError(url, requestCode, args);
            return;
        }
        Map<String, Object> map = (Map<String, Object>) list.get(0);
        UltimateImageLoaderHelper.loadImage(map.get("photo"), (ImageView) args[0], UltimateImageLoaderHelper.THUMBNAIL.T_500);
        setText((TextView) args[1], map.get("nickname"));
    }

    @Override
    public boolean isShowWindow(int type) {
        // Only window type 1 is forced on; every other type keeps the base class decision.
        return type == 1 ? true : super.isShowWindow(type);
    }

    @Override
    public void onConnError(String url, int requestCode, Object[] args) {
        // Same stale-row guard as in onConnComplete, so a late failure cannot reset a row that now
        // shows another sender.
        if (!args[2].equals(((TextView) args[1]).getTag(R.id.tv_nickname))) {
            return;
        }
        // Failures and empty lookups both end here, resetting the portrait and nickname views of
        // the row.
        UltimateImageLoaderHelper.loadImage("", (ImageView) args[0], null, null, null, null, null);
        setText((TextView) args[1], null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from any child screen, including the accept screens opened with 0x0b, reloads
        // the list so that changed statuses appear.
        onRefresh();
    }

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        Compatible.compatSize(holder.getView(R.id.iv_portrait), 136);
        final InviteMessage msg = (InviteMessage) item;
        // Disabled by default because holders are reused; only the actionable branch below enables
        // it again.
        holder.setEnable(R.id.tv_status, false);
        // The tag must be set before the request starts, because both callbacks compare it with
        // the sender passed as the third request argument.
        holder.getView(R.id.tv_nickname).setTag(R.id.tv_nickname, msg.getFrom());
        openUrl(AppConfig.ServerUrl.baseUrl + "/sns/hxfriendTwo/searchUser",
                new RequestParams(new String[]{"sess_id", "searchInfo"}, new String[]{getSessId(), msg.getFrom()}), false, holder.getView(R.id.iv_portrait), holder.getView(R.id.tv_nickname), msg.getFrom());

        // A null reason falls back to the generic friend-request text.
        holder.setText(R.id.tv_msg, (msg.getReason() == null ? getString(R.string.text_request_to_add_you_as_a_friend) : msg.getReason()));
        // Both incoming invitations and incoming applications can be accepted here; every other
        // status gets grey text with no background.
        if (msg.getStatus() == InviteMessageStatus.BEINVITEED || msg.getStatus() == InviteMessageStatus.BEAPPLYED) {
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
                holder.setText(R.id.tv_status, getString(R.string.text_have_add));
            } else if (msg.getStatus() == InviteMessageStatus.AGREED) {
                holder.setText(R.id.tv_status, getString(R.string.text_have_agreed));
            } else if (msg.getStatus() == InviteMessageStatus.REFUSED) {
                holder.setText(R.id.tv_status, getString(R.string.text_has_refused_to));
            } else if (msg.getStatus() == InviteMessageStatus.BEREFUSED) {
                holder.setText(R.id.tv_status, getString(R.string.text_been_refused_to));
            } else if (msg.getStatus() == InviteMessageStatus.APPLY) {
                holder.setText(R.id.tv_status, getString(R.string.text_waiting_for_agree));
            }
        }
    }

    protected void startFriendRequest(InviteMessage mInviteMsg) {
        // Passes the sender id as s_mobile, together with the whole message, to
        // FriendInviteFragment.
        startFragmentForResult(new FriendInviteFragment().setArgument(new String[]{"s_mobile", "mInviteMsg"}, new Object[]{mInviteMsg.getFrom(), mInviteMsg}), 0x0b);
    }

    @Override
    public void onLeftClickListener() {
        // Sets result code 0 with no data; back-key presses are routed here as well.
        setActivityResult(0, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down event of the back key is consumed; every other key event goes to the base
        // class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            onLeftClickListener();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared after super.onDestroy so the static field no longer points at this destroyed
        // fragment.
        instance = null;
    }

    @Override
    public void onRecycleItemLongClickListener(Object object, View v, int position, long itemId, int actionId) {
        Bundle bundle = new Bundle();
        // Sender and position travel through the dialog bundle, then onPrepareDialog copies them
        // into the dialog's tag and flag, which onIOSClick receives. For example, a long press on
        // row 2 from sender u1 gives tag u1 and flag 2.
        bundle.putString("from", ((InviteMessage) object).getFrom());
        bundle.putInt("position", position);
        showDialog(0x01, new IOSAlertDialog(getActivity()).setTitle("是否删除此消息?").setOnIOSAlertClickListener(this), bundle, null);
    }


    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog, Bundle args, Object dataForDialog) {
        ((IOSAlertDialog) dialog).setTag(args.getString("from")).setFlag(args.getInt("position"));
    }

    @Override
    public void onIOSClick(View v, Object tag, int flag) {
        // Only the positive button deletes. The stored message is removed by sender id and the row
        // at the position saved at long-press time, which is used without being checked again.
        if (v.getId() == R.id.tv_positive) {//删除消息
            new InviteMessageDao(getActivity()).deleteMessage(tag.toString());
            itemRemove(flag);
        }
    }

}
