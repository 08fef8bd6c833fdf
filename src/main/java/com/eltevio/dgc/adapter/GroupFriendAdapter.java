/*
 * Expandable list adapter over friend groups. Each group row is a plain TextView made in code with
 * the group title and member count. Each child row reuses the friend_item2 layout with avatar,
 * name and uid, and the distance field is hidden. Group and child ids are just positions, and
 * there are no stable ids.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.entity.FriendInfo;
import com.eltevio.dgc.entity.GroupFriend;
import com.ixmerel.tools.bitmap.ImageLoader;

import selnotia.imgtop.R;

import java.util.List;

/**
 * 好友分组列表：组为分组名和人数，组下为好友
 */
public class GroupFriendAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<GroupFriend> groups;
    private final LayoutInflater inflater;
    private final ImageLoader imageLoader;

    public GroupFriendAdapter(Context context, List<GroupFriend> groups) {
        this.context = context;
        this.groups = groups;
        inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(context);
    }

    @Override
    public int getGroupCount() {
        // A null group list shows as empty. The other methods assume it is not null.
        return groups != null ? groups.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Assumes every group has a non-null friends list, here and in the views below.
        return groups.get(groupPosition).getFriends().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getFriends().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, so they change when the list changes. That is why hasStableIds
        // returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows are always TextViews created below, so a recycled view can be cast directly.
        TextView titleView = (TextView) convertView;
        if (titleView == null) {
            titleView = new TextView(context);
            // 12 dp turned into pixels. At density 2.0 the padding is 24 px on each side.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            titleView.setPadding(pad, pad, pad, pad);
        }
        GroupFriend group = groups.get(groupPosition);
        // Example: a group "Classmates" with 3 friends reads "Classmates (3)".
        titleView.setText(group.getTitle() + " (" + group.getFriends().size() + ")");
        return titleView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.friend_item2, null);
        }
        FriendInfo friend = (FriendInfo) getChild(groupPosition, childPosition);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView_item);
        // Reset to the default head first, because a recycled row still shows the previous
        // friend's picture.
        imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.default_head));
        // A null or "0" tx_id means no avatar. The loader is then given a null address for this
        // view.
        if (friend.getTx_id() != null && !friend.getTx_id().equals("0")) {
            imageLoader.display(imageView, ImageUrls.getUrl(context, R.string.comm_cut_img_url, friend.getTx_id()));
        } else {
            imageLoader.display(imageView, null);
        }
        // friend_item2 also has a distance field used by the nearby list. It is hidden for
        // friends.
        convertView.findViewById(R.id.loc_distance).setVisibility(View.GONE);
        ((TextView) convertView.findViewById(R.id.name_item)).setText(friend.getName());
        ((TextView) convertView.findViewById(R.id.id_item)).setText("ID:" + friend.getUid());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
