/*
 * Binds a list of hot posts to rows that show the post's mark icon, board, praise and comment
 * counts, age and up to three images, and lets each row open a popup for praise, collect and
 * report. Per-post action marks live in flagMap, keyed by post id: setItems and appendItems load
 * them with each page, and PraiseCallback and CollectReportCallback update them after a request
 * succeeds. The popup is held in one shared field that the more-button, popup-item and
 * outside-touch listeners dismiss and clear. Tapping a row opens the post's detail activity.
 */
package com.eltevio.dgc.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.adapter.base.PostPairAdapter;
import com.eltevio.dgc.entity.ActFlag;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.eltevio.dgc.util.ImageSizeUtil;
import com.eltevio.dgc.util.PostFlagUtil;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.eltevio.dgc.util.http.ApacheHttpRequest;
import com.ixmerel.tools.bitmap.ImageLoader;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.client.HttpRequest;
import com.ixmerel.tools.time.TimeFormatter;

import selnotia.imgtop.R;
import selnotia.lbbs.LbbsPostViewActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 热门帖子列表适配器
 */
public class HotPostsAdapter extends PostPairAdapter<PostsSimpleInfo, ActFlag> {

    Context context;
    private ImageLoader imageLoader;
    /**
     * The popup currently open from a row's more button, or null; package-visible so
     * PopupTouchListener can dismiss and clear it.
     */
    PopupWindow popupWindow;

    public HotPostsAdapter(Context context) {
        this.context = context;
        imageLoader = new ImageLoader(context);
        // The lists and map start empty so getCount and the flag lookups work before the first
        // page arrives.
        postList = new ArrayList<PostsSimpleInfo>();
        postIdList = new ArrayList<String>();
        flagMap = new LinkedHashMap<String, ActFlag>();
    }

    List<PostsSimpleInfo> postList;
    List<String> postIdList;
    /**
     * Action marks by post id; a post with no entry has no praise, collect or report recorded.
     */
    LinkedHashMap<String, ActFlag> flagMap;

    /**
     * A null list adds nothing; when two flags share a post id, the later one replaces the earlier
     * in flagMap.
     */
    public void addFlags(List<ActFlag> flags) {
        if (flags != null) {
            for (ActFlag flag : flags) {
                postIdList.add(flag.getPost_id());
                flagMap.put(flag.getPost_id(), flag);
            }
        }
    }

    /**
     * Replaces the shown page and its flags, but only for a non-empty list: a null or empty page
     * leaves the current rows and flags as they are. flagMap is cleared first so marks of posts no
     * longer shown do not remain.
     */
    @Override
    public void setItems(List<PostsSimpleInfo> hotInfos, List<ActFlag> flags) {
        if (hotInfos != null && hotInfos.size() > 0) {
            this.postList.clear();
            this.postList.addAll(hotInfos);
            flagMap.clear();

            addFlags(flags);

            notifyDataSetChanged();
        }
    }

