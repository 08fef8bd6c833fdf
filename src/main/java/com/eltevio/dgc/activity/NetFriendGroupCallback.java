/*
 * FriendGroupCallback subclass that adds no behaviour of its own.
 */
package com.eltevio.dgc.activity;

/**
 * 网友、陌生人分组的结果
 */
class NetFriendGroupCallback extends FriendGroupCallback {

    NetFriendGroupCallback(FriendListActivity activity, int index) {
        super(activity, index);
    }
}
