/*
 * Static shortcuts for common system actions: dialing, SMS, APK install, reading manifest
 * meta-data, picker dialogs, runtime permissions and camera capture. The three typed meta-data
 * getters all go through getApplicationMetaData and return a neutral default when anything is
 * missing. Camera capture first checks the CAMERA permission and shows a toast instead of
 * launching when it is missing. The capture is started with the TAKE_PICTURE request code, so the
 * calling Activity or Fragment must match that code in its result callback.
 */
package com.bellebex.ultimatefram.app;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.pupupwindow.TimePopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 系统提供的常用服务类
 */
public class UltimateService {

    /**
     * Request code passed to startActivityForResult by startCameraCapture; result handlers compare
     * against it.
     */
    public static final int TAKE_PICTURE = 18; //调用相机时的请求信息
    public static final int REQUEST_OVERLAY_PERMISSION = 8888;

    /**
     * 获取默认系统服务
     *
     * @param context 上下文
     * @param name    系统服务名字
     * @return 需要转换的系统服务
     * @see Context#getSystemService(String)
     */
    public static Object getSystemService(Context context, String name) {
        return context.getSystemService(name);
    }

    /**
     * 打电话给指定的号码
     *
     * @param context     上下文
     * @param phoneNumber 电话号码
     */
    public static void callDial(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL only opens the dialer with the number filled in; the user must still press
        // call.
        intent.setData(Uri.parse("tel:" + phoneNumber));
        context.startActivity(intent);
    }

    /**
     * 发送短信给指定的号码
     *
     * @param context     上下文
     * @param phoneNumber 电话号码
     */
    public static void sendSMS(Context context, String phoneNumber) {
        // A null or empty number is skipped silently, and nothing is started.
        if (!UltimateUtils.isEmpty(phoneNumber)) {
            Uri uri = Uri.parse("smsto:" + phoneNumber);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Starts the message with an empty body.
            intent.putExtra("sms_body", "");
            context.startActivity(intent);
        }
    }


    /**
     * 安装指定路径下已存在的apk文件
     *
     * @param context 上下文
     * @param file    Apk文件
     */
    public static void installApk(Context context, File file) {
        if (null == file) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // This MIME type routes the intent to the system package installer.
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Returns "" rather than null when the meta-data is unreadable, the key is absent or its value
     * is empty; for example, a missing key yields "".
     */
    public static String getStringMateData(Context context, String key) {
        String keyValue = "";
        ApplicationInfo appInfo = UltimateService.getApplicationMetaData(context);
        if (appInfo != null && appInfo.metaData != null) {
            keyValue = appInfo.metaData.getString(key);
            if (TextUtils.isEmpty(keyValue)) {
                keyValue = "";
            }
        }
        return keyValue;
    }

    /**
     * A missing key and a stored 0 both give 0, so callers cannot tell them apart.
     */
    public static int getIntMateData(Context context, String key) {
        int keyValue = 0;
        ApplicationInfo appInfo = UltimateService.getApplicationMetaData(context);
        if (appInfo != null && appInfo.metaData != null) {
            keyValue = appInfo.metaData.getInt(key, 0);
        }
        return keyValue;
    }

    /**
     * Falls back to false both when the key is absent and when no meta-data exists.
     */
    public static boolean getBooleanMateData(Context context, String key) {
        boolean keyValue = false;
        ApplicationInfo appInfo = UltimateService.getApplicationMetaData(context);
        if (appInfo != null && appInfo.metaData != null) {
            keyValue = appInfo.metaData.getBoolean(key, false);
        }
        return keyValue;
    }

    /**
     * Returns null if the package lookup fails; every getter above checks for that before reading
     * metaData.
     */
    public static ApplicationInfo getApplicationMetaData(Context context) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    /**
     * 显示一个简单的图片选择对话框，可调用相机跟从图库里面选取
     *
     * @param context  上下文
     * @param listener 列表的监听
     */
    public static void showSimpleImageListDialog(Context context, IOSListDialog.OnIOSItemClickListener listener) {
        List<IOSListDialog.IOSListItem> data = new ArrayList<>();
        // Item order decides the positions the listener receives: taking a photo is first,
        // choosing from the gallery second.
        data.add(new IOSListDialog.IOSListItem(context.getString(R.string.text_take_photo), 0));
        data.add(new IOSListDialog.IOSListItem(context.getString(R.string.text_choose_photo), 0));
        showIOSListDialog(context, data, listener);
    }

    /**
     * 显示一个IOS样式的列表对话框
     *
     * @param context  上下文
     * @param data     列表中的数据
     * @param listener 列表中选中项的监听
     */
    public static void showIOSListDialog(Context context, List<IOSListDialog.IOSListItem> data, IOSListDialog.OnIOSItemClickListener listener) {
        new IOSListDialog(context)
                .setIOSListData(data)
                .setOnIOSItemClickListener(listener)
                .show();
    }

    /**
     * 基于IOS风格开发的时间滚轮选择器
     *
     * @param view     参考性的View
     * @param type     时间选择的类型
     * @param listener 选择时间后的回调方法
     */
    public static TimePopupWindow showTimePick(View view, TimePopupWindow.Type type, TimePopupWindow.OnTimeSelectListener listener) {
        // Shown at the bottom of the anchor view's window, starting from the current time; the
        // window is returned so the caller can dismiss it.
        TimePopupWindow timePopupWindow = new TimePopupWindow(view.getContext(), type);
        timePopupWindow.setOnTimeSelectListener(listener);
        timePopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0, new Date());
        return timePopupWindow;
    }

