// Part of the stand-in for the app's server (see AppServer): a new post (new_post_plus), written by the
// new-post screen, 发帖 and the picture post. The author is the one whose session the request carries; the
// post joins the store that the lists, the channel page and the post page read.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Posting {

    static void register(AppServer server) {
        Store store = server.store();
        server.route("new_post_plus", r -> newPost(store, r));
    }

    /**
     * subject, kind_id, content (uploaded pictures tagged [img:id]), xid, xlen, gps_lng, gps_lat, addr, nm_post
     * (yes: anonymous) → ret, post_id. An empty subject, or a post without text, picture and voice, is refused.
     */
    static Object newPost(Store store, Request r) {
        synchronized (store) {
            String uid = Accounts.sessionUdid(store, r);
            if (uid == null) {
                return AppServer.result(false, "请先登录");
            }
            String subject = r.get("subject") == null ? "" : r.get("subject").trim();
            if (subject.isEmpty()) {
                return AppServer.result(false, "标题不能为空");
            }
            long xlen = r.get("xlen") == null || r.get("xlen").isEmpty() ? 0 : Long.parseLong(r.get("xlen"));
            boolean audio = xlen > 0 && r.get("xid") != null && !"0".equals(r.get("xid")) && !"null".equals(r.get("xid"));
            List<String> images = new ArrayList<>();
            String content = Replies.takeImages(store, r.get("content") == null ? "" : r.get("content"), images);
            if (!audio && content.trim().isEmpty() && images.isEmpty()) {
                return AppServer.result(false, "内容不能为空");
            }
            Map<String, String> sizes = new LinkedHashMap<>();
            for (String id : images) {
                Map<String, Object> image = Replies.find(store, "images", "id", id);
                sizes.put("w" + id, String.valueOf(image.get("w")));
                sizes.put("h" + id, String.valueOf(image.get("h")));
            }
            Map<String, Object> channel = Replies.find(store, "channels", "kind_id", r.get("kind_id"));
            Map<String, Object> author = Replies.user(store, uid);
            boolean anonymous = "yes".equals(r.get("nm_post"));
            Map<String, Object> post = Posts.row("post_id", store.nextId(), "kind_id", r.get("kind_id"),
                    "bbs_kind", channel == null ? null : channel.get("kind"), "uid", uid,
                    "user_name", anonymous ? "匿名" : author.get("user_name"), "tx_id", anonymous ? "0" : author.get("tx_id"),
                    "nm_post", anonymous, "subject", subject, "content", content, "img_list", images.isEmpty() ? null : images,
                    "img_wh", sizes, "audio_id", audio ? r.get("xid") : null, "audio_len", audio ? xlen : 0L,
                    "post_flag", 0L, "praise_num", 0L, "read_num", 0L, "reply_num", 0L, "subr_num", 0L,
                    "create_time", Replies.now(), "gps_lng", number(r.get("gps_lng")), "gps_lat", number(r.get("gps_lat")),
                    "loc_addr", r.get("addr"));
            store.table("posts").add(post);
            Map<String, Object> answer = AppServer.result(true, "发表成功");
            answer.put("post_id", post.get("post_id"));
            return answer;
        }
    }

    static double number(String value) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
