/*
 * Runs friend-invitation and group-application flows on one Robolectric device, where one account
 * sends a request and a second answers it after being signed back in with the session id kept from
 * its own earlier sign-in. signInAgain switches accounts by rewriting the stored session and
 * account and logging the chat manager in again. openRow then reaches the request through a
 * conversation-list row and builds the activity that the row starts. The two group tests share
 * openApplication for the applicant's part and notifyUnder for the list the application screen
 * returns to. Results are checked on screen and through call with the answering account's session
 * id.
 */
package com.solmeza.ztx.neighbor;

import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.solmeza.ztx.R;
import com.solmeza.ztx.hx.ChatManager;
import com.solmeza.ztx.hx.ChatTestSupport;
import com.solmeza.ztx.hx.db.InviteMessageDao;
import com.solmeza.ztx.neighbor.group.FriendInviteFragment;
import com.solmeza.ztx.neighbor.group.FriendVerifyFragment;
import com.solmeza.ztx.neighbor.group.GroupDetailFrag;
import com.solmeza.ztx.neighbor.group.GroupInviteFragment;
import com.solmeza.ztx.neighbor.group.GroupNotifyFragment;
import com.solmeza.ztx.neighbor.group.GroupSearchFrag;
import com.solmeza.ztx.neighbor.group.NewFriendsFragment;
import com.solmeza.ztx.neighbor.group.PrivateLetterFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.solmeza.ztx.AppTestSupport.call;
import static com.solmeza.ztx.AppTestSupport.find;
import static com.solmeza.ztx.AppTestSupport.signIn;
import static com.solmeza.ztx.AppTestSupport.texts;
import static com.solmeza.ztx.neighbor.FriendsTest.addFriendScreen;
import static com.solmeza.ztx.neighbor.FriendsTest.searchAndOpen;
import static com.solmeza.ztx.neighbor.GroupsTest.makeGroup;
import static com.solmeza.ztx.neighbor.PostBarTest.row;
import static com.solmeza.ztx.neighbor.SocialTestSupport.openSocialTab;
import static com.solmeza.ztx.neighbor.SocialTestSupport.shown;
import static com.solmeza.ztx.neighbor.SocialTestSupport.waitUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Friend invitations and group applications sent by one user, delivered by the chat stand-in to another on this device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class InvitesTest {

    /**
     * Runs before each test, so requests queued by an earlier test cannot hold up this test's
     * requests to the same URLs.
     */
    @Before
    public void dropStaleRequests() throws Exception {
        SocialTestSupport.dropStaleRequests();
    }

    /** Back to an account signed in earlier in the test, on this device, as LoginFragment leaves it. */
    static void signInAgain(String mobile, String sessId) {
        // The session id must be the one this account got when it first signed in, because a later
        // sign-in by the other account overwrote both stored keys.
        UltimatePreferenceHelper.editPreference("app_info", new String[]{"s_sess_id"}, new Object[]{sessId});
        UltimatePreferenceHelper.editPreference("user_info", new String[]{"s_account"}, new Object[]{mobile});
        // Logs the chat manager in as the same mobile, so the chat side matches the account the
        // preferences now name.
        ChatManager.getInstance().login(mobile, ChatTestSupport.OK);
    }

    /** The conversation list behind the social tab's left button, its row showing 1 unread; returns the activity the row opens. */
    static SocialActivity openRow(int position) throws Exception {
        // A fresh MainActivity is built, so the list loads as the account that signInAgain has
        // just set.
        SocialFragment social = openSocialTab();
        social.getFlexibleBar().getLeftTextView().performClick();
        // The left button adds a PrivateLetterFragment to the social tab's child fragments, and
        // waiting until it is resumed ensures its view exists before it is searched.
        waitUntil(() -> social.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PrivateLetterFragment && f.isResumed()));
        PrivateLetterFragment letters = (PrivateLetterFragment) social.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof PrivateLetterFragment).findFirst().get();
        RecyclerView list = find(letters.getView(), RecyclerView.class);
        // Needs at least two laid-out rows, and the chosen row must have a text exactly equal to
        // 1; the tests use row 0 for friend invitations and row 1 for group notifications.
        waitUntil(() -> list.getChildCount() >= 2 && texts(list.getChildAt(position)).contains("1"));
        list.getChildAt(position).performClick();
        // Robolectric does not launch started activities itself, so the intent is taken from the
        // main activity's shadow and SocialActivity is built from it by hand.
        return Robolectric.buildActivity(SocialActivity.class, shadowOf(social.getActivity()).getNextStartedActivity()).setup().visible().get();
    }

    @Test
    public void acceptAFriendInvitation() throws Exception {
        // Signs in the invited account first and keeps its session id, because the inviter's
        // sign-in next replaces it and signInAgain needs it back.
        String invited = ChatTestSupport.signIn("13900001462", "被加的人");
        ChatTestSupport.signIn("13900001461", "想加你的人");
        // From the inviter's add-friend screen, the test searches for the invited nickname and
        // presses the control button on that profile to start the request.
        SocialActivity from = addFriendScreen(openSocialTab());
        searchAndOpen(from, "被加的人", "被加的人").getView().findViewById(R.id.tv_control).performClick();
        FriendVerifyFragment verify = shown(from, FriendVerifyFragment.class);
        // This note must come back on the invited side as 附加信息: 我是邻居.
        find(verify.getView(), EditText.class).setText("我是邻居");
        verify.getFlexibleBar().getRightTextView().performClick();
        // Waiting for this toast keeps the account switch from racing the request that is still
        // being sent.
        waitUntil(() -> "已发送好友申请".equals(ShadowToast.getTextOfLatestToast()));

        signInAgain("13900001462", invited);
        // Row 0 leads to the new-friends list, which holds the one unread invitation.
        SocialActivity host = openRow(0);
        NewFriendsFragment invites = shown(host, NewFriendsFragment.class);
        RecyclerView list = find(invites.getView(), RecyclerView.class);
        // Tapping the status view on the inviter's row opens the invitation detail.
        row(list, "想加你的人").findViewById(R.id.tv_status).performClick();

        FriendInviteFragment invite = shown(host, FriendInviteFragment.class);
        waitUntil(() -> texts(invite.getView()).contains("附加信息: 我是邻居") && texts(invite.getView()).contains("想加你的人"));
        // Accepting returns to the new-friends list, where the row must show the agreed text, and
        // the invited account's friend list fetched by call must include the inviter.
        invite.getView().findViewById(R.id.tv_control).performClick();
        waitUntil(() -> invites.isResumed() && texts(row(list, "想加你的人")).contains(host.getString(R.string.text_have_agreed)));
        assertTrue(call("/sns/hxfriendTwo/showMyfriends", "sess_id", invited).contains("想加你的人"));

        // A long press opens a delete dialog, and confirming it removes the row; the local invite
        // table is then expected to be empty.
        row(list, "想加你的人").performLongClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        waitUntil(() -> !texts(list).contains("想加你的人"));
        assertTrue(new InviteMessageDao(host).getMessagesList().isEmpty());
    }

    /** The applicant finds the group and applies; the owner opens the application from the group-notify row. */
    static GroupInviteFragment openApplication(String owner, String ownerMobile, String applicantMobile, String groupName) throws Exception {
        ChatTestSupport.signIn(applicantMobile, "申请人");
        SocialActivity from = addFriendScreen(openSocialTab());
        from.findViewById(R.id.lin_find_group).performClick();
        EditText box = find(shown(from, GroupSearchFrag.class).getView(), EditText.class);
        box.setText(groupName);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = from.findViewById(R.id.lv);
        // Exactly one result is required, so the group tests use different group names.
        waitUntil(() -> found.getAdapter().getCount() == 1);
        // performItemClick needs a row view, so one is built from the adapter for position 0.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        GroupDetailFrag detail = shown(from, GroupDetailFrag.class);
        waitUntil(() -> texts(detail.getView()).contains(groupName + "的介绍"));
        detail.getView().findViewById(R.id.tv_apply).performClick();
        // The success toast must show before the test switches to the owner.
        waitUntil(() -> "申请成功,等待群主同意!".equals(ShadowToast.getTextOfLatestToast()));

        // owner is the session id the owner received on signing in, passed in by the caller.
        signInAgain(ownerMobile, owner);
        // Row 1 of the conversation list is the group-notify entry.
        SocialActivity host = openRow(1);
        RecyclerView list = find(shown(host, GroupNotifyFragment.class).getView(), RecyclerView.class);
        // The notify list must hold the application text formatted with the group name, and the
        // status button on the row labelled accept opens the application.
        assertTrue(texts(list).contains(host.getString(R.string.text_f_apply_to_add_the_group_of, groupName)));
        row(list, host.getString(R.string.text_accept)).findViewById(R.id.tv_status).performClick();
        GroupInviteFragment invite = shown(host, GroupInviteFragment.class);
        // Returns only once the applicant's nickname and the apply text with the group name have
        // loaded.
        waitUntil(() -> texts(invite.getView()).contains("申请人") && texts(invite.getView()).contains("申请加入 " + groupName));
        return invite;
    }

    static GroupNotifyFragment notifyUnder(GroupInviteFragment invite) {
        // The application screen and the notify list share one fragment manager, so the list is
        // found there; get() throws if it is not present.
        return (GroupNotifyFragment) invite.getFragmentManager().getFragments().stream().filter(f -> f instanceof GroupNotifyFragment).findFirst().get();
    }

    @Test
    public void agreeToAGroupApplication() throws Exception {
        String owner = ChatTestSupport.signIn("13900001464", "群主");
        // makeGroup returns the group id, which is used later to query the group's members with
        // the owner's session.
        String groupId = makeGroup(owner, "晨跑群");
        GroupInviteFragment invite = openApplication(owner, "13900001464", "13900001463", "晨跑群");
        GroupNotifyFragment notify = notifyUnder(invite);
        RecyclerView list = find(notify.getView(), RecyclerView.class);
        // Agreeing returns to the notify list, whose row must then show the agreed text, and the
        // group info must list the applicant.
        invite.getView().findViewById(R.id.tv_agree).performClick();
        waitUntil(() -> notify.isResumed() && texts(list).contains(notify.getString(R.string.text_have_agreed)));
        assertTrue(call("/sns/hxgroupTwo/getGroupinfo", "sess_id", owner, "groupid", groupId).contains("申请人"));
    }

    @Test
    public void refuseAGroupApplication() throws Exception {
        String owner = ChatTestSupport.signIn("13900001466", "群主");
        String groupId = makeGroup(owner, "夜跑群");
        GroupInviteFragment invite = openApplication(owner, "13900001466", "13900001465", "夜跑群");
        GroupNotifyFragment notify = notifyUnder(invite);
        RecyclerView list = find(notify.getView(), RecyclerView.class);
        // Refusing follows the same path but expects the refused text, and the applicant must be
        // absent from the group info.
        invite.getView().findViewById(R.id.tv_refused).performClick();
        waitUntil(() -> notify.isResumed() && texts(list).contains(notify.getString(R.string.text_has_refused_to)));
        assertTrue(!call("/sns/hxgroupTwo/getGroupinfo", "sess_id", owner, "groupid", groupId).contains("申请人"));
    }
}
