/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex, birthday, signature, plus
 * links to address, password and QR code screens. Every read and write goes to the same editData
 * endpoint with the session id; a plain call loads the profile, while calls carrying a file, a
 * birthday or a sex value change one field. onConnComplete fills the views and caches nickname and
 * photo in the user_info preferences. Avatar changes pass through onActivityResult, which relies
 * on photoPath having been set first, either by the camera chooser or by the album result.
 */
package com.solmeza.ztx.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.pupupwindow.TimePopupWindow;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.personal_center.address.AddressListFrag;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 我的資料
 */
public class MyDataFragment extends UltimateNetFrag implements View.OnClickListener {
    private ImageView avatarView;
    /**
     * Local path of the new avatar; set before the camera starts or from the album result, then
     * read when the upload is built.
     */
    private String photoPath;
    /**
     * Created on the first birthday tap and reused afterwards; dismissed in onDestroy.
     */
    private TimePopupWindow birthdayPicker;
    /**
     * Last signature from the server, handed to SignatureFragment so the editor opens with the
     * current text.
     */
    private String signature;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_my_data);
        mCompatible.compatSize(R.id.rl_portrait_group, 250);
        mCompatible.compatSize(R.id.iv_choose_image, 100);
        mCompatible.compatHeight(R.id.lin_temp, 506);

        mCompatible.compatHeight(new int[]{R.id.lin_nickname, R.id.lin_sex, R.id.lin_birthday
                        , R.id.lin_shipping_address
                        , R.id.lin_login_password
                        , R.id.lin_qr_code}
                , 170);
        setOnClick(this
                , new int[]{R.id.lin_personalized_signature, R.id.lin_nickname, R.id.lin_sex, R.id.lin_birthday
                        , R.id.lin_shipping_address
                        , R.id.lin_login_password
                        , R.id.iv_choose_image
                        , R.id.tv_exit
                        , R.id.lin_qr_code
                });
        loadUserInfo();
    }

    /**
     * Flag 0 marks this as the profile load; the nickname and signature editors also call it on
     * return to refresh the screen.
     */
    private void loadUserInfo() {
        openUrl(AppConfig.ServerUrl.baseUrl + "/user/myinfo/editData"
                , 0, new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
    }

    @Override
    public int setContentView() {
        return R.layout.lay_my_data;
    }

    @Override
    public void initView() {
        avatarView = (ImageView) findViewById(R.id.iv_portrait);
    }

    @Override
    public void onConnComplete(String content, int flag, Object... params) {
        Map<String, Object> data = JsonFormat.formatJson(content, "photo", "nickname", "sex", "birthday", "signature");
        // toString throws if the server omits the signature field, so this line assumes the key is
        // present.
        signature = data.get("signature").toString();
        UltimateImageLoaderHelper.loadImage(data.get("photo"), avatarView
                , UltimateImageLoaderHelper.LoadType.HTTP
                , UltimateImageLoaderHelper.THUMBNAIL.T_300);
        // Birthday arrives as Unix seconds; an empty value becomes "0", so the text shows epoch
        // zero instead of failing in Long.valueOf.
        String birthdayText = DateFormat.formatUnixDate(Long.valueOf(isEmpty(data.get("birthday")) ? "0" : data.get("birthday").toString()), "yyyy-MM-dd");
        setText(new int[]{R.id.tv_nickname, R.id.tv_birthday}, new Object[]{data.get("nickname"), birthdayText});
        editPreference("user_info"
                , new String[]{"s_nickname", "s_photo"}
                , new Object[]{data.get("nickname"), data.get("photo")});
        // Sex codes match the order of the picker built in onClick: "0" secret, "1" man, "2"
        // woman; any other value also shows as man.
        if (data.get("sex").equals("0")) {
            setText(R.id.tv_sex, getString(R.string.text_secret));
        } else if (data.get("sex").equals("2")) {
            setText(R.id.tv_sex, getString(R.string.text_woman));
        } else {
            setText(R.id.tv_sex, getString(R.string.text_man));
        }
        setText(R.id.tv_signature, data.get("signature"));
    }

    @Override
    public boolean isShowWindow(int flag) {
        return true;
    }

    @Override
    public void onConnError(String content, int flag, Object... params) {
        // On failure the avatar is still given a load call, with a placeholder path, so the view
        // does not stay blank.
        UltimateImageLoaderHelper.loadImage("error", avatarView
                , UltimateImageLoaderHelper.LoadType.HTTP
                , UltimateImageLoaderHelper.THUMBNAIL.T_300);
    }

    @Override
    public void onLeftClickListener() {
        setActivityResult(Activity.RESULT_OK, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, not only Back, closes the screen with RESULT_OK and reports itself handled.
        setActivityResult(Activity.RESULT_OK, null);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Request codes: PhotoAlbumActivity.REQUEST_CODE is the album picker,
            // UltimateService.TAKE_PICTURE is the camera result, 10 is the nickname editor and 13 is
            // the signature editor.
            switch (requestCode) {
                // image picked from the album
                case PhotoAlbumActivity.REQUEST_CODE:
                    // No break follows: after the album path is stored, control falls into the
                    // camera case, which shows the image from storage and uploads it.
                    photoPath = data.getStringArrayListExtra("pickImage").get(0);
                // photo taken with the camera
                case UltimateService.TAKE_PICTURE:
                    UltimateImageLoaderHelper.loadImage(photoPath, avatarView
                            , UltimateImageLoaderHelper.LoadType.STORAGE);
                    // The image goes up as the "file" part, sized by DEFAULT_SIZE_KBS, together
                    // with the session id.
                    openUrl(AppConfig.ServerUrl.baseUrl + "/user/myinfo/editData"
                            , new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()})
                            , new RequestFileParams(new String[]{"file"}, new RequestFileParams.FileParams[]{new RequestFileParams.FileParams(photoPath, RequestFileParams.DEFAULT_SIZE_KBS)})
                            , false
                    );
                    break;
                // signature or nickname edited
                case 13:
                case 10:
                    loadUserInfo();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_qr_code:
                replaceFragment(new QrCodeFragment(), true);
                break;
            case R.id.iv_choose_image:
                UltimateService.showSimpleImageListDialog(getActivity(), new AvatarSourceListener());
                break;
            case R.id.lin_nickname:
                // Request code 10 brings the nickname editor's RESULT_OK back to onActivityResult,
                // which reloads the profile.
                startFragmentForResult(new NicknameFrag(), 10);
                break;
            case R.id.lin_sex:
                // Items go in as secret, man, woman, so positions 0, 1 and 2 equal the server sex
                // codes read in onConnComplete.
                List<IOSListDialog.IOSListItem> items = new ArrayList<>();
                items.add(new IOSListDialog.IOSListItem(getString(R.string.text_secret), 0));
                items.add(new IOSListDialog.IOSListItem(getString(R.string.text_man), 0));
                items.add(new IOSListDialog.IOSListItem(getString(R.string.text_woman), 0));
                UltimateService.showIOSListDialog(getActivity(), items, new SexSelectListener());
                break;
            case R.id.lin_birthday:
                if (birthdayPicker == null) {
                    birthdayPicker = UltimateService.showTimePick(getRootView(), TimePopupWindow.Type.YEAR_MONTH_DAY, new BirthdaySelectListener());
                } else {
                    // A picker that already exists is shown again at the bottom, preset to today's
                    // date.
                    birthdayPicker.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0, new Date());
                }
                break;
            case R.id.lin_personalized_signature:
                // Request code 13 lets onActivityResult reload the profile after the signature is
                // saved.
                startFragmentForResult(new SignatureFragment().setArgument(new String[]{"s_signature"}, new Object[]{signature}), 13);
                break;
            case R.id.lin_shipping_address:
                replaceFragment(new AddressListFrag(), true);
                break;
            case R.id.lin_login_password:
                replaceFragment(new PasswordFrag(), true);
                break;
            case R.id.tv_exit:
                startMainEntryAct();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The popup is dismissed before the fragment is torn down so it is not left attached to a
        // dead view.
        if (birthdayPicker != null)
            birthdayPicker.dismiss();
        super.onDestroy();
    }

    private class BirthdaySelectListener implements TimePopupWindow.OnTimeSelectListener {
        @Override
        public void onTimeSelect(Date date, Object obj, int index) {
            // A date at or after the current moment is refused with a toast and nothing is sent.
            if (date.getTime() >= System.currentTimeMillis()) {
                sendMessage(null, "好像还没出生!", null, MessageHandler.WHAT_TOAST);
            } else {
                String day = DateFormat.formatDate(date.getTime(), "yyyy-MM-dd");
                setText(R.id.tv_birthday, day);
                openUrl(AppConfig.ServerUrl.baseUrl + "/user/myinfo/editData"
                        , new RequestParams(new String[]{"sess_id", "birthday"}, new String[]{getSessId(), date.getTime() / 1000 + ""})
                        , false
                );
            }

        }
    }

    private class SexSelectListener implements IOSListDialog.OnIOSItemClickListener {
        @Override
        public void onIOSItemClick(IOSListDialog.IOSListItem item, TextView v, int position, Object data) {
            openUrl(AppConfig.ServerUrl.baseUrl + "/user/myinfo/editData"
                    , new RequestParams(new String[]{"sess_id", "sex"}, new String[]{getSessId(), position + ""})
                    , false
            );
        }
    }

    private class AvatarSourceListener implements IOSListDialog.OnIOSItemClickListener {
        @Override
        public void onIOSItemClick(IOSListDialog.IOSListItem item, TextView v, int position, Object data) {
            switch (position) {
                case 0:
                    // A fresh timestamped file name is stored in photoPath before the camera
                    // starts, so the TAKE_PICTURE case in onActivityResult can find the picture
                    // afterwards.
                    UltimateService.takePictureOnFragment(MyDataFragment.this, photoPath = ExternalFileHelper.getPath(System.currentTimeMillis() + ".png", true));
                    break;
                case 1:
                    // Position 1 opens the album in single-pick mode; its result returns under
                    // PhotoAlbumActivity.REQUEST_CODE.
                    Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                    intent.putExtra("b_isSingle", true);
                    startActivityForResult(intent, PhotoAlbumActivity.REQUEST_CODE);
                    break;
            }
        }
    }
}
