/*
 * Drives the chat screen's emoji keyboard under Robolectric. Emoji packages are downloaded through
 * SdkTestBase helpers and awaited, a user is signed in and a chat opened through ChatTestSupport,
 * and then keyboard pages are tapped. The tests check the chat SDK messages that result and the
 * rows the chat list renders. page() walks the keyboard pager tab by tab until the wanted fragment
 * class is the visible one, and lastContent() reads the text view of the newest row. The second
 * test delivers a received sticker message whose package was never downloaded and checks that its
 * detail screen can be opened.
 */
package com.solmeza.ztx.hx;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.SdkTestBase;
import com.ixdetec.bqmmsdk.ui.keyboard.DefaultEmojiFragment;
import com.ixdetec.bqmmsdk.ui.store.EmojiDetail;
import com.ixdetec.bqmmsdk.utils.EmojiDownEntry;
import com.ixdetec.bqmmsdk.widget.EmojiPackageFragment;
import com.solmeza.ztx.AppTestSupport;
import com.solmeza.ztx.R;
import com.solmeza.ztx.hx.activity.ChatActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;

import static com.solmeza.ztx.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The emoji keyboard in the chat, against the emoji server's stand-in. */
public class EmojiChatTest extends SdkTestBase {

    @After
    public void drain() throws Exception {
        AppTestSupport.drain();
    }
    /** The keyboard page of that kind (a sticker package or the small emojis), selected as a tab tap does. */
    private static GridView page(ChatActivity chat, Class<?> type) throws Exception {
        // The pager is looked up by a fixed numeric id inside the keyboard view, so the cast fails
        // if no ViewPager carries that id there.
        ViewPager pager = (ViewPager) chat.findViewById(R.id.bqmm_keyboard).findViewById(10000001);
        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
            // The main looper is idled after each tab change, before the fragment manager's list
            // is scanned, so fragments the pager attached for that tab are present.
            pager.setCurrentItem(tab);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // getUserVisibleHint singles out the page the pager marks current, since neighbouring
            // pages may be attached at the same time.
            for (Fragment f : chat.getSupportFragmentManager().getFragments())
                if (f.getClass() == type && f.getUserVisibleHint()) return (GridView) f.getView();
        }
        // Reached when no tab shows a fragment of exactly that class; a subclass never matches
        // because of the == comparison.
        throw new AssertionError("no page " + type);
    }

    private static TextView lastContent(ChatActivity chat) {
        View list = chat.findViewById(R.id.ultimate_recycler_view);
        android.support.v7.widget.RecyclerView rv = ((com.marshalchen.ultimaterecyclerview.UltimateRecyclerView) list).mRecyclerView;
        // Takes the adapter's last position as the newest message, so the holder must already be
        // laid out; findViewHolderForAdapterPosition returns null otherwise and the chained call
        // throws.
        return (TextView) rv.findViewHolderForAdapterPosition(rv.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.tv_content);
    }

    /** A sticker picked on the keyboard is a big-emoji message; text with small emojis a mixed one, shown with pictures. */
    @Test
    public void keyboardSendsStickersAndMixedText() throws Exception {
        // Both packages must finish downloading before the chat opens; the sticker sent later
        // carries the code cat_hi.
        EmojiDownEntry cat = download("cat", false);
        await(() -> cat.status == EmojiDownEntry.DownLoadStatus.DONE);
        EmojiDownEntry smile = download("smile", true);
        await(() -> smile.status == EmojiDownEntry.DownLoadStatus.DONE);
        ChatTestSupport.signIn("13816000201", "Ann");
        ChatActivity chat = ChatTestSupport.openChat("Bob", 1, "13816000202");
        // The face icon must make the keyboard visible before any page can be looked up inside it.
        chat.findViewById(R.id.tv_ic_face).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.bqmm_keyboard).getVisibility());
        // performItemClick with a null view at position 0 taps the first sticker of the package
        // page.
        page(chat, EmojiPackageFragment.class).performItemClick(null, 0, 0);
        idleUntil(() -> ChatTestSupport.rows(chat) == 1);
        // The sticker travels as attributes of the last message in the peer's conversation:
        // txt_msgType is facetype and msg_data is a JSON array with one [code, "1"] entry.
        EMMessage face = EMChatManager.getInstance().getAllConversations().get("13816000202").getLastMessage();
        assertEquals("facetype", face.getStringAttribute("txt_msgType"));
        assertEquals("[[\"cat_hi\",\"1\"]]", face.getJSONArrayAttribute("msg_data").toString());
        // Waits until the row shows its gif view; tapping it records an EmojiDetail start in the
        // shadow's started-activity queue instead of launching it.
        idleUntil(() -> chat.findViewById(R.id.iv_Gif) != null && chat.findViewById(R.id.iv_Gif).getVisibility() == View.VISIBLE);
        chat.findViewById(R.id.iv_Gif).performClick();
        assertEquals(EmojiDetail.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        EditText edit = (EditText) chat.findViewById(R.id.et_msg);
        // The cursor is put after "hi " so the small emoji chosen next is inserted at the end of
        // the text.
        edit.setText("hi ");
        edit.setSelection(3);
        page(chat, DefaultEmojiFragment.class).performItemClick(null, 0, 0);
        chat.findViewById(R.id.bqmm_send).performClick();
        // A second row must appear, which also shows the sticker was sent as a single message.
        idleUntil(() -> ChatTestSupport.rows(chat) == 2);
        EMMessage mixed = EMChatManager.getInstance().getAllConversations().get("13816000202").getLastMessage();
        // The mixed message is typed emojitype, and its body keeps the code text "hi [好]".
        assertEquals("emojitype", mixed.getStringAttribute("txt_msgType"));
        assertEquals("hi [好]", ((TextMessageBody) mixed.getBody()).getMessage());
        // The bubble text is "hi [ok]" with exactly one ImageSpan, and the span count is polled
        // until it reaches one.
        idleUntil(() -> ((Spanned) lastContent(chat).getText()).getSpans(0, lastContent(chat).length(), ImageSpan.class).length == 1);
        assertEquals("hi [ok]", lastContent(chat).getText().toString());
    }

    /** Codes received from a friend that are not downloaded here are fetched from the emoji server and shown. */
    @Test
    public void receivedCodesAreFetched() throws Exception {
        ChatTestSupport.signIn("13816000211", "Ann");
        // A message with sticker attributes is built as a send message and then delivered as
        // received from the peer; its code dog_run is from a package this test never downloads.
        EMMessage face = EMMessage.createSendMessage(EMMessage.Type.TXT);
        face.setAttribute("txt_msgType", "facetype");
        face.setAttribute("msg_data", new JSONArray("[[\"dog_run\",\"1\"]]"));
        ChatTestSupport.receive("13816000212", "Bob", "13816000211", EMMessage.ChatType.Chat, face, new TextMessageBody("[跑]"));
        ChatActivity chat = ChatTestSupport.openChat("Bob", 1, "13816000212");
        // Opening the chat must show the gif view for that received code.
        idleUntil(() -> chat.findViewById(R.id.iv_Gif) != null && chat.findViewById(R.id.iv_Gif).getVisibility() == View.VISIBLE);
        chat.findViewById(R.id.iv_Gif).performClick();
        // The Emoji passed in the Emoji_Detail extra must report package id dog for the received
        // code dog_run.
        Emoji emoji = (Emoji) shadowOf(chat).getNextStartedActivity().getSerializableExtra("Emoji_Detail");
        assertEquals("dog", emoji.getPackageId());
    }
}
