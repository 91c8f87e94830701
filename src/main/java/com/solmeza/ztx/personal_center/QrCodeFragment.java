/*
 * Shows the user's QR code together with a profile card. The code is generated at once from the
 * s_account value cached in the user_info preferences, while a request to the myinfo index
 * endpoint fetches photo, nickname, sex and age. onConnComplete unwraps the myInfo object and
 * fills the card; on failure the avatar gets a null image load.
 */
package com.solmeza.ztx.personal_center;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.QRCode;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.Map;

/**
 * 我的二维码
 */
public class QrCodeFragment extends UltimateNetFrag {
    private ImageView avatarView;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle(R.string.text_my_qr_code);
        setOnFlexibleClickListener();
        ImageView iv_qr_code = (ImageView) findViewById(R.id.iv_qr_code);
        // avatarView is assigned in initView; if that has not run before this point, a null view
        // is passed for sizing.
        Compatible.compatSize(new View[]{avatarView, iv_qr_code},
                new int[]{180, 748});
        mCompatible.compatWidth(R.id.lin_temp, 748);
        mCompatible.compatHeight(R.id.v_temp, 188);
        openUrl(AppConfig.ServerUrl.baseUrl + "/user/myinfo/index",
                new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
        // The QR content is read from the cached user_info preferences, not from the network
        // reply, so it appears before the request returns; a missing s_account throws here.
        Map<String, Object> config = getPreference("user_info", "s_account");
        QRCode.createQRCode(config.get("s_account").toString(), iv_qr_code);
    }

    @Override
    public int setContentView() {
        return R.layout.lay_qr_code;
    }

    @Override
    public void initView() {
        avatarView = (ImageView) findViewById(R.id.iv_portrait);
    }

    @Override
    public void onConnComplete(String content, int flag, Object... params) {
        Map<String, Object> data = JsonFormat.formatJson(content, "myInfo");
        // The reply nests the profile under myInfo, so the outer object is parsed first and its
        // value parsed again for the fields.
        data = JsonFormat.formatJson(data.get("myInfo"), "photo", "nickname", "sex", "age", "signature", "community_name");
        UltimateImageLoaderHelper.loadImage(data.get("photo"), avatarView
                , UltimateImageLoaderHelper.LoadType.HTTP
                , UltimateImageLoaderHelper.THUMBNAIL.T_300);

        // Only "0" and "2" change the sex label; "2" also turns the card background pink, and any
        // other code leaves the layout's default text and background.
        if (data.get("sex").equals("0")) {
            setText(R.id.tv_sex, getString(R.string.text_secret));
        } else if (data.get("sex").equals("2")) {
            setText(R.id.tv_sex, getString(R.string.text_ic_woman));
            findViewById(R.id.lin_temp1).setBackgroundResource(R.drawable.bg_stroke_white_1_corner_6_solid_fc8277);
        }
        setText(new int[]{R.id.tv_nickname, R.id.tv_age}, new Object[]{data.get("nickname"),
                UltimateUtils.isEmpty(data.get("age")) ? "0" : data.get("age")});
    }

    @Override
    public void onConnError(String content, int flag, Object... params) {
        UltimateImageLoaderHelper.loadImage(null, avatarView
                , UltimateImageLoaderHelper.LoadType.HTTP
                , UltimateImageLoaderHelper.THUMBNAIL.T_300);
    }
}
