// Part of the stand-in for the app's server (see AppServer): one post's page. The post's detail (each
// view is a visit), the viewer's praise and collect state, the praisers and visitors; the floors
// (replies) with their sub-replies, paged old-first or new-first; a new reply, a sub-reply, editing
// and deleting them (the author's own; a floor also by the post's author); praise and report of a
// floor; deleting a favourite; editing and deleting a post (the author's own). A reply raises the
// post's reply_num and reply_time in the same store the lists read; the post's praises and collects
// are the praises/acts rows the lists flag.
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Replies {

    static void register(AppServer server) {
        Store store = server.store();
        server.route("bbs_post_view", r -> view(store, r));
        server.route("bbs_post_status", r -> status(store, r));
        server.route("bbs_post_praisers", r -> praisers(store, r));
        server.route("bbs_post_visitors", r -> visitors(store, r));
        server.route("bbs_post_replies", r -> replies(store, r));
        server.route("bbs_reply_add", r -> addReply(store, r));
        server.route("bbs_sub_reply_add", r -> addSubReply(store, r));
        server.route("del_sub_reply", r -> deleteSubReply(store, r));
        server.route("bbs_reply_edit", r -> editReply(store, r));
        server.route("bbs_reply_del", r -> deleteReply(store, r));
        server.route("bbs_post_del", r -> deletePost(store, r));
        server.route("edit_post_plus", r -> editPost(store, r));
        server.route("bbs_act_del", r -> deleteAct(store, r));
        // praise_kind 2 / act_kind 2 are a floor's; the rest stay the post handlers'
        server.route("bbs_praise_add", r -> "2".equals(r.get("praise_kind")) ? praiseReply(store, r, true) : Posts.praise(store, r, true));
        server.route("bbs_praise_del", r -> "2".equals(r.get("praise_kind")) ? praiseReply(store, r, false) : Posts.praise(store, r, false));
        server.route("bbs_act_add", r -> "2".equals(r.get("act_kind")) ? reportReply(store, r) : Posts.act(store, r));
    }

    /** post_id[, uid, user_name, tx_id of the viewer] → the post with its channel; the view is counted and kept as a visit */
    static Object view(Store store, Request r) {
        synchronized (store) {
            Map<String, Object> post = Posts.post(store, r.get("post_id"));
            if (post == null) {
                return AppServer.result(false, "帖子不存在");
            }
            post.put("read_num", Posts.number(post.get("read_num")) + 1);
            String uid = r.get("uid");
            if (uid != null && !uid.isEmpty() && !"null".equals(uid)) {
                store.table("visits").removeIf(v -> post.get("post_id").equals(v.get("post_id")) && uid.equals(v.get("uid")));
                store.table("visits").add(Posts.row("post_id", post.get("post_id"), "uid", uid, "name", r.get("user_name"),
                        "tx_id", r.get("tx_id"), "save_time", now()));
            }
            Map<String, Object> answer = AppServer.result(true, "");
            answer.putAll(post);
            for (Map<String, Object> channel : store.table("channels")) {
                if (String.valueOf(channel.get("kind_id")).equals(String.valueOf(post.get("kind_id")))) {
                    answer.put("kind_desc", channel.get("desc"));
                    answer.put("kind_img_id", channel.get("img_id"));
                }
            }
            return answer;
        }
    }

    /** post_id, uid → whether that user praised and collected the post */
    static Object status(Store store, Request r) {
        synchronized (store) {
            Map<String, Object> post = Posts.post(store, r.get("post_id"));
            if (post == null) {
                return AppServer.result(false, "帖子不存在");
            }
            String uid = r.get("uid");
            Map<String, Object> answer = AppServer.result(true, "");
            answer.put("isSupport", Posts.has(store, "praises", post.get("post_id"), uid, null));
            answer.put("isCollect", Posts.has(store, "acts", post.get("post_id"), uid, 0L));
            return answer;
        }
    }

    /** post_id[, size] → the users who praised it, the latest first */
    static Object praisers(Store store, Request r) {
        synchronized (store) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> praise : store.table("praises")) {
                if (String.valueOf(praise.get("post_id")).equals(r.get("post_id"))) {
                    Map<String, Object> user = user(store, String.valueOf(praise.get("uid")));
                    list.add(0, Posts.row("uid", praise.get("uid"), "name", user.get("user_name"), "img_id", user.get("tx_id"),
                            "praise_time", String.valueOf(Posts.number(praise.get("time")))));
                }
            }
            int size = r.getInt("size", 0);
            return Posts.ok("list", size > 0 && list.size() > size ? list.subList(0, size) : list);
        }
    }

    /** post_id → its visitors, the latest first */
    static Object visitors(Store store, Request r) {
        synchronized (store) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> visit : store.table("visits")) {
                if (String.valueOf(visit.get("post_id")).equals(r.get("post_id"))) {
                    list.add(visit);
                }
            }
            list.sort(Comparator.comparingLong((Map<String, Object> v) -> Posts.number(v.get("save_time"))).reversed());
            return Posts.ok("list", list);
        }
    }

    /** post_id, uid (the viewer), begin, plen, order (old|new) → one page of floors with their sub-replies */
    static Object replies(Store store, Request r) {
        synchronized (store) {
            Map<String, Object> post = Posts.post(store, r.get("post_id"));
            if (post == null) {
                return AppServer.result(false, "帖子不存在");
            }
            List<Map<String, Object>> floors = floors(store, String.valueOf(post.get("post_id")));
            Comparator<Map<String, Object>> byLayer = Comparator.comparingLong(f -> Posts.number(f.get("layer")));
            floors.sort("new".equals(r.get("order")) ? byLayer.reversed() : byLayer);
            int begin = Math.min(r.getInt("begin", 0), floors.size());
            int end = Math.min(begin + r.getInt("plen", 20), floors.size());
            String viewer = r.get("uid");
            List<Map<String, Object>> page = new ArrayList<>();
            for (Map<String, Object> floor : floors.subList(begin, end)) {
                Map<String, Object> item = new java.util.LinkedHashMap<>(floor);
                Object id = floor.get("reply_id");
                item.put("praised", Posts.has(store, "reply_praises", id, viewer, null));
                item.put("reported", Posts.has(store, "reply_acts", id, viewer, 1L));
                List<Map<String, Object>> subs = new ArrayList<>();
                for (Map<String, Object> sub : store.table("sub_replies")) {
                    if (id.equals(sub.get("reply_id"))) {
                        subs.add(sub);
                    }
                }
                item.put("subs", subs);
                page.add(item);
            }
            Map<String, Object> answer = Posts.ok("list", page);
            answer.put("total", floors.size());
            answer.put("post_uid", post.get("uid"));
            if (page.isEmpty()) {
                answer.put("not_have", true);
            }
            return answer;
        }
    }

    /** post_id, uid, user_name, tx_id, content, xid, xlen, img_id (comma separated) → a new floor */
    static Object addReply(Store store, Request r) {
        synchronized (store) {
            String uid = r.get("uid");
            if (uid == null || uid.isEmpty() || "null".equals(uid)) {
                return AppServer.result(false, "请先登录");
            }
            Map<String, Object> post = Posts.post(store, r.get("post_id"));
            if (post == null) {
                return AppServer.result(false, "帖子不存在");
            }
            String content = r.get("content") == null ? "" : r.get("content").trim();
            long xlen = r.get("xlen") == null || r.get("xlen").isEmpty() ? 0 : Long.parseLong(r.get("xlen"));
            boolean audio = xlen > 0 && r.get("xid") != null && !"0".equals(r.get("xid"));
            List<String> images = new ArrayList<>();
            for (String img : String.valueOf(r.get("img_id")).split(",")) {
                if (!img.isEmpty() && !"null".equals(img) && !"0".equals(img)) {
                    images.add(img);
                }
            }
            if (content.isEmpty() && !audio && images.isEmpty()) {
                return AppServer.result(false, "评论内容不能为空");
            }
            long layer = 0;
            for (Map<String, Object> floor : store.table("replies")) {
                if (post.get("post_id").equals(floor.get("post_id"))) {
                    layer = Math.max(layer, Posts.number(floor.get("layer")));
                }
            }
            long time = now();
            Map<String, Object> floor = Posts.row("reply_id", store.nextId(), "post_id", post.get("post_id"), "uid", uid,
                    "user_name", r.get("user_name"), "tx_id", r.get("tx_id"), "layer", layer + 1, "content", content,
                    "audio_id", audio ? r.get("xid") : null, "audio_len", audio ? xlen : 0, "img_list", images,
                    "praise_num", 0L, "create_time", time);
            store.table("replies").add(floor);
            post.put("reply_num", Posts.number(post.get("reply_num")) + 1);
            post.put("reply_time", time);
            Map<String, Object> answer = AppServer.result(true, "评论成功");
            answer.put("reply_id", floor.get("reply_id"));
            return answer;
        }
    }

    /** reply_id, uid, user_name, content → a sub-reply under that floor */
    static Object addSubReply(Store store, Request r) {
        synchronized (store) {
            String uid = r.get("uid");
            if (uid == null || uid.isEmpty() || "null".equals(uid)) {
                return AppServer.result(false, "请先登录");
            }
            Map<String, Object> floor = find(store, "replies", "reply_id", r.get("reply_id"));
            if (floor == null) {
                return AppServer.result(false, "评论不存在");
            }
            String content = r.get("content") == null ? "" : r.get("content").trim();
            if (content.isEmpty()) {
                return AppServer.result(false, "回复内容不能为空");
            }
            Map<String, Object> sub = Posts.row("sub_id", store.nextId(), "reply_id", floor.get("reply_id"),
                    "post_id", floor.get("post_id"), "uid", uid, "user_name", r.get("user_name"), "content", content,
                    "create_time", now());
            store.table("sub_replies").add(sub);
            Map<String, Object> post = Posts.post(store, String.valueOf(floor.get("post_id")));
            if (post != null) {
                post.put("subr_num", Posts.number(post.get("subr_num")) + 1);
            }
            Map<String, Object> answer = AppServer.result(true, "回复成功");
            answer.put("sub", sub);
            return answer;
        }
    }

    /** sub_id, reply_id, uid → deletes the sub-reply if it is that user's */
    static Object deleteSubReply(Store store, Request r) {
        synchronized (store) {
            Map<String, Object> sub = find(store, "sub_replies", "sub_id", r.get("sub_id"));
            if (sub == null || !String.valueOf(sub.get("reply_id")).equals(r.get("reply_id"))) {
                return AppServer.result(false, "回复不存在");
            }
            if (!String.valueOf(sub.get("uid")).equals(r.get("uid"))) {
                return AppServer.result(false, "只能删除自己的回复");
            }
            store.table("sub_replies").remove(sub);
            Map<String, Object> post = Posts.post(store, String.valueOf(sub.get("post_id")));
            if (post != null) {
                post.put("subr_num", Math.max(0, Posts.number(post.get("subr_num")) - 1));
            }
            return AppServer.result(true, "删除成功");
        }
    }

    /** reply_id, uid, content, xid, xlen → changes the floor if it is that user's */
    static Object editReply(Store store, Request r) {
        synchronized (store) {
            Map<String, Object> floor = find(store, "replies", "reply_id", r.get("reply_id"));
            if (floor == null) {
                return AppServer.result(false, "评论不存在");
            }
            if (!String.valueOf(floor.get("uid")).equals(r.get("uid"))) {
                return AppServer.result(false, "只能修改自己的评论");
            }
            String content = r.get("content") == null ? "" : r.get("content").trim();
            long xlen = r.get("xlen") == null || r.get("xlen").isEmpty() ? 0 : Long.parseLong(r.get("xlen"));
            boolean audio = xlen > 0 && r.get("xid") != null && !"0".equals(r.get("xid"));
            if (content.isEmpty() && !audio) {
                return AppServer.result(false, "评论内容不能为空");
            }
            floor.put("content", content);
            floor.put("audio_id", audio ? r.get("xid") : null);
            floor.put("audio_len", audio ? xlen : 0);
            floor.put("edit_time", now());
            return AppServer.result(true, "修改成功");
        }
    }

    /** reply_id, uid → deletes the floor (and its sub-replies) if it is that user's or the post is */
    static Object deleteReply(Store store, Request r) {
        synchronized (store) {
            Map<String, Object> floor = find(store, "replies", "reply_id", r.get("reply_id"));
            if (floor == null) {
                return AppServer.result(false, "评论不存在");
            }
            Map<String, Object> post = Posts.post(store, String.valueOf(floor.get("post_id")));
            String uid = r.get("uid");
            boolean mine = String.valueOf(floor.get("uid")).equals(uid);
            boolean postIsMine = post != null && String.valueOf(post.get("uid")).equals(uid);
            if (!mine && !postIsMine) {
                return AppServer.result(false, "只能删除自己的评论");
            }
            store.table("replies").remove(floor);
            store.table("sub_replies").removeIf(s -> floor.get("reply_id").equals(s.get("reply_id")));
            if (post != null) {
                post.put("reply_num", Math.max(0, Posts.number(post.get("reply_num")) - 1));
            }
            return AppServer.result(true, "删除成功");
        }
    }

    /** post_id, uid → deletes the post, its floors and their flags, if it is that user's */
    static Object deletePost(Store store, Request r) {
        synchronized (store) {
            Map<String, Object> post = Posts.post(store, r.get("post_id"));
            if (post == null) {
                return AppServer.result(false, "帖子不存在");
            }
            if (!String.valueOf(post.get("uid")).equals(r.get("uid"))) {
                return AppServer.result(false, "只能删除自己的话题");
            }
            Object id = post.get("post_id");
            store.table("posts").remove(post);
            store.table("replies").removeIf(f -> id.equals(f.get("post_id")));
            store.table("sub_replies").removeIf(s -> id.equals(s.get("post_id")));
            store.table("praises").removeIf(p -> id.equals(p.get("post_id")));
            store.table("acts").removeIf(a -> id.equals(a.get("post_id")));
            return AppServer.result(true, "删除成功");
        }
    }

    /** post_id, uid (the one logged in), subject, content, xid, xlen → changes the post if it is that user's;
     *  the pictures tagged [img:id] in the content (uploaded ones) join the post's img_list, the tags leave the text */
    static Object editPost(Store store, Request r) {
        synchronized (store) {
            Map<String, Object> post = Posts.post(store, r.get("post_id"));
            if (post == null) {
                return AppServer.result(false, "帖子不存在");
            }
            if (!String.valueOf(post.get("uid")).equals(r.get("uid"))) {
                return AppServer.result(false, "只能修改自己的话题");
            }
            String subject = r.get("subject") == null ? "" : r.get("subject").trim();
            if (subject.length() < 2) {
                return AppServer.result(false, "标题太短");
            }
            long xlen = r.get("xlen") == null || r.get("xlen").isEmpty() ? 0 : Long.parseLong(r.get("xlen"));
            boolean audio = xlen > 0 && r.get("xid") != null && !"0".equals(r.get("xid")) && !"null".equals(r.get("xid"));
            String content = r.get("content") == null ? "" : r.get("content");
            List<String> images = new ArrayList<>(Posts.images(post));
            content = takeImages(store, content, images);
            if (!audio && content.trim().isEmpty() && images.isEmpty()) {
                return AppServer.result(false, "内容不能为空");
            }
            post.put("subject", subject);
            post.put("content", content);
            post.put("img_list", images.isEmpty() ? null : images);
            post.put("audio_id", audio ? r.get("xid") : null);
            post.put("audio_len", audio ? xlen : 0);
            post.put("edit_time", now());
            return AppServer.result(true, "修改成功");
        }
    }

    /** the pictures tagged [img:id] in the text that the store holds join images; their tags leave the text */
    static String takeImages(Store store, String content, List<String> images) {
        Matcher tag = Pattern.compile("\\[img:(\\w+)\\]").matcher(content);
        StringBuffer text = new StringBuffer();
        while (tag.find()) {
            boolean held = false;
            for (Map<String, Object> image : store.table("images")) {
                held |= tag.group(1).equals(String.valueOf(image.get("id")));
            }
            if (held && !images.contains(tag.group(1))) {
                images.add(tag.group(1));
            }
            tag.appendReplacement(text, held ? "" : Matcher.quoteReplacement(tag.group()));
        }
        tag.appendTail(text);
        return text.toString();
    }

    /** post_id, uid, op → removes that user's collect (op 0) of the post */
    static Object deleteAct(Store store, Request r) {
        synchronized (store) {
            String uid = r.get("uid");
            long op = r.getInt("op", 0);
            Map<String, Object> post = Posts.post(store, r.get("post_id"));
            if (post == null) {
                return AppServer.result(false, "帖子不存在");
            }
            Object id = post.get("post_id");
            if (!Posts.has(store, "acts", id, uid, op)) {
                return AppServer.result(false, "还没有收藏");
            }
            store.table("acts").removeIf(a -> id.equals(a.get("post_id")) && String.valueOf(a.get("uid")).equals(uid)
                    && Long.valueOf(op).equals(a.get("op")));
            return AppServer.result(true, "取消收藏成功");
        }
    }

    /** support_id (the floor), praise_uid → praise or unpraise a floor, once per user */
    static Object praiseReply(Store store, Request r, boolean add) {
        synchronized (store) {
            String uid = r.get("praise_uid");
            if (uid == null || uid.isEmpty() || "null".equals(uid)) {
                return AppServer.result(false, "请先登录");
            }
            Map<String, Object> floor = find(store, "replies", "reply_id", r.get("support_id"));
            if (floor == null) {
                return AppServer.result(false, "评论不存在");
            }
            Object id = floor.get("reply_id");
            boolean praised = Posts.has(store, "reply_praises", id, uid, null);
            if (add == praised) {
                return AppServer.result(false, add ? "已经赞过了" : "还没有赞过");
            }
            if (add) {
                store.table("reply_praises").add(Posts.row("post_id", id, "uid", uid, "time", now()));
            } else {
                store.table("reply_praises").removeIf(p -> id.equals(p.get("post_id")) && uid.equals(p.get("uid")));
            }
            floor.put("praise_num", Posts.number(floor.get("praise_num")) + (add ? 1 : -1));
            return AppServer.result(true, add ? "赞成功" : "已取消赞");
        }
    }

    /** post_id (the floor), uid, op 1, reason → report a floor, once per user */
    static Object reportReply(Store store, Request r) {
        synchronized (store) {
            String uid = r.get("uid");
            long op = r.getInt("op", 1);
            if (uid == null || uid.isEmpty() || "null".equals(uid)) {
                return AppServer.result(false, "请先登录");
            }
            Map<String, Object> floor = find(store, "replies", "reply_id", r.get("post_id"));
            if (floor == null) {
                return AppServer.result(false, "评论不存在");
            }
            if (Posts.has(store, "reply_acts", floor.get("reply_id"), uid, op)) {
                return AppServer.result(false, op == 0 ? "已经收藏过了" : "已经举报过了");
            }
            store.table("reply_acts").add(Posts.row("post_id", floor.get("reply_id"), "uid", uid, "op", op,
                    "reason", r.get("reason"), "time", now()));
            return AppServer.result(true, op == 0 ? "收藏成功" : "举报成功");
        }
    }

    static List<Map<String, Object>> floors(Store store, String postId) {
        List<Map<String, Object>> floors = new ArrayList<>();
        for (Map<String, Object> floor : store.table("replies")) {
            if (String.valueOf(floor.get("post_id")).equals(postId)) {
                floors.add(floor);
            }
        }
        return floors;
    }

    static Map<String, Object> find(Store store, String table, String key, String value) {
        for (Map<String, Object> row : store.table(table)) {
            if (String.valueOf(row.get(key)).equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** what the store knows of a user (name, avatar): from what they visited or wrote, and from the users (phone_uid) */
    static Map<String, Object> user(Store store, String uid) {
        Map<String, Object> user = Posts.row("uid", uid, "user_name", uid, "tx_id", "0");
        for (String table : new String[]{"visits", "replies", "users"}) {
            for (Map<String, Object> row : store.table(table)) {
                if (uid.equals(String.valueOf(row.get("uid"))) || uid.equals(String.valueOf(row.get("phone_uid")))) {
                    Object name = row.containsKey("user_name") ? row.get("user_name") : row.get("name");
                    Object avatar = row.containsKey("tx_id") ? row.get("tx_id") : row.get("img_id");
                    if (name != null) {
                        user.put("user_name", name);
                    }
                    if (avatar != null) {
                        user.put("tx_id", avatar);
                    }
                }
            }
        }
        return user;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
