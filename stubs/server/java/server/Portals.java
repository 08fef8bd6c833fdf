// Part of the stand-in for the app's server (see AppServer): what the portals in a text open (a
// post's preview card, a circle — 云通讯录 — with its join requests) and the pictures a user has
// uploaded (the 云图库 of the picture box).
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Portals {

    static void register(AppServer server) {
        Store store = server.store();
        server.route("post_info_preview", r -> postPreview(store, r));
        server.route("circle_info_flag", r -> circle(store, r));
        server.route("join_circle", r -> joinCircle(store, r));
        server.route("user_imgs", r -> userImages(store, r));
    }

    /** post_id → the post's card: subject, the start of its text, writer, channel, counts, first picture, voice */
    static Object postPreview(Store store, Request r) {
        synchronized (store) {
            Map<String, Object> post = Posts.post(store, r.get("post_id"));
            if (post == null) {
                return AppServer.result(false, "帖子不存在");
            }
            String content = String.valueOf(post.get("content"));
            List<String> images = Posts.images(post);
            Object audio = post.get("audio_id");
            Map<String, Object> answer = AppServer.result(true, "");
            for (String key : new String[]{"subject", "kind_id", "bbs_kind", "reply_num", "subr_num", "tx_id", "uid", "user_name"}) {
                answer.put(key, post.get(key));
            }
            answer.put("simple", content.length() > 30 ? content.substring(0, 30) + "..." : content);
            answer.put("img_id", images.isEmpty() ? "0" : images.get(0));
            answer.put("xid", audio == null ? "0" : audio);
            answer.put("xlen", audio == null ? 0 : Posts.number(post.get("audio_len")));
            answer.put("xkind", audio == null ? "" : "audio");
            return answer;
        }
    }

    /** uid, cid → the circle (name, desc, creator's uid, name and avatar, logo) and the asker's flag:
     *  2 the creator, 1 a member, -1 neither (a request may be waiting) */
    static Object circle(Store store, Request r) {
        synchronized (store) {
            Map<String, Object> circle = Replies.find(store, "circles", "cid", r.get("cid"));
            if (circle == null) {
                return AppServer.result(false, "通讯录不存在");
            }
            Map<String, Object> creator = Replies.user(store, String.valueOf(circle.get("uid")));
            Map<String, Object> answer = AppServer.result(true, "");
            answer.put("name", circle.get("name"));
            answer.put("desc", circle.get("desc"));
            answer.put("uid", circle.get("uid"));
            answer.put("user_name", creator.get("user_name"));
            answer.put("tx_id", creator.get("tx_id"));
            answer.put("img_id", circle.get("img_id"));
            String state = memberState(store, circle, r.get("uid"));
            answer.put("flag", "creator".equals(state) ? 2 : "member".equals(state) ? 1 : -1);
            return answer;
        }
    }

    /** uid, cid → a join request that waits for the creator; refused for a member or a second request */
    static Object joinCircle(Store store, Request r) {
        synchronized (store) {
            Map<String, Object> circle = Replies.find(store, "circles", "cid", r.get("cid"));
            String uid = r.get("uid");
            if (circle == null) {
                return AppServer.result(false, "通讯录不存在");
            }
            if (uid == null || uid.isEmpty() || "null".equals(uid)) {
                return AppServer.result(false, "请先登录");
            }
            String state = memberState(store, circle, uid);
            if (state != null) {
                return AppServer.result(false, "pending".equals(state) ? "已经申请过，请等待审核" : "已经是通讯录成员");
            }
            store.table("circle_members").add(Posts.row("cid", circle.get("cid"), "uid", uid, "state", "pending",
                    "save_time", Replies.now()));
            return AppServer.result(true, "申请已发送");
        }
    }

    static String memberState(Store store, Map<String, Object> circle, String uid) {
        if (String.valueOf(circle.get("uid")).equals(uid)) {
            return "creator";
        }
        for (Map<String, Object> row : store.table("circle_members")) {
            if (row.get("cid").equals(circle.get("cid")) && String.valueOf(row.get("uid")).equals(uid)) {
                return (String) row.get("state");
            }
        }
        return null;
    }

    /** uid, begin, plen → one page of the pictures that user uploaded, newest first: [{id, time}] */
    static Object userImages(Store store, Request r) {
        synchronized (store) {
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> image : store.table("images")) {
                if (r.get("uid") != null && r.get("uid").equals(image.get("uid"))) {
                    mine.add(image);
                }
            }
            mine.sort((a, b) -> Long.compare(Posts.number(b.get("time")), Posts.number(a.get("time"))));
            int begin = r.getInt("begin", 0);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> image : mine.subList(Math.min(begin, mine.size()), Math.min(begin + r.getInt("plen", 20), mine.size()))) {
                list.add(Posts.row("id", image.get("id"), "time", Posts.number(image.get("time"))));
            }
            if (list.isEmpty()) {
                Map<String, Object> none = AppServer.result(false, "没有更多了");
                none.put("not_have", true);
                return none;
            }
            return Posts.ok("list", list);
        }
    }
}