    /**
     * Adds a following page to the end; as in setItems, a null or empty page is ignored, and then
     * its flags are ignored too even if some were passed.
     */
    @Override
    public void appendItems(List<PostsSimpleInfo> hotInfos, List<ActFlag> flags) {
        if (hotInfos != null && hotInfos.size() > 0) {
            this.postList.addAll(hotInfos);
            addFlags(flags);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return postList.size();
    }

    @Override
    public Object getItem(int position) {
        return postList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds the post at position into a recycled or new row view. The three content layouts are
     * shown or hidden on every call because a recycled view keeps whatever visibility its last
     * post left.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotPostViewHolder holder;
        // Views are looked up once, when a row is inflated, and kept in a holder stored as the
        // view's tag for reuse.
        if (null == convertView) {
            holder = new HotPostViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_home_hot_item, null);
            holder.content0Layout = (RelativeLayout) convertView.findViewById(R.id.home_item_content_0);
            holder.content0Layout.setVisibility(View.GONE);
            holder.title0Tv = (TextView) convertView.findViewById(R.id.hot_item_title_tv_0);
            holder.content1Layout = (RelativeLayout) convertView.findViewById(R.id.home_item_content_1);
            holder.content1Layout.setVisibility(View.GONE);
            holder.title1Tv = (TextView) convertView.findViewById(R.id.hot_item_title_tv_1);
            holder.imageIv1 = (ImageView) convertView.findViewById(R.id.hot_item_iv_1);
            holder.content2Layout = (RelativeLayout) convertView.findViewById(R.id.home_item_content_2);
            holder.content2Layout.setVisibility(View.GONE);
            holder.title2Tv = (TextView) convertView.findViewById(R.id.hot_item_title_tv_2);
            int[] ids = new int[]{R.id.hot_item_iv2_1, R.id.hot_item_iv2_2, R.id.hot_item_iv2_3};
            for (int i = 0; i < ids.length; i++) {
                holder.imageIvs2[i] = (ImageView) convertView.findViewById(ids[i]);
            }

            holder.flagIv = (ImageView) convertView.findViewById(R.id.hot_item_flag);
            holder.userNameTv = (TextView) convertView.findViewById(R.id.hot_item_usr_name);
            holder.goodTv = (TextView) convertView.findViewById(R.id.hot_item_good);
            holder.commentTv = (TextView) convertView.findViewById(R.id.hot_item_comment_tv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.hot_item_time_tv);
            holder.moreIv = (ImageView) convertView.findViewById(R.id.hot_item_more);
            holder.moreLayout = (RelativeLayout) convertView.findViewById(R.id.hot_item_more_rl);

            convertView.setTag(holder);
        } else {
            holder = (HotPostViewHolder) convertView.getTag();
        }

        // 帖子标记图标
        int flagResId = PostFlagUtil.getFlagIcon(postList.get(position).getPost_flag());
        // A zero resource id means no icon for this mark; both branches set visibility because a
        // recycled view may still hold the previous post's icon.
        if (0 == flagResId) {
            holder.flagIv.setVisibility(View.INVISIBLE);
        } else {
            holder.flagIv.setVisibility(View.VISIBLE);
            Drawable drawable = context.getResources().getDrawable(flagResId);
            holder.flagIv.setImageDrawable(drawable);
        }

        // 名字
        holder.userNameTv.setText("" + postList.get(position).getBbs_kind());
        // 赞
        holder.goodTv.setText("赞" + postList.get(position).getPraise_num());

        // 评论
        int replyCount = postList.get(position).getReply_num();
        int subCount = postList.get(position).getSubr_num();
        // The shown total adds first-level replies and sub-replies, so 4 replies and 3 sub-replies
        // show as 评论7.
        holder.commentTv.setText("评论" + (replyCount + subCount));

        // 时间
        long time = postList.get(position).getCreate_time();
        // create_time is multiplied by 1000, treating it as seconds and passing milliseconds to
        // the formatter.
        String timeStr = TimeFormatter.formatTimeAgo(time * 1000);
        holder.timeTv.setText(timeStr);

        // 图片
        final PostsSimpleInfo info = postList.get(position);
        // Recording which post the holder currently shows lets PraiseCallback tell whether this
        // row was rebound to another post before its reply arrived.
        holder.info = info;
        Map<String, Map<String, Integer>> imgs = ImageSizeUtil.getImageSizes(info);
        Iterator<Map.Entry<String, Map<String, Integer>>> iterator = imgs.entrySet().iterator();
        int i = 0;

        // Picks a layout by image count: one or two images show only the first, in the
        // single-image layout; three or more fill the three slots of the multi-image layout. With
        // five images, i runs 0, 1, 2 and the loop stops after slot 2, so later images are
        // skipped.
        while (iterator.hasNext()) {
            // The size is fixed for the whole loop, so this branch is taken on the first pass and
            // exits at once with one image.
            if (imgs.size() <= 2) {
                holder.content0Layout.setVisibility(View.GONE);
                holder.content1Layout.setVisibility(View.VISIBLE);
                holder.imageIv1.setVisibility(View.VISIBLE);
                holder.content2Layout.setVisibility(View.GONE);

                holder.title1Tv.setText("" + postList.get(position).getSubject());
                Map.Entry<String, Map<String, Integer>> entry = iterator.next();
                String url = ImageUrls.getUrl(context, R.string.comm_cut_img_url, entry.getKey(), 300, 300);
                imageLoader.display(holder.imageIv1, url);
                break;
            } else {
                holder.content0Layout.setVisibility(View.GONE);
                holder.content1Layout.setVisibility(View.GONE);
                holder.content2Layout.setVisibility(View.VISIBLE);

                holder.title2Tv.setText("" + postList.get(position).getSubject());
                Map.Entry<String, Map<String, Integer>> entry = iterator.next();
                String url = ImageUrls.getUrl(context, R.string.comm_cut_img_url, entry.getKey(), 300, 300);
                imageLoader.display(holder.imageIvs2[i], url);
            }
            // Stops after the third image because imageIvs2 has only three slots; a fourth pass
            // would index past the array.
            if (i == 2) {
                break;
            }
            i++;
        }

        // With no images the loop never runs, so the text-only layout is chosen here and the title
        // goes on its own view.
        if (imgs.size() == 0) {
            holder.content0Layout.setVisibility(View.VISIBLE);
            holder.content1Layout.setVisibility(View.GONE);
            holder.content2Layout.setVisibility(View.GONE);

            holder.title0Tv.setText("" + postList.get(position).getSubject());
        }
        // Listeners are replaced on each bind so a recycled view acts on the post now at this
        // position, not the one it held before.
        holder.moreIv.setOnClickListener(new MoreClickListener(position, holder, info));
        holder.moreLayout.setOnClickListener(new MoreClickListener(position, holder, info));
        convertView.setOnClickListener(new ItemClickListener(position, info));

        return convertView;
    }

