/*
 * Manages liking and unliking one post from a LikeView. The caller supplies praisedMap, which is
 * keyed by post id, and may share it. refreshPraiseState draws the liked state and count from that
 * map and from the post. togglePraise sends an add or delete request depending on the map, and
 * PraiseCallback applies the result. The idle flag allows only one request at a time per helper.
 */
package com.eltevio.dgc.actions;

import android.content.Context;
import android.widget.Toast;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.entity.ActFlag;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.eltevio.dgc.view.contract.LikeView;
import com.eltevio.dgc.util.http.HttpRequestManager;
import com.eltevio.dgc.util.prefs.AppPrefs;

import selnotia.imgtop.R;

import java.util.LinkedHashMap;

/**
 * Class to manage the logic of praising a post
 */
public class PraiseHelper {
    Context context;
    LikeView view;
    PostsSimpleInfo post;
    /**
     * Only entries with isPraise true count as liked; a missing entry means not liked.
     */
    LinkedHashMap<String,ActFlag> praisedMap;

    public PraiseHelper(Context p, LikeView v, PostsSimpleInfo info, LinkedHashMap<String,ActFlag>map) {
        context = p;
        view= v;
        post = info;
        praisedMap = map;
    }

    /**
     * Set to false while a request is pending; PraiseCallback sets it back to true.
     */
    boolean idle = true;

    public void refreshPraiseState() {
        ActFlag flag = praisedMap.get(post.getPost_id());
        if(flag != null) {
            view.setLiked(flag.isPraise());
        }else{
            view.setLiked(false);
        }
        view.setCount(post.getPraise_num());
    }
    public void togglePraise() {

        // Network status that is unset or "No" blocks the request before idle is touched, so the
        // lock is not left set.
        if (AppPrefs.getInstance().getNetStatus() == null || AppPrefs.getInstance().getNetStatus().equals("No")) {
            Toast.makeText(context, "无网络链接", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!idle) {
            Toast.makeText(context, "正在请求中，请稍候", Toast.LENGTH_SHORT).show();
            return;
        }

        // Taken before sending so quick repeated taps get the "please wait" message.
        idle = false;

        ActFlag flag = praisedMap.get(post.getPost_id());

        String url;
        // An existing liked flag sends the delete request; otherwise the add request is sent.
        if (flag != null && flag.isPraise()) {
            url = ImageUrls.getUrl(context,R.string.bbs_praise_del);
        } else {
            url = ImageUrls.getUrl(context,R.string.bbs_praise_add);
        }
        HttpRequestManager manager = new HttpRequestManager(new PraiseCallback(this));
        manager.postRequest(url, true, "support_id", post.getPost_id(), "be_praised_uid", post.getUid(),
                "praise_uid", AppPrefs.getInstance().getUdid(), "praise_kind", 1);
    }

}
