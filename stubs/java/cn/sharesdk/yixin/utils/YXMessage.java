// Stand-in for ShareSDK's Yixin message (cn.sharesdk.*), which no registry serves.
package cn.sharesdk.yixin.utils;

public class YXMessage {
}
