/*
 * Collects a nickname and a portrait image, uploads both, then moves to the main screen. Tapping
 * the portrait button opens a two-item dialog whose choice either starts the camera on a file
 * chosen in advance or opens the photo album. onActivityResult stores the resulting path in
 * imagePath and marks portraitView with a tag. The submit button runs checkInput, which relies on
 * that tag, before posting the session id, nickname and image file. When the reply arrives, the
 * returned nickname and photo are saved to the user_info preferences and MainActivity is started.
 */
package com.solmeza.ztx.loginRegister;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.pupupwindow.ProgressPopupWindow;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.main.MainActivity;

import java.util.Map;

/**
 * Fills in nickname and portrait of the user.
 */
public class ProfileInfoFragment extends UltimateNetFrag implements View.OnClickListener,
        IOSListDialog.OnIOSItemClickListener {
    /**
     * Its tag stays null until an image result arrives; checkInput treats a non-null tag as the
     * sign that imagePath holds a chosen image.
     */
    private ImageView portraitView;
    private EditText nicknameInput;

    /**
     * Path of the image to upload, taken from the album result or copied from cameraPath; it is
     * read only after checkInput passes.
     */
    private String imagePath;

    /**
     * File path handed to the camera; it is kept in a field because the later camera result brings
     * no path of its own.
     */
    private String cameraPath;

    @Override
    public void initView() {
        portraitView = (ImageView) findViewById(R.id.iv_portrait);
        nicknameInput = (EditText) findViewById(R.id.et_nickname);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle(R.string.text_fillInfo);
        setOnFlexibleClickListener();
        setOnClick(this, R.id.iv_choose_image, R.id.btn_homePager);

        // Passes the base sizes 120 and 316 to the inherited compatibility helper for the button,
        // the input and the portrait group.
        mCompatible.compatHeight(new int[]{R.id.btn_homePager, R.id.et_nickname}, 120);
        compatTextSize(new TextView[]{nicknameInput});
        mCompatible.compatSize(R.id.rl_portrait_group, 316);
    }

    @Override
    public int setContentView() {
        return R.layout.lay_register_third;
    }

    @Override
    public void onConnComplete(String result, int reqCode, Object... params) {
        Map<String, Object> dataMap = JsonFormat.formatJson(result, "nickname",
                "user_photo");
        // The key array and the value array are matched by position: nickname goes to s_nickname
        // and user_photo to s_photo, so both arrays must keep the same order.
        editPreference("user_info", new String[]{"s_nickname",
                        "s_photo"},
                new Object[]{dataMap.get("nickname"), dataMap.get("user_photo")});

        startActivity(MainActivity.class, null, null, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_choose_image:
                // onCreateDialog ignores the id and builds the same camera/album list each time.
                showDialog(1, null, null);
                break;
            case R.id.btn_homePager:
                uploadProfile();
                break;
            default:
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object extra) {
        // The order of the addListItem calls fixes the positions seen in onIOSItemClick: 0 is take
        // photo and 1 is choose photo, so reordering them swaps the actions.
        IOSListDialog dialog = new IOSListDialog(getActivity()).addListItem(getString(R.string
                .text_take_photo), 0).addListItem(getString(R.string.text_choose_photo), 0)
                .setOnIOSItemClickListener(this);
        return dialog;
    }

    /**
     * upload profile
     */
    private void uploadProfile() {
        // Nothing is sent unless both a nickname and a portrait are present.
        if (checkInput()) {
            // Text fields and the image go as separate parameter sets; the file part is named file
            // and uses the library's default size setting.
            openUrl(AppConfig.ServerUrl.baseUrl + "/user/Userinfo/enterInfor", new RequestParams
                            (new String[]{"sess_id", "nickname"}, new String[]{getSessId(), nicknameInput
                            .getText()
                            .toString()}),
                    new RequestFileParams(new String[]{"file"}, new RequestFileParams.FileParams[]
                            {new RequestFileParams.FileParams(imagePath, RequestFileParams.DEFAULT_SIZE_KBS)}));

        }
    }

    @Override
    public void onProgressPopupShow(ProgressPopupWindow popupWindow, int id) {
        popupWindow.setMessage(getString(R.string.text_uploading));
    }

    @Override
    public boolean isShowWindow(int id) {
        // Returning true for every request id shows the progress popup during each upload, with
        // the text set in onProgressPopupShow.
        return true;
    }

    /**
     * @return true if a nickname is entered and a portrait is chosen
     */
    private boolean checkInput() {
        // The nickname is checked first, so when both inputs are missing only the nickname toast
        // appears.
        if (isEmpty(nicknameInput.getText())) {
            MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null,
                    getString(R.string.text_please_enter_nickname), null),
                    MessageHandler.WHAT_TOAST);
        } else if (portraitView.getTag() == null) {
            MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null,
                    getString(R.string.text_please_add_a_portrait), null),
                    MessageHandler.WHAT_TOAST);
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results leave imagePath, the tag and the preview as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // photo album
                case PhotoAlbumActivity.REQUEST_CODE:
                    // The album was started with b_isSingle set, and only the first path of the
                    // returned pickImage list is taken.
                    imagePath = data.getStringArrayListExtra("pickImage").get(0);
                    break;
                default:
                    imagePath = cameraPath;
                    break;
            }

            // A camera result falls to the default case. Its path was set before the camera
            // started, so the tag and preview still apply.
            portraitView.setTag(1);

            UltimateImageLoaderHelper.loadImage(imagePath, portraitView,
                    UltimateImageLoaderHelper.LoadType.STORAGE);
        }
    }

    @Override
    public void onIOSItemClick(IOSListDialog.IOSListItem listItem, TextView tv, int position, Object id) {
        // Positions follow the add order in onCreateDialog.
        switch (position) {
            case 0: // take picture photo
                // cameraPath is assigned before the camera launches because the camera result
                // carries no path. The current-millis file name gives each capture its own file.
                UltimateService.takePictureOnFragment(this, cameraPath = ExternalFileHelper.getPath(System
                        .currentTimeMillis() +
                        ".png", true));
                break;
            case 1: // pick picture photo
                Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                intent.putExtra("b_isSingle", true);
                // PhotoAlbumActivity.REQUEST_CODE is the only request code with its own branch in
                // onActivityResult; any other successful result is treated as a camera capture.
                startActivityForResult(intent, PhotoAlbumActivity.REQUEST_CODE);
                break;
        }
    }
}
