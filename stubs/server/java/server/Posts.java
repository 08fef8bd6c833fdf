// Part of the stand-in for the app's server (see AppServer): posts and channels, listed back by the
// parameters the app sends (paging, kind, flag), and the viewer's praises and acts (collect, report),
// which change the store and the next lists.
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Posts {

    static final int FLAG_ACT = 128;// 活动帖

    static void register(AppServer server) {
        Store store = server.store();
        server.route("pindao_navigation", r -> navigation(store));
        server.route("get_hots", r -> list(store, r, p -> true, hottest(), r.getInt("index", 0), r.getInt("size", 10)));
        server.route("new_posts_action2", r -> list(store, r, p -> true, latestReply(), r.getInt("begin", 0), r.getInt("plen", 20)));
        server.route("new_posts_imgs", r -> list(store, r, p -> !images(p).isEmpty(), newest(), r.getInt("begin", 0), r.getInt("plen", 20)));
        server.route("bbs_flag_posts", r -> list(store, r, p -> (flag(p) & r.getInt("flag", 0)) != 0, newest(), r.getInt("begin", 0), r.getInt("plen", 20)));
        server.route("bbs_get_acts", r -> list(store, r, p -> (flag(p) & FLAG_ACT) != 0, newest(), r.getInt("index", 0), r.getInt("size", 10)));
        server.route("new_bbs_posts2", r -> list(store, r, p -> String.valueOf(p.get("kind_id")).equals(r.get("id")), newest(), r.getInt("begin", 0), r.getInt("plen", 20)));
        server.route("get_hots_audios", r -> audios(store, r.getInt("index", 0), r.getInt("size", 10)));
        server.route("huashuo_main_tj_post", r -> recommended(store));
        server.route("bbs_praise_add", r -> praise(store, r, true));
        server.route("bbs_praise_del", r -> praise(store, r, false));
        server.route("bbs_act_add", r -> act(store, r));
    }

    /** The home tabs: the fixed ones, then the channels. */
    static Object navigation(Store store) {
        synchronized (store) {
            List<Map<String, Object>> list = new ArrayList<>(store.table("navigation"));
            for (Map<String, Object> channel : store.table("channels")) {
                if (channel.get("parent_id") == null) {// sub-channels are not tabs
                    list.add(row("kind", channel.get("kind"), "kind_id", channel.get("kind_id")));
                }
            }
            return ok("list", list);
        }
    }

    /** One page of the posts that match, with the viewer's flags on them. */
    static Object list(Store store, Request r, Predicate<Map<String, Object>> match, Comparator<Map<String, Object>> order,
                       int begin, int length) {
        synchronized (store) {
            List<Map<String, Object>> page = page(store, match, order, begin, length);
            if (page.isEmpty()) {
                Map<String, Object> none = AppServer.result(false, "没有更多了");
                none.put("not_have", true);
                return none;
            }
            String viewer = r.get("s_udid");
            List<Map<String, Object>> flags = new ArrayList<>();
            for (Map<String, Object> post : page) {
                Object id = post.get("post_id");
                boolean praise = has(store, "praises", id, viewer, null);
                boolean collect = has(store, "acts", id, viewer, 0L);
                boolean report = has(store, "acts", id, viewer, 1L);
                if (praise || collect || report) {
                    flags.add(row("post_id", id, "praise", praise, "collect", collect, "report", report));
                }
            }
            Map<String, Object> answer = ok("list", page);
            answer.put("act_flag", flags);
            return answer;
        }
    }

    static Object audios(Store store, int begin, int length) {
        synchronized (store) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> post : page(store, p -> p.get("audio_id") != null, hottest(), begin, length)) {
                list.add(row("post_id", post.get("post_id"), "subject", post.get("subject"), "reply_num", post.get("reply_num"),
                        "praise_num", post.get("praise_num"), "audio_id", post.get("audio_id"), "audio_len", post.get("audio_len")));
            }
            if (list.isEmpty()) {
                Map<String, Object> none = AppServer.result(false, "没有更多了");
                none.put("not_have", true);
                return none;
            }
            return ok("list", list);
        }
    }

    /** The recommended posts that have a picture, for the banner. */
    static Object recommended(Store store) {
        synchronized (store) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> post : store.table("posts")) {
                if (Boolean.TRUE.equals(post.get("recommend")) && !images(post).isEmpty()) {
                    Map<String, Object> item = new LinkedHashMap<>(post);
                    item.put("img_id", images(post).get(0));
                    list.add(item);
                }
            }
            return ok("list", list);
        }
    }

    static Object praise(Store store, Request r, boolean add) {
        synchronized (store) {
            String uid = r.get("praise_uid");
            Map<String, Object> post = post(store, r.get("support_id"));
            if (uid == null || uid.isEmpty()) {
                return AppServer.result(false, "请先登录");
            }
            if (post == null) {
                return AppServer.result(false, "帖子不存在");
            }
            Object id = post.get("post_id");
            boolean praised = has(store, "praises", id, uid, null);
            if (add == praised) {
                return AppServer.result(false, add ? "已经赞过了" : "还没有赞过");
            }
            if (add) {
                store.table("praises").add(row("post_id", id, "uid", uid, "time", System.currentTimeMillis() / 1000));
            } else {
                store.table("praises").removeIf(p -> id.equals(p.get("post_id")) && uid.equals(p.get("uid")));
            }
            post.put("praise_num", number(post.get("praise_num")) + (add ? 1 : -1));
            return AppServer.result(true, add ? "赞成功" : "已取消赞");
        }
    }

    /** Collect (op 0) or report (op 1) a post, once per user. */
    static Object act(Store store, Request r) {
        synchronized (store) {
            String uid = r.get("uid");
            long op = r.getInt("op", 0);
            Map<String, Object> post = post(store, r.get("post_id"));
            if (uid == null || uid.isEmpty()) {
                return AppServer.result(false, "请先登录");
            }
            if (post == null) {
                return AppServer.result(false, "帖子不存在");
            }
            if (has(store, "acts", post.get("post_id"), uid, op)) {
                return AppServer.result(false, op == 0 ? "已经收藏过了" : "已经举报过了");
            }
            store.table("acts").add(row("post_id", post.get("post_id"), "uid", uid, "op", op, "reason", r.get("reason"),
                    "time", System.currentTimeMillis() / 1000));
            return AppServer.result(true, op == 0 ? "收藏成功" : "举报成功");
        }
    }

    static List<Map<String, Object>> page(Store store, Predicate<Map<String, Object>> match, Comparator<Map<String, Object>> order,
                                          int begin, int length) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> post : store.table("posts")) {
            if (match.test(post)) {
                all.add(post);
            }
        }
        all.sort(order);
        return new ArrayList<>(all.subList(Math.min(begin, all.size()), Math.min(begin + length, all.size())));
    }

    public static Map<String, Object> post(Store store, String id) {
        for (Map<String, Object> post : store.table("posts")) {
            if (String.valueOf(post.get("post_id")).equals(id)) {
                return post;
            }
        }
        return null;
    }

    static boolean has(Store store, String table, Object postId, String uid, Long op) {
        for (Map<String, Object> row : store.table(table)) {
            if (row.get("post_id").equals(postId) && String.valueOf(row.get("uid")).equals(uid)
                    && (op == null || op.equals(row.get("op")))) {
                return true;
            }
        }
        return false;
    }

    static Comparator<Map<String, Object>> newest() {
        return Comparator.comparingLong((Map<String, Object> p) -> number(p.get("create_time"))).reversed();
    }

    static Comparator<Map<String, Object>> latestReply() {
        return Comparator.comparingLong((Map<String, Object> p) -> Math.max(number(p.get("create_time")), number(p.get("reply_time")))).reversed();
    }

    static Comparator<Map<String, Object>> hottest() {
        return Comparator.comparingLong((Map<String, Object> p) -> number(p.get("praise_num")) + number(p.get("reply_num"))).reversed()
                .thenComparing(newest());
    }

    @SuppressWarnings("unchecked")
    static List<String> images(Map<String, Object> post) {
        Object list = post.get("img_list");
        return list == null ? new ArrayList<>() : (List<String>) list;
    }

    static long flag(Map<String, Object> post) {
        return number(post.get("post_flag"));
    }

    static long number(Object value) {
        return value == null ? 0 : Long.parseLong(String.valueOf(value));
    }

    static Map<String, Object> ok(String key, Object value) {
        Map<String, Object> answer = AppServer.result(true, "");
        answer.put(key, value);
        return answer;
    }

    static Map<String, Object> row(Object... keyValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }
}
