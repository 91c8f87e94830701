/*
 * Shows a splash image and then routes to the guide, the main screen or login. It starts with a
 * bundled image, asks the server for a splash picture after 666 ms, and navigates after 2000 ms
 * unless the server has already answered. A successful reply swaps in the server image and
 * schedules navigation 2000 ms later instead. The navigated and serverSplashReady flags keep the
 * two delayed paths from navigating twice. navigateNext chooses the target from the guide-shown
 * preference, the session id and the chat login state.
 */
package com.solmeza.ztx.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.bellebex.ultimatefram.net.MultiPartStringRequest;
import com.bellebex.ultimatefram.net.RequestNet;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.android.volley.VolleyError;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig;
import com.solmeza.ztx.common.BaseActivity;
import com.solmeza.ztx.hx.ChatManager;
import com.solmeza.ztx.loginRegister.LoginActivity;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends BaseActivity implements MultiPartStringRequest.RequestListener,
        com.nostra13.universalimageloader.core.listener.ImageLoadingListener {

    private ImageView splashImage;
    /**
     * Set at the start of navigateNext; both delayed runnables check it, so navigation happens
     * once.
     */
    private boolean navigated;
    private boolean imageLoaded;
    /**
     * Once true, the fixed 2000 ms timer stands down, and the timer started in onResponse
     * navigates instead.
     */
    private boolean serverSplashReady;
    /**
     * Becomes true when the guide fragment is started; until then onKeyDown consumes every key.
     */
    private boolean guidanceShown;
    private final int splashDelay = 2000;

    @Override
    protected int setContentView() {
        return 0;
    }

    @Override
    protected View setCustomContentView() {
        splashImage = new ImageView(this);
        splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        UltimateImageLoaderHelper.loadImage(R.drawable.icon_welcome, splashImage, UltimateImageLoaderHelper.LoadType
                .DRAWABLE);
        return splashImage;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // 延迟后下载启动界面
        splashImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This activity is passed as the listener, so the reply arrives in onResponse or
                // onError.
                RequestNet.simplePostReq(AppConfig.ServerUrl.baseUrl + "/user/auth/startScreen",
                        new RequestParams(new String[]{"client_id"}, new String[]{"1"}), null,
                        0, WelcomeActivity.this);
            }
        }, 666);

        // 启动界面停留时间
        splashImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With a reply at 1200 ms, serverSplashReady is already set here, so this check
                // skips and navigation happens near 3200 ms. With no reply or a failed one,
                // navigation happens here at 2000 ms.
                if (!serverSplashReady && !navigated && !isFinishing()) {
                    navigateNext();
                }
            }
        }, splashDelay);
    }

    @Override
    public void onResponse(Object response, int reqCode, Object... params) {
        // Only a 200 code switches to the server image; any other reply leaves the fixed timer to
        // navigate.
        if (UltimateUtils.isMessage200(JsonFormat.simpleFormat(response, false).get("code"))) {
            serverSplashReady = true;

            // The image URL is read from data.start_interface in the reply.
            final Object splashUrl = JsonFormat.formatJson(JsonFormat.formatJson(response, "data")
                    .get("data"), "start_interface").get("start_interface");

            UltimateImageLoaderHelper.loadImageByNormalOption(splashUrl, splashImage,
                    UltimateImageLoaderHelper.LoadType.HTTP);

            // 显示服务器启动图一段时间后跳转
            splashImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // navigated matters here because a reply that arrives after 2000 ms comes when
                    // the fixed timer has already navigated.
                    if (!isFinishing() && !navigated) {
                        navigateNext();
                    }
                }
            }, splashDelay);
        }
    }

    @Override
    public void onError(VolleyError error, int reqCode, Object... params) {
        //do nothing
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // consume key presses until the guidance is shown
        return !guidanceShown || super.onKeyDown(keyCode, event);
    }

    private void navigateNext() {
        navigated = true;
        // The stored value is cast to int, so the preference must hold a number; 0 means the guide
        // has not been shown.
        final int guidanceDisplayed = (int) UltimatePreferenceHelper.get("ui_display",
                "i_guidance").get("i_guidance");

        String sessionId = (String) UltimatePreferenceHelper.get("app_info", "s_sess_id").get
                ("s_sess_id");

        if (guidanceDisplayed == 0) {
            // guidance
            guidanceShown = true;
            // Saved as 1 before the guide opens, so later launches skip the guide.
            UltimatePreferenceHelper.editPreference("ui_display", new String[]{"i_guidance"},
                    new Object[]{1});
            startFragment(new GuidanceFragment());
        } else if (!TextUtils.isEmpty(sessionId)&&ChatManager.getInstance().isLoggedIn()) {
            // main
            startActivity(MainActivity.class, true);
        } else {
            // go to login
            startActivity(LoginActivity.class, true);
        }
    }

    @Override
    public void onLoadingStarted(String s, View view) {
        //do nothing
    }

    @Override
    public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
        // Failure, completion and cancellation each set imageLoaded.
        imageLoaded = true;
    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        imageLoaded = true;
    }

    @Override
    public void onLoadingCancelled(String s, View view) {
        imageLoaded = true;
    }
}
