package com.solmeza.ztx.hx;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solmeza.ztx.AppTestSupport;
import com.solmeza.ztx.R;
import com.solmeza.ztx.hx.activity.ChatActivity;
import com.solmeza.ztx.neighbor.group.ChatFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Chat test support: an account signed in on this device with its chat login (by mobile, as peers are
 * addressed), messages from a peer, and the chat screen opened as FriendInfoFragment / GroupDetailFrag open it.
 */
public final class ChatTestSupport {

    /** A chat call that must succeed. */
    public static final EMCallBack OK = new EMCallBack() {
        public void onSuccess() { }
        public void onError(int code, String message) { throw new AssertionError(message); }
        public void onProgress(int progress, String status) { }
    };

    private ChatTestSupport() {
    }

    public static String signIn(String mobile, String nickname) throws Exception {
        String sessId = AppTestSupport.signIn(mobile, nickname);
        ChatManager.getInstance().login(mobile, OK);
        return sessId;
    }

    /** A message a peer sends to the signed-in user (single chat: to = user, group: to = group id). */
    static EMMessage receive(String from, String nickname, String to, EMMessage.ChatType chatType, EMMessage.Type type, MessageBody body) {
        return receive(from, nickname, to, chatType, EMMessage.createSendMessage(type), body);
    }

    static EMMessage receive(String from, String nickname, String to, EMMessage.ChatType chatType, EMMessage message, MessageBody body) {
        message.setFrom(from);
        message.setChatType(chatType);
        message.setReceipt(to);
        message.addBody(body);
        message.setAttribute("nickname", nickname);
        message.setAttribute("photo", "");
        message.setAttribute("to_nickname", chatType == EMMessage.ChatType.Chat ? "me" : "group");
        message.setAttribute("to_photo", "");
        EMChatManager.getInstance().sendMessage(message, OK);
        return message;
    }

    /** A text the signed-in user sends to another account, through the chat stand-in as ChatFragment sends it. */
    static EMMessage send(String to, String text) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setReceipt(to);
        message.addBody(new TextMessageBody(text));
        message.setAttribute("nickname", String.valueOf(UltimatePreferenceHelper.get("user_info", "s_nickname").get("s_nickname")));
        message.setAttribute("photo", "");
        EMChatManager.getInstance().getConversationByType(to, EMConversation.EMConversationType.Chat).addMessage(message);
        EMChatManager.getInstance().sendMessage(message, OK);
        return message;
    }

    static ChatActivity openChat(String title, int chatType, String receiver) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("s_title", title).putExtra("i_chatType", chatType)
                .putExtra("s_receiver", receiver).putExtra("s_receiver_photo", "");
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().visible().get();
        AppTestSupport.idleUntil(() -> activity.findViewById(com.solmeza.ztx.R.id.et_msg) != null);
        return activity;
    }

    static ChatFragment fragment(ChatActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof ChatFragment) return (ChatFragment) f;
        throw new AssertionError("no chat screen");
    }

    /** The fragment on top of the activity's stack. */
    static Fragment top(Activity activity) {
        List<Fragment> fragments = ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments();
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    /** Rows of the chat's message list. */
    static int rows(ChatActivity activity) {
        return ((UltimateRecyclerView) activity.findViewById(R.id.ultimate_recycler_view)).mRecyclerView.getAdapter().getItemCount();
    }

    /** Texts of the visible text views under the activity's content. */
    static List<String> texts(Activity activity) {
        return AppTestSupport.texts(activity.getWindow().getDecorView());
    }
}
