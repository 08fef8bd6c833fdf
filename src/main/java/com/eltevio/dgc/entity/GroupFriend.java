/*
 * Immutable pairing of a group title with its friends. The list is stored as passed, not copied,
 * so the caller's later changes to it show through getFriends.
 */
package com.eltevio.dgc.entity;

import java.util.List;

/**
 * 好友的一个分组
 */
public class GroupFriend {

    private final String title;
    private final List<FriendInfo> friends;

    public GroupFriend(String title, List<FriendInfo> friends) {
        this.title = title;
        this.friends = friends;
    }

    public String getTitle() {
        return title;
    }

    public List<FriendInfo> getFriends() {
        return friends;
    }
}
