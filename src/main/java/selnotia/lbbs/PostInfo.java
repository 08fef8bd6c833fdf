/*
 * Plain mutable holder with public fields and no behaviour. List and detail screens fill only what
 * their replies carry, so any field may still be null or zero.
 */
package selnotia.lbbs;

import android.graphics.drawable.Drawable;

/**
 * 一个帖子：列表和详情页读到的字段
 */
public class PostInfo {

    public String postId;
    public String kindId;
    public String bbsKind;
    public String kindDesc;
    public String kindImgId;
    public String uid;
    public String userName;
    public String txId;
    public String subject;
    public String simple;
    public String content;
    public String imgId;
    public String audioId;
    public long audioLen;
    public long replyNum;
    public long subrNum;
    /** 赞的人数 */
    public String supportNum;
    public long createTime;
    public long editTime;
    public int distance;
    public String locAddr;
    public double longitude;
    public double latitude;
    public boolean praised;
    public boolean collected;
    public Drawable imgDrawable;
}