    /**
     * 是否已有权限，低于6.0的系统直接视为已有
     *
     * @param context    上下文
     * @param permission 需要检查的权限
     */
    public static boolean checkSelfHasPermissionIfNeed(Context context, String permission) {
        // Below API 23 permissions are granted at install time, so the check short-circuits to
        // true.
        return Build.VERSION.SDK_INT < 23 || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissionsIfNeedOnFrag(Fragment fragment, String[] permissions, int requestCode) {
        // On older versions nothing is requested, so no permission result callback follows.
        if (Build.VERSION.SDK_INT >= 23) {
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    public static void requestPermissionsIfNeedOnAct(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Activity界面调用原生的相机进行拍照
     */
    public static void takePictureOnActivity(Activity activity, String imagePath) {
        // When the permission is missing, the user only sees a toast; no permission request is
        // made.
        if (checkCameraPermission(activity)) {
            startCameraCapture(activity, imagePath);
        }
    }

    /**
     * Fragment界面调用原生的相机进行拍照
     */
    public static void takePictureOnFragment(Fragment fragment, String imagePath) {
        // The permission check uses the fragment's host activity as the context.
        if (checkCameraPermission(fragment.getActivity())) {
            startCameraCapture(fragment, imagePath);
        }
    }

    private static boolean checkCameraPermission(Context context) {
        boolean canTake = true;
        if (!UltimateService.checkSelfHasPermissionIfNeed(context, Manifest.permission.CAMERA)) {
            // Sent through MessageHandler as a toast message instead of calling Toast directly.
            MessageHandler.MessageInfo messageInfo = MessageHandler.MessageInfo.getMessageInfo(null, "请开启照相机权限!", null);
            MessageHandler.sendMessage(messageInfo, MessageHandler.WHAT_TOAST);
            canTake = false;
        }
        return canTake;
    }


    /**
     * Takes Object so one method serves both Activity and Fragment; any other type is ignored and
     * no camera starts.
     */
    private static void startCameraCapture(final Object obj, String imagePath) {
        // The camera app writes the full-size photo to this file, so read the image from imagePath
        // once the TAKE_PICTURE result arrives.
        Uri imageUri = Uri.fromFile(new File(imagePath));
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        if (obj instanceof Activity) {
            ((Activity) obj).startActivityForResult(intent, TAKE_PICTURE);
        } else if (obj instanceof Fragment) {
            ((Fragment) obj).startActivityForResult(intent, TAKE_PICTURE);
        }
    }

    /**
     * service需要显式Intent启动，否则会有如下错误：
     * Service Intent must be explicit
     * 这里取第一个匹配的service，用其包名和类名构造显式Intent
     *
     * @param context        上下文
     * @param implicitIntent 隐式Intent
     * @return 显式Intent，没有匹配的service时返回null
     */
    public static Intent getExplicitIntent(Context context, Intent implicitIntent) {
        //根据Intent查询相匹配的Service
        Intent intent = null;
        PackageManager packageManager = context.getPackageManager();
        // With flags 0 every matching service is listed; only the first one is used below.
        List<ResolveInfo> resolveInfos = packageManager.queryIntentServices(implicitIntent, 0);
        // If nothing matches, the method returns null, and callers must handle that before
        // starting a service.
        if (!UltimateUtils.isListEmpty(resolveInfos)) {
            //获取服务的数据
            ResolveInfo serviceInfo = resolveInfos.get(0);
            String className = serviceInfo.serviceInfo.name;
            String appName = serviceInfo.serviceInfo.packageName;
            ComponentName component = new ComponentName(appName, className);
            // Copying the implicit intent keeps its action and extras, and adding the component
            // makes it explicit.
            intent = new Intent(implicitIntent);
            intent.setComponent(component);
        }
        return intent;
    }
}
