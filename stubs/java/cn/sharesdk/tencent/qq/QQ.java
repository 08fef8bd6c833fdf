// Stand-in for ShareSDK (cn.sharesdk.*), which no registry serves: the platform's name.
package cn.sharesdk.tencent.qq;

public class QQ {

    public static final String NAME = "QQ";
}
