/*
 * Shows the about-us screen and sends each row tap to a sub-screen, a cache wipe or a version
 * check. The version check posts to the server, and onConnComplete compares the returned version
 * with the installed one through compareVersion. When the server's version is newer, it opens a
 * dialog whose tag carries the returned pkg value. Confirming shows progress popup 1 and starts an
 * async download; onAsyLoading updates that popup and onAsyEnd installs the file. Any dismissal of
 * the popup cancels the request through onDismiss, and all these callbacks share the progressPopup
 * field.
 */
package com.solmeza.ztx.personal_center;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestNet;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.Version;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.pupupwindow.ProgressPopupWindow;
import com.solmeza.ztx.R;
import com.solmeza.ztx.common.AppConfig.ServerUrl;
import com.solmeza.ztx.main.GuidanceFragment;

import java.io.File;
import java.util.Map;

/**
 * <p>Description:关于我们</p>
 */
public class AboutUsFrag extends UltimateNetFrag implements View.OnClickListener, PopupWindow.OnDismissListener, RequestNet.AsyRequestListener, IOSAlertDialog.OnIOSAlertClickListener {
    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_about_us);
        setOnClick(this, R.id.lin_help_and_feedback, R.id.lin_clean_cache, R.id.lin_function_introduced, R.id.lin_version_update, R.id.lin_user_agreement, R.id.lin_qr_code);
        // The about_us_size meta-data must hold at least two comma-separated integers; the first
        // two become the size arguments for iv_img, and a missing or non-numeric part throws here.
        String[] strings = UltimateService.getStringMateData(getActivity(), "about_us_size").split(",");
        mCompatible.compatSize(R.id.iv_img, Integer.parseInt(strings[0]), Integer.parseInt(strings[1]));
        // Divider views get height 2 and every clickable row gets height 154, both handed to
        // mCompatible.
        mCompatible.compatHeight(new int[]{R.id.v_temp, R.id.v_temp1, R.id.v_temp2, R.id.v_temp3, R.id.v_temp4, R.id.v_temp5, R.id.v_temp6}, 2);
        mCompatible.compatHeight(new int[]{R.id.lin_help_and_feedback, R.id.lin_function_introduced, R.id.lin_version_update, R.id.lin_user_agreement, R.id.lin_clean_cache, R.id.lin_qr_code},
                154);
        setText(R.id.tv_agreement, getString(R.string.text_f_agreement1, getApplicationName()));
    }

    @Override
    public int setContentView() {
        return R.layout.lay_about_us;
    }

    @Override
    public void initView() {

    }

    @Override
    public void onConnComplete(String returnInfo, int what, Object[] object) {
        Map<String, Object> returnData = JsonFormat.formatJson(returnInfo, "os", "version", "pkg");
        // A response whose os is not android is ignored, with neither a dialog nor a toast.
        if (returnData.get("os").equals("android")) {
            // Only a strictly greater server version opens the update dialog; an equal or older
            // one shows the latest-version toast. The pkg tag set here is what onIOSClick later
            // downloads.
            if (compareVersion(returnData.get("version").toString(), Version.getCurrentVersion(getActivity())) > 0) {
                showDialog(1, new IOSAlertDialog(getActivity()).setTitle(getString(R.string.text_found_the_new_version))
                        .setMessage(getString(R.string.text_whether_update_now)).setTag(returnData.get("pkg")).setOnIOSAlertClickListener(this));
            } else
                sendMessage(null, getString(R.string.text_latest_version), null, MessageHandler.WHAT_TOAST);
        }

    }

    /**
     * Compares dot-separated versions segment by segment and pads the shorter one with "0". For
     * example, "1.10" against "1.9" compares 10 with 9, finds the length difference 2 - 1, and
     * returns 1, so it is newer. "1.0" against "1" returns 0.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            if (x.matches("\\d+") && y.matches("\\d+")) {
                // The lookahead keeps the last character, so "007" becomes "7" but "000" stays
                // "0". Once zeros are stripped, the longer digit string is the larger number, so
                // no segment is ever parsed into an int.
                x = x.replaceFirst("^0+(?=.)", "");
                y = y.replaceFirst("^0+(?=.)", "");
                c = x.length() != y.length() ? x.length() - y.length() : x.compareTo(y);
            } else
                c = x.compareTo(y);
            // The first differing segment decides. Callers read only its sign, because the
            // magnitude can be a length difference.
            if (c != 0)
                return c;
        }
        return 0;
    }

    @Override
    public void onLeftClickListener() {
        finish();
    }

    @Override
    public boolean isShowWindow(int num) {
        return true;
    }

    /**
     * Created in onCreatePopup for popup 1 and used by the download callbacks, so the popup must
     * exist before progress arrives.
     */
    private ProgressPopupWindow progressPopup;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_help_and_feedback://帮助与反馈
                replaceFragment(new FeedbackFrag(), true);
                break;
            case R.id.lin_function_introduced://功能介绍
                replaceFragment(new GuidanceFragment().setArgument(new String[]{"i_guidance_type"}, new Object[]{1}), true);
                break;
            case R.id.lin_version_update://版本更新
                // Version check with request code 0; the reply is handled by onConnComplete.
                openUrl(ServerUrl.baseUrl + "/main/index/index", 0, new RequestParams(new String[]{"sess_id", "agent"}, new String[]{getSessId(), "android"}));
                break;
            case R.id.lin_user_agreement://用户协议
                Bundle bundle = new Bundle();
                // This keys/values pair is appended to the fragment's arguments next to s_title
                // and s_url, so the agreement page also receives sess_id.
                bundle.putStringArray("keys", new String[]{"sess_id"});
                bundle.putStringArray("values", new String[]{getSessId()});
                replaceFragment(new WebViewFragment().setArgument(new String[]{"s_title", "s_url"}, new Object[]{getString(R.string.text_user_agreement), ServerUrl.baseUrl + "/user/aboutus/agreement"}).appendArguments(bundle), true);
                break;
            case R.id.lin_qr_code://二维码
                replaceFragment(new QrCodeFragment2(), true);
                break;
            case R.id.lin_clean_cache://清除缓存
                // Wipes both the memory and the disk image caches before confirming with a toast.
                UltimateImageLoaderHelper.getInstance().clearMemoryCache();
                UltimateImageLoaderHelper.getInstance().clearDiskCache();
                sendMessage(null, "缓存已清除", null, MessageHandler.WHAT_TOAST);
                break;
        }
    }

    @Override
    public void onIOSClick(View v, Object object, int position) {
        // Only the positive button starts the download; any other button does nothing here.
        if (v.getId() == R.id.tv_positive) {
            // The popup is shown before the request starts, so progressPopup is set by the time
            // onAsyLoading first runs.
            showPopupWindow(1);
            // The file is saved as mfqq.apk; the dialog object, which is the pkg tag from
            // onConnComplete, is used as the download address.
            RequestNet.obtainAsyRequest(this, this, this, ExternalFileHelper.getPath("mfqq.apk", true, ExternalFileHelper.STORAGE_TYPE.FILE), new Object[0]).
                    exeAsyRequest(object.toString(), this);
        }
    }

    @Override
    protected PopupWindow onCreatePopup(int what, Bundle bundle, Object object) {
        if (what == 1) {
            progressPopup = new ProgressPopupWindow(getActivity());
            progressPopup.setDefaultContentBackGround();
            // Registering this fragment means every dismissal, whether by the user or by onAsyEnd
            // and onAsyFail, reaches onDismiss.
            progressPopup.addOnDismissListener(this);
            return progressPopup;
        } else
            return super.onCreatePopup(what, bundle, object);
    }

    @Override
    protected void onPreparePopup(int what, PopupWindow window, Bundle bundle, Object object) {
        if (what == 1) {
            progressPopup.setAlpha(0.25);
            progressPopup.setProgress("0%");
            progressPopup.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
        } else
            super.onPreparePopup(what, window, bundle, object);
    }

    @Override
    public void onAsyStart() {
    }

    @Override
    public void onAsyLoading(Object[] loadingData) {
        // Index 2 is the bytes done and index 3 the total; multiplying before dividing keeps
        // integer precision, for example 512 * 100 / 2048 gives 25%.
        progressPopup.setProgress(((long) loadingData[2] * 100) / (long) loadingData[3] + "%");
    }

    @Override
    public void onAsyEnd(String date, Object what) {
        // date is the saved file's path; the install is launched before the popup is dismissed.
        UltimateService.installApk(getActivity(), new File(date));
        progressPopup.dismiss();
    }

    @Override
    public void onAsyFail() {
        progressPopup.dismiss();
    }

    @Override
    public void onDismiss() {
        // Cancelling here stops a download the user abandons by closing the popup.
        RequestNet.cancelAsyRequest(this);
    }
}
