/*
 * Maps a post's numeric flag string to the icon resource for its marks, returning 0 when there is
 * none.
 */
package com.eltevio.dgc.util;

import selnotia.imgtop.R;

/**
 * 帖子标记的图标
 */
public class PostFlagUtil {

    private static final int FLAG_ACT = 128;// 活动帖

    /**
     * @return 标记对应的图标，0 表示没有图标
     */
    public static int getFlagIcon(String postFlag) {
        int flag;
        try {
            flag = Integer.parseInt(postFlag);
        } catch (NumberFormatException e) {
            return 0;
        }
        // Only the 128 bit is tested: "129" gives 129 & 128 = 128, so the activity icon; "3" gives
        // 0. A null or non-numeric flag fails parseInt and also returns 0.
        return (flag & FLAG_ACT) != 0 ? R.drawable.post_flag_act : 0;
    }
}
