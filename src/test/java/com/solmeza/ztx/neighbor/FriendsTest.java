/*
 * Robolectric tests of the friend screens. Each test creates users and friendships with server
 * calls, then drives the social tab or the add-friend screen and checks views, started intents,
 * toasts and server replies. addFriendScreen and befriend are shared steps that GroupsTest also
 * imports. The first builds SocialActivity from the intent the social tab's right button starts.
 * searchAndOpen runs from that host and ends on a loaded profile. Started activities are built
 * from the intents Robolectric records, because Robolectric does not launch them.
 */
package com.solmeza.ztx.neighbor;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.solmeza.ztx.R;
import com.solmeza.ztx.hx.ChatTestSupport;
import com.solmeza.ztx.hx.activity.ChatActivity;
import com.solmeza.ztx.neighbor.group.AddFriendFragment;
import com.solmeza.ztx.neighbor.group.FriendInfoFragment;
import com.solmeza.ztx.neighbor.group.FriendListFragment;
import com.solmeza.ztx.neighbor.group.FriendRemarkFragment;
import com.solmeza.ztx.neighbor.group.FriendSearchFrag;
import com.solmeza.ztx.neighbor.group.FriendVerifyFragment;
import com.solmeza.ztx.neighbor.group.NearbyFriendsFrag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.solmeza.ztx.AppTestSupport.call;
import static com.solmeza.ztx.AppTestSupport.find;
import static com.solmeza.ztx.AppTestSupport.signIn;
import static com.solmeza.ztx.AppTestSupport.texts;
import static com.solmeza.ztx.neighbor.PostBarTest.row;
import static com.solmeza.ztx.neighbor.SocialTestSupport.openSocialTab;
import static com.solmeza.ztx.neighbor.SocialTestSupport.openSubTab;
import static com.solmeza.ztx.neighbor.SocialTestSupport.shown;
import static com.solmeza.ztx.neighbor.SocialTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class FriendsTest {

    @Before
    public void dropStaleRequests() throws Exception {
        SocialTestSupport.dropStaleRequests();
    }

    /** Both ask each other: friends. */
    static void befriend(String sessA, String mobileA, String sessB, String mobileB) throws Exception {
        // Only the first request carries a reason; the second call uses the same endpoint from the
        // other side.
        call("/sns/hxfriendTwo/addFriend", "sess_id", sessA, "mobile", mobileB, "reason", "你好");
        call("/sns/hxfriendTwo/addFriend", "sess_id", sessB, "mobile", mobileA);
    }

    /** The social tab's "+" screen (AddFriendFragment in SocialActivity). */
    static SocialActivity addFriendScreen(SocialFragment social) throws Exception {
        // The right bar button starts a plain activity, not one for a result, so its intent is
        // read with getNextStartedActivity.
        social.getFlexibleBar().getRightTextView().performClick();
        SocialActivity host = Robolectric.buildActivity(SocialActivity.class, shadowOf(social.getActivity()).getNextStartedActivity()).setup().visible().get();
        shown(host, AddFriendFragment.class);
        return host;
    }

    static FriendInfoFragment searchAndOpen(SocialActivity host, String text, String nickname) throws Exception {
        host.findViewById(R.id.lin_search).performClick();
        FriendSearchFrag search = shown(host, FriendSearchFrag.class);
        EditText box = find(search.getView(), EditText.class);
        box.setText(text);
        // The query runs through the IME search action, as a keyboard's search key would send it.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = find(search.getView(), RecyclerView.class);
        row(list, nickname).performClick();
        FriendInfoFragment info = shown(host, FriendInfoFragment.class);
        // Callers read or click tv_control right away, so the method waits until it is visible
        // before returning.
        waitUntil(() -> info.getView().findViewById(R.id.tv_control).getVisibility() == View.VISIBLE);
        return info;
    }

    @Test
    public void friendsAreListedAToZDeletedAndChattedWith() throws Exception {
        // Zoe and Amy sign in first so they exist on the server. Max signs in last, and his
        // session is used for the final server check.
        String zoe = signIn("13900001441", "Zoe"), amy = signIn("13900001442", "Amy");
        String me = signIn("13900001443", "Max");
        befriend(me, "13900001443", zoe, "13900001441");
        befriend(me, "13900001443", amy, "13900001442");
        SocialFragment social = openSocialTab();
        FriendListFragment friends = (FriendListFragment) openSubTab(social, 3);
        RecyclerView list = find(friends.getView(), RecyclerView.class);
        // Looks up Zoe's row first, so the order check below runs once her entry is in the list.
        row(list, "Zoe");
        java.util.List<String> shownTexts = texts(list);
        // The list is in A-to-Z order, so Amy's text must come before Zoe's in the flattened
        // texts.
        assertTrue(shownTexts.indexOf("Amy") < shownTexts.indexOf("Zoe"));

        row(list, "Amy").performClick();
        Intent chat = shadowOf(social.getActivity()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is addressed by the friend's mobile number, passed in the s_receiver extra.
        assertEquals("13900001442", chat.getStringExtra("s_receiver"));

        // A long press asks for confirmation. Its positive button deletes the friend, after which
        // both the list and the server's friend list must lack Zoe.
        row(list, "Zoe").performLongClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_positive).performClick();
        waitUntil(() -> !texts(list).contains("Zoe"));
        assertFalse(call("/sns/hxfriendTwo/showMyfriends", "sess_id", me).contains("Zoe"));
    }

    @Test
    public void searchAUserAndSendAFriendRequest() throws Exception {
        signIn("13900001444", "隔壁小林");
        // This user signs in through the chat support's signIn, and the session is used for the
        // nearby-users check at the end.
        String me = ChatTestSupport.signIn("13900001445", "新来的");
        SocialActivity host = addFriendScreen(openSocialTab());
        FriendInfoFragment info = searchAndOpen(host, "隔壁小林", "隔壁小林");
        TextView control = info.getView().findViewById(R.id.tv_control);
        // The two are not friends yet, so the control button offers adding a friend.
        assertEquals(host.getString(R.string.text_add_friend), control.getText().toString());
        control.performClick();
        FriendVerifyFragment verify = shown(host, FriendVerifyFragment.class);
        find(verify.getView(), EditText.class).setText("我是楼上的");
        verify.getFlexibleBar().getRightTextView().performClick();
        waitUntil(() -> "已发送好友申请".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // The regex needs is_send 1 after the nickname with no closing brace between them. Both
        // values must therefore sit in the same user object of the nearby-users reply.
        assertTrue(call("/sns/hxfriendTwo/getNearusers", "sess_id", me, "nowUserid", "0").matches(".*\"nickname\":\"隔壁小林\"[^}]*\"is_send\":1.*"));
    }

    @Test
    public void aFriendsProfileShowsWhatTheySetSendsMessagesAndTakesARemark() throws Exception {
        String old = signIn("13900001446", "老同学");
        // Sets sex to 2, which the profile below must show with the woman label.
        call("/user/myinfo/editData", "sess_id", old, "sex", "2");
        call("/user/myinfo/upSignature", "sess_id", old, "signature", "爱好摄影");
        String me = signIn("13900001447", "我");
        befriend(me, "13900001447", old, "13900001446");
        SocialActivity host = addFriendScreen(openSocialTab());
        // This time the search is by mobile number, while the result row is still picked by
        // nickname.
        FriendInfoFragment info = searchAndOpen(host, "13900001446", "老同学");
        assertEquals(host.getString(R.string.text_ic_woman), ((TextView) info.getView().findViewById(R.id.tv_sex)).getText().toString());
        assertEquals("爱好摄影", ((TextView) info.getView().findViewById(R.id.tv_signature)).getText().toString());
        // The two are already friends, so the control button offers messaging. Clicking it starts
        // a chat addressed to the friend's mobile.
        assertEquals(host.getString(R.string.text_send_message), ((TextView) info.getView().findViewById(R.id.tv_control)).getText().toString());
        info.getView().findViewById(R.id.tv_control).performClick();
        assertEquals("13900001446", shadowOf(host).getNextStartedActivity().getStringExtra("s_receiver"));

        info.getView().findViewById(R.id.lin_set_note).performClick();
        FriendRemarkFragment remark = shown(host, FriendRemarkFragment.class);
        find(remark.getView(), EditText.class).setText("班长");
        remark.getFlexibleBar().getRightTextView().performClick();
        // Saving the remark returns to the profile. The wait needs the profile resumed and its
        // name field showing the remark.
        waitUntil(() -> info.isResumed() && "班长".equals(((TextView) info.getView().findViewById(R.id.tv_name)).getText().toString()));
    }

    @Test
    public void nearbyUsersWaitingOrToAdd() throws Exception {
        signIn("13900001451", "邻居甲");
        signIn("13900001452", "邻居乙");
        String me = signIn("13900001450", "附近的人");
        // Only 甲 gets a request from this user, so 甲's row must show 等待验证 while 乙's row still has
        // an add button.
        call("/sns/hxfriendTwo/addFriend", "sess_id", me, "mobile", "13900001451");
        SocialActivity host = addFriendScreen(openSocialTab());
        host.findViewById(R.id.lin_nearby_friend).performClick();
        NearbyFriendsFrag nearby = shown(host, NearbyFriendsFrag.class);
        RecyclerView list = nearby.getUltimateRecycler().mRecyclerView;
        assertTrue(texts(row(list, "邻居甲")).contains("等待验证"));
        // A nearby row's add button opens that user's profile in the same host.
        row(list, "邻居乙").findViewById(R.id.tv_add).performClick();
        FriendInfoFragment info = shown(host, FriendInfoFragment.class);
        waitUntil(() -> "邻居乙".equals(((TextView) info.getView().findViewById(R.id.tv_name)).getText().toString()));
    }
}
