/*
 * Robolectric tests of the group screens. They cover creating a group in two steps, finding a
 * group and applying to join, a group's chat from the my-groups sub-tab, and managing a group the
 * user owns. Setup runs through server calls, and makeGroup returns the new group id that
 * joinGroup calls and local checks use. openGroupChat builds ChatActivity from the intent a
 * my-groups row starts. openFromMyGroups then opens the group page from that chat's title bar and
 * waits for the description makeGroup writes, so it only suits groups made with makeGroup. Results
 * are checked in views, toasts, the local invite store, the chat client and server replies.
 */
package com.solmeza.ztx.neighbor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.TextMessageBody;
import com.solmeza.ztx.R;
import com.solmeza.ztx.hx.ChatTestSupport;
import com.solmeza.ztx.hx.activity.ChatActivity;
import com.solmeza.ztx.hx.db.InviteMessageDao;
import com.solmeza.ztx.hx.domain.InviteMessage;
import com.solmeza.ztx.neighbor.group.ChatFragment;
import com.solmeza.ztx.neighbor.group.CreateGroupFirstFragment;
import com.solmeza.ztx.neighbor.group.CreateGroupSecondFragment;
import com.solmeza.ztx.neighbor.group.GroupDetailFrag;
import com.solmeza.ztx.neighbor.group.GroupIntroEditFrag;
import com.solmeza.ztx.neighbor.group.GroupMembersFrag;
import com.solmeza.ztx.neighbor.group.GroupSearchFrag;
import com.solmeza.ztx.neighbor.group.InviteFriendsFragment;
import com.solmeza.ztx.neighbor.group.MyGroupsFrag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static com.solmeza.ztx.AppTestSupport.call;
import static com.solmeza.ztx.AppTestSupport.find;
import static com.solmeza.ztx.AppTestSupport.signIn;
import static com.solmeza.ztx.AppTestSupport.texts;
import static com.solmeza.ztx.neighbor.FriendsTest.addFriendScreen;
import static com.solmeza.ztx.neighbor.FriendsTest.befriend;
import static com.solmeza.ztx.neighbor.PostBarTest.row;
import static com.solmeza.ztx.neighbor.SocialTestSupport.choose;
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
public class GroupsTest {

    @Before
    public void dropStaleRequests() throws Exception {
        SocialTestSupport.dropStaleRequests();
    }

    /**
     * The description is the name plus 的介绍, which later waits look for. The group id is pulled
     * from the reply by replacing the whole match with the captured value, so a reply of
     * {"groupid":"g1","code":0} gives g1. A reply without groupid does not match and comes back
     * unchanged.
     */
    static String makeGroup(String sessId, String name) throws Exception {
        return call("/sns/hxgroupTwo/makeGroup", "sess_id", sessId, "group_name", name, "describe", name + "的介绍")
                .replaceAll(".*\"groupid\":\"([^\"]*)\".*", "$1");
    }

    @Test
    public void createAGroupInTwoSteps() throws Exception {
        String me = signIn("13900001471", "建群的人");
        SocialActivity host = addFriendScreen(openSocialTab());
        // lin_group on the add-friend screen starts group creation.
        host.findViewById(R.id.lin_group).performClick();
        CreateGroupFirstFragment first = shown(host, CreateGroupFirstFragment.class);
        ((EditText) first.getView().findViewById(R.id.et_name)).setText("摄影爱好者");
        ((EditText) first.getView().findViewById(R.id.et_introduce)).setText("一起拍小区四季");
        // Name and introduction are set but there is no portrait, so next must bring up the
        // add-portrait toast.
        first.getView().findViewById(R.id.tv_next).performClick();
        waitUntil(() -> host.getString(R.string.text_please_add_a_portrait).equals(ShadowToast.getTextOfLatestToast()));

        // The portrait comes through the choose-photo entry, which starts an activity for a
        // result. The test answers it with a real 40x40 PNG written to the app's files directory,
        // passed as the only path in the pickImage list extra.
        first.getView().findViewById(R.id.iv_add).performClick();
        choose(host.getString(R.string.text_choose_photo));
        Intent album = shadowOf(host).getNextStartedActivityForResult().intent;
        File photo = new File(host.getFilesDir(), "group.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        shadowOf(host).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pickImage", picked));
        first.getView().findViewById(R.id.tv_next).performClick();

