/*
 * Response listing the followed channels as PindaoInfo items, each with its new-post count and
 * latest post.
 */
package com.eltevio.dgc.entity.api;

import com.eltevio.dgc.entity.PindaoInfo;

import java.util.List;

/**
 * 我关注的频道的动态（新话题数、最新话题）
 */
public class SectionNewsApi extends ResultApi {

    private List<PindaoInfo> list;

    public List<PindaoInfo> getList() {
        return list;
    }
}
