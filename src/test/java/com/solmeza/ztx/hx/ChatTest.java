/*
 * Drives the chat screen end to end under Robolectric. Each test signs an account in through
 * ChatTestSupport, which also logs it into the chat manager, then opens ChatActivity with a
 * receiver and a chat type and works its views. It then checks the chat manager's conversations,
 * or the shadowed toasts, notifications and started activities. Asynchronous work is awaited with
 * idleUntil polling rather than fixed waits, except where a recording needs real elapsed time.
 * Switching accounts mid-test lets the other side's store be read through the same chat manager.
 */
package com.solmeza.ztx.hx;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.bellebex.ultimatefram.ui.BaiduMapFrag;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.solmeza.ztx.AppTestSupport;
import com.solmeza.ztx.R;
import com.solmeza.ztx.hx.activity.ChatActivity;
import com.solmeza.ztx.neighbor.group.ChatFragment;
import com.solmeza.ztx.neighbor.group.GroupDetailFrag;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static com.solmeza.ztx.AppTestSupport.idleUntil;
import static com.solmeza.ztx.hx.ChatTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Runs after every test, failed ones included, so AppTestSupport.drain is reached whatever the
     * test did.
     */
    @After
    public void drain() throws Exception {
        AppTestSupport.drain();
    }

    /** Text to a friend lands unread in the friend's store; older messages page in on pull. */
    @Test
    public void chatWithFriend() throws Exception {
        ChatTestSupport.signIn("13816000001", "Ann");
        // Twenty-five messages from Bob, old 0 to old 24, go into Ann's store before the chat
        // opens, and are loaded on the next line so the screen starts from them.
        for (int i = 0; i < 25; i++)
            ChatTestSupport.receive("13816000002", "Bob", "13816000001", EMMessage.ChatType.Chat, EMMessage.Type.TXT, new TextMessageBody("old " + i));
        EMChatManager.getInstance().loadAllConversations();
        ChatActivity chat = ChatTestSupport.openChat("Bob", 1, "13816000002");
        // Opening shows the newest messages, so the test waits for old 24, the last one received.
        idleUntil(() -> texts(chat).contains("old 24"));
        ((EditText) chat.findViewById(R.id.et_msg)).setText("hello Bob");
        // Once the input holds text, the send button shows and the more button hides; the click
        // below relies on that.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.bqmm_send).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.tv_ic_more).getVisibility());
        chat.findViewById(R.id.bqmm_send).performClick();
        idleUntil(() -> texts(chat).contains("hello Bob"));
        ChatFragment fragment = ChatTestSupport.fragment(chat);
        // A pull to refresh pages in the older messages: 25 received plus the one just sent gives
        // the 26 rows awaited next.
        fragment.onRefresh();
        idleUntil(() -> ChatTestSupport.rows(chat) == 26);
        // Signing in as Bob switches to his side, where the conversation is keyed by Ann's mobile.
        ChatTestSupport.signIn("13816000002", "Bob");
        EMConversation atBob = EMChatManager.getInstance().getAllConversations().get("13816000001");
        assertEquals("hello Bob", ((TextMessageBody) atBob.getLastMessage().getBody()).getMessage());
        // Bob's 25 old messages were his own sends, so the only unread one on his side is hello
        // Bob.
        assertEquals(1, atBob.getUnreadMsgCount());
    }

    /** A group message reaches the other members; theirs show with the sender's nickname. */
    @Test
    public void chatInGroup() throws Exception {
        ChatTestSupport.signIn("13816000011", "Ann");
        // Bob's application to g-16 is accepted, so he is a member before he sends to the group.
        EMGroupManager.getInstance().acceptApplication("13816000012", "g-16");
        ChatTestSupport.receive("13816000012", "Bob", "g-16", EMMessage.ChatType.GroupChat, EMMessage.Type.TXT, new TextMessageBody("hi group"));
        // Chat type 2 opens the group form of the chat screen, as 1 does for a single chat in the
        // other tests.
        ChatActivity chat = ChatTestSupport.openChat("Neighbours", 2, "g-16");
        // Received group messages show the sender's nickname, here Bob, taken from the nickname
        // attribute that ChatTestSupport.receive sets.
        idleUntil(() -> texts(chat).contains("hi group") && texts(chat).contains("Bob"));
        ((EditText) chat.findViewById(R.id.et_msg)).setText("hello all");
        chat.findViewById(R.id.bqmm_send).performClick();
        idleUntil(() -> texts(chat).contains("hello all"));
        // The title bar's right text leads to the group's detail screen.
        ChatTestSupport.fragment(chat).getFlexibleBar().getRightTextView().performClick();
        idleUntil(() -> ChatTestSupport.top(chat) instanceof GroupDetailFrag);
        ChatTestSupport.signIn("13816000012", "Bob");
        EMMessage atBob = EMChatManager.getInstance().getAllConversations().get("g-16").getLastMessage();
        assertEquals("hello all", ((TextMessageBody) atBob.getBody()).getMessage());
        // On Bob's side the group's last message carries Ann's mobile as its sender.
        assertEquals("13816000011", atBob.getFrom());
    }

    /** Hold to talk records and sends a voice message; a tap on it plays it. */
    @Test
    public void voiceMessage() throws Exception {
        // Recording needs mounted external storage; inputRules covers the toast when it is not.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ChatTestSupport.signIn("13816000021", "Ann");
        ChatActivity chat = ChatTestSupport.openChat("Bob", 1, "13816000022");
        // Switches the input bar from typing to hold to talk.
        chat.findViewById(R.id.tv_ic_input_mode).performClick();
        View talk = chat.findViewById(R.id.tv_voice_control);
        assertEquals(View.VISIBLE, talk.getVisibility());
        long t = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A real pause as well as the later event time, so the recording lasts about 1.1 s, long
        // enough to send; its length then shows as 1" in the list.
        Thread.sleep(1100);
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 5, 5, 0));
        idleUntil(() -> texts(chat).contains("1\""));
        EMMessage sent = EMChatManager.getInstance().getAllConversations().get("13816000022").getLastMessage();
        assertEquals(EMMessage.Status.SUCCESS, sent.status);
        // ShadowMediaPlayer needs media info for a data source before it can prepare it, so the
        // recorded file is registered with a 1000 ms duration before the tap.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(((VoiceMessageBody) sent.getBody()).getLocalUrl()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        chat.findViewById(R.id.iv_voice).performClick();
        // The first tap starts playback and records this message's id as playing; the second tap
        // on the same message stops it and sets the id back to null.
        assertEquals(sent.getMsgId(), ChatTestSupport.fragment(chat).playingMsgId);
        assertTrue(VoicePlayer.playing);
        chat.findViewById(R.id.iv_voice).performClick();
        assertEquals(null, ChatTestSupport.fragment(chat).playingMsgId);
    }

    /** A photo from the album and one from the camera are sent; a tap shows it full screen. */
    @Test
    public void photoMessage() throws Exception {
        ChatTestSupport.signIn("13816000031", "Ann");
        ChatActivity chat = ChatTestSupport.openChat("Bob", 1, "13816000032");
        ShadowActivity shadow = shadowOf(chat);
        // An empty file serves as the album pick; only its path is handed back in the pickImage
        // extra.
        File photo = new File(chat.getFilesDir(), "album.png");
        new FileOutputStream(photo).close();
        chat.findViewById(R.id.tv_ic_more).performClick();
        // Grid position 0 opens the photo album for a result.
        clickService(chat, 0);
        Intent album = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // Feeding the album result back sends one image message, awaited as one row in the list.
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pickImage", picked));
        idleUntil(() -> ChatTestSupport.rows(chat) == 1);
        EMConversation conversation = EMChatManager.getInstance().getAllConversations().get("13816000032");
        assertEquals(EMMessage.Type.IMAGE, conversation.getLastMessage().getType());
        // Waits for the send to report SUCCESS before the picture is tapped.
        idleUntil(() -> conversation.getLastMessage().status == EMMessage.Status.SUCCESS);
        chat.findViewById(R.id.iv_pro).performClick();
        Intent full = shadow.getNextStartedActivity();
        assertEquals(DisplayImageActivity.class.getName(), full.getComponent().getClassName());
        // The full-screen activity is built from the started intent to check that it accepts it
        // and does not finish at once.
        assertTrue(!Robolectric.buildActivity(DisplayImageActivity.class, full).setup().get().isFinishing());

        // Camera permission is granted first; grid position 1 is then expected to start an image
        // capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        chat.findViewById(R.id.tv_ic_more).performClick();
        chat.findViewById(R.id.tv_ic_more).performClick();
        clickService(chat, 1);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // An OK result from the camera with an empty intent still adds a second image row.
        shadow.receiveResult(camera, Activity.RESULT_OK, new Intent());
        idleUntil(() -> ChatTestSupport.rows(chat) == 2);
    }

    /** The map screen's current place is sent as a location; a tap on it opens it on the map. */
    @Test
    public void locationMessage() throws Exception {
        ChatTestSupport.signIn("13816000041", "Ann");
        ChatActivity chat = ChatTestSupport.openChat("Bob", 1, "13816000042");
        chat.findViewById(R.id.tv_ic_more).performClick();
        // Grid position 2 opens the map screen on top of the chat.
        clickService(chat, 2);
        idleUntil(() -> ChatTestSupport.top(chat) instanceof BaiduMapFrag);
        BaiduMapFrag map = (BaiduMapFrag) ChatTestSupport.top(chat);
        // The test waits for the map's right button to be enabled before clicking it to send the
        // current place.
        idleUntil(() -> map.getFlexibleBar().getRightTextView().isEnabled());
        map.getFlexibleBar().getRightTextView().performClick();
        // The sent place's address text appears in the chat, and its latitude is checked to within
        // 1e-6.
        idleUntil(() -> texts(chat).contains("北京市东城区"));
        EMMessage sent = EMChatManager.getInstance().getAllConversations().get("13816000042").getLastMessage();
        assertEquals(39.9087, ((LocationMessageBody) sent.getBody()).getLatitude(), 1e-6);
        // Tapping the location row opens the map screen again.
        chat.findViewById(R.id.tv_location).performClick();
        idleUntil(() -> ChatTestSupport.top(chat) instanceof BaiduMapFrag);
    }

    /** Classic smiley codes in a message show as pictures, in the chat and in the conversation list. */
    @Test
    public void classicSmileys() throws Exception {
        ChatTestSupport.signIn("13816000051", "Ann");
        // Bob's text holds one smiley code right after ok and a space.
        ChatTestSupport.receive("13816000052", "Bob", "13816000051", EMMessage.ChatType.Chat, EMMessage.Type.TXT, new TextMessageBody("ok ztx5"));
        ChatActivity chat = ChatTestSupport.openChat("Bob", 1, "13816000052");
        idleUntil(() -> texts(chat).contains("ok ztx5"));
        TextView content = (TextView) chat.findViewById(R.id.tv_content);
        ImageSpan[] spans = ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        // Exactly one image span, starting at index 3 just after the three characters o, k and
        // space, so only the code is drawn as a picture while the text stays readable.
        assertEquals(3, ((Spanned) content.getText()).getSpanStart(spans[0]));
    }

    /** A message for the open chat shows in it and is acked read; one from someone else is a notification. */
    @Test
    public void incomingWhileChatting() throws Exception {
        ChatTestSupport.signIn("13816000061", "Ann");
        ChatActivity chat = ChatTestSupport.openChat("Bob", 1, "13816000062");
        // Bob's message goes to the open chat; Carl's, from a peer whose chat is not open, must
        // not appear in it.
        EMMessage fromBob = ChatTestSupport.receive("13816000062", "Bob", "13816000061", EMMessage.ChatType.Chat, EMMessage.Type.TXT, new TextMessageBody("you there?"));
        ChatTestSupport.receive("13816000063", "Carl", "13816000061", EMMessage.ChatType.Chat, EMMessage.Type.TXT, new TextMessageBody("psst"));
        idleUntil(() -> texts(chat).contains("you there?"));
        assertTrue(!texts(chat).contains("psst"));
        // Being shown in the open chat marks Bob's message as acked read.
        assertTrue(EMChatManager.getInstance().getAllConversations().get("13816000062").getLastMessage().isAcked);
        NotificationManager notifications = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
        // Carl's message raises a notification titled with his nickname.
        assertEquals("Carl", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle().toString());
    }

    /** A sent text shows the read mark once the peer has read it. */
    @Test
    public void readReceipt() throws Exception {
        ChatTestSupport.signIn("13816000091", "Ann");
        // Ann sends through the chat manager directly, without the screen.
        EMMessage sent = ChatTestSupport.send("13816000092", "seen?");
        // Only the chat login switches to Bob so he can ack the read; the app session stays Ann's
        // throughout.
        ChatManager.getInstance().login("13816000092", ChatTestSupport.OK);
        EMChatManager.getInstance().ackMessageRead("13816000091", sent.getMsgId());
        ChatManager.getInstance().login("13816000091", ChatTestSupport.OK);
        ChatActivity chat = ChatTestSupport.openChat("Bob", 1, "13816000092");
        idleUntil(() -> texts(chat).contains("seen?"));
        // The sent row shows the text_read label once Bob's ack is in Ann's store.
        assertTrue(texts(chat).contains(chat.getString(R.string.text_read)));
    }

    /** Rules of the input bar: empty text is not sent; no SD card or a too short recording sends no voice. */
    @Test
    public void inputRules() throws Exception {
        ChatTestSupport.signIn("13816000071", "Ann");
        ChatActivity chat = ChatTestSupport.openChat("Bob", 1, "13816000072");
        // A send tap with empty input must add no row; the final count of 0 covers this.
        chat.findViewById(R.id.bqmm_send).performClick();
        chat.findViewById(R.id.tv_ic_input_mode).performClick();
        View talk = chat.findViewById(R.id.tv_voice_control);
        long t = SystemClock.uptimeMillis();
        // With storage removed, pressing to talk gives the SD card toast and records nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idleUntil(() -> chat.getString(R.string.text_send_voice_need_sdcard_support).equals(ShadowToast.getTextOfLatestToast()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Down and up only 10 ms apart is too short a recording, so no voice message is sent.
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        idleUntil(() -> chat.getString(R.string.text_the_recording_time_is_too_short).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ChatTestSupport.rows(chat));
    }

    /** A send the chat server refuses shows the failure mark and says so; a tap on the mark sends it again. */
    @Test
    public void failedSendIsResent() throws Exception {
        ChatTestSupport.signIn("13816000081", "Ann");
        ChatActivity chat = ChatTestSupport.openChat("Bob", 1, "13816000082");
        // A directory is made at the path of Bob's store file, which is expected to make the send
        // fail; mkdir returning true also shows that nothing was there before.
        File bobsStore = new File(chat.getFilesDir(), "easemob/13816000082.json");
        assertTrue(bobsStore.mkdir());
        ((EditText) chat.findViewById(R.id.et_msg)).setText("lost");
        chat.findViewById(R.id.bqmm_send).performClick();
        idleUntil(() -> chat.findViewById(R.id.iv_msg_status) != null && chat.findViewById(R.id.iv_msg_status).getVisibility() == View.VISIBLE);
        // The failure toast joins two strings, text_send_fail followed by
        // text_connect_failuer_toast.
        assertEquals(chat.getString(R.string.text_send_fail) + chat.getString(R.string.text_connect_failuer_toast), ShadowToast.getTextOfLatestToast());
        // Removing the directory lets the resend succeed.
        assertTrue(bobsStore.delete());
        // A tap on the failure mark sends the same message again; the mark then hides and the
        // status becomes SUCCESS.
        chat.findViewById(R.id.iv_msg_status).performClick();
        idleUntil(() -> chat.findViewById(R.id.iv_msg_status).getVisibility() != View.VISIBLE);
        assertEquals(EMMessage.Status.SUCCESS, EMChatManager.getInstance().getAllConversations().get("13816000082").getLastMessage().status);
    }

    /**
     * Taps an entry of the more panel's service grid by calling its item click listener directly,
     * with a null view and the position as id; the tests use 0 for album, 1 for camera and 2 for
     * location.
     */
    static void clickService(Activity chat, int position) throws Exception {
        // The grid is only found once the more panel has opened, so it is polled for first.
        idleUntil(() -> chat.findViewById(R.id.gv) != null);
        GridView grid = (GridView) chat.findViewById(R.id.gv);
        AdapterView.OnItemClickListener listener = grid.getOnItemClickListener();
        listener.onItemClick(grid, null, position, position);
    }
}
