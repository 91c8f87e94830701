/*
 * Shows one chat group's details and the actions the current user may take on it. initEvent reads
 * the group id, name and two mode flags from the arguments, picks which controls are shown and
 * clickable, and requests the group info. The reply fills a grid of up to four member avatars, the
 * lord's name and portrait, the group number, member count, introduction and creation date. The
 * members list, invite and introduction screens are opened with request code 19, and a RESULT_OK
 * return reloads the info. masterFlag, set from each reply, decides whether the menu, dialog,
 * endpoint and toast offer dissolving or exiting the group.
 */
package com.solmeza.ztx.neighbor.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.hx.activity.ChatActivity;
import com.solmeza.ztx.hx.db.InviteMessageDao;
import com.solmeza.ztx.hx.domain.InviteMessage;
import com.solmeza.ztx.neighbor.dynamic.UserProfileFrag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupDetailFrag extends UltimateNetFrag implements View.OnClickListener,
        IOSAlertDialog.OnIOSAlertClickListener, IOSListDialog.OnIOSItemClickListener {

    /**
     * Stays -1 until a group info reply arrives, which keeps the equipment menu from opening.
     * Afterwards 1 selects the dissolve texts and the deleteGroup endpoint, and any other value
     * selects the exit texts and removeGroupUser.
     */
    private int masterFlag = -1;
    private String groupName;
    private String avatarUrl;
    private String groupId;
    /**
     * Holds the server's "id" field, which is also shown as the group number. The report entry
     * passes it to UserProfileFrag.
     */
    private String groupNo;
    private MemberAvatarAdapter memberAdapter;

    @Override
    public int setContentView() {
        return R.layout.lay_chat_group_mgr;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // b_browse and b_look are cast to primitive boolean, so both must hold Boolean values. A
        // null would throw on unboxing.
        Map<String, Object> map = getArgument(new String[]{"s_group_id", "s_group_name", "b_browse", "b_look"});
        setOnFlexibleClickListener();
        // groupName is kept for the invite screen, the chat activity and the join application
        // record.
        setFlexTitle(groupName = (String) map.get("s_group_name"));
        groupId = (String) map.get("s_group_id");
        GridView gv = (GridView) findViewById(R.id.gv);
        // The adapter starts empty, and each group info reply fills it with avatar addresses.
        gv.setAdapter(memberAdapter = new MemberAvatarAdapter(getActivity(), new ArrayList<Object>(),
                R.layout.lay_simple_round_imageview));
        gv.setClickable(true);
        mCompatible.compatSize(R.id.iv_portrait, 86);
        // Browse mode wins over b_look. It hides the equipment and send-message rows and offers
        // only the apply button. Look mode hides lin_temp. Otherwise the equipment and
        // send-message rows become clickable.
        if ((boolean) map.get("b_browse")) {
            setViewVisible(new int[]{R.id.lin_equipment, R.id.lin_send_msg, R.id.tv_apply},
                    new int[]{View.GONE, View.GONE, View.VISIBLE});
            setOnClick(this, new int[]{R.id.tv_apply});
        } else if ((boolean) map.get("b_look"))
            setViewVisible(new int[]{R.id.lin_temp}, new int[]{View.GONE});
        else setOnClick(this, new int[]{R.id.lin_equipment, R.id.lin_send_msg});
        // These rows respond in every mode.
        setOnClick(this, new int[]{R.id.tv_member, R.id.lin_invite_members, R.id.lin_lord, R.id.lin_introduce,
                R.id.tv_introduce});
        // The first load happens here. onActivityResult calls it again after a code-19 screen
        // returns RESULT_OK.
        loadGroupInfo();
    }

    private void loadGroupInfo() {
        openUrl(AppConfig.ServerUrl.baseUrl + "/sns/hxgroupTwo/getGroupinfo"
                , new RequestParams(new String[]{"sess_id", "groupid"}
                , new String[]{getSessId(), groupId}));
    }

    @Override
    public void onConnComplete(String jsonData, int accessId, Object[] extra) {
        // Access id 2 is the exit or dissolve request sent from onIOSClick. Replies not matched by
        // a case are parsed as group info.
        switch (accessId) {
            case 1:
                sendMessage(null, getString(R.string.text_report_success), null,
                        MessageHandler.WHAT_TOAST);
                break;
            case 2:
                sendMessage(null, masterFlag == 1 ? getString(R.string.text_have_dissolve_that_group)
                        : getString(R.string.text_have_exit_that_group), null,
                        MessageHandler.WHAT_TOAST);
                // Closes the screen once the group has been left or dissolved.
                finish();
                break;
            default:
                Map<String, Object> map = JsonFormat.formatJson(jsonData, new String[]
                        {"groupid", "id", "describe", "userid", "create_time", "menbers", "count", "is_master", "photo"});
                List<Map<String, Object>> members = JsonFormat.formatArray(map.get("menbers")
                        , new String[]{"nickname", "userid", "mobile", "photo", "signature", "by_me"});
                // is_master must come back as an integer, or the cast fails.
                masterFlag = (int) map.get("is_master");
                avatarUrl = String.valueOf(map.get("photo"));
                groupNo = String.valueOf(map.get("id"));
                String lordName = null, lordAvatar = null;
                // Caps the avatars at four. For example, 7 members give 4 avatars and 2 members
                // give 2.
                int count = (members.size() >= 4) ? 4 : members.size();
                List<Object> avatars = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    Map<String, Object> tempMap = members.get(i);
                    // Only these first entries are checked for by_me == 1. lordName and lordAvatar
                    // stay null unless that member is among them.
                    if ((int) tempMap.get("by_me") == 1) {
                        lordAvatar = (String) tempMap.get("photo");
                        lordName = (String) tempMap.get("nickname");
                    }
                    avatars.add(tempMap.get("photo"));
                }
                memberAdapter.addAllDatum(avatars, true);
                // create_time is read as Unix time and formatted as yyyy-MM-dd. An empty value
                // falls back to 0. A non-numeric value makes Long.valueOf throw
                // NumberFormatException.
                setText(new int[]{R.id.tv_group_no, R.id.tv_num, R.id.tv_group_lord_name, R.id.tv_introduce, R.id.tv_time},
                        new Object[]{map.get("id"), map.get("count"), lordName, map.get("describe"),
                                DateFormat.formatUnixDate(
                                        isEmpty(map.get("create_time")) ? 0 : Long.valueOf(String.valueOf(map.get("create_time"))), "yyyy-MM-dd")});
                UltimateImageLoaderHelper.loadImage(lordAvatar, (ImageView) findViewById(R.id.iv_portrait),
                        UltimateImageLoaderHelper.THUMBNAIL.T_300);
                break;
        }
    }

    @Override
    public boolean isShowWindow(int accessId) {
        // Access id 3 always shows the progress window, and other ids defer to the parent class.
        return accessId == 3 || super.isShowWindow(accessId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The grid and the member label share one action. It opens the full member list with
            // request code 19.
            case R.id.gv:
            case R.id.tv_member:
                startFragmentForResult(new GroupMembersFrag().
                        setArgument(new String[]{"s_group_id"}, new Object[]{groupId}), 19);
                break;
            case R.id.lin_invite_members:
                startFragmentForResult(new InviteFriendsFragment()
                        .setArgument(new String[]{"s_group_id", "s_group_name"}
                                , new Object[]{groupId, groupName}), 19);
                break;
            case R.id.lin_introduce:
                startFragmentForResult(new GroupIntroEditFrag().setArgument(new String[]{"s_group_id", "s_text"},
                        new Object[]{groupId, getTextViewText(R.id.tv_introduce)}), 19);
                break;
            case R.id.tv_introduce:
                TextView tv_introduce = (TextView) v;
                // Toggles the introduction between collapsed and expanded. Collapsed is 4 lines
                // ellipsized at the end, and expanded has no line limit and no ellipsis.
                if (tv_introduce.getEllipsize() == TextUtils.TruncateAt.END) {
                    tv_introduce.setMaxLines(Integer.MAX_VALUE);
                    tv_introduce.setEllipsize(null);
                } else {
                    tv_introduce.setMaxLines(4);
                    tv_introduce.setEllipsize(TextUtils.TruncateAt.END);
                }
                break;
            case R.id.tv_apply:
                run(0);
                break;
            case R.id.lin_send_msg:
                // Pops this fragment before opening the group chat. Chat type 2 is used, with the
                // group id as receiver and the group photo as avatar.
                popBackStack();
                startActivity(ChatActivity.class, new String[]{"s_title", "i_chatType"
                        , "s_receiver", "s_receiver_photo"}, new Object[]{groupName, 2,
                        groupId, avatarUrl}, false);
                break;
            case R.id.lin_equipment:
                // The menu opens only after group info has loaded, since its second entry's text
                // depends on masterFlag.
                if (masterFlag != -1)
                    showDialog(2,
                            new IOSListDialog(getActivity())
                                    .addListItem(getString(R.string.text_report), 0)
                                    .addListItem(masterFlag == 1 ? getString(R.string.text_dissolve_this_group) :
                                            getString(R.string.text_exit_this_group), 0)
                                    .setOnIOSItemClickListener(GroupDetailFrag.this).setTag("equipment"));
                break;
        }
    }

    @Override
    public void onBackground(int id, Object... data) {
        try {
            EMGroupManager.getInstance().applyJoinToGroup(groupId, "求加入");
            InviteMessage msg = new InviteMessage();
            msg.setStatus(InviteMessage.InviteMessageStatus.APPLY);
            msg.setReason("求加入");
            msg.setFrom(getPreference("user_info", new String[]{"s_account"}).get("s_account").toString());
            msg.setGroupName(groupName);
            msg.setTime(System.currentTimeMillis());
            msg.setGroupId(groupId);
            new InviteMessageDao(getActivity()).saveMessage(msg);
            sendMessage(null, "申请成功,等待群主同意!", null, MessageHandler.WHAT_TOAST);
        } catch (EaseMobException e) {
            e.printStackTrace();
            sendMessage(null, "申请失败,请稍后再试!", null, MessageHandler.WHAT_TOAST);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed sub-screens change nothing.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            // Code 19 is shared by the members, invite and introduction screens. Any of them
            // returning RESULT_OK refreshes the details.
            case 19:
                loadGroupInfo();
                break;
        }
    }

    @Override
    public void onIOSClick(View v, Object tag, int position) {
        // Only the positive button of the confirmation alert acts. The request uses access id 2,
        // so its reply is handled by case 2. For example, masterFlag 1 posts to
        // /sns/hxgroupTwo/deleteGroup.
        if (v.getId() == R.id.tv_positive)
            openUrl(AppConfig.ServerUrl.baseUrl + "/sns" + (masterFlag == 1 ? "/hxgroupTwo/deleteGroup" : "/hxgroupTwo/removeGroupUser"),
                    new RequestParams(new String[]{"sess_id", "groupid"},
                            new String[]{getSessId(), groupId}), 2);
    }

    @Override
    public void onIOSItemClick(IOSListDialog.IOSListItem iosListItem, TextView textView, int position, Object tag) {
        // Item 0 opens the report screen with s_flag "group" and the group number. Item 1 opens
        // confirmation dialog 1.
        switch (position) {
            case 0:
                replaceFragment(new UserProfileFrag().
                        setArgument(new String[]{"s_flag", "s_id"}, new Object[]{"group", groupNo}), true);
                break;
            case 1:
                showDialog(1, null, null);
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object bundle) {
        // Every dialog id gets the same exit-or-dissolve confirmation, titled according to
        // masterFlag.
        return new IOSAlertDialog(getActivity()).setTitle(masterFlag == 1 ? getString(R.string.text_dissolve_this_group) :
                getString(R.string.text_exit_this_group)).setTag("exitGroup").setOnIOSAlertClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press goes through the same path as the left title-bar button, and the event is
        // consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            onLeftClickListener();
            return true;
        } else return super.onKeyDown(keyCode, event);
    }

    /**
     * Each datum is a member photo address loaded as a 300 thumbnail into a view sized to 126.
     */
    private class MemberAvatarAdapter extends CommonAdapter {

        public MemberAvatarAdapter(Context context, List<Object> datum, int layoutId) {
            super(context, datum, layoutId);
        }

        @Override
        public void convert(Object datum, Holder holder, int position) {
            Compatible.compatSize(holder.getContentView(), 126);
            holder.setImageViewByAddress(datum, (ImageView) holder.getContentView(),
                    UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        }
    }
}
