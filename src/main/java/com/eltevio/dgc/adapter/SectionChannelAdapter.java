/*
 * Drives the channel screen's list. Position 0 is a header row holding six shortcut entries,
 * unread badges and an empty-state panel, and positions 1..n map to pindaoList entries shifted
 * down by one. Each channel row is a horizontal scroll view whose swipe reveals a delete panel:
 * ChannelItemTouchListener snaps it and records the rows it opens, and resetScrollPositions closes
 * them. While a channel is bound, fresh data for it in pindaoInfoMap overrides the list entry, is
 * written back into that entry and saved through the fragment, and is then removed from the map;
 * once the map is empty the fragment's cacheAndUpload runs. The listener classes in this package
 * read context, pindaoList, headerIds and the badge views directly.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.entity.event.PindaoListEvent;
import com.eltevio.dgc.fragment.SectionFragment;
import com.eltevio.dgc.util.DrawableUtil;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.ixmerel.tools.bitmap.ImageLoader;
import com.ixmerel.tools.util.DebugLog;
import com.ixmerel.tools.utils.ScreenUtils;

import de.greenrobot.event.EventBus;

import selnotia.imgtop.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频道适配器
 */
public class SectionChannelAdapter extends BaseAdapter {
    /**
     * View types must lie in 0..getViewTypeCount()-1, which is why they are 0 and 1 and the count
     * is 2.
     */
    private final int typeHeader = 0;
    private final int typeChannel = 1;
    //头部观图中相关ID
    int[] headerIds = {R.id.section_header_post, R.id.section_header_atme, R.id.section_header_chat, R.id.section_header_recommend,
            R.id.section_header_channel, R.id.section_header_life};
    //打开的频道的scrollView列表
    List<View> openedScrollViews = new ArrayList<>();

    /**
     * Both badge views are captured when the header row is inflated and are null until then, which
     * updateRemindViews checks.
     */
    TextView inboxRemindView; //收件箱红点提示
    TextView chatRemindView; //聊天红点提示

    //中间范围是否显示
    private boolean headCenterVisible = true;

    /**
     * Owned by the adapter: setPindaoList copies into it, deletions remove from it, and the click
     * listeners pass this same list as an intent extra.
     */
    List<PindaoInfo> pindaoList;

    /**
     * One listener serves all six header entries; it finds which one was clicked by matching the
     * view id against headerIds.
     */
    private View.OnClickListener headerClickListener = new SectionHeaderClickListener(this);
    private ImageLoader imageLoader;
    Context context;
    private SectionFragment fragment;
    private View headerView;
    /**
     * Fresh channel data keyed by channel id; binding consumes each entry once and removes it.
     */
    private HashMap<String, PindaoInfo> pindaoInfoMap;

    public SectionChannelAdapter(SectionFragment fragment, Context context, View headerView) {
        this.context = context;
        this.fragment = fragment;
        this.headerView = headerView;
        pindaoList = new ArrayList<>();
        imageLoader = new ImageLoader(context);
    }

    /**
     * Shows the inbox badge when the feed count is set and not "0". Shows the chat badge when
     * either the new-message count or the freq count is set and not "0"; its text is
     * getAllChartUdid, with -1 shown as "0", so 3 displays "3". Hidden badges also have their text
     * cleared.
     */
    public void updateRemindViews() {
        AppPrefs instance = AppPrefs.getInstance();

        //收件箱
        if (inboxRemindView != null) {
            if (instance.getFeedCnt() != null && !instance.getFeedCnt().equals("0")) {
                inboxRemindView.setVisibility(View.VISIBLE);
            } else {
                inboxRemindView.setVisibility(View.GONE);
                inboxRemindView.setText("");
            }
        }

        //聊天
        if (chatRemindView != null) {
            // && binds tighter than ||, so this reads as (umsgNew set and not "0") or (freqCnt set
            // and not "0").
            if ((instance.getUmsgNew() != null && !instance.getUmsgNew().equals("0")) ||
                    (instance.getFreqCnt() != null) && !instance.getFreqCnt().equals("0")) {
                String freqCnt = instance.getAllChartUdid() == -1 ? "0" : instance.getAllChartUdid() + "";
                chatRemindView.setText(freqCnt);
                chatRemindView.setVisibility(View.VISIBLE);
            } else {
                chatRemindView.setVisibility(View.GONE);
                chatRemindView.setText("");
            }
        }
    }

