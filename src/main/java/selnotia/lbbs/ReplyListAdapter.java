/*
 * Binds reply items to rows of the post detail list: name, time, floor, text, audio, image,
 * avatar, nested sub-reply previews and the edit, delete, reply and praise controls. Praise and
 * report results are kept in stateById by reply id, and getView, sendPraise, sendReport and the
 * popup read that map before the item's own flags, so changes show without reloading the list. A
 * per-row popup menu is kept in one popupWindow field that the click and touch listeners share and
 * clear on dismiss. The context must be the LbbsPostViewActivity, because getView and the popup
 * cast it to build that activity's inner listeners.
 */
package selnotia.lbbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotia.AudioPlayLayout;
import com.selnotia.CSShareLayout;
import com.eltevio.dgc.ImageUrls;
import selnotia.basic.UserLoginActivity;
import com.eltevio.dgc.activity.SubReplyActivity;
import com.eltevio.dgc.util.DrawableUtil;
import com.eltevio.dgc.util.http.ApacheHttpRequest;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.ixmerel.tools.bitmap.ImageLoader;
import com.ixmerel.tools.widget.InnerListView;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.client.HttpRequest;

import selnotia.imgtop.R;
import selnotia.widget.ImageViewComm;
import selnotia.util.DateUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReplyListAdapter extends BaseAdapter {

    /**
     * Tag passed to Logger by the click listeners built here.
     */
    public String TAG = "BbsKindAdapter-TAG";

    /**
     * Used to post the nested-list adapter assignment 30 ms later rather than inside getView.
     */
    Handler handler = null;
    Context context = null;
    private LayoutInflater inflater;
    /**
     * The list is held as given, so changes the caller makes to it appear on the next notify and
     * getView.
     */
    private List<PostItem> items;
    private ImageLoader imageLoader;

    public ReplyListAdapter(Context context, List<PostItem> items, Handler handler) {
        this.context = context;
        this.items = items;

        inflater = LayoutInflater.from(context);
        this.handler = handler;

        imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        return items != null && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so ids are not stable when the list changes.
        return position;
    }

    //-------- 评论列表：赞、举报后，不刷新view列表,本地缓存
    Map<String, PostItem> stateById = new LinkedHashMap<String, PostItem>();


    /**
     * Rows are recycled through the ViewHolder tag, so every visible property and listener is set
     * again on each call to clear what the previous item left on a reused view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position past the end returns null, which the list cannot draw; callers must keep the
        // count and the list in step.
        if (items == null || position >= items.size()) {
            return null;
        }
        final PostItem post = items.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lbbs_post_reply_item3, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.layerView = (TextView) convertView.findViewById(R.id.layer);
            holder.contentView = (TextView) convertView.findViewById(R.id.content);
            holder.image = (ImageView) convertView.findViewById(R.id.img);
            holder.contentLink = convertView.findViewById(R.id.content_link);
            holder.avatar = (ImageView) convertView.findViewById(R.id.touxiang);
            holder.opArea = convertView.findViewById(R.id.op_area);
            holder.editView = (TextView) convertView.findViewById(R.id.edit_reply);
            holder.deleteView = (TextView) convertView.findViewById(R.id.del_reply);
            holder.replyView = (TextView) convertView.findViewById(R.id.r_reply);
            holder.avatar = (ImageView) convertView.findViewById(R.id.touxiang);
            holder.audioLayout = (AudioPlayLayout) convertView.findViewById(R.id.audio_play);
            holder.audioLayout.setVisibility(View.GONE);
            holder.audioView2 = (AudioPlayLayout) convertView.findViewById(R.id.audio_play2);
            holder.audioView2.setVisibility(View.GONE);
            holder.subList = (InnerListView) convertView.findViewById(R.id.list);
            holder.zanContainer = (LinearLayout) convertView.findViewById(R.id.post_zan_ly);
            holder.zanIcon = (ImageView) convertView.findViewById(R.id.reply_zan_ico);
            holder.zanText = (TextView) convertView.findViewById(R.id.reply_zan_text);
            // The footer view is inflated once per holder so it can be removed and re-added on
            // reuse without inflating again.
            holder.moreView = inflater.inflate(R.layout.sub_more_layout, null);
            holder.moreText = (TextView) holder.moreView.findViewById(R.id.more_sub_text);
            holder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.lbbs_post_img);
            // The context is cast to Activity here, so a non-activity context throws on the first
            // inflation.
            holder.popupLayout = (LinearLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.hot_more_popupwindow_layout, null);
            holder.zanLayout = (LinearLayout) holder.popupLayout.findViewById(R.id.hot_more_pop_zan_ll);
            holder.favoriteLayout = (LinearLayout) holder.popupLayout.findViewById(R.id.hot_more_pop_favorite_ll);
            holder.warningLayout = (LinearLayout) holder.popupLayout.findViewById(R.id.hot_more_pop_warning_ll);

            // The share listener is attached only when the context implements it; the first audio
            // layout is hidden here and getView never shows it.
            if (context instanceof CSShareLayout.CSShareLayoutListener) {
                holder.audioLayout.setShareFromCSListener((CSShareLayout.CSShareLayoutListener) context);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.nameView.setText("" + post.name);
        // Multiplying by a long keeps the product in long range; for example 1700000000 times 1000
        // would overflow an int.
        holder.timeView.setText("" + DateUtil.formatTime(post.time * 1000L));
        holder.layerView.setText(post.layer + "楼");
        // The text is set only when it differs, so a reused row that already shows the same
        // content is not reset.
        if (!("" + post.content).equals(holder.contentView.getText().toString())) {
            holder.contentView.setText("" + post.content);
        }

        // The second audio player appears only for kind "audio" with a positive length; zero or
        // negative lengths hide it.
        if (post.kind != null && post.kind.equals("audio") && post.audioLength > 0) {
            holder.audioView2.setVisibility(View.VISIBLE);
            holder.audioView2.setAudio(post.audioId, post.audioLength);
        } else {
            holder.audioView2.setVisibility(View.GONE);
        }

        if (post.content != null && !post.content.equals(""))
            holder.contentView.setVisibility(View.VISIBLE);
        else
            holder.contentView.setVisibility(View.GONE);

        holder.contentLink.setVisibility(View.GONE);
        // The content link is hidden first and shown again only when there are sub-replies.
        holder.image.setVisibility(post.imgId != null ? View.VISIBLE : View.GONE);
        if (post.imgId != null) {
            ((ImageViewComm) holder.image).loadImage(post.imgId, true);
        }

        // Rows with one or more sub-replies show the nested list; an empty or null list hides it.
        if (post.subReplies != null && post.subReplies.size() > 0) {
            holder.contentLink.setVisibility(View.VISIBLE);


            //如果子评论的个数大于等于3就显示两条
            if (post.subReplies.size() >= 3) {

                // The loop adds index 0, then adds index 1 and stops, so exactly two items go into
                // the preview; with 5 sub-replies the preview holds the first 2.
                List<ReplyItem> items = new ArrayList<ReplyItem>();
                int i = 0;
                for (ReplyItem subReply : post.subReplies) {
                    items.add(subReply);
                    if (i == 1) { // 显示几条
                        break;
                    }
                    i++;
                }
                // The preview adapter is built once and cached on the item, so the two-item list
                // fixed at creation is kept until a click listener clears subAdapter.
                if (post.subAdapter == null) {
                    post.subAdapter = new SubReplyListAdapter(context, items);
                }

                // The adapter is posted only when the nested list does not already hold it, which
                // avoids resetting it on every bind.
                if (post.subAdapter != null && !post.subAdapter.equals(holder.subList.getAdapter())) {
                    handler.postDelayed(new ReplyAdapterSetRunnable(this, holder, post), 30);
                }

                // Removing before adding keeps a reused row from getting a second footer.
                holder.subList.removeFooterView(holder.moreView);
                holder.subList.addFooterView(holder.moreView);

                if (post.subReplies != null) {
                    // The count shown is the total, not the two in the preview: 5 sub-replies
                    // reads "查看更多5条回复".
                    holder.moreText.setText("查看更多" + post.subReplies.size() + "条回复");
                }

                // The footer's listener is rebuilt each bind so it carries this row's item and
                // position.
                holder.moreView.setOnClickListener(new OpenSubReplyClickListener(this, post, position));
            } else {
                // Rows with one or two sub-replies show all of them and need no footer.
                holder.subList.removeFooterView(holder.moreView);

                if (post.subAdapter == null) {
                    post.subAdapter = new SubReplyListAdapter(context, post.subReplies);
                }

                if (post.subAdapter != null && !post.subAdapter.equals(holder.subList.getAdapter())) {
                    handler.postDelayed(new SubReplyAdapterSetRunnable(this, holder, post), 30);
                }

            }
            holder.subList.setVisibility(View.VISIBLE);
        } else {
            holder.subList.setVisibility(View.GONE);
        }

        // The author listener is an inner class of the activity, so the context must be that
        // activity.
        View.OnClickListener authorClickLsn = ((LbbsPostViewActivity) context).new AuthorClickListener(post);
        holder.nameView.setOnClickListener(authorClickLsn);
        holder.avatar.setOnClickListener(authorClickLsn);

        String avatarUrl = ImageUrls.getUrl(context, R.string.comm_cut_img_url, post.avatarId);
        imageLoader.display(holder.avatar, avatarUrl);

        holder.layerView.setOnClickListener(new LayerToggleClickListener(this, post, holder));

        // Editable replies show both edit and delete; otherwise delete follows canDelete and edit
        // is hidden.
        if (post.canEdit) {
            holder.editView.setVisibility(View.VISIBLE);
            holder.deleteView.setVisibility(View.VISIBLE);
        } else {
            if (post.canDelete) {
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }
            holder.editView.setVisibility(View.GONE);
        }
        // No popup is passed because these buttons are in the row itself, not in the popup menu.
        holder.editView.setOnClickListener(((LbbsPostViewActivity) context).new EditReplyMenuListener(post, null));
        holder.deleteView.setOnClickListener(((LbbsPostViewActivity) context).new DeleteReplyMenuListener(post, null));
        holder.replyView.setOnClickListener(new ReplyClickListener(post));

        //赞
        holder.zanContainer.setOnClickListener(new ReplyPraiseClickListener(this, holder, post));

        // The icon comes from the cached state when there is one, falling back to the item's own
        // flag.
        PostItem tmpPost = stateById.get(post.id);
        if (tmpPost != null) {
            if (tmpPost.praised) {
                holder.zanIcon.setBackgroundResource(R.drawable.oc_posts_zan2_ico);
                // The DrawableUtil drawable replaces the resource background set just before.
                holder.zanIcon.setBackgroundDrawable(DrawableUtil.getDrawable("oc_posts_zan2_ico"));
            } else {
                holder.zanIcon.setBackgroundResource(R.drawable.post_details_z1);
            }
        } else {
            if (post.praised) {
                holder.zanIcon.setBackgroundResource(R.drawable.oc_posts_zan2_ico);
                holder.zanIcon.setBackgroundDrawable(DrawableUtil.getDrawable("oc_posts_zan2_ico"));
            } else {
                holder.zanIcon.setBackgroundResource(R.drawable.post_details_z1);
            }
        }
        // The count is taken from the item; PraiseResultCallback updates that same object, so the
        // text stays current.
        holder.zanText.setText("" + post.praiseCount);


        // Tapping the image area opens or closes the row's popup menu.
        holder.imageLayout.setOnClickListener(new MoreMenuClickListener(position, holder));

        return convertView;
    }

    /**
     * Caches the row's child views so reused rows skip the findViewById calls; the popup fields
     * are inflated per holder.
     */
    class ViewHolder {
        TextView nameView;
        TextView timeView;
        TextView layerView;
        TextView contentView;
        ImageView image;
        LinearLayout zanContainer;
        ImageView zanIcon;
        TextView zanText;
        TextView editView;
        TextView deleteView;
        TextView replyView;
        ImageView avatar;
        AudioPlayLayout audioLayout = null;
        AudioPlayLayout audioView2;
        InnerListView subList = null;
        View moreView;
        View contentLink;
        TextView moreText;
        View opArea;
        RelativeLayout imageLayout;
        LinearLayout popupLayout;
        LinearLayout zanLayout;
        LinearLayout favoriteLayout;
        LinearLayout warningLayout;

        private ViewHolder() {}
    }

    /**
     * Sends a praise or un-praise for a reply; the current state, cached first, picks the delete
     * or add endpoint.
     */
    void sendPraise(ViewHolder holder, PostItem post) {

        String support_id = post.id;
        String be_praised_uid = post.uid;

        String praise_uid = AppPrefs.getInstance().getUdid();
        String s_id = AppPrefs.getInstance().getSid();
        // The device id is sent both as the praiser and as s_udid.
        String s_udid = praise_uid;
        String addr = AppPrefs.getInstance().getAddress();
        String gps_lng = AppPrefs.getInstance().getLongitude();
        String gps_lat = AppPrefs.getInstance().getLatitude();

        ApacheHttpRequest request = new ApacheHttpRequest();
        RequestParams params = new RequestParams();
        params.addParams("support_id", support_id,
                "be_praised_uid", be_praised_uid, "praise_uid", praise_uid, "s_id", s_id, "s_udid", s_udid, "praise_kind", 2,
                "addr", addr, "gps_lng", gps_lng, "gps_lat", gps_lat);

        // A reply already praised, as the cache or the item says, is sent to the delete endpoint,
        // so one tap toggles the state.
        PostItem tmpPost = stateById.get(post.id);
        String url = "";
        if (tmpPost != null) {
            if (tmpPost.praised) {
                url = ImageUrls.getUrl(context, R.string.bbs_praise_del);
            } else {
                url = ImageUrls.getUrl(context, R.string.bbs_praise_add);
            }
        } else {
            if (post.praised) {
                url = ImageUrls.getUrl(context, R.string.bbs_praise_del);
            } else {
                url = ImageUrls.getUrl(context, R.string.bbs_praise_add);
            }
        }

        // The row holder is passed along so the callback can update the icon and counter without a
        // list refresh.
        request.send(HttpRequest.HttpMethod.POST, url, params, new PraiseResultCallback(this, post, holder));
    }

    /**
     * The one open popup menu, or null; MoreMenuClickListener, the reply and report listeners and
     * PopupDismissTouchListener all clear it on dismiss.
     */
    PopupWindow popupWindow;


    /**
     * Opens the sub-reply screen for a reply when logged in, and the login screen otherwise.
     */
    public class ReplyClickListener implements View.OnClickListener {

        private PostItem reply;

        public ReplyClickListener(PostItem reply) {
            this.reply = reply;
        }

        @Override
        public void onClick(View v) {

            // Any open popup is closed first, since this listener is also attached inside the
            // popup.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }

            String userName = AppPrefs.getInstance().getUserName();
            // A null or empty user name counts as logged out.
            if (userName != null && userName.length() > 0) {

                // Clearing the cached preview adapter forces getView to build a new one when the
                // list is shown again.
                reply.subAdapter = null;

                Intent intent = new Intent();

                intent.putExtra("lbbs_posted_reply", reply);

                // Started for result with request code 90, so the activity's result handling must
                // recognise that code.
                intent.setClass(context, SubReplyActivity.class);
                ((LbbsPostViewActivity) context).startActivityForResult(intent, 90);


                LbbsPostViewActivity.activeInstance.currentPost = reply;
            } else {
                Intent loginintent = new Intent();
                loginintent.setClass(context, UserLoginActivity.class);
                context.startActivity(loginintent);
            }
        }
    }


    /**
     * Shows the report-reason dialog for a reply not yet reported, when logged in.
     */
    public class ReportClickListener implements View.OnClickListener {

        private PostItem reply;

        public ReportClickListener(PostItem reply) {
            this.reply = reply;
        }

        @Override
        public void onClick(View v) {

            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }

            //登录后才可举报
            String userName = AppPrefs.getInstance().getUserName();
            if (userName != null && userName.length() > 0) {

                // The cached state wins over the item's flag, so a report made this session blocks
                // a second dialog.
                PostItem tmpPost = stateById.get(reply.id);
                boolean yijubao = false;
                if (tmpPost != null) {
                    yijubao = tmpPost.reported;
                } else {
                    yijubao = reply.reported;
                }
                if (!yijubao) {
                    showReportDialog(reply);
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(context, UserLoginActivity.class);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Toggles the popup menu for one row: a tap closes an open popup and otherwise opens one for
     * this position.
     */
    private class MoreMenuClickListener implements View.OnClickListener {

        private int position;
        private ViewHolder holder;

        private MoreMenuClickListener(int position, ViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            } else {
                showMorePopup(holder, position);
            }
        }
    }

    /**
     * Builds a new popup menu for the reply at this position and places it beside the row's image
     * area.
     */
    private void showMorePopup(ViewHolder holder, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View popupwindow_view = inflater.inflate(R.layout.post_more_popupwindow, null);
        // The new popup replaces the shared field, so the listeners below close this one.
        popupWindow = new PopupWindow(popupwindow_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView reportText = (TextView) popupwindow_view.findViewById(R.id.post_more_pop_warning);
        LinearLayout postEdit = (LinearLayout) popupwindow_view.findViewById(R.id.post_more_edit);
        LinearLayout postDelete = (LinearLayout) popupwindow_view.findViewById(R.id.post_more_del);
        LinearLayout postReply = (LinearLayout) popupwindow_view.findViewById(R.id.post_more_reply);
        LinearLayout reportView = (LinearLayout) popupwindow_view.findViewById(R.id.hot_more_pop_warning_ll);
        // items.get throws for a position no longer in the list.
        PostItem reply = items.get(position);
        postEdit.setOnClickListener(((LbbsPostViewActivity) context).new EditReplyMenuListener(reply, popupWindow));
        postDelete.setOnClickListener(((LbbsPostViewActivity) context).new DeleteReplyMenuListener(reply, popupWindow));

        reportView.setOnClickListener(new ReportClickListener(reply));
        postReply.setOnClickListener(new ReplyClickListener(reply));

        String udid = AppPrefs.getInstance().getUdid();

        String userName = AppPrefs.getInstance().getUserName();
        // Only a null user name hides edit and delete here; an empty one goes to the else branch.
        if (userName == null) {
            postDelete.setVisibility(View.GONE);
            postEdit.setVisibility(View.GONE);
        } else {
            // Delete shows for editable replies and for the current device's own replies; in that
            // branch edit keeps the visibility from the layout.
            if (reply.canEdit || reply.uid.equals(udid)) {
                postDelete.setVisibility(View.VISIBLE);
            } else {
                if (reply.canDelete) {
                    postDelete.setVisibility(View.VISIBLE);
                } else {
                    postDelete.setVisibility(View.GONE);
                }
                postEdit.setVisibility(View.GONE);
            }
        }

        // The label switches to "已举报" when cached or item state says the reply was reported.
        PostItem tmpPost = stateById.get(reply.id);
        if (tmpPost != null) {
            if (tmpPost.reported) {
                reportText.setText("已举报");
            }
        } else {
            if (reply.reported) {
                reportText.setText("已举报");
            }
        }
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches are delivered to the interceptor set below, which dismisses the popup.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.hot_more_pop_bg));
        popupWindow.update();
        popupWindow.setTouchInterceptor(new PopupDismissTouchListener(this));

        int[] location = new int[2];
        holder.imageLayout.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
        // The popup's x is the anchor's window x minus popupWindow.getWidth(), and its y is the
        // anchor's window y.
        popupWindow.showAtLocation(holder.imageLayout, Gravity.NO_GRAVITY, location[0] - popupWindow.getWidth(), location[1]);
    }


    /**
     * Sends a favorite (op 0) or report (op 1) for a reply, returning early when the cached or
     * item state shows it was already done.
     */
    public void sendReport(PostItem reply, int op, String content) {

        String post_id = reply.id;
        String owner_uid = reply.uid;

        String uid = AppPrefs.getInstance().getUdid();
        String sid = AppPrefs.getInstance().getSid();

        boolean alreadyDone = false;
        // For op 0 the collected flag decides; for op 1 the reported flag does.
        if (op == 0) {//收藏
            PostItem tmpPost = stateById.get(reply.id);
            if (tmpPost != null) {
                alreadyDone = tmpPost.collected;
            } else {
                alreadyDone = reply.collected;
            }

            if (alreadyDone) { //已经收藏过

                return;
            }
        } else if (op == 1) { //举报回复

            PostItem tmpPost = stateById.get(reply.id);
            if (tmpPost != null) {
                alreadyDone = tmpPost.reported;
            } else {
                alreadyDone = reply.reported;
            }

            if (alreadyDone) { //已经举报过

                return;
            }
        }

        // Any op other than 0 or 1 skips both checks and is sent as is.
        ApacheHttpRequest request = new ApacheHttpRequest();
        RequestParams params = new RequestParams();
        params.addParams("post_id", post_id, "uid", uid, "owner_uid", owner_uid,
                "op", op, "reason", content, "act_kind", 2);

        String url = ImageUrls.getUrl(context, R.string.bbs_act_add);
        // CollectReportCallback gets the op so it can tell which result it is handling.
        request.send(HttpRequest.HttpMethod.POST, url, params, new CollectReportCallback(this, op, reply));
    }


    /**
     * Shows a list of report reasons; picking one sends a report (op 1) with that reason text.
     */
    public void showReportDialog(PostItem reply) {


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("举报原因");
        // The chosen index picks the text sent, so "广告" at index 1 is sent as the reason.
        final String[] listItems = new String[]{"色情", "广告", "诈骗", "侵权", "其他"};
        //设置列表项信息
        builder.setItems(listItems, new ReportReasonClickListener(this, reply, listItems));
        AlertDialog dlg = builder.create();

        dlg.show();
    }
};
