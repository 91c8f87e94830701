/*
 * Shows a list dialog of four share targets (QQ, QZone, WeChat and WeChat Moments) and shares the
 * title, content, link and image URL given to the constructor. A tap on an item runs its shareTo
 * method. That method starts from fillCommonParams, then sets platform-specific fields and passes
 * the result to share(). share() makes this dialog the ShareSDK listener, so the result returns to
 * onComplete, onError or onCancel. ShareSDK is initialised in the constructor, before any platform
 * is looked up.
 */
package com.solmeza.ztx.view;

import android.content.Context;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.solmeza.ztx.R;

import java.util.HashMap;

public class ShareDialog extends IOSListDialog implements PlatformActionListener ,IOSListDialog.OnIOSItemClickListener{

    private final String content;
    private final String title;
    private String shareText;
    private String url;
    private String imageUrl;

    public ShareDialog(Context context,String title,String content,String url,String imageUrl){
        super(context);
        // Initialised before any ShareSDK.getPlatform call in the share methods below.
        ShareSDK.initSDK(getContext());
        builder();
        // The order of these four calls fixes the positions 0 to 3 that onIOSItemClick switches
        // on, so reordering them means updating that switch too.
        addListItem("QQ", 0);
        addListItem("QQ空间", 0);
        addListItem("微信", 0);
        addListItem("微信朋友圈", 0);
        setOnIOSItemClickListener(this);
        this.title=title;
        this.content=content;
        this.url=url;
        this.imageUrl=imageUrl;
    }
    @Override
    public void onIOSItemClick(IOSListItem listItem, TextView view,
                               int position, Object tag) {
        // Any position outside 0 to 3 does nothing.
        switch (position){
            case 0:
                shareToQQ();
                break;
            case 1:
                shareToQZone();
                break;
            case 2:
                shareToWechat();
                break;
            case 3:
                shareToWechatMoments();
                break;
        }
    }

    /**
     * Fills the shared title, text, image and title URL fields and returns the same object, which
     * lets callers cast the result back to their own params type. Every caller then overwrites
     * these four fields with the dialog's title, content, imageUrl and url.
     */
    private Platform.ShareParams fillCommonParams(Platform.ShareParams params){
        params.setTitle(getString(R.string.app_name));
        params.setText(shareText);
        params.setImageUrl("/public/images/logo.png".replace("/index.php",""));
        params.setTitleUrl(url);
        return params;
    }

    /**
     * QQ
     */
    private void shareToQQ(){
        QQ.ShareParams params=(QQ.ShareParams) fillCommonParams(new QQ.ShareParams());

        params.setTitle(title);
        params.setTitleUrl(url);//网址
        params.setText(content);//内容
        params.setImageUrl(imageUrl);

        Platform shareToQQ=ShareSDK.getPlatform(QQ.NAME);
        share(shareToQQ,params);
    }

    private void shareToQZone(){
        QZone.ShareParams params=(QZone.ShareParams) fillCommonParams(new QZone.ShareParams());

        params.setTitle(title);
        params.setTitleUrl(url);//网址
        params.setText(content);//内容
        params.setImageUrl(imageUrl);
        // QZone also receives a site name and site URL, reusing the title and the link.
        params.setSite(title);
        params.setSiteUrl(url);

        Platform shareToQzone=ShareSDK.getPlatform(QZone.NAME);
        share(shareToQzone,params);
    }

    private void shareToWechatMoments(){
        WechatMoments.ShareParams params=(WechatMoments.ShareParams) fillCommonParams(new WechatMoments.ShareParams());

        // Sends a web-page card; setUrl below gives the link that the card opens.
        params.setShareType(Platform.SHARE_WEBPAGE);
        params.setTitle(title);
        params.setTitleUrl(url);//网址
        params.setText(content);//内容
        params.setImageUrl(imageUrl);
        params.setUrl(url);

        Platform shareToWXMoments= ShareSDK.getPlatform(WechatMoments.NAME);
        share(shareToWXMoments, params);
    }

    private void shareToWechat(){
        Wechat.ShareParams params=(Wechat.ShareParams)fillCommonParams(new Wechat.ShareParams());

        params.setShareType(Platform.SHARE_WEBPAGE);
        params.setTitle(title);
        params.setTitleUrl(url);//网址
        params.setText(content);//内容
        params.setImageUrl(imageUrl);
        params.setUrl(url);

        Platform shareToWX= ShareSDK.getPlatform(Wechat.NAME);
        share(shareToWX,params);
    }

    /**
     * The listener is set before share() so the platform's callbacks reach this dialog.
     */
    private void share(Platform platform ,Platform.ShareParams params){
        platform.setPlatformActionListener(this);
        platform.share(params);
    }

    @Override
    public void onComplete(Platform platform, int action,
                           HashMap<String, Object> hashMap) {
        // Shows the success toast through MessageHandler's toast message type.
        MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null,"分享成功!",null),MessageHandler.WHAT_TOAST);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // Any share error shows the same failure toast, whatever the throwable is.
        MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null,"分享失败!",null),MessageHandler.WHAT_TOAST);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // A cancelled share only writes a debug log and shows nothing to the user.
        UltimateLogger.d("fjidjfd");
    }
}
