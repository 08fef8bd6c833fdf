/*
 * One page of posts, with a flag telling whether more pages exist and a separate act_flag list
 * returned in the same response.
 */
package com.eltevio.dgc.entity.api;

import com.eltevio.dgc.entity.ActFlag;

import java.util.List;

/**
 * 帖子列表接口的返回
 */
public class PostsCollectionApi extends ResultApi {

    private boolean not_have;// 没有更多数据
    private List<PostsSimpleInfo> list;
    private List<ActFlag> act_flag;

    public boolean isNot_have() {
        return not_have;
    }

    public List<PostsSimpleInfo> getList() {
        return list;
    }

    public List<ActFlag> getAct_flag() {
        return act_flag;
    }
}
