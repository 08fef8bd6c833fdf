// Stand-in for ShareSDK's WeChat message (cn.sharesdk.*), which no registry serves: its media object.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

    public Object mediaObject;
}
