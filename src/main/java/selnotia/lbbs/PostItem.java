/*
 * Holds one floor of a post's comments with its replies and per-viewer flags. Being Serializable,
 * it can travel in an Intent; the transient subAdapter is skipped and comes back null after
 * deserialization.
 */
package selnotia.lbbs;

import java.io.Serializable;
import java.util.List;

/**
 * 帖子的一层评论（楼），含其下的回复；可放进 Intent（subAdapter 先置空）。
 */
public class PostItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String uid;
    public String name;
    public String avatarId;
    /** 秒 */
    public long time;
    public int layer;
    public String content;
    /** "audio" 为语音评论 */
    public String kind;
    public String audioId;
    public long audioLength;
    /** 评论的第一张图片 */
    public String imgId;
    public List<ReplyItem> subReplies;
    transient SubReplyListAdapter subAdapter;

    public boolean canEdit;
    public boolean canDelete;
    public boolean praised;
    public boolean collected;
    public boolean reported;
    public boolean opAreaVisible;
    public int praiseCount;
}
