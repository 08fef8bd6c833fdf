// Stand-in for ShareSDK (cn.sharesdk.*), which no registry serves: the platform's name.
package cn.sharesdk.tencent.weibo;

public class TencentWeibo {

    public static final String NAME = "TencentWeibo";
}
