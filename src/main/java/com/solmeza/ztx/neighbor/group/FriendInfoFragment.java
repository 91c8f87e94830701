/*
 * Loads and shows one user's profile, looked up by the mobile number passed in the s_mobile
 * argument. initEvent hides the action views and reads the mobile before the base setup runs, and
 * openUrl requests the profile with that mobile. onConnComplete fills the views from the answer,
 * tags the dynamic and note rows with the user id, and passes the parsed map to onInfoLoaded. The
 * control button opens a chat for a friend or the friend request screen for anyone else.
 * Subclasses adjust the screen through hideActionViews, updateFriendState and onInfoLoaded.
 */
package com.solmeza.ztx.neighbor.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.hx.activity.ChatActivity;
import com.solmeza.ztx.neighbor.dynamic.DynamicFragment;

import java.util.Map;

public class FriendInfoFragment extends UltimateNetFrag implements View.OnClickListener {

    /**
     * Written only in updateFriendState, so it stays false until the profile arrives. The control
     * button is hidden until then, so the default is never acted on.
     */
    private boolean isFriend;
    /**
     * Key for the profile request, the friend request and the chat receiver; read from the
     * arguments in initEvent.
     */
    protected String mobile;
    /**
     * Photo and nickname are filled from the profile answer and passed on to the chat screen.
     */
    protected String photo;
    protected String nickname;

    public FriendInfoFragment() {
    }

