/*
 * Shows a user's application to join a group and lets the receiver agree or refuse. initEvent
 * reads the InviteMessage from the mInviteMsg argument, sets up the date and note text, and then
 * runs the base setup. openUrl asks for the group's photo and the applicant's name. Agreeing goes
 * through the server's joinGroup call before background task 1 accepts in the chat SDK, while
 * refusing starts task 0 at once. Either task stores the new status and closes with setResult on
 * success, or shows only a toast on failure.
 */
package com.solmeza.ztx.neighbor.group;

import android.content.ContentValues;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.hx.db.InviteMessageDao;
import com.solmeza.ztx.hx.domain.InviteMessage;

public class GroupInviteFragment extends UltimateNetFrag implements View.OnClickListener {

    /**
     * Set in initEvent; read by both requests, the group link, the applicant row and both tasks.
     */
    protected InviteMessage inviteMsg;

    public GroupInviteFragment() {
    }

    @Override
    public int setContentView() {
        return R.layout.lay_group_verification;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexTitle("加群申请");
        inviteMsg = (InviteMessage) getArgument(new String[]{"mInviteMsg"}).get("mInviteMsg");
        // The invite's time is shown as month and day.
        setText(R.id.tv_date, DateFormat.formatDate(inviteMsg.getTime(), "MM-dd"));
        mCompatible.compatSize(R.id.iv_portrait, 136);
        mCompatible.compatHeight(R.id.rl_temp, 240);
        setupNoteText();
        setOnClick(this, new int[]{R.id.tv_refused, R.id.tv_agree, R.id.rl_temp});
        // Runs last, after inviteMsg is set, because openUrl reads its group id and sender.
        super.initEvent(savedInstanceState);
    }

    @Override
    public void openUrl() {
        openUrl(AppConfig.ServerUrl.baseUrl + "/sns/hxgroupTwo/getGroupinfo", new RequestParams(new String[]{"sess_id", "groupid"}, new String[]{getSessId(), inviteMsg.getGroupId()}));
        // The applicant is looked up by the invite's sender, the same id both SDK calls use.
        openUrl(AppConfig.ServerUrl.baseUrl + "/sns/hxfriendTwo/getUserinfo", new RequestParams(new String[]{"sess_id", "mobile"}, new String[]{getSessId(), inviteMsg.getFrom()}), 1);
    }

    protected void setupNoteText() {
        setViewVisible(R.id.lin_temp, View.GONE);
        // Both spans start at index 4, past the four leading characters, so the colour and the
        // link cover the space and the group name.
        final String text = "申请加入 " + inviteMsg.getGroupName();
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c_18b4ed)), 4,
                style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(groupLinkSpan, 4, style.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView noteText = (TextView) findViewById(R.id.tv_note);
        // LinkMovementMethod is what lets the ClickableSpan receive taps. The transparent
        // highlight stops the tapped span from being tinted.
        noteText.setHighlightColor(Color.TRANSPARENT);
        noteText.setMovementMethod(LinkMovementMethod.getInstance());
        noteText.setText(style);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onConnComplete(String result, int what, Object[] params) {
        // Code 1 is the applicant lookup, code 2 the server's agreement. Anything else is the group
        // lookup.
        if (what == 1)
            setText(R.id.tv_name, JsonFormat.formatJson(result, new String[]{"nickname"}).get("nickname"));
        else if (what == 2)
            run(1);
        else
            UltimateImageLoaderHelper.loadImage(JsonFormat.formatJson(result, new String[]{"photo"}).get("photo"), (ImageView) findViewById(R.id.iv_portrait));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_refused:
                // Refusing makes no server call; only the SDK is told, in background task 0.
                run(0);
                break;
            case R.id.tv_agree:
                // The server adds the applicant first; its answer (code 2) then accepts here.
                openUrl(AppConfig.ServerUrl.baseUrl + "/sns/hxgroupTwo/joinGroup", new RequestParams(new String[]{"sess_id", "groupid", "mobile"}, new String[]{getSessId(), inviteMsg.getGroupId(), inviteMsg.getFrom()}), 2);
                break;
            case R.id.rl_temp:
                // The applicant row opens the sender's profile with the stranger layout.
                replaceFragment(new StrangerInfoFragment().setArgument(new String[]{"s_mobile"}, new Object[]{inviteMsg.getFrom()}), true);
                break;
        }

    }

    @Override
    public void onBackground(int id, Object... params) {
        switch (id) {
            case 0:
                refuseApplication();
                break;
            case 1:
                acceptApplication2();
                break;
        }
    }

    /**
     * Opens the group detail with all of this fragment's arguments, plus the group id, group name
     * and b_look set to true. inviteMsg is read at click time, so it is set by then.
     */
    ClickableSpan groupLinkSpan = new ClickableSpan() {

        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps the link text coloured but not underlined.
            ds.setUnderlineText(false);

        }

        @Override
        public void onClick(View widget) {
            replaceFragment(new GroupDetailFrag().setArgument(getArguments()).appendArgument(new String[]{"s_group_id", "s_group_name", "b_look"}, new Object[]{inviteMsg.getGroupId(), inviteMsg.getGroupName(), true}), true);
        }
    };

    protected void refuseApplication() {
        try {
            // The application is declined with an empty reason.
            EMGroupManager.getInstance().declineApplication(inviteMsg.getFrom(), inviteMsg.getGroupId(), "");
            inviteMsg.setStatus(InviteMessage.InviteMessageStatus.REFUSED);
            ContentValues values = new ContentValues();
            // Stores the enum ordinal, so the saved number depends on the order of
            // InviteMessageStatus constants.
            values.put("status", inviteMsg.getStatus().ordinal());
            new InviteMessageDao(getActivity()).updateMessage(inviteMsg.getId(), values);
            // The toast names whoever tv_name shows, which is the applicant's nickname once the
            // code 1 answer has arrived.
            sendMessage(null, getString(R.string.text_f_reject_group, getTextViewText(R.id.tv_name)), null, MessageHandler.WHAT_TOAST);
            setResult(0, 0, null);
        } catch (EaseMobException e1) {
            e1.printStackTrace();
            sendMessage(null, getString(R.string.text_f_reject_with_failure, e1.getMessage()), null, MessageHandler.WHAT_TOAST);
        }
    }

    protected void acceptApplication2() {
        try {
            // Only reached after joinGroup has answered. The stored status becomes AGREED only if
            // this SDK call succeeds.
            EMGroupManager.getInstance().acceptApplication(inviteMsg.getFrom(), inviteMsg.getGroupId());
            inviteMsg.setStatus(InviteMessage.InviteMessageStatus.AGREED);
            ContentValues values = new ContentValues();
            values.put("status", inviteMsg.getStatus().ordinal());
            new InviteMessageDao(getActivity()).updateMessage(inviteMsg.getId(), values);
            sendMessage(null, getString(R.string.text_f_agree_group, getTextViewText(R.id.tv_name)), null, MessageHandler.WHAT_TOAST);
            setResult(0, 0, null);
        } catch (EaseMobException e) {
            e.printStackTrace();
            sendMessage(null, getString(R.string.text_f_agree_with_failure, e.getMessage()), null, MessageHandler.WHAT_TOAST);
        }
    }

}
