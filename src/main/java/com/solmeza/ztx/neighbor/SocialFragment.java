package com.solmeza.ztx.neighbor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.listview.adapter.SingleChooseAdapter;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.solmeza.ztx.CommunityApplication;
import com.solmeza.ztx.R;
import com.solmeza.ztx.hx.ActivityTracker;
import com.solmeza.ztx.hx.ChatManager;
import com.solmeza.ztx.hx.activity.ChatActivity;
import com.solmeza.ztx.hx.db.NewFriendsHelper;
import com.solmeza.ztx.hx.domain.ContactUser;
import com.solmeza.ztx.neighbor.dynamic.DynamicFragment;
import com.solmeza.ztx.neighbor.event.EventListFragment;
import com.solmeza.ztx.neighbor.group.AddFriendFragment;
import com.solmeza.ztx.neighbor.group.FriendListFragment;
import com.solmeza.ztx.neighbor.group.MyGroupsFrag;
import com.solmeza.ztx.neighbor.group.PrivateLetterFragment;
import com.solmeza.ztx.neighbor.postbar.PostBarListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialFragment extends UltimateFragment implements AdapterView.OnItemClickListener, EMEventListener {
    /**
     * Set when another device logs in with this account; nothing in this class resets it.
     */
    public static boolean conflictLogoff = false;
    /**
     * Set when the chat server reports the account removed; nothing in this class resets it.
     */
    public static boolean accountRemoved = false;
    private EMConnectionListener connectionListener;

    @Override
    public int setContentView() {
        return 0;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexRightTextSize(60);
        // The left button (with the new-message badge) opens the conversation list.
        setFlexLeftText(R.string.text_ic_msg1);
        setFlexRightText(R.string.text_ic_plus);
        // Each tab map holds "class", "name" and "notify". List order fixes grid position, and
        // index 0 is shown first.
        List<Map<String,Object>> tabs = new ArrayList<>();
        Map<String,Object> dynamic=new HashMap<>();
        dynamic.put("class",DynamicFragment.class);
        dynamic.put("name",getString(R.string.text_dynamic));
        dynamic.put("notify",false);
        tabs.add(dynamic);
        Map<String,Object> postBar=new HashMap<>();
        postBar.put("class",PostBarListFragment.class);
        postBar.put("name",getString(R.string.text_post_bar));
        postBar.put("notify",false);
        tabs.add(postBar);
        Map<String,Object> activity=new HashMap<>();
        activity.put("class",EventListFragment.class);
        activity.put("name",getString(R.string.text_activity));
        activity.put("notify",false);
        tabs.add(activity);
        Map<String,Object> friend=new HashMap<>();
        friend.put("class",FriendListFragment.class);
        friend.put("name",getString(R.string.text_friends));
        friend.put("notify",false);
        tabs.add(friend);
        Map<String,Object> groups=new HashMap<>();
        groups.put("class",MyGroupsFrag.class);
        groups.put("name",getString(R.string.text_groups));
        groups.put("notify",false);
        tabs.add(groups);
        GridView gridView=new GridView(getActivity());
        // One column per tab keeps them in one row; adding a tab means changing this count.
        gridView.setNumColumns(5);
        gridView.setLayoutParams(new RelativeLayout.LayoutParams(Compatible.compatibleSize(830), RelativeLayout.LayoutParams.WRAP_CONTENT));
        gridView.setHorizontalSpacing(0);
        TabAdapter tabAdapter=new TabAdapter(getActivity(),tabs,R.layout.lay_simple_textview);
        gridView.setAdapter(tabAdapter);
        gridView.setOnItemClickListener(this);
        setCustomFlexTitle(gridView);

        // 注册一个监听连接状态的listener
        registerImListeners();
        // Opens the first tab's fragment so the content area is not empty before any tap.
        replaceChildFragment((Class)tabs.get(0).get("class"),R.id.content,true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TabAdapter tabAdapter= (TabAdapter) parent.getAdapter();
        tabAdapter.chooseItem(position);
        // The adapter's items are the tab maps built in initEvent, so the cast holds only while
        // they stay maps.
        replaceChildFragment((Class)((Map<String,Object>)tabAdapter.getItem(position)).get("class"),R.id.content,true);
    }

    @Override
    public void onLeftClickListener() {
        // The conversation list is a child like the tabs, so it can call openChat on this fragment.
        replaceChildFragment(PrivateLetterFragment.class,R.id.content,true);
    }

    @Override
    public void onRightClickListener() {
        // Keys and values are paired by index, so both arrays must stay in the same order and
        // length.
        startActivity(SocialActivity.class,new String[]{"what_ultimate_key","ultimate_jump_class"},new Object[]{"key_ultimate_frag_jump",AddFriendFragment.class},false);
    }

    private class TabAdapter extends SingleChooseAdapter{

        public TabAdapter(Context context, List data, int layoutResId) {
            super(context, data, layoutResId);
        }

        @Override
        protected void convert(Object o, Holder holder, int i, boolean b) {
            // b is the chosen flag. The chosen tab gets opaque white at size 60, the others white
            // with 0x50 alpha at size 50.
            Compatible.compatHeight(holder.getContentView(),116);
            Map<String,Object> item= (Map<String, Object>) o;
            holder.setText(holder.getContentView(),item.get("name"));
            if(b){
                holder.setTextColor(holder.getContentView(),0xffffffff);
                holder.setTextSize(holder.getContentView(),60);
            }else{
                holder.setTextColor(holder.getContentView(),0x50ffffff);
                holder.setTextSize(holder.getContentView(),50);
            }
        }
    }

    /**
     * 注册一个监听连接状态的listener
     */
    private void registerImListeners(){
        // Kept in a field so onDestroy can remove the same instance.
        connectionListener = new ConnectionHandler();
        EMChatManager.getInstance().addConnectionListener(connectionListener);
        // The contact map is replaced, not merged, and afterwards holds the new-friends and
        // group-notify entries. Their keys must equal the usernames set below. Entries ChatManager
        // made for invitations that came at login are kept with their unread counts.
        Map<String, ContactUser> contactMap=new HashMap<>(), old = CommunityApplication.getInstance().getContactMap();

        ContactUser newFriends=old.containsKey("item_new_friends") ? old.get("item_new_friends") : new ContactUser();
        newFriends.setUsername("item_new_friends");
        newFriends.setNick(getString(R.string.text_new_friends));
        contactMap.put("item_new_friends",newFriends);
        ContactUser groupNotify=old.containsKey("item_groups") ? old.get("item_groups") : new ContactUser();
        groupNotify.setUsername("item_groups");
        groupNotify.setNick(getString(R.string.text_group_notify));
        contactMap.put("item_groups",groupNotify);
        NewFriendsHelper dao = new NewFriendsHelper(getActivity());
        dao.saveContact(newFriends);
        dao.saveContact(groupNotify);
        CommunityApplication.getInstance().setContactMap(contactMap);
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        switch (event.getEvent()){
            // There is no break here on purpose. A new message goes to the handler and then also
            // shows the badge, as the two cases below do.
            case EventNewMessage:
                EMMessage data=(EMMessage)event.getData();
                ChatManager.getInstance().getMessageHandler().handleMessage(data);
            case EventOfflineMessage:
            case EventConversationListChanged:
                showMessageBadge();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the chat with a friend (chat type 1, receiver = mobile) or a group (2, receiver = group id).
     */
    public void openChat(Object title, int chatType, Object receiver, Object photo) {
        startActivity(ChatActivity.class, new String[]{"s_title", "i_chatType", "s_receiver", "s_receiver_photo"}, new Object[]{title, chatType, receiver, photo}, false);
    }

    /**
     * The badge shows while any conversation has unread messages.
     */
    public void updateMessageBadge() {
        int unread = 0;
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            unread += conversation.getUnreadMsgCount();
        }
        setFlexLeftBadgeVisible(unread > 0);
    }

    private void showMessageBadge(){
        // Posted through runOnUiThread so the badge changes on the UI thread whatever thread
        // delivers the event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateMessageBadge();
            }
        });
    }

    /**
     * 连接监听listener
     */
    private class ConnectionHandler implements EMConnectionListener {

        @Override
        public void onConnected() {
            UltimateLogger.d("[onConnected]");
        }

        @Override
        public void onDisconnected(final int errorCode) {
            UltimateLogger.d("[onDisconnected]"+errorCode);
            // The dialogs are shown on the UI thread, not on the listener's thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Only -1023 (removed) and -1014 (logged in elsewhere) show a dialog; any
                    // other code is only logged.
                    if (errorCode == -1023) {
                        // 显示帐号已经被移除
                        showRemovedDialog();
                    } else if (errorCode == -1014) {
                        // 显示帐号在其他设备登陆dialog
                        showConflictDialog();
                    }
                }
            });
        }
    }
    /**
     * 显示帐号在别处登录dialog
     */
    private void showConflictDialog() {
        UltimateLogger.d("异地登录");
        // The chat callback is cleared and the flag set before the dialog, so both hold even if it
        // is never confirmed. Id 1 must match the case in onCreateDialog.
        CommunityApplication.getInstance().setChatCallback((EMCallBack) null);
        conflictLogoff = true;
        showDialog(1);
    }

    /**
     * 帐号被移除的dialog
     */
    private void showRemovedDialog() {
        UltimateLogger.d("账号移除");
        // The chat callback is cleared and the flag set first; id 2 must match the case in
        // onCreateDialog.
        CommunityApplication.getInstance().setChatCallback((EMCallBack) null);
        accountRemoved = true;
        showDialog(2);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args,Object tag) {
        Dialog dialog;
        // Ids 1 and 2 come from showConflictDialog and showRemovedDialog. Any button click on
        // either dialog goes to startMainEntryAct.
        switch (id){
            case 1:
                dialog=new IOSAlertDialog(getActivity())
                        .setTitle(getString(R.string.text_logoff_notification))
                        .setMessage(getString(R.string.text_connect_conflict)).setOnIOSAlertClickListener(new IOSAlertDialog.OnIOSAlertClickListener() {
                            @Override
                            public void onIOSClick(View view, Object tag, int which) {
                                startMainEntryAct();
                            }
                        });
                break;
            case 2:
                dialog=new IOSAlertDialog(getActivity())
                        .setTitle(getString(R.string.text_remove_the_notification))
                        .setMessage(getString(R.string.text_em_user_remove)).setOnIOSAlertClickListener(new IOSAlertDialog.OnIOSAlertClickListener() {
                            @Override
                            public void onIOSClick(View view, Object tag, int which) {
                                startMainEntryAct();
                            }
                        });
                break;
            default:
                dialog=super.onCreateDialog(id, args, tag);
                break;
        }


        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityTracker.getInstance().pushActivity(getActivity());
        // Chat events are received only between onResume and onStop, and only these three types.
        EMChatManager.getInstance().registerEventListener(
                this,
                new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage, EMNotifierEvent.Event.EventConversationListChanged });
    }

    @Override
    public void onStop() {
        EMChatManager.getInstance().unregisterEventListener(this);
        ActivityTracker.getInstance().popActivity(getActivity());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // connectionListener is assigned only in initEvent, so it can still be null here.
        if (connectionListener != null) {
            EMChatManager.getInstance().removeConnectionListener(connectionListener);
        }
        // The callback is cleared on destroy, as it is when a dialog is shown.
        CommunityApplication.getInstance().setChatCallback((EMCallBack) null);
    }
}
