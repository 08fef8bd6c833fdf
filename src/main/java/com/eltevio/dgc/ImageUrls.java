/*
 * Builds service and image URLs by appending a path string resource to the configured service
 * path, then optional id, width and height query parameters; each overload extends the result of
 * the one before.
 */
package com.eltevio.dgc;

import android.content.Context;

import selnotia.http.ServerConfig;

/**
 * 服务器地址：*_url 字符串是服务地址（ServerConfig.getServicePath）下的路径。
 */
public class ImageUrls {

    /** 服务地址 + 路径 */
    public static String getUrl(Context context, int resId) {
        return new ServerConfig(context).getServicePath() + context.getString(resId);
    }

    /** 图片等按 id 取的地址：...?id=imgId */
    public static String getUrl(Context context, int resId, String imgId) {
        return getUrl(context, resId) + "?id=" + imgId;
    }

    /** 指定宽高的图片地址：...?id=imgId&w=w&h=h */
    public static String getUrl(Context context, int resId, String imgId, int width, int height) {
        // For imgId "7", width 100 and height 80 the URL ends in "?id=7&w=100&h=80".
        return getUrl(context, resId, imgId) + "&w=" + width + "&h=" + height;
    }
}