    /**
     * Builds and shows the action popup next to the anchor view, changing each item's text to its
     * done form when flagMap already marks the post. The popup is stored in the shared field so
     * the listeners can close it.
     */
    private void showMorePopup(View v, int position, PostsSimpleInfo info, HotPostViewHolder holder) {
        View popView = LayoutInflater.from(context).inflate(R.layout.hot_more_popupwindow_layout, null);
        popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout zanLl = (LinearLayout) popView.findViewById(R.id.hot_more_pop_zan_ll);
        TextView zanTv = (TextView) zanLl.findViewById(R.id.hot_more_zan_text);
        TextView addTv = (TextView) popView.findViewById(R.id.hot_more_add_text);
        TextView warnTv = (TextView) popView.findViewById(R.id.hot_more_pop_warning);

        ActFlag flag = flagMap.get(info.getPost_id());
        if (flag != null) {
            if (flag.isPraise()) {
                zanTv.setText("已赞");
            }
            if (flag.isCollect()) {
                addTv.setText("已收藏");
            }
            if (flag.isReport()) {
                warnTv.setText("已举报");
            }
        }

        LinearLayout addLl = (LinearLayout) popView.findViewById(R.id.hot_more_pop_favorite_ll);
        LinearLayout warnLl = (LinearLayout) popView.findViewById(R.id.hot_more_pop_warning_ll);

        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.hot_more_pop_bg));
        popupWindow.update();
        // Outside touches go to PopupTouchListener, which dismisses the popup and clears the
        // field.
        popupWindow.setTouchInterceptor(new PopupTouchListener(this));

        int[] location = new int[2];
        v.getLocationInWindow(location);
        popView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Places the popup's right edge at the anchor's left edge and its top one anchor-height
        // above the anchor's top. For an anchor at (600, 900) that is 40 high and a popup measured
        // 300 wide, the popup goes to (300, 860).
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - popView.getMeasuredWidth(), location[1] - v.getHeight());

        zanLl.setOnClickListener(new PopupClickListener(position, holder));
        addLl.setOnClickListener(new PopupClickListener(position, holder));
        warnLl.setOnClickListener(new PopupClickListener(position, holder));
    }

    /**
     * Toggles the current user's praise on the post: the captured flag chooses between the remove
     * and add endpoints, and PraiseCallback handles the reply and changes the count shown in the
     * holder.
     */
    private void praisePost(final int position, final HotPostViewHolder holder) {
        String postId = postList.get(position).getPost_id();
        String postUsrId = postList.get(position).getUid();
        String myUdId = AppPrefs.getInstance().getUdid();
        String myUid = AppPrefs.getInstance().getSid();
        String mAddress = AppPrefs.getInstance().getAddress();
        String mGpsLong = AppPrefs.getInstance().getLongitude();
        String mGpsLat = AppPrefs.getInstance().getLatitude();

        ApacheHttpRequest request = new ApacheHttpRequest();
        RequestParams params = new RequestParams();
        params.addParams(new Object[]{"support_id", postId, "be_praised_uid", postUsrId, "praise_uid", myUdId, "s_id", myUid, "s_udid", myUdId, "praise_kind",
                1, "addr", mAddress, "gps_lng", mGpsLong, "gps_lat", mGpsLat});

        final ActFlag flag = flagMap.get(postId);
        String api;
        if (flag != null && flag.isPraise()) { // 取消赞
            api = ImageUrls.getUrl(context, R.string.bbs_praise_del);
        } else { // 加赞
            api = ImageUrls.getUrl(context, R.string.bbs_praise_add);
        }
        String praise = holder.goodTv.getText().toString();
        // The current count is read back from the row's text: for "赞12", indexOf gives 0, the
        // digits start at 1 and parse to 12. The text must keep this form, since parseInt throws
        // on anything else.
        int number = praise.indexOf("赞") + 1;
        final int praiseNum = Integer.parseInt(praise.substring(number));

        request.send(HttpRequest.HttpMethod.POST, api, params, new PraiseCallback(this, flag, postId, holder, praiseNum, postList.get(position)));
    }

    /**
     * Sends a collect (op 0) or report (op 1) action for the post at position, with the report
     * reason or an empty string. The request is skipped with a toast when flagMap already marks
     * the post for that op; other op values are sent unchecked. On success CollectReportCallback
     * records the mark.
     */
    public void submitAction(int position, final int op, String reason) {
        // 0-收藏 1-举报
        String postId = postList.get(position).getPost_id();
        String postUsrId = postList.get(position).getUid();
        String myUdId = AppPrefs.getInstance().getUdid();

        final ActFlag flag = flagMap.get(postId);
        if (op == 0) {
            if (flag != null && flag.isCollect()) {
                Toast.makeText(context, "已收藏成功，无须再收藏", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (op == 1) {
            if (flag != null && flag.isReport()) {
                Toast.makeText(context, "已举报，正在处理中", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        ApacheHttpRequest request = new ApacheHttpRequest();
        RequestParams params = new RequestParams();
        params.addParams(new Object[]{"post_id", postId, "uid", myUdId, "owner_uid", postUsrId, "op", op,
                "reason", reason, "act_kind", 1});

        String api = ImageUrls.getUrl(context, R.string.bbs_act_add);

        request.send(HttpRequest.HttpMethod.POST, api, params, new CollectReportCallback(this, postId, op));
    }

    /**
     * Offers a fixed list of report reasons; which is the index into reasons, so picking the
     * fourth item submits a report with the reason "侵权".
     */
    public void showReportDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("举报原因");
        final String[] reasons = new String[]{"色情", "广告", "诈骗", "侵权", "其他"};
        builder.setItems(reasons, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                submitAction(position, 1, reasons[which]);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 查看文章详情
     */
    private class ItemClickListener implements View.OnClickListener {
        private int position;
        private PostsSimpleInfo info;

        public ItemClickListener(int position, PostsSimpleInfo info) {
            this.position = position;
            this.info = info;
        }

        /**
         * Opens the detail activity with the post under the "hotInfo" extra and the page marker
         * "hotInfo_page".
         */
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(context, LbbsPostViewActivity.class);
            intent.putExtra("page", "hotInfo_page");
            intent.putExtra("hotInfo", info);
            context.startActivity(intent);
        }

    }

    /**
     * Shared by the more icon and its surrounding layout: a click closes the popup if one is
     * showing, and otherwise opens one anchored to the icon, whichever of the two views was
     * clicked.
     */
    private class MoreClickListener implements View.OnClickListener {

        private int position;
        private PostsSimpleInfo info;
        private HotPostViewHolder holder;
        private ImageView moreIv;
        private RelativeLayout moreLayout;

        private MoreClickListener(int position, HotPostViewHolder holder, PostsSimpleInfo info) {
            this.position = position;
            this.holder = holder;
            moreIv = holder.moreIv;
            moreLayout = holder.moreLayout;
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            // Clearing the field after dismissing records that no popup is open, so the next click
            // opens a new one.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            } else {
                showMorePopup(moreIv, position, info, holder);
            }
        }
    }

    /**
     * Runs the chosen popup action and then closes the popup; report first asks for a reason in a
     * dialog before anything is sent.
     */
    private class PopupClickListener implements View.OnClickListener {

        private int position;
        private HotPostViewHolder holder;

        private PopupClickListener(int position, HotPostViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.hot_more_pop_zan_ll:
                    praisePost(position, holder);
                    break;
                case R.id.hot_more_pop_favorite_ll:
                    submitAction(position, 0, "");
                    break;
                case R.id.hot_more_pop_warning_ll:
                    showReportDialog(position);
                    break;
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }

    }

    /**
     * Holds a row's views and the post last bound to it; one holder lives in the tag of each
     * inflated row.
     */
    class HotPostViewHolder {
        public PostsSimpleInfo info;
        public TextView title0Tv;
        public RelativeLayout content0Layout;
        public TextView title1Tv;
        public ImageView imageIv1;
        public RelativeLayout content1Layout;
        public TextView title2Tv;
        public ImageView[] imageIvs2 = new ImageView[3];
        public RelativeLayout content2Layout;
        public ImageView flagIv;
        public TextView userNameTv;
        public TextView goodTv;
        public TextView commentTv;
        public TextView timeTv;
        public ImageView moreIv;
        public RelativeLayout moreLayout;
    }
}
