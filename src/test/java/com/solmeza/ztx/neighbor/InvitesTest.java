package com.solmeza.ztx.neighbor;

import android.support.v7.widget.RecyclerView;

import com.solmeza.ztx.R;
import com.solmeza.ztx.hx.ChatManager;
import com.solmeza.ztx.hx.db.InviteMessageDao;
import com.solmeza.ztx.hx.domain.InviteMessage;
import com.solmeza.ztx.neighbor.group.FriendInviteFragment;
import com.solmeza.ztx.neighbor.group.GroupInviteFragment;
import com.solmeza.ztx.neighbor.group.GroupNotifyFragment;
import com.solmeza.ztx.neighbor.group.NewFriendsFragment;
import com.solmeza.ztx.neighbor.group.PrivateLetterFragment;

import com.easemob.EMCallBack;
import com.easemob.chat.EMGroupManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.solmeza.ztx.AppTestSupport.call;
import static com.solmeza.ztx.AppTestSupport.signIn;
import static com.solmeza.ztx.neighbor.PostBarTest.row;
import static com.solmeza.ztx.neighbor.SocialTestSupport.find;
import static com.solmeza.ztx.neighbor.SocialTestSupport.openSocialTab;
import static com.solmeza.ztx.neighbor.SocialTestSupport.shown;
import static com.solmeza.ztx.neighbor.SocialTestSupport.texts;
import static com.solmeza.ztx.neighbor.SocialTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Friend invitations and group applications as the chat stand-in delivers them into InviteMessageDao. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class InvitesTest {

    @Before
    public void dropStaleRequests() throws Exception {
        SocialTestSupport.dropStaleRequests();
    }


    static final EMCallBack OK = new EMCallBack() {
        public void onSuccess() { }
        public void onError(int code, String message) { throw new AssertionError(message); }
        public void onProgress(int progress, String status) { }
    };

    /** Signed in to the server and to the chat stand-in (by mobile, as the app addresses peers). */
    static String chatSignIn(String mobile, String nickname) throws Exception {
        String sessId = signIn(mobile, nickname);
        ChatManager.getInstance().login(mobile, OK);
        return sessId;
    }

    static InviteMessage received(String from, String groupId, String groupName, InviteMessage.InviteMessageStatus status) {
        InviteMessage m = new InviteMessage();
        m.setFrom(from);
        m.setGroupId(groupId);
        m.setGroupName(groupName);
        m.setReason("我是邻居");
        m.setTime(System.currentTimeMillis());
        m.setStatus(status);
        new InviteMessageDao(RuntimeEnvironment.getApplication()).saveMessage(m);
        return m;
    }

    /** The conversation list behind the social tab's left button; returns the activity its row opens. */
    static SocialActivity openRow(int position) throws Exception {
        SocialFragment social = openSocialTab();
        social.getFlexibleBar().getLeftTextView().performClick();
        waitUntil(() -> social.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PrivateLetterFragment && f.isResumed()));
        PrivateLetterFragment letters = (PrivateLetterFragment) social.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof PrivateLetterFragment).findFirst().get();
        RecyclerView list = find(letters.getView(), RecyclerView.class);
        waitUntil(() -> list.getChildCount() >= 2);
        list.getChildAt(position).performClick();
        return Robolectric.buildActivity(SocialActivity.class, shadowOf(social.getActivity()).getNextStartedActivity()).setup().visible().get();
    }

    @Test
    public void acceptAFriendInvitation() throws Exception {
        signIn("13900001461", "想加你的人");
        chatSignIn("13900001462", "被加的人");
        received("13900001461", null, null, InviteMessage.InviteMessageStatus.BEINVITEED);
        SocialActivity host = openRow(0);
        NewFriendsFragment invites = shown(host, NewFriendsFragment.class);
        RecyclerView list = find(invites.getView(), RecyclerView.class);
        row(list, "想加你的人").findViewById(R.id.tv_status).performClick();

        FriendInviteFragment invite = shown(host, FriendInviteFragment.class);
        waitUntil(() -> texts(invite.getView()).contains("附加信息: 我是邻居") && texts(invite.getView()).contains("想加你的人"));
        invite.getView().findViewById(R.id.tv_control).performClick();
        waitUntil(() -> invites.isResumed() && texts(row(list, "想加你的人")).contains(host.getString(R.string.text_have_agreed)));
        assertEquals(InviteMessage.InviteMessageStatus.AGREED, new InviteMessageDao(host).getMessagesList().get(0).getStatus());

        row(list, "想加你的人").performLongClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        waitUntil(() -> !texts(list).contains("想加你的人"));
        assertTrue(new InviteMessageDao(host).getMessagesList().isEmpty());
    }

    @Test
    public void agreeToAGroupApplication() throws Exception {
        String applicant = signIn("13900001463", "申请人");
        String owner = chatSignIn("13900001464", "群主");
        String groupId = call("/sns/hxgroupTwo/makeGroup", "sess_id", owner, "group_name", "跑步群", "describe", "每天晨跑")
                .replaceAll(".*\"groupid\":\"([^\"]*)\".*", "$1");
        received("13900001463", groupId, "跑步群", InviteMessage.InviteMessageStatus.BEAPPLYED);
        SocialActivity host = openRow(1);
        GroupNotifyFragment notify = shown(host, GroupNotifyFragment.class);
        RecyclerView list = find(notify.getView(), RecyclerView.class);
        row(list, "跑步群").findViewById(R.id.tv_status).performClick();

        GroupInviteFragment invite = shown(host, GroupInviteFragment.class);
        waitUntil(() -> texts(invite.getView()).contains("申请人"));
        invite.getView().findViewById(R.id.tv_agree).performClick();
        waitUntil(() -> notify.isResumed() && texts(row(list, "跑步群")).contains(host.getString(R.string.text_have_agreed)));
        assertTrue(EMGroupManager.getInstance().getGroup(groupId).toString() != null);
    }
}