    @Override
    public int setContentView() {
        return R.layout.lay_friend_info;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_detail_info);
        setResultCode(Activity.RESULT_OK);
        // Read before super.initEvent, so it is already set for any request the base setup makes.
        mobile = getArguments().getString("s_mobile");
        setOnClick(this, new int[]{R.id.tv_control, R.id.tv_refused, R.id.lin_dynamic, R.id.lin_set_note});
        mCompatible.compatSize(R.id.iv_portrait, 218);
        hideActionViews();
        super.initEvent(savedInstanceState);
    }

    @Override
    public void openUrl() {
        openUrl(AppConfig.ServerUrl.baseUrl + "/sns/hxfriendTwo/getUserinfo", new RequestParams(new String[]{"sess_id", "mobile"}, new String[]{getSessId(), mobile}));
    }

    protected void hideActionViews() {
        // All action views start hidden. onConnComplete reveals the control button for other
        // users, and updateFriendState shows or hides the note row; nothing in this class shows
        // the dynamic row again.
        setViewVisible(new int[]{R.id.lin_set_note, R.id.lin_dynamic, R.id.tv_refused, R.id.tv_extra, R.id.v_signature, R.id.tv_control}, new int[]{View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_dynamic:
                // The tag is the user id set in onConnComplete. A null tag means the profile has
                // not arrived yet, so a toast asks the user to wait instead of opening the screen.
                if (v.getTag() == null)
                    sendMessage(null, "正在获取数据,请稍后!", null, MessageHandler.WHAT_TOAST);
                else
                    replaceFragment(new DynamicFragment().setArgument(new String[]{"s_nickname", "s_user_id"}, new Object[]{nickname, v.getTag()}), true);
                break;
            case R.id.lin_set_note:
                if (v.getTag() == null)
                    sendMessage(null, "正在获取数据,请稍后!", null, MessageHandler.WHAT_TOAST);
                else
                    startFragmentForResult(new FriendRemarkFragment().setArgument(new String[]{"s_userid"}, new Object[]{v.getTag()}), 11);
                break;
            case R.id.tv_control:
                // A friend gets a one-to-one chat (chat type 1) with the mobile as receiver and
                // the loaded nickname and photo. A stranger gets the friend request screen for the
                // same mobile.
                if (isFriend)
                    startActivity(ChatActivity.class, new String[]{"s_title", "i_chatType", "s_receiver", "s_receiver_photo"}, new Object[]{nickname, 1, mobile, photo}, false);
                else
                    replaceFragment(new FriendVerifyFragment().setArgument(new String[]{"s_mobile"}, new Object[]{mobile}), true);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = true;
        // A back key press is handled on ACTION_DOWN by the same handler as the title bar's left
        // button, and is reported as consumed. The back key's ACTION_UP and all other keys go to
        // the base class.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
            onLeftClickListener();
        } else
            b = super.onKeyDown(keyCode, event);
        return b;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onConnComplete(String result, int what, Object[] params) {
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"age", "nickname", "sex", "birthday", "remark", "twitter_imgs", "zone_name", "userid", "is_friend", "signature", "photo"});
        // The signed-in account is stored under s_account in user_info. When it equals the shown
        // mobile, the user is viewing their own profile, so the friend state is skipped and the
        // control button stays hidden.
        if (!getPreference("user_info", new String[]{"s_account"}).get("s_account").equals(mobile)) {
            updateFriendState(map);
            setViewVisible(R.id.tv_control, View.VISIBLE);
        }
        // sex is compared as a string. "0" shows the secret label in a larger size, "1" the male
        // label in blue, and any other value the female label in the second colour.
        if (map.get("sex").equals("0")) {
            setText(R.id.tv_sex, getString(R.string.text_secret));
            compatTextSize(R.id.tv_sex, 40.0F);
            UltimateViewHelper.setTextViewColor((TextView) findViewById(R.id.tv_sex), getResources().getColor(R.color.c_18b4ed));
        } else if (map.get("sex").equals("1")) {
            setText(R.id.tv_sex, getString(R.string.text_ic_man));
            UltimateViewHelper.setTextViewColor((TextView) findViewById(R.id.tv_sex), getResources().getColor(R.color.c_18b4ed));
        } else {
            setText(R.id.tv_sex, getString(R.string.text_ic_woman));
            UltimateViewHelper.setTextViewColor((TextView) findViewById(R.id.tv_sex), getResources().getColor(R.color.c_fc8277));
        }
        // Stored in the field so the chat screen opened from the control button can show the
        // receiver's photo.
        photo = map.get("photo").toString();
        UltimateImageLoaderHelper.loadImage(photo, (ImageView) findViewById(R.id.iv_portrait));
        setText(R.id.tv_signature, UltimateUtils.getString(map.get("signature")));
        nickname = map.get("nickname").toString();
        // A non-empty remark becomes the main name and the nickname moves to the note line. For
        // example, remark "Ann" with nickname "ann88" puts "Ann" in tv_name and "ann88" in
        // tv_note.
        if (!isEmpty(map.get("remark"))) {
            setText(R.id.tv_name, map.get("remark"));
            setText(R.id.tv_note, nickname);
        } else
            setText(R.id.tv_name, nickname);
        setText(R.id.tv_colon, map.get("zone_name"));
        // The dynamic row's label follows the same choice, using the remark if present and
        // otherwise the nickname.
        setText(R.id.tv_dynamic, String.format("%s的动态", isEmpty(map.get("remark")) ? map.get("nickname") : map.get("remark")));
        // Both rows carry the user id from here on, which is what lets their click handlers
        // proceed.
        setViewTag(R.id.lin_dynamic, map.get("userid"));
        setViewTag(R.id.lin_set_note, map.get("userid"));
        onInfoLoaded(map);
    }

    protected void updateFriendState(Map<String, Object> map) {
        // is_friend is cast to Integer, and 1 means the users are friends. A friend sees the
        // send-message label and the note row; anyone else sees add-friend with the note row
        // hidden.
        isFriend = (Integer) map.get("is_friend") == 1;
        if (isFriend) {
            setText(R.id.tv_control, getString(R.string.text_send_message));
            setViewVisible(R.id.lin_set_note, View.VISIBLE);
        } else {
            setText(R.id.tv_control, getString(R.string.text_add_friend));
            setViewVisible(R.id.lin_set_note, View.GONE);
        }
    }

    /**
     * Hook that runs after every profile load, with the parsed map; empty here.
     */
    protected void onInfoLoaded(Map<String, Object> map) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result, such as from the remark screen, reloads the whole profile so new names
        // show up.
        if (resultCode == Activity.RESULT_OK)
            openUrl();
    }

}
