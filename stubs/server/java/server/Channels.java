// Part of the stand-in for the app's server (see AppServer): channels (频道). Table "channels" (kind_id, kind,
// title, desc, img_id, gps_lng, gps_lat, loc_addr, uid of the creator, create_time, parent_id of a sub-channel,
// top_posts: pinned post ids, native: offered to new users), "follows" (uid, ver, list: the JSON the app
// uploads, {ibg_udid, list:[channel]}), "channel_visits" (uid, kind_id, time of the last look at its posts).
// A channel's followers are the follows lists that hold it; its news are the posts newer than the user's
// last visit; the trends of a user are the replies and praises of their posts.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class Channels {

    static void register(AppServer server) {
        Store store = server.store();
        server.route("pindao_init_tj", r -> nativeChannels(store));
        server.route("pindao_get_user_list", r -> userList(store, r));
        server.route("pindao_save_user_pindaolist", r -> saveUserList(store, r));
        server.route("pindao_news_user_pindaolist2", r -> news(store, r));
        server.route("bbs_kinds_new2", r -> channels(store, r, c -> true,
                Comparator.comparingLong((Map<String, Object> c) -> Posts.number(c.get("create_time"))).reversed()));
        server.route("bbs_kinds_nearby2", r -> channels(store, r, c -> c.get("gps_lng") != null,
                Comparator.comparingDouble(c -> distance(c, r))));
        server.route("bbs_kinds_search", r -> channels(store, r,
                c -> r.get("key") != null && !r.get("key").isEmpty() && String.valueOf(c.get("kind")).contains(r.get("key")),
                Comparator.comparingLong(c -> Posts.number(c.get("create_time")))));
        server.route("create_huashuo_pd", r -> create(store, r));
        server.route("pindao_info", r -> info(store, r));
        server.route("img_bbs_posts", r -> posts(store, r));
        server.route("user_trends", r -> trends(store, r));
        server.route("pindao_recommend", r -> recommend(store, r));
    }

    /** → list[{id, kind, title}]: the channels the app offers a new user */
    static Object nativeChannels(Store store) {
        synchronized (store) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> channel : store.table("channels")) {
                if (Boolean.TRUE.equals(channel.get("native"))) {
                    list.add(Posts.row("id", channel.get("kind_id"), "kind", channel.get("kind"), "title", channel.get("title")));
                }
            }
            return Posts.ok("list", list);
        }
    }

    /** uid, ver → ret, ver, list: the uid's saved list as JSON when its version differs from ver, else "" */
    static Object userList(Store store, Request r) {
        synchronized (store) {
            Map<String, Object> follow = Replies.find(store, "follows", "uid", r.get("uid"));
            long ver = follow == null ? 0 : Posts.number(follow.get("ver"));
            Map<String, Object> answer = AppServer.result(true, "");
            answer.put("ver", ver);
            answer.put("list", follow == null || ver == r.getInt("ver", 0) ? "" : follow.get("list"));
            return answer;
        }
    }

    /** uid, list (JSON {ibg_udid, list}) → ret, ver: the list replaces the uid's, one version up */
    static Object saveUserList(Store store, Request r) {
        synchronized (store) {
            String uid = r.get("uid");
            if (uid == null || uid.isEmpty() || "null".equals(uid)) {
                return AppServer.result(false, "没有用户");
            }
            try {
                new Gson().fromJson(r.get("list"), JsonObject.class).getAsJsonArray("list");
            } catch (RuntimeException e) {
                return AppServer.result(false, "频道列表有误");
            }
            Map<String, Object> follow = Replies.find(store, "follows", "uid", uid);
            if (follow == null) {
                follow = Posts.row("uid", uid, "ver", 0L);
                store.table("follows").add(follow);
            }
            follow.put("ver", Posts.number(follow.get("ver")) + 1);
            follow.put("list", r.get("list"));
            Map<String, Object> answer = AppServer.result(true, "保存成功");
            answer.put("ver", follow.get("ver"));
            return answer;
        }
    }

    /** uid → list[{kind_id, title, img_id, desc, user_num, post_num, cur_post_num, last_post, can_post}] of the channels uid follows */
    static Object news(Store store, Request r) {
        synchronized (store) {
            String uid = r.get("uid");
            List<Map<String, Object>> list = new ArrayList<>();
            for (String id : followed(store, uid)) {
                Map<String, Object> channel = Replies.find(store, "channels", "kind_id", id);
                if (channel == null) {
                    continue;
                }
                Map<String, Object> visit = visit(store, uid, id);
                long since = visit == null ? 0 : Posts.number(visit.get("time"));
                List<Map<String, Object>> posts = Posts.page(store, p -> id.equals(p.get("kind_id")), Posts.newest(), 0, Integer.MAX_VALUE);
                long fresh = posts.stream().filter(p -> Posts.number(p.get("create_time")) > since).count();
                Map<String, Object> row = channel(store, channel);
                row.put("cur_post_num", String.valueOf(fresh));
                row.put("last_post", posts.isEmpty() ? "" : new Gson().toJson(Posts.row("post_id", posts.get(0).get("post_id"),
                        "subject", posts.get(0).get("subject"))));
                row.put("can_post", true);
                list.add(row);
            }
            return Posts.ok("list", list);
        }
    }

    /** app_kind, uid, gps_lng, gps_lat, addr, begin, plen → ret, not_have, list: one page of the channels that match, in order */
    static Object channels(Store store, Request r, Predicate<Map<String, Object>> match, Comparator<Map<String, Object>> order) {
        synchronized (store) {
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> channel : store.table("channels")) {
                if (match.test(channel)) {
                    all.add(channel);
                }
            }
            all.sort(order);
            int begin = Math.min(r.getInt("begin", 0), all.size());
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> channel : all.subList(begin, Math.min(begin + r.getInt("plen", 10), all.size()))) {
                Map<String, Object> row = channel(store, channel);
                if (channel.get("gps_lng") != null) {
                    row.put("distance", String.valueOf(Math.round(distance(channel, r))));
                }
                list.add(row);
            }
            if (list.isEmpty()) {
                Map<String, Object> none = AppServer.result(false, begin == 0 ? "没有频道" : "没有更多了");
                none.put("not_have", true);
                return none;
            }
            return Posts.ok("list", list);
        }
    }

    /** uid, name, desc, app_kind, k_status, gps_lng, gps_lat, loc_addr, img_id → ret, msg, kind_id: a new channel of the logged-in uid */
    static Object create(Store store, Request r) {
        synchronized (store) {
            Map<String, Object> user = Users.sessionUser(store, r);
            if (user == null) {
                return AppServer.result(false, "请先登录");
            }
            String name = r.get("name") == null ? "" : r.get("name").trim();
            if (name.isEmpty()) {
                return AppServer.result(false, "频道名称不能为空");
            }
            if (Replies.find(store, "channels", "kind", name) != null) {
                return AppServer.result(false, "频道名称已存在");
            }
            Map<String, Object> channel = Posts.row("kind_id", store.nextId(), "kind", name, "title", name, "desc", r.get("desc"),
                    "img_id", r.get("img_id"), "gps_lng", Posting.number(r.get("gps_lng")), "gps_lat", Posting.number(r.get("gps_lat")),
                    "loc_addr", r.get("loc_addr"), "k_status", r.getInt("k_status", 0), "uid", user.get("phone_uid"),
                    "create_time", Replies.now());
            store.table("channels").add(channel);
            Map<String, Object> answer = AppServer.result(true, "创建成功");
            answer.put("kind_id", channel.get("kind_id"));
            return answer;
        }
    }

    /** kind_id → the channel with its sub-channels (sub_list) and pinned posts (top_list) */
    static Object info(Store store, Request r) {
        synchronized (store) {
            Map<String, Object> channel = Replies.find(store, "channels", "kind_id", r.get("kind_id"));
            if (channel == null) {
                return AppServer.result(false, "频道不存在");
            }
            Map<String, Object> answer = AppServer.result(true, "");
            answer.putAll(channel(store, channel));
            List<Map<String, Object>> subs = new ArrayList<>();
            for (Map<String, Object> sub : store.table("channels")) {
                if (channel.get("kind_id").equals(sub.get("parent_id"))) {
                    subs.add(channel(store, sub));
                }
            }
            answer.put("sub_list", subs);
            List<Map<String, Object>> top = new ArrayList<>();
            Object pinned = channel.get("top_posts");
            for (Object id : pinned == null ? List.of() : (List<?>) pinned) {
                Map<String, Object> post = Posts.post(store, String.valueOf(id));
                if (post != null) {
                    top.add(post);
                }
            }
            answer.put("top_list", top);
            return answer;
        }
    }

    /** id, begin, plen → a page of the channel's posts with pictures (img_id: the first), newest first; the first page is a visit */
    static Object posts(Store store, Request r) {
        synchronized (store) {
            String id = r.get("id");
            String uid = r.get("s_udid");
            if (r.getInt("begin", 0) == 0 && uid != null && !uid.isEmpty()) {
                Map<String, Object> visit = visit(store, uid, id);
                if (visit == null) {
                    store.table("channel_visits").add(Posts.row("uid", uid, "kind_id", id, "time", Replies.now()));
                } else {
                    visit.put("time", Replies.now());
                }
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> answer = (Map<String, Object>) Posts.list(store, r, p -> String.valueOf(p.get("kind_id")).equals(id)
                    && !Posts.images(p).isEmpty(), Posts.newest(), r.getInt("begin", 0), r.getInt("plen", 10));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Object post : answer.get("list") == null ? List.of() : (List<?>) answer.get("list")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> row = new LinkedHashMap<>((Map<String, Object>) post);
                row.put("img_id", Posts.images(row).get(0));// the cover
                list.add(row);
            }
            answer.put("list", list);
            return answer;
        }
    }

    /** uid, begin, plen → list[{save_time, uid, user_name, tx_id, title, msg, content, cs, kind_id}]: replies and praises of uid's posts */
    static Object trends(Store store, Request r) {
        synchronized (store) {
            String uid = r.get("uid");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> reply : store.table("replies")) {
                Map<String, Object> post = Posts.post(store, String.valueOf(reply.get("post_id")));
                if (post != null && String.valueOf(post.get("uid")).equals(uid) && !uid.equals(reply.get("uid"))) {
                    list.add(trend(post, reply.get("uid"), reply.get("user_name"), reply.get("tx_id"), reply.get("create_time"),
                            "回复了你的话题", reply.get("content"), reply.get("content")));
                }
            }
            for (Map<String, Object> praise : store.table("praises")) {
                Map<String, Object> post = Posts.post(store, String.valueOf(praise.get("post_id")));
                if (post != null && String.valueOf(post.get("uid")).equals(uid) && !uid.equals(praise.get("uid"))) {
                    Map<String, Object> who = Replies.user(store, String.valueOf(praise.get("uid")));
                    list.add(trend(post, praise.get("uid"), who.get("user_name"), who.get("tx_id"), praise.get("time"),
                            "赞了你的话题", post.get("subject"), post.get("content")));
                }
            }
            list.sort(Comparator.comparingLong((Map<String, Object> t) -> Posts.number(t.get("save_time"))).reversed());
            int begin = Math.min(r.getInt("begin", 0), list.size());
            List<Map<String, Object>> page = list.subList(begin, Math.min(begin + r.getInt("plen", 20), list.size()));
            if (page.isEmpty()) {
                Map<String, Object> none = AppServer.result(false, begin == 0 ? "还没有人回复或赞你的话题" : "没有更多了");
                none.put("not_have", true);
                return none;
            }
            return Posts.ok("list", new ArrayList<>(page));
        }
    }

    /** uid, begin, plen → list[{kind_id, kind, img_id, desc, user_num, recom_num}]: the channels uid does not follow, most followed first */
    static Object recommend(Store store, Request r) {
        synchronized (store) {
            Set<String> mine = followed(store, r.get("uid"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> channel : store.table("channels")) {
                if (!mine.contains(String.valueOf(channel.get("kind_id")))) {
                    Map<String, Object> row = channel(store, channel);
                    row.put("recom_num", row.get("post_num"));
                    list.add(row);
                }
            }
            list.sort(Comparator.comparingLong((Map<String, Object> c) -> Long.parseLong((String) c.get("user_num")))
                    .thenComparingLong(c -> Long.parseLong((String) c.get("post_num"))).reversed());
            int begin = Math.min(r.getInt("begin", 0), list.size());
            return Posts.ok("list", new ArrayList<>(list.subList(begin, Math.min(begin + r.getInt("plen", 20), list.size()))));
        }
    }

    /** what the lists show of a channel: id (= kind_id), kind, title, desc, img_id, addr, user_num, post_num, cur_post_num (today's) */
    static Map<String, Object> channel(Store store, Map<String, Object> channel) {
        String id = String.valueOf(channel.get("kind_id"));
        long followers = store.table("follows").stream().filter(f -> ids(f).contains(id)).count();
        long posts = store.table("posts").stream().filter(p -> id.equals(String.valueOf(p.get("kind_id")))).count();
        long today = store.table("posts").stream().filter(p -> id.equals(String.valueOf(p.get("kind_id")))
                && Posts.number(p.get("create_time")) > Replies.now() - 24 * 3600).count();
        return Posts.row("id", id, "kind_id", id, "kind", channel.get("kind"), "title", channel.get("title"),
                "desc", channel.get("desc"), "img_id", channel.get("img_id"), "addr", channel.get("loc_addr"),
                "user_num", String.valueOf(followers), "post_num", String.valueOf(posts), "cur_post_num", String.valueOf(today));
    }

    static Set<String> followed(Store store, String uid) {
        Map<String, Object> follow = Replies.find(store, "follows", "uid", uid);
        return follow == null ? new HashSet<>() : ids(follow);
    }

    /** the channel ids in a follows row's list */
    static Set<String> ids(Map<String, Object> follow) {
        Set<String> ids = new HashSet<>();
        JsonArray list = new Gson().fromJson(String.valueOf(follow.get("list")), JsonObject.class).getAsJsonArray("list");
        for (JsonElement item : list == null ? new JsonArray() : list) {
            JsonObject channel = item.getAsJsonObject();
            JsonElement id = channel.has("id") ? channel.get("id") : channel.get("kind_id");
            if (id != null && !id.isJsonNull()) {
                ids.add(id.getAsString());
            }
        }
        return ids;
    }

    static Map<String, Object> visit(Store store, String uid, String kindId) {
        for (Map<String, Object> visit : store.table("channel_visits")) {
            if (String.valueOf(visit.get("uid")).equals(uid) && String.valueOf(visit.get("kind_id")).equals(kindId)) {
                return visit;
            }
        }
        return null;
    }

    static Map<String, Object> trend(Map<String, Object> post, Object uid, Object name, Object avatar, Object time, String title, Object msg,
                                     Object content) {
        return Posts.row("save_time", time, "uid", uid, "user_name", name, "tx_id", avatar, "title", title, "msg", msg,
                "content", content, "cs", "cs://lbbs." + post.get("post_id"), "kind_id", post.get("kind_id"));
    }

    /** metres from the position the request sends (gps_lng, gps_lat) to the channel's */
    static double distance(Map<String, Object> channel, Request r) {
        double lng1 = Math.toRadians(Posting.number(r.get("gps_lng"))), lat1 = Math.toRadians(Posting.number(r.get("gps_lat")));
        double lng2 = Math.toRadians(((Number) channel.get("gps_lng")).doubleValue());
        double lat2 = Math.toRadians(((Number) channel.get("gps_lat")).doubleValue());
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
