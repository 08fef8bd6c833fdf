/*
 * Plain serializable data record for one reply under a comment floor; callers fill and read its
 * public fields directly.
 */
package selnotia.lbbs;

import java.io.Serializable;

/**
 * 对一层评论的回复
 */
public class ReplyItem implements Serializable {

    /**
     * Fixed version id, so serialized replies stay readable while the fields remain compatible.
     */
    private static final long serialVersionUID = 1L;

    public String subId;
    public String replyId;
    public String userId;
    public String userName;
    public String content;
    /** 秒 */
    public long time;
    /** 是自己的回复 */
    public boolean isMine;
}
