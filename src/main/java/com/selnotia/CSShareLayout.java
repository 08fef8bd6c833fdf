/*
 * Groups the callbacks a page implements for the title-bar share button. A page can share by
 * itself or hand over text to share, and it can be told when content is saved or give its portal
 * info.
 */
package com.selnotia;

import selnotia.imageparser.PortalInfo;

/**
 * 分享：标题栏的分享按钮按下时，由页面自己分享（onSetShareListener），
 * 或分享页面给出的文字（onShareStrListener）。
 */
public class CSShareLayout {

    public interface onSetShareListener {
        void onSetShare();
    }

    public interface onShareStrListener {
        /** 要分享的文字 */
        String getShareStr();
    }

    /** 内容存好（如录音传好）时通知页面 */
    public interface Listener {
        void onSave();
    }

    /** 分享的页面给出它的传送门（分享到话说内时用） */
    public interface CSShareLayoutListener {
        PortalInfo getPortalInfo();
    }
}
