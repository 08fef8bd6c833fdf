/*
 * Shows a list of users with avatar, name and message, and a tap on the avatar opens that user's
 * profile through UserClickListener. The user list may be null, which counts as empty, and
 * addUsers creates the list on first use. Views are recycled, but their widgets are looked up
 * again on each bind, and the bound ChartUser is stored as the row's tag.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.entity.ChartUser;
import com.eltevio.dgc.util.DrawableUtil;
import com.ixmerel.tools.bitmap.ImageLoader;

import selnotia.imgtop.R;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends BaseAdapter {

    /**
     * The context is package-visible so UserClickListener can start activities with it.
     */
    Context context;
    private List<ChartUser> users;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    public UserListAdapter(Context context, List<ChartUser> users) {
        this.context = context;
        this.users = users;
        inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(context);
    }

    /**
     * Extends the list passed to the constructor. It does not call notifyDataSetChanged, so
     * refreshing the view is left to the caller.
     */
    public void addUsers(List<ChartUser> _users) {
        if (_users != null && _users.size() > 0) {
            if (users == null)
                users = new ArrayList<ChartUser>();
            this.users.addAll(_users);
        }
    }

    @Override
    public int getCount() {
        return users != null ? users.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.friend_item2, null);
        }

        // 每条好友信息

        ChartUser user = users.get(position);

        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView_item);

        ((ImageView) convertView.findViewById(R.id.friend_add_ico)).setBackgroundDrawable(DrawableUtil.getDrawable("oc_location_ico"));

        // A tx_id of "0" counts as no avatar. The default head is set as the background first, so
        // it shows behind the loaded image and until that image arrives.
        if (user.getTx_id() != null && !user.getTx_id().equals("0")) {
            String photourl = ImageUrls.getUrl(context, R.string.comm_cut_img_url, user.getTx_id());
            imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.default_head));
            imageLoader.display(imageView, photourl);

        } else {
            imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.default_head));

        }

        // A new listener is set on each bind, so a recycled row opens the user it now shows.
        imageView.setOnClickListener(new UserClickListener(this, user));
        convertView.findViewById(R.id.loc_distance).setVisibility(View.GONE);

        ((TextView) convertView.findViewById(R.id.name_item)).setText(user.getName());
        ((TextView) convertView.findViewById(R.id.id_item)).setText(user.getMsg());

        convertView.setTag(user);

        return convertView;
    }

}
