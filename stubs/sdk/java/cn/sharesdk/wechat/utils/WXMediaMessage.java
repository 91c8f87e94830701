// Stand-in for ShareSDK (cn.sharesdk): a message from WeChat and what it carries.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public Object mediaObject;
}