    /**
     * A null argument just empties the list; otherwise the entries are copied in, and the view
     * refreshes either way.
     */
    public void setPindaoList(List<PindaoInfo> pindaoList) {
        this.pindaoList.clear();
        if (pindaoList != null) {
            this.pindaoList.addAll(pindaoList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra row for the header, so an empty channel list still yields the header with its
        // empty-state panel.
        return pindaoList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The header row has no data item; channel rows shift the index down by one.
        return position == 0 ? null : pindaoList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? typeHeader : typeChannel;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder headerViewHolder = null;
        ChannelViewHolder channelViewHolder = null;
        if (convertView == null) {
            // Header inflation also wires the shortcut entries, captures the badge views and
            // refreshes them right away; channel inflation caches the row's views.
            switch (getItemViewType(position)) {
                case typeHeader:
                    convertView = LayoutInflater.from(context).inflate(R.layout.fragment_section_header, parent, false);
                    headerViewHolder = new HeaderViewHolder();
                    for (int i = 0; i < headerIds.length; i++) {
                        // Holder slot i matches headerIds[i], which the header click listener
                        // relies on to pick the activity.
                        headerViewHolder.headerLayouts[i] = (LinearLayout) convertView.findViewById(headerIds[i]);
                        headerViewHolder.headerLayouts[i].setOnClickListener(headerClickListener);
                    }
                    headerViewHolder.headCenter = (LinearLayout) convertView.findViewById(R.id.section_head_center_ll);

                    //频道数为0时的界面
                    headerViewHolder.zeroLayout = (LinearLayout) convertView.findViewById(R.id.section_channel_zero_ll);
                    headerViewHolder.zeroButton = (Button) convertView.findViewById(R.id.section_channel_zero_btn);
                    // Starts hidden; the bind step below decides whether the empty state applies.
                    headerViewHolder.zeroLayout.setVisibility(View.GONE);

                    inboxRemindView = (TextView) convertView.findViewById(R.id.indox_remind);
                    chatRemindView = (TextView) convertView.findViewById(R.id.chat_remind);
                    updateRemindViews();

                    convertView.setTag(headerViewHolder);
                    break;
                case typeChannel:
                    convertView = LayoutInflater.from(context).inflate(R.layout.section_channel_item, parent, false);
                    channelViewHolder = new ChannelViewHolder();
                    channelViewHolder.scrollView = (HorizontalScrollView) convertView.findViewById(R.id.channel_hsv);
                    channelViewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.channel_item_content_rl);
                    // The content part is sized to the full screen width, so the delete panel
                    // beside it in the scroll view starts past the visible edge and shows only
                    // after a swipe.
                    channelViewHolder.contentLayout.getLayoutParams().width = ScreenUtils.getScreenWidth(context);
                    channelViewHolder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.section_channel_delete_ll);
                    channelViewHolder.logoView = (ImageView) convertView.findViewById(R.id.section_channel_item_logo);
                    channelViewHolder.titleView = (TextView) convertView.findViewById(R.id.section_channel_item_title);
                    channelViewHolder.followNumView = (TextView) convertView.findViewById(R.id.section_channel_item_follow_num_tv);
                    channelViewHolder.todayNumView = (TextView) convertView.findViewById(R.id.section_channel_item_today_num_tv);
                    channelViewHolder.descView = (TextView) convertView.findViewById(R.id.section_channel_item_desc_tv);
                    channelViewHolder.todayNewsLayout = (LinearLayout) convertView.findViewById(R.id.section_channel_item_today_news_ll);
                    channelViewHolder.todayNewsLayout.setVisibility(View.GONE);
                    channelViewHolder.todayNewsNumView = (TextView) convertView.findViewById(R.id.section_channel_item_today_news_num_tv);
                    convertView.setTag(channelViewHolder);
                    break;
            }
        } else {
            // Because getItemViewType is implemented, a recycled view has the same type as the
            // position, so the tag cast matches.
            switch (getItemViewType(position)) {
                case typeHeader:
                    headerViewHolder = (HeaderViewHolder) convertView.getTag();
                    break;
                case typeChannel:
                    channelViewHolder = (ChannelViewHolder) convertView.getTag();
                    break;

            }
        }
        switch (getItemViewType(position)) {
            case typeHeader:
                // The holder is assigned on both the inflate and the reuse path, so this check
                // passes on every header bind.
                if (headerViewHolder != null) {
                    int visibleCenter = isHeadCenterVisible() ? View.VISIBLE : View.GONE;
                    headerViewHolder.headCenter.setVisibility(visibleCenter);

                    //如果频道数量为0，显示公共部落的进入界面
                    if (pindaoList.size() == 0) {
                        headerView.setVisibility(View.GONE);
                        headerViewHolder.zeroLayout.setVisibility(View.VISIBLE);
                        convertView.findViewById(R.id.section_channel_zero_hint_iv).setBackgroundDrawable(DrawableUtil.getDrawable("oc_section_zero_hint_ico"));
                        headerViewHolder.zeroButton.setBackgroundDrawable(DrawableUtil.getDrawable("oc_common_btn_selector"));
                        headerViewHolder.zeroButton.setOnClickListener(new PublicSectionClickListener(this));
                    } else {
                        headerView.setVisibility(View.VISIBLE);
                        headerView.setOnClickListener(new HeaderOpenClickListener(this));
                        headerViewHolder.zeroLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case typeChannel:
                // Channel rows read pindaoList at position - 1 because position 0 is the header.
                final PindaoInfo pindaoInfo = pindaoList.get(position - 1);
                // The fallback title is used only for display and is never written into the item.
                String title = "未命名频道";
                if (pindaoInfo.getTitle() != null) {
                    title = pindaoInfo.getTitle();

                }
                // An empty or null image id is stored as "0", which the logo step below treats as
                // having no image and shows the built-in logo for.
                if (TextUtils.isEmpty(pindaoInfo.getImg_id()) || pindaoInfo.getImg_id() == null) {
                    pindaoInfo.setImg_id("0");
                }
                String imgId = pindaoInfo.getImg_id();

                // A missing user count, post count or description is also written back into the
                // item as "0" or "", so later readers of the item see non-null values.
                String userNum = "0";
                if (pindaoInfo.getUser_num() != null) {
                    userNum = pindaoInfo.getUser_num();
                } else {
                    pindaoInfo.setUser_num("0");
                }
                String postNum = "0";
                if (pindaoInfo.getPost_num() != null) {
                    postNum = pindaoInfo.getPost_num();
                } else {
                    pindaoInfo.setPost_num("0");
                }
                String desc = "";
                if (pindaoInfo.getDesc() != null) {
                    desc = pindaoInfo.getDesc();
                } else {
                    pindaoInfo.setDesc("");
                }

                // Unlike the fields above, cur_post_num gets no default and may stay null.
                String cur_post_num = pindaoInfo.getCur_post_num();
                // Only non-null fresh fields replace the current values. The description comes
                // first from the last post's subject, then from a non-empty fresh description.
                // cur_post_num is taken as is, even when null.
                if (pindaoInfoMap != null && pindaoInfoMap.get(pindaoInfo.getId()) != null) {
                    PindaoInfo tempInfo = pindaoInfoMap.get(pindaoInfo.getId());
                    if (tempInfo.getTitle() != null) {
                        title = tempInfo.getTitle();
                    }
                    if (tempInfo.getImg_id() != null) {
                        imgId = tempInfo.getImg_id();
                    }
                    if (tempInfo.getUser_num() != null) {
                        userNum = tempInfo.getUser_num();
                    }
                    if (tempInfo.getPost_num() != null) {
                        postNum = tempInfo.getPost_num();
                    }
                    if (tempInfo.getLast_post() != null && !tempInfo.getLast_post().equals("")) {
                        try {
                            // For last_post {"subject":"Hi"} the description becomes "Hi"; bad
                            // JSON or a missing "subject" key is logged and the earlier
                            // description stays.
                            JSONObject object = new JSONObject(tempInfo.getLast_post());
                            desc = object.getString("subject");
                        } catch (JSONException e) {
                            DebugLog.log(e + "");
                        }
                    } else if (tempInfo.getDesc() != null && !tempInfo.getDesc().equals("")) {
                        desc = tempInfo.getDesc();
                    }
                    cur_post_num = tempInfo.getCur_post_num();

                    // The merged values go back into the list entry, with kind set to
                    // "huashuo_pd", so later binds and the click intent carry them after the map
                    // entry is gone.
                    pindaoInfo.setImg_id(imgId);
                    pindaoInfo.setKind("huashuo_pd");
                    pindaoInfo.setTitle(title);
                    pindaoInfo.setUser_num(userNum);
                    pindaoInfo.setPost_num(postNum);
                    pindaoInfo.setDesc(desc);
                    pindaoInfo.setCur_post_num(cur_post_num);

                    DebugLog.log("id:" + pindaoInfo.getId() + ":" + tempInfo.isCan_post());
                    pindaoInfo.setCan_post(tempInfo.isCan_post());
                    // The fragment is handed the merged entry to store.
                    fragment.updateDb(pindaoInfo);

                    // Removing the entry makes each update apply once; cacheAndUpload runs only
                    // when a bind removes the last entry, so it waits until every channel in the
                    // map has been shown.
                    pindaoInfoMap.remove(pindaoInfo.getId());
                    if (pindaoInfoMap.size() == 0) {
                        fragment.cacheAndUpload();
                    }
                }
                channelViewHolder.titleView.setText(title + "");
                channelViewHolder.followNumView.setText(userNum + "");
                channelViewHolder.todayNumView.setText(postNum + "");
                channelViewHolder.descView.setText(desc + "");
                // The today badge needs a count other than null or "0"; "5" shows as "今天:5话题".
                if (cur_post_num != null && !cur_post_num.equals("0")) {
                    channelViewHolder.todayNewsNumView.setText("今天:" + cur_post_num + "话题");
                    channelViewHolder.todayNewsLayout.setBackgroundDrawable(DrawableUtil.getDrawable("oc_section_pd_today_news_ico"));
                    channelViewHolder.todayNewsLayout.setVisibility(View.VISIBLE);
                } else {
                    channelViewHolder.todayNewsLayout.setVisibility(View.GONE);
                }

                // "0" marks a missing image, set at the defaulting step above, and falls back to
                // the built-in section_channel_logo.
                if (imgId != null && !imgId.equals("0")) {
                    String imgUrl = ImageUrls.getUrl(context, R.string.comm_cut_img_url, imgId);
                    imageLoader.display(channelViewHolder.logoView, imgUrl);
                } else {
                    channelViewHolder.logoView.setImageDrawable(context.getResources().getDrawable(R.drawable.section_channel_logo));
                }
                if (convertView != null) {
                    // Attached to the row root on each bind, so the snap logic reads this row's
                    // holder from its tag.
                    convertView.setOnTouchListener(new ChannelItemTouchListener(this));
                }

                // Captures the list index, which stays correct because each deletion calls
                // notifyDataSetChanged and rebinds every row with fresh indices.
                channelViewHolder.deleteLayout.setOnClickListener(new DeleteChannelListener(position - 1));

                // A recycled row may carry the previous channel's swipe offset, so it is closed at
                // once without animation.
                if (channelViewHolder.scrollView.getScrollX() != 0) {
                    channelViewHolder.scrollView.scrollTo(0, 0);
                }

                //点击进入频道
                channelViewHolder.contentLayout.setOnClickListener(new SectionMainClickListener(this, pindaoInfo));
                break;


        }
        return convertView;
    }

    /**
     * Rebinds the list so the header row applies the new visibility.
     */
    public void setHeadCenterVisible(boolean headCenterVisible) {
        this.headCenterVisible = headCenterVisible;
        notifyDataSetChanged();
    }

    public boolean isHeadCenterVisible() {
        return headCenterVisible;
    }

    class HeaderViewHolder {
        /**
         * Sized from headerIds so that slot i lines up with headerIds[i].
         */
        LinearLayout[] headerLayouts = new LinearLayout[headerIds.length];
        LinearLayout headCenter;

        LinearLayout zeroLayout;
        Button zeroButton;
    }

    class ChannelViewHolder {
        HorizontalScrollView scrollView;
        RelativeLayout contentLayout;
        LinearLayout deleteLayout;

        ImageView logoView;
        TextView titleView;
        TextView followNumView;
        TextView todayNumView;
        LinearLayout todayNewsLayout;//今日动态的布局
        TextView todayNewsNumView;//今日动态的数量
        TextView descView;

    }

    /**
     * Removes one channel by its index in pindaoList. It does nothing but show a toast when the
     * stored network status is "UnKnown" or "No". Otherwise the fragment saves the item, the item
     * is removed, the view refreshes, and a copy of the remaining list is posted as
     * "pin_dao_upload", so subscribers get a snapshot unaffected by later edits.
     */
    private class DeleteChannelListener implements View.OnClickListener {
        private int position;

        private DeleteChannelListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (AppPrefs.getInstance().getNetStatus().equals("UnKnown") || AppPrefs.getInstance().getNetStatus().equals("No")) {
                Toast.makeText(context, "无法连接到网络，请先连接网络", Toast.LENGTH_SHORT).show();
                return;
            }
            fragment.saveItem(pindaoList.get(position));
            pindaoList.remove(position);
            List<PindaoInfo> pindaoInfos = new ArrayList<>();
            pindaoInfos.addAll(pindaoList);
            notifyDataSetChanged();
            EventBus.getDefault().post(new PindaoListEvent("pin_dao_upload", pindaoInfos));
        }
    }

    /**
     * Smoothly scrolls every recorded open row closed, forgets them and rebinds; it returns false
     * in every case.
     */
    public boolean resetScrollPositions() {
        if (openedScrollViews != null && openedScrollViews.size() > 0) {
            for (int i = 0; i < openedScrollViews.size(); i++) {
                HorizontalScrollView horizontalScrollView = (HorizontalScrollView) openedScrollViews.get(i);
                horizontalScrollView.smoothScrollTo(0, 0);
            }
            openedScrollViews.clear();
            notifyDataSetChanged();
        }
        return false;
    }

    /**
     * 设置用于更新频道信息的Map
     */
    public void setPindaoInfoMap(HashMap<String, PindaoInfo> pindaoInfoMap) {
        // The map is kept by reference, and binding removes entries from it, so the caller's map
        // shrinks as channels are shown.
        this.pindaoInfoMap = pindaoInfoMap;
        notifyDataSetChanged();
    }
}
