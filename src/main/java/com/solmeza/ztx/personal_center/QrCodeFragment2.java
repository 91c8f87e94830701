/*
 * Shows the user's QR code: a 300 dp square image view centred in a frame becomes the content, the
 * session id is posted to the getQrcode endpoint, and the qrcode_img URL from the reply is loaded
 * into that view. The image view must exist before the reply arrives, since onConnComplete writes
 * into it.
 */
package com.solmeza.ztx.personal_center;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;

import java.util.Map;

public class QrCodeFragment2 extends UltimateNetFrag {

	private ImageView qrImageView;

	@Override
	public void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);
		setFlexTitle(R.string.text_qr_code);
		setOnFlexibleClickListener();
	}

	@Override
	public View setCustomContentView() {
		qrImageView = new ImageView(getActivity());
		// dip2Px turns 300 dp into pixels for both sides, and the centre gravity is then set on
		// the same FrameLayout params object just attached.
		qrImageView.setLayoutParams(new FrameLayout.LayoutParams((int) ScreenInfo.dip2Px(300), (int) ScreenInfo.dip2Px(300)));
		((FrameLayout.LayoutParams) qrImageView.getLayoutParams()).gravity = Gravity.CENTER;
		return qrImageView;
	}

	@Override
	public int setContentView() {
		return 0;
	}

	@Override
	public void initView() {

	}

	@Override
	public void openUrl() {
		openUrl(AppConfig.ServerUrl.baseUrl + "/user/aboutus/getQrcode",
		        new RequestParams(new String[] { "sess_id" }, new String[] { getSessId() }));
	}

	@Override
	public void onConnComplete(String message, int method, Object[] addition) {
		Map<String, Object> qrCodeInfo = JsonFormat.formatJson(message, new String[] { "qrcode_img" });
		UltimateImageLoaderHelper.loadImage(qrCodeInfo.get("qrcode_img"), qrImageView);
	}
}
