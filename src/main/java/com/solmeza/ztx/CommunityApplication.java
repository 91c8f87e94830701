/*
 * Application object that sets up shared services once at start and keeps itself in a static field
 * for getInstance. It configures image placeholders, the external folder names, the screens opened
 * at entry, the chat SDK, push registration and BQMM. It also holds an in-memory contact map keyed
 * by user name, where ChatManager creates list entries such as the new-friends row and raises
 * their unread counts.
 */
package com.solmeza.ztx;

import com.bellebex.ultimatefram.app.UltimateApplication;
import com.bellebex.ultimatefram.ui.UltimateOptions;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.easemob.EMCallBack;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solmeza.ztx.hx.ChatManager;
import com.solmeza.ztx.hx.domain.ContactUser;
import com.solmeza.ztx.loginRegister.LoginActivity;
import com.solmeza.ztx.loginRegister.ProfileInfoFragment;
import com.solmeza.ztx.util.MessageReceiver;
import com.tencent.android.tpush.XGPushBaseReceiver;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用的Application
 */
public class CommunityApplication extends UltimateApplication {

    private static CommunityApplication instance;

    /**
     * 联系人，以用户名为键
     */
    private Map<String, ContactUser> contactMap = new HashMap<>();

    private EMCallBack chatCallback;

    public static CommunityApplication getInstance() {
        return instance;
    }

    @Override
    protected void buildImageOptions(DisplayImageOptions.Builder builder) {
        builder.showImageForEmptyUri(R.drawable.bg_image_placeholder)
                .showImageOnLoading(R.drawable.bg_image_placeholder)
                .showImageOnFail(R.drawable.bg_image_placeholder);
    }

    @Override
    protected void buildImageConfig(ImageLoaderConfiguration.Builder builder) {
    }

    @Override
    protected void init() {
        // Set before the calls below, so that getInstance already returns this object when
        // ChatManager's invitation listeners use it.
        instance = this;
        ExternalFileHelper.Builder folders = new ExternalFileHelper.Builder();
        folders.setRootFolderName("ztx");
        folders.setImageFolderName("image");
        folders.setFileFolderName("file");
        ExternalFileHelper.getInstance(this).builder(folders);
        // 退出登录、切换小区和201时回到登录界面，600时补充个人资料
        UltimateOptions.setOnStartEntryActClass(LoginActivity.class);
        UltimateOptions.setOnStartSingleClass(ProfileInfoFragment.class);
        // Runs here so the chat singleton has its application context before any screen uses it.
        ChatManager.getInstance().init(this);
        // 推送注册，token由MessageReceiver保存到xg_info
        XGPushBaseReceiver.registerPush(this, new MessageReceiver());
        BQMM.getInstance().initConfig(this, "ztx_app_id", "ztx_app_secret");
    }

    public Map<String, ContactUser> getContactMap() {
        return contactMap;
    }

    public void setContactMap(Map<String, ContactUser> contactMap) {
        // ChatManager looks the map up through getContactMap on each invitation, so later
        // invitations are counted in the replacing map.
        this.contactMap = contactMap;
    }

    public void addContact(String username) {
        ContactUser user = new ContactUser();
        user.setUsername(username);
        // A second add of the same name replaces the entry with a fresh one, so its unread count
        // goes back to zero.
        contactMap.put(username, user);
    }

    public void removeContact(String username) {
        contactMap.remove(username);
    }

    public void setChatCallback(EMCallBack chatCallback) {
        this.chatCallback = chatCallback;
    }
}
