/*
 * Response that wraps the list of recommended local channels on top of the inherited ResultApi
 * result fields.
 */
package com.eltevio.dgc.entity.api;

import com.eltevio.dgc.entity.NativePindaoInfo;

import java.util.List;

/**
 * 应用推荐的本地频道
 */
public class NativePinDaoListApi extends ResultApi {

    private List<NativePindaoInfo> list;

    public List<NativePindaoInfo> getList() {
        return list;
    }
}
