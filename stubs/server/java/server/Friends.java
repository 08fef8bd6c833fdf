// Part of the stand-in for the app's server (see AppServer): friends and unread counts. Tables "friends"
// (uid, fid, group: 0 朋友, 1 网友, 2 陌生人 as uid sees fid), "friend_reqs" (from_uid asks uid, time),
// "user_msgs" (from_uid to uid: msg, time, read) and "positions" (uid, gps_lng, gps_lat, loc_addr). A user's
// lists need the user's own session; adding a friend by id (sns_add_friend) puts them in 朋友, takes back
// their request, and asks them in turn. user_status_all counts what the store holds for a uid.
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Friends {

    static void register(AppServer server) {
        Store store = server.store();
        server.route("sns_good_friends", r -> group(store, r, 0));
        server.route("sns_net_friends", r -> group(store, r, 1));
        server.route("sns_unkown_friends", r -> group(store, r, 2));
        server.route("sns_add_friend", r -> add(store, r));
        server.route("get_mkf_reqs", r -> requests(store, r));
        server.route("sns_user_msgs", r -> chats(store, r));
        server.route("nearby_users", r -> nearby(store, r));
        server.route("user_status_all", r -> status(store, r));
    }

    /** uid, begin, len → ret, list[{uid, name, tx_id, group}]: the uid's friends in one group */
    static Object group(Store store, Request r, int group) {
        synchronized (store) {
            Map<String, Object> user = Users.sessionUser(store, r);
            if (user == null) {
                return AppServer.result(false, "请先登录");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> row : store.table("friends")) {
                if (user.get("phone_uid").equals(row.get("uid")) && ((Number) row.get("group")).intValue() == group) {
                    Map<String, Object> friend = person(store, (String) row.get("fid"));
                    friend.put("group", group);
                    list.add(friend);
                }
            }
            return listed(list, r.getInt("begin", 0), r.getInt("len", 100));
        }
    }

    /** uid, fid → ret, msg */
    static Object add(Store store, Request r) {
        synchronized (store) {
            Map<String, Object> user = Users.sessionUser(store, r);
            if (user == null) {
                return AppServer.result(false, "请先登录");
            }
            String uid = (String) user.get("phone_uid");
            String fid = r.get("fid");
            if (Users.byUid(store, fid) == null) {
                return AppServer.result(false, "没有这个用户");
            }
            if (fid.equals(uid)) {
                return AppServer.result(false, "不能加自己为好友");
            }
            Map<String, Object> row = friendRow(store, uid, fid);
            if (row != null && ((Number) row.get("group")).intValue() == 0) {
                return AppServer.result(false, "已经是好友了");
            }
            if (row == null) {
                row = new LinkedHashMap<>();
                row.put("uid", uid);
                row.put("fid", fid);
                store.table("friends").add(row);
            }
            row.put("group", 0L);
            store.table("friend_reqs").removeIf(q -> fid.equals(q.get("from_uid")) && uid.equals(q.get("uid")));
            if (friendRow(store, fid, uid) == null) {
                Map<String, Object> back = new LinkedHashMap<>();
                back.put("uid", fid);
                back.put("fid", uid);
                back.put("group", 2L);
                store.table("friends").add(back);
                Map<String, Object> ask = new LinkedHashMap<>();
                ask.put("from_uid", uid);
                ask.put("uid", fid);
                ask.put("time", System.currentTimeMillis() / 1000);
                store.table("friend_reqs").add(ask);
            }
            return AppServer.result(true, "已添加");
        }
    }

    /** uid, begin, len → ret, list[{uid, name, tx_id, time}]: who asks to be the uid's friend */
    static Object requests(Store store, Request r) {
        synchronized (store) {
            Map<String, Object> user = Users.sessionUser(store, r);
            if (user == null) {
                return AppServer.result(false, "请先登录");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> ask : store.table("friend_reqs")) {
                if (user.get("phone_uid").equals(ask.get("uid"))) {
                    Map<String, Object> from = person(store, (String) ask.get("from_uid"));
                    from.put("time", ask.get("time"));
                    list.add(from);
                }
            }
            return listed(list, r.getInt("begin", 0), r.getInt("len", 20));
        }
    }

    /** uid, begin, plen → ret, list[{uid, name, tx_id, msg, time}]: the last message with each user, newest first */
    static Object chats(Store store, Request r) {
        synchronized (store) {
            Map<String, Object> user = Users.sessionUser(store, r);
            if (user == null) {
                return AppServer.result(false, "请先登录");
            }
            String uid = (String) user.get("phone_uid");
            Map<String, Map<String, Object>> last = new LinkedHashMap<>();
            for (Map<String, Object> m : store.table("user_msgs")) {
                String other = uid.equals(m.get("uid")) ? (String) m.get("from_uid")
                        : uid.equals(m.get("from_uid")) ? (String) m.get("uid") : null;
                Map<String, Object> seen = last.get(other);
                if (other != null && (seen == null || number(m, "time") >= number(seen, "time"))) {
                    last.put(other, m);
                }
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> chat : last.entrySet()) {
                Map<String, Object> row = person(store, chat.getKey());
                row.put("msg", chat.getValue().get("msg"));
                row.put("time", chat.getValue().get("time"));
                list.add(row);
            }
            list.sort(Comparator.comparingDouble((Map<String, Object> m) -> number(m, "time")).reversed());
            return listed(list, r.getInt("begin", 0), r.getInt("plen", 20));
        }
    }

    /**
     * uid, gps_lng, gps_lat, loc_addr, begin, plen → ret, list[{uid, name, tx_id, distance (m), loc_addr}]: the
     * other users with a known position, nearest first. The position sent becomes the uid's.
     */
    static Object nearby(Store store, Request r) {
        double lng, lat;
        try {
            lng = Double.parseDouble(r.get("gps_lng"));
            lat = Double.parseDouble(r.get("gps_lat"));
        } catch (Exception e) {
            return AppServer.result(false, "无法获取您的位置");
        }
        synchronized (store) {
            Map<String, Object> user = Users.sessionUser(store, r);
            if (user == null) {
                return AppServer.result(false, "请先登录");
            }
            String uid = (String) user.get("phone_uid");
            store.table("positions").removeIf(p -> uid.equals(p.get("uid")));
            Map<String, Object> mine = new LinkedHashMap<>();
            mine.put("uid", uid);
            mine.put("gps_lng", lng);
            mine.put("gps_lat", lat);
            mine.put("loc_addr", r.get("loc_addr"));
            store.table("positions").add(mine);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> p : store.table("positions")) {
                if (!uid.equals(p.get("uid")) && Users.byUid(store, (String) p.get("uid")) != null) {
                    Map<String, Object> row = person(store, (String) p.get("uid"));
                    row.put("distance", Math.round(meters(lng, lat, number(p, "gps_lng"), number(p, "gps_lat"))));
                    row.put("loc_addr", p.get("loc_addr"));
                    list.add(row);
                }
            }
            list.sort(Comparator.comparingDouble(m -> number(m, "distance")));
            return listed(list, r.getInt("begin", 0), r.getInt("plen", 20));
        }
    }

    /**
     * uid, app → ret, umsg_new (unread messages to uid), freq_cnt (friend requests), feed_cnt (unread replies to
     * uid's posts by others), app_ver (the newest version of the app)
     */
    static Object status(Store store, Request r) {
        String uid = r.get("uid");
        synchronized (store) {
            int messages = 0, asks = 0, replies = 0;
            for (Map<String, Object> m : store.table("user_msgs")) {
                messages += uid != null && uid.equals(m.get("uid")) && !Boolean.TRUE.equals(m.get("read")) ? 1 : 0;
            }
            for (Map<String, Object> ask : store.table("friend_reqs")) {
                asks += uid != null && uid.equals(ask.get("uid")) ? 1 : 0;
            }
            for (Map<String, Object> reply : store.table("replies")) {
                for (Map<String, Object> post : store.table("posts")) {
                    replies += uid != null && uid.equals(post.get("uid")) && post.get("post_id").equals(reply.get("post_id"))
                            && !uid.equals(reply.get("uid")) && !Boolean.TRUE.equals(reply.get("read")) ? 1 : 0;
                }
            }
            Map<String, Object> answer = AppServer.result(true, "");
            answer.put("umsg_new", messages);
            answer.put("freq_cnt", asks);
            answer.put("feed_cnt", replies);
            Map<String, Object> app = Users.app(store, r.get("app"));
            if (app != null) {
                answer.put("app_ver", app.get("app_ver"));
            }
            return answer;
        }
    }

    static Map<String, Object> person(Store store, String uid) {
        Map<String, Object> user = Users.byUid(store, uid);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("uid", uid);
        row.put("name", user == null ? uid : user.get("name"));
        row.put("tx_id", user == null ? "0" : user.get("img_id"));
        return row;
    }

    static Map<String, Object> friendRow(Store store, String uid, String fid) {
        for (Map<String, Object> row : store.table("friends")) {
            if (uid.equals(row.get("uid")) && fid.equals(row.get("fid"))) {
                return row;
            }
        }
        return null;
    }

    static Map<String, Object> listed(List<Map<String, Object>> list, int begin, int len) {
        Map<String, Object> answer = AppServer.result(true, "");
        answer.put("list", list.subList(Math.min(begin, list.size()), Math.min(begin + len, list.size())));
        return answer;
    }

    static double number(Map<String, Object> row, String key) {
        return ((Number) row.get(key)).doubleValue();
    }

    /** the distance on the earth between two positions, in meters */
    static double meters(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
