package com.eltevio.dgc.view.contract;

/**
 * Description: like 按钮的视图控制
 */

public interface LikeView {


    /**
     * 设置点赞的数量
     * @param count
     */
    void setCount(String count);

    /**
     * 是否点赞
     * @param isThumbsUp 是否已经点赞了
     */
    void setLiked(boolean isThumbsUp);
}
