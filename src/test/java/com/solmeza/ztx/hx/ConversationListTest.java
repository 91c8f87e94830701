/*
 * Tests the conversation list and badge on MainActivity's social tab. Messages are placed in the
 * chat store by signing in as the sender and sending, then signing in as the receiver, so the
 * receiver's list starts with them. MainActivity is then built, and socialTab selects the page and
 * waits for the fragment to resume before anything touches it. The last test also calls the chat
 * manager's registered connection listeners through reflection to bring up the conflict dialog and
 * sign out.
 */
package com.solmeza.ztx.hx;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.solmeza.ztx.AppTestSupport;
import com.solmeza.ztx.R;
import com.solmeza.ztx.hx.activity.ChatActivity;
import com.solmeza.ztx.hx.db.InviteMessageDao;
import com.solmeza.ztx.hx.domain.InviteMessage;
import com.solmeza.ztx.loginRegister.LoginActivity;
import com.solmeza.ztx.main.MainActivity;
import com.solmeza.ztx.neighbor.SocialFragment;
import com.solmeza.ztx.neighbor.group.PrivateLetterFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import static com.solmeza.ztx.AppTestSupport.idleUntil;
import static com.solmeza.ztx.hx.ChatTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen qualifier lets the list lay out its first rows at once, since
 * findViewHolderForAdapterPosition returns null for rows that are not laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ConversationListTest {

    /**
     * Runs after every test, failed ones included, so AppTestSupport.drain is always reached.
     */
    @After
    public void drain() throws Exception {
        AppTestSupport.drain();
    }

    /** The social tab of MainActivity, signed in. */
    private static SocialFragment socialTab(MainActivity main) throws Exception {
        // Page 2 of MainActivity holds the social tab; the fragment attaches later, so social is
        // polled until it is present and resumed.
        main.selectPage(2);
        idleUntil(() -> social(main) != null && social(main).isResumed());
        return social(main);
    }

    /**
     * Returns null while no SocialFragment is attached, which the wait in socialTab relies on.
     */
    private static SocialFragment social(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof SocialFragment) return (SocialFragment) f;
        return null;
    }

    /**
     * Messages another account sent are in this account's list when it signs in, with unread counts, after
     * the new-friends and group-notify entries; a tap opens the chat; a long press deletes the conversation.
     */
    @Test
    public void conversationList() throws Exception {
        ChatTestSupport.signIn("13816000102", "Bob");
        // Bob sends two texts to Ann before she signs in, so her list starts with them unread.
        ChatTestSupport.send("13816000101", "hi Ann");
        ChatTestSupport.send("13816000101", "are you there?");
        ChatTestSupport.signIn("13816000101", "Ann");
        // An invite from Bob is saved in the invite store before MainActivity is built.
        InviteMessage invite = new InviteMessage();
        invite.setFrom("13816000102");
        invite.setTime(System.currentTimeMillis());
        invite.setStatus(InviteMessage.InviteMessageStatus.BEINVITEED);
        new InviteMessageDao(RuntimeEnvironment.getApplication()).saveMessage(invite);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        SocialFragment social = socialTab(main);
        // The private letter list is put into the social tab's content area.
        social.replaceChildFragment(PrivateLetterFragment.class, R.id.content, true);
        idleUntil(() -> texts(main).contains("are you there?"));
        List<String> texts = texts(main);
        // Rows are checked by the order of their texts: new friends, then group notify, then Bob,
        // with the text just before Bob being his unread count of 2.
        int row = texts.indexOf("Bob");
        assertTrue(texts.indexOf(main.getString(R.string.text_new_friends)) < texts.indexOf(main.getString(R.string.text_group_notify)));
        assertTrue(texts.indexOf(main.getString(R.string.text_group_notify)) < row);
        assertEquals("2", texts.get(row - 1));

        RecyclerView list = ((UltimateRecyclerView) social.getCurrentChildFragment().getView().findViewById(R.id.ultimate_recycler_view)).mRecyclerView;
        // Position 2 is Bob's conversation, after the new friends and group notify entries at 0
        // and 1; its tap starts a single chat, type 1, with him.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("13816000102", chat.getStringExtra("s_receiver"));
        assertEquals(1, chat.getIntExtra("i_chatType", 0));

        // A long press asks for confirmation; the positive button removes the conversation from
        // the list and from the chat store.
        list.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_positive).performClick();
        idleUntil(() -> !texts(main).contains("are you there?"));
        assertNull(EMChatManager.getInstance().getAllConversations().get("13816000102"));
    }

    /** A message sent to this account while it was logged out shows the social tab's badge once it signs in. */
    @Test
    public void offlineMessageBadge() throws Exception {
        ChatTestSupport.signIn("13816000122", "Bob");
        // Sent while Ann is signed out; the badge must still appear once she signs in and the tab
        // shows.
        ChatTestSupport.send("13816000121", "while you were out");
        ChatTestSupport.signIn("13816000121", "Ann");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        SocialFragment social = socialTab(main);
        idleUntil(() -> social.getFlexibleBar().getLeftTextView().isBadgeVisible());
    }

    /**
     * A message arriving while the social tab shows raises a notification, which names a video as such, and the badge; the chat server
     * reporting this account signed in elsewhere shows the conflict dialog, whose button goes back to the login.
     */
    @Test
    public void connectionWatchAndBadge() throws Exception {
        ChatTestSupport.signIn("13816000111", "Ann");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        SocialFragment social = socialTab(main);
        // The badge starts hidden, so the one awaited below comes from the new message.
        assertFalse(social.getFlexibleBar().getLeftTextView().isBadgeVisible());
        ChatTestSupport.receive("13816000112", "Bob", "13816000111", EMMessage.ChatType.Chat, EMMessage.Type.TXT, new TextMessageBody("knock knock"));
        idleUntil(() -> social.getFlexibleBar().getLeftTextView().isBadgeVisible());
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification shows the sender's nickname as title and the message text as content.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Bob", shadowOf(notification).getContentTitle().toString());
        assertEquals("knock knock", shadowOf(notification).getContentText().toString());
        // For a video message the notification content becomes the text_video string, read again
        // from the notification at index 0.
        ChatTestSupport.receive("13816000112", "Bob", "13816000111", EMMessage.ChatType.Chat, EMMessage.Type.VIDEO, new ImageMessageBody(new File("clip.mp4")));
        idleUntil(() -> main.getString(R.string.text_video).equals(shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString()));

        // connectionListeners is private on EMChatManager, so reflection reaches the registered
        // listeners; each is called with -1014, which must lead to the conflict dialog.
        Field field = EMChatManager.class.getDeclaredField("connectionListeners");
        field.setAccessible(true);
        for (EMConnectionListener listener : (List<EMConnectionListener>) field.get(EMChatManager.getInstance()))
            listener.onDisconnected(-1014);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppTestSupport.texts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.text_connect_conflict)));
        // Confirming starts LoginActivity and clears the stored session id to an empty string.
        dialog.findViewById(R.id.tv_positive).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", UltimatePreferenceHelper.get("app_info", "s_sess_id").get("s_sess_id"));
    }
}