        CreateGroupSecondFragment second = shown(host, CreateGroupSecondFragment.class);
        assertTrue(texts(second.getView()).contains("摄影爱好者"));
        // The server already lists the group while the second step is showing, so the first step's
        // next is what creates it.
        assertTrue(call("/sns/hxgroupTwo/myJoingroups", "sess_id", me).contains("摄影爱好者"));
        // Next on the second step opens the group page, which must show the introduction typed in
        // step one.
        second.getView().findViewById(R.id.tv_next).performClick();
        GroupDetailFrag detail = shown(host, GroupDetailFrag.class);
        waitUntil(() -> texts(detail.getView()).contains("一起拍小区四季"));
    }

    @Test
    public void findAGroupByTextAndApplyToJoin() throws Exception {
        String owner = signIn("13900001472", "读书会长");
        // The id is kept to compare with the invite record stored locally after applying.
        String groupId = makeGroup(owner, "周末读书会");
        ChatTestSupport.signIn("13900001473", "爱读书");
        SocialActivity host = addFriendScreen(openSocialTab());
        host.findViewById(R.id.lin_find_group).performClick();
        GroupSearchFrag search = shown(host, GroupSearchFrag.class);
        // Before any query, the search screen's list must already contain the group, located
        // through row.
        AbsListView nearby = find(search.getView(), AbsListView.class);
        row(nearby, "周末读书会");

        // The search box is looked up in the whole window rather than in the fragment's view.
        EditText box = find(host.getWindow().getDecorView(), EditText.class);
        box.setText("读书");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A view's findViewById also matches the view itself, so found is the list itself when its
        // own id is lv.
        ListView found = nearby.findViewById(R.id.lv);
        waitUntil(() -> found.getAdapter().getCount() == 1);
        // Clicks the single result through the list's item-click path, using the view the adapter
        // builds for position 0.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        GroupDetailFrag detail = shown(host, GroupDetailFrag.class);
        waitUntil(() -> texts(detail.getView()).contains("周末读书会的介绍"));
        detail.getView().findViewById(R.id.tv_apply).performClick();
        waitUntil(() -> "申请成功,等待群主同意!".equals(ShadowToast.getTextOfLatestToast()));
        // Applying stores an invite message locally. Its first entry must name this group and have
        // APPLY status.
        InviteMessage applied = new InviteMessageDao(host).getMessagesList().get(0);
        assertEquals(groupId, applied.getGroupId());
        assertEquals(InviteMessage.InviteMessageStatus.APPLY, applied.getStatus());
    }

    /** My groups tab: the group's chat. */
    static ChatActivity openGroupChat(String name) throws Exception {
        SocialFragment social = openSocialTab();
        // The sub-tab at index 4 is cast to the my-groups fragment.
        MyGroupsFrag groups = (MyGroupsFrag) openSubTab(social, 4);
        RecyclerView list = find(groups.getView(), RecyclerView.class);
        row(list, name).performClick();
        Intent chat = shadowOf(social.getActivity()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat-type extra must be 2. The fallback 0 applies only when the extra is missing,
        // which makes the assertion fail.
        assertEquals(2, chat.getIntExtra("i_chatType", 0));
        // Robolectric records the chat intent without starting it, so ChatActivity is built here
        // from that intent.
        return Robolectric.buildActivity(ChatActivity.class, chat).setup().visible().get();
    }

    /** My groups tab: the group's chat, and from its title the group's page. */
    static GroupDetailFrag openFromMyGroups(String name) throws Exception {
        ChatActivity host = openGroupChat(name);
        // The right button of the chat's title bar opens the group page inside the same
        // ChatActivity.
        shown(host, ChatFragment.class).getFlexibleBar().getRightTextView().performClick();
        GroupDetailFrag detail = shown(host, GroupDetailFrag.class);
        waitUntil(() -> texts(detail.getView()).contains(name + "的介绍"));
        return detail;
    }

    @Test
    public void aMemberTheOwnerAddedGetsTheOwnersFirstGroupMessage() throws Exception {
        signIn("13900001479", "新邻居");
        String me = ChatTestSupport.signIn("13900001480", "新群主");
        String groupId = makeGroup(me, "新邻居群");
        // The owner adds the member by mobile number directly, without a request from the member.
        call("/sns/hxgroupTwo/joinGroup", "sess_id", me, "groupid", groupId, "mobile", "13900001479");
        ChatActivity chat = openGroupChat("新邻居群");
        shown(chat, ChatFragment.class);
        ((EditText) chat.findViewById(R.id.et_msg)).setText("欢迎入群");
        // bqmm_send sends the typed text, and the wait checks that it appears in the owner's chat
        // window.
        chat.findViewById(R.id.bqmm_send).performClick();
        waitUntil(() -> texts(chat.getWindow().getDecorView()).contains("欢迎入群"));
        // Logging the chat client in as the member shows the member's side. The conversation keyed
        // by the group id must end with the owner's message and count one unread.
        EMChatManager.getInstance().login("13900001479", ChatTestSupport.OK);
        EMConversation atMember = EMChatManager.getInstance().getAllConversations().get(groupId);
        assertEquals("欢迎入群", ((TextMessageBody) atMember.getLastMessage().getBody()).getMessage());
        assertEquals(1, atMember.getUnreadMsgCount());
    }

    @Test
    public void myGroupsOpenTheGroupChat() throws Exception {
        String other = signIn("13900001474", "别人");
        String me = ChatTestSupport.signIn("13900001475", "群员");
        befriend(me, "13900001475", other, "13900001474");
        String groupId = makeGroup(other, "楼栋群");
        // The other user owns the group and adds this user, so the page is seen as a member's and
        // the apply button is hidden.
        call("/sns/hxgroupTwo/joinGroup", "sess_id", other, "groupid", groupId, "mobile", "13900001475");
        GroupDetailFrag detail = openFromMyGroups("楼栋群");
        assertEquals(View.GONE, detail.getView().findViewById(R.id.tv_apply).getVisibility());

        // lin_equipment opens an action menu. Reporting picks rl_other and submits, after which
        // the group page must be on top again and showing the success toast.
        detail.getView().findViewById(R.id.lin_equipment).performClick();
        choose(detail.getString(R.string.text_report));
        com.solmeza.ztx.neighbor.dynamic.UserProfileFrag form = shown(detail.getActivity(), com.solmeza.ztx.neighbor.dynamic.UserProfileFrag.class);
        form.getView().findViewById(R.id.rl_other).performClick();
        form.getFlexibleBar().getRightTextView().performClick();
        waitUntil(() -> detail.isResumed() && detail.getString(R.string.text_report_success).equals(ShadowToast.getTextOfLatestToast()));

        // Leaving the group goes through the same menu plus a confirmation dialog. Afterwards the
        // server must no longer list the group for this user.
        detail.getView().findViewById(R.id.lin_equipment).performClick();
        choose(detail.getString(R.string.text_exit_this_group));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        waitUntil(() -> detail.getString(R.string.text_have_exit_that_group).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(call("/sns/hxgroupTwo/myJoingroups", "sess_id", me).contains("楼栋群"));
    }

    @Test
    public void manageMyGroupIntroductionInvitesMembersAndDissolve() throws Exception {
        String a = signIn("13900001476", "成员甲"), b = signIn("13900001477", "成员乙");
        String me = ChatTestSupport.signIn("13900001478", "群主大人");
        befriend(me, "13900001478", a, "13900001476");
        befriend(me, "13900001478", b, "13900001477");
        String groupId = makeGroup(me, "志愿者群");
        GroupDetailFrag detail = openFromMyGroups("志愿者群");

        detail.getView().findViewById(R.id.lin_introduce).performClick();
        GroupIntroEditFrag intro = shown(detail.getActivity(), GroupIntroEditFrag.class);
        EditText text = find(intro.getView(), EditText.class);
        // A short introduction keeps the save button disabled; the longer text below enables it.
        text.setText("太短");
        assertFalse(intro.getFlexibleBar().getRightTextView().isEnabled());
        text.setText("每周六上午在小区门口集合，参加清洁和帮扶老人活动");
        intro.getFlexibleBar().getRightTextView().performClick();
        waitUntil(() -> detail.isResumed() && texts(detail.getView()).contains("每周六上午在小区门口集合，参加清洁和帮扶老人活动"));

        // Both friends are selected by their rows before saving. The member count then reads 3:
        // the owner plus the two invited.
        detail.getView().findViewById(R.id.lin_invite_members).performClick();
        InviteFriendsFragment invite = shown(detail.getActivity(), InviteFriendsFragment.class);
        RecyclerView friends = find(invite.getView(), RecyclerView.class);
        row(friends, "成员甲").performClick();
        row(friends, "成员乙").performClick();
        invite.getFlexibleBar().getRightTextView().performClick();
        waitUntil(() -> detail.isResumed() && "3".equals(((TextView) detail.getView().findViewById(R.id.tv_num)).getText().toString()));

        detail.getView().findViewById(R.id.tv_member).performClick();
        GroupMembersFrag members = shown(detail.getActivity(), GroupMembersFrag.class);
        AbsListView list = find(members.getView(), AbsListView.class);
        // Waits for 成员乙's row before filtering. Typing 甲 must hide 乙 and keep 甲, and clearing the
        // box brings back the full list.
        row(list, "成员乙");
        find(members.getView(), EditText.class).setText("甲");
        waitUntil(() -> !texts(list).contains("成员乙") && texts(list).contains("成员甲"));
        find(members.getView(), EditText.class).setText("");
        // Each member's long-click handler is called directly with its row, passing the position
        // as the id too. Each call opens a dialog, and the latest one, checked below, belongs to
        // 成员乙 because it came last.
        for (String name : new String[]{"成员甲", "成员乙"}) {
            View r = row(list, name);
            int position = list.getPositionForView(r);
            list.getOnItemLongClickListener().onItemLongClick(list, r, position, position);
        }
        assertEquals(members.getString(R.string.text_f_make_sure_delete, "成员乙"), texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0));
        // Only the latest dialog is confirmed, so only 成员乙 is removed, as the list and the
        // server's group info then show.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        waitUntil(() -> !texts(list).contains("成员乙"));
        assertTrue(texts(list).contains("成员甲"));
        assertFalse(call("/sns/hxgroupTwo/getGroupinfo", "sess_id", me, "groupid", groupId).contains("成员乙"));
        // Leaving the member list returns to the group page, whose count must then read 2.
        members.onLeftClickListener();

        waitUntil(() -> detail.isResumed() && "2".equals(((TextView) detail.getView().findViewById(R.id.tv_num)).getText().toString()));
        // Dissolving goes through the menu and a confirmation. Afterwards the server must no
        // longer list the group for the owner.
        detail.getView().findViewById(R.id.lin_equipment).performClick();
        choose(detail.getString(R.string.text_dissolve_this_group));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        waitUntil(() -> detail.getString(R.string.text_have_dissolve_that_group).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(call("/sns/hxgroupTwo/myJoingroups", "sess_id", me).contains("志愿者群"));
    }
}
