// Stand-in for ShareSDK's WeChat app message object (cn.sharesdk.*), which no registry serves.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {

    public String extInfo;
}
