/*
 * One page of channels from a list request, with not_have telling paging code whether a further
 * page exists.
 */
package com.eltevio.dgc.entity.api;

import com.eltevio.dgc.entity.PindaoInfo;

import java.util.List;

/**
 * 频道列表接口（新频道、附近的频道、搜索）的返回
 */
public class PinDaoListApi extends ResultApi {

    private boolean not_have;// 没有更多数据
    private List<PindaoInfo> list;

    public boolean isNot_have() {
        return not_have;
    }

    public List<PindaoInfo> getList() {
        return list;
    }
}
