/*
 * Shows the user's saved activity entries, one row per item in the list handed to the constructor,
 * with the owner's avatar, name, post time, subject and a delete button. The adapter keeps the
 * caller's list reference, so changes made to that list show up the next time the adapter binds
 * rows. getView reuses rows through an ActsViewHolder stored in each row's tag and binds the
 * item's fields on every call. Pressing the delete button calls deleteActs, which sends a POST
 * built from the item's post id and uid and hands the response to DeleteActsCallback along with
 * this adapter and the item.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.entity.ActsInfo;
import com.eltevio.dgc.util.http.ApacheHttpRequest;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.client.HttpRequest;
import com.ixmerel.tools.bitmap.ImageLoader;
import com.ixmerel.tools.util.DebugLog;
import com.ixmerel.tools.widget.CircleImageView;

import selnotia.imgtop.R;
import selnotia.util.DateUtil;

import java.util.List;

/**
 * 显示活动收藏并可删除收藏的适配器
 */
public class ActsAdapter extends BaseAdapter {
    /**
     * Context used to build request and image URLs; the same context also feeds the inflater and
     * image loader.
     */
    Context context;
    List<ActsInfo> actsList;
    private LayoutInflater inflater;
    /**
     * One loader per adapter fetches the avatar image for each row.
     */
    ImageLoader imageLoader;

    public ActsAdapter(Context context, List<ActsInfo> actsList) {
        this.context = context;
        this.actsList = actsList;
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing on
        // size().
        return actsList != null ? actsList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return actsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The item is read before the inflate-or-reuse branch because both paths bind the same
        // fields below.
        final ActsInfo actsInfo = actsList.get(position);
        ActsViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.acts_item, null);
            holder = new ActsViewHolder();
            holder.headView = (CircleImageView) convertView.findViewById(R.id.acts_head);
            holder.ownerNameView = (TextView) convertView.findViewById(R.id.acts_owner_name);
            holder.createTimeView = (TextView) convertView.findViewById(R.id.acts_create_time);
            holder.subjectView = (TextView) convertView.findViewById(R.id.acts_subject);
            holder.deleteButton = (Button) convertView.findViewById(R.id.del_acts);
            holder.info = actsInfo;
            convertView.setTag(holder);
        } else {
            // A recycled row already holds its child views in the tag, so no findViewById lookups
            // are repeated.
            holder = (ActsViewHolder) convertView.getTag();
        }

        // Avatar URL comes from the comm_cut_img_url string resource filled with the item's image
        // id.
        String imgHead = ImageUrls.getUrl(context, R.string.comm_cut_img_url, actsInfo.getImg_id());
        imageLoader.display(holder.headView, imgHead);

        holder.ownerNameView.setText(actsInfo.getOwner_name());
        // create_time is in seconds; the long literal makes the multiplication long, so 1500000000
        // becomes 1500000000000 ms instead of overflowing int.
        holder.createTimeView.setText("" + DateUtil.formatTime(actsInfo.getCreate_time() * 1000L));
        holder.subjectView.setText(actsInfo.getSubject());
        // A new listener is attached on every bind so that it captures this position's item; a
        // recycled row never deletes the item it showed before.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteActs(actsInfo, position);
            }
        });
        return convertView;
    }

    /**
     * 删除收藏
     */
    public void deleteActs(ActsInfo actItem, int position) {
        // The endpoint comes from the bbs_act_del string resource; a new request client is created
        // for each delete.
        String deleteActsUrl = ImageUrls.getUrl(context, R.string.bbs_act_del);
        ApacheHttpRequest restClient = new ApacheHttpRequest();
        DebugLog.log("--删除收藏--  " + actItem.getUid() + "    " + AppPrefs.getInstance().getUdid());
        DebugLog.log("------ post_id:" + actItem.getPost_id() + "  uid:" + actItem.getUid() + "  op:0   act_kind:1");
        RequestParams param = new RequestParams();

        // addParams takes alternating keys and values: post_id and uid from the item, op fixed at
        // 0 and act_kind fixed at 1, the same values the log line above prints.
        param.addParams("post_id", actItem.getPost_id(), "uid", actItem.getUid(),
                "op", 0, "act_kind", 1);
        // DeleteActsCallback receives this adapter and the item being removed, so it has both at
        // hand when the response arrives.
        restClient.send(HttpRequest.HttpMethod.POST, deleteActsUrl, param,
                new DeleteActsCallback(this, actItem));
    }

    /**
     * Cached child views of one row, stored as the row's tag; info is assigned only when the row
     * is first inflated.
     */
    public class ActsViewHolder {
        public CircleImageView headView;
        public TextView ownerNameView;
        public TextView createTimeView;
        public TextView subjectView;
        public Button deleteButton;
        public ActsInfo info;
    }
}
