// Part of the stand-in for the app's server (see AppServer): shops (table "shops": shop_id, name, notice,
// address, phone, service, desc, img_id, gps_lng, gps_lat, city, keywords, min_order, pwd as the MD5 hex
// of the shop account's password), their services ("services": service_id, shop_id, name, price, unit,
// img_id, info), collects, call logs, position corrections, shop accounts bound to users, comments,
// orders ("orders", with the lines and the total worked out here from the services and numbers sent)
// and the messages between users and shops ("shop_msgs"). The stand-in shop answers at once: it
// refuses an order under its min_order and accepts the others, and answers each message; both reach
// the user's TCP connection through ShopPeers.
package server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Shops {

    static void register(AppServer server) {
        Store store = server.store();
        server.route("shop_show_img", r -> Media.cutImage(store, r));
        server.route("shop_info", r -> info(store, r));
        server.route("phone_user_shop", r -> myShops(store, r));
        server.route("shop_services", r -> services(store, r));
        server.route("collect_shop", r -> collect(store, r, true));
        server.route("cancel_collect_shop", r -> collect(store, r, false));
        server.route("in_phone_log", r -> log(store, "in_phone_logs", r, "shop_id", "shop_phone", "phone_uid", "name", "phone", "gps_lng", "gps_lat"));
        server.route("mod_shop_gps", r -> modGps(store, r));
        server.route("user_bind_shop", r -> bind(store, r));
        server.route("shop_comment", r -> comment(store, r));
        server.route("phone_user_order_add", r -> addOrder(store, r));
        server.route("phone_user_order", r -> orders(store, r));
        server.route("phone_user_order_info", r -> orderInfo(store, r));
        server.route("save_im_msg", r -> saveMsg(store, r));
        server.route("user_msg_list", r -> msgs(store, r, false));
        server.route("history_msg_list", r -> msgs(store, r, true));
        server.route("phone_user_login", r -> phoneLogin(store, r));
    }

    /** shop_id → ret, name, notice, address, phone, service, desc, img_id, gps_lng, gps_lat, city, collect (for the session's user) */
    static Object info(Store store, Request r) {
        synchronized (store) {
            Map<String, Object> shop = shop(store, r.get("shop_id"));
            if (shop == null) {
                return AppServer.result(false, "没有这个商家");
            }
            Map<String, Object> answer = AppServer.result(true, "");
            for (String key : new String[]{"shop_id", "name", "notice", "address", "phone", "service", "desc", "img_id", "gps_lng", "gps_lat", "city"}) {
                answer.put(key, shop.get(key));
            }
            answer.put("collect", collected(store, shop, Accounts.sessionUdid(store, r)));
            return answer;
        }
    }

    /** udid, gps_lng, gps_lat, max_len → the user's shops (collected, called, ordered from, talked to), nearest first */
    static Object myShops(Store store, Request r) {
        String uid = r.get("udid");
        double lng = num(r.get("gps_lng")), lat = num(r.get("gps_lat"));
        synchronized (store) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> shop : store.table("shops")) {
                if (uid != null && (collected(store, shop, uid) || used(store, "in_phone_logs", shop, uid)
                        || used(store, "orders", shop, uid) || used(store, "shop_msgs", shop, uid))) {
                    list.add(row(store, shop, lng, lat, uid));
                }
            }
            list.sort(Comparator.comparingInt(row -> (Integer) row.get("distance")));
            Map<String, Object> answer = AppServer.result(true, "");
            answer.put("list", list.subList(0, Math.min(list.size(), r.getInt("max_len", list.size()))));
            return answer;
        }
    }

    /** A shop as the shop lists show it: distance (m) from lng/lat, shop_id, img_id, name, shop_notice, phone, address, collect. */
    public static Map<String, Object> row(Store store, Map<String, Object> shop, double lng, double lat, String uid) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("distance", (int) distance(lng, lat, num(shop.get("gps_lng")), num(shop.get("gps_lat"))));
        row.put("shop_id", shop.get("shop_id"));
        row.put("img_id", shop.get("img_id"));
        row.put("name", shop.get("name"));
        row.put("shop_notice", shop.get("notice"));
        row.put("phone", shop.get("phone"));
        row.put("address", shop.get("address"));
        row.put("collect", collected(store, shop, uid));
        return row;
    }

    /** metres between two positions (degrees) */
    public static double distance(double lng1, double lat1, double lng2, double lat2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** shop_id, begin, len → ret, list[{name, price, unit, service_id, img_id, info}], not_have (nothing after this page) */
    static Object services(Store store, Request r) {
        synchronized (store) {
            if (shop(store, r.get("shop_id")) == null) {
                return AppServer.result(false, "没有这个商家");
            }
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> service : store.table("services")) {
                if (service.get("shop_id").equals(r.get("shop_id"))) {
                    all.add(service);
                }
            }
            int begin = Math.min(r.getInt("begin", 0), all.size());
            int end = Math.min(begin + r.getInt("len", 10), all.size());
            Map<String, Object> answer = AppServer.result(true, "");
            answer.put("list", new ArrayList<>(all.subList(begin, end)));
            answer.put("not_have", end >= all.size());
            return answer;
        }
    }

    /** shop_id, phone_uid (the session's user) → ret, msg */
    static Object collect(Store store, Request r, boolean add) {
        synchronized (store) {
            String uid = user(store, r);
            Map<String, Object> shop = shop(store, r.get("shop_id"));
            if (uid == null) {
                return AppServer.result(false, "请先登录");
            }
            if (shop == null) {
                return AppServer.result(false, "没有这个商家");
            }
            if (collected(store, shop, uid) == add) {
                return AppServer.result(false, add ? "已经收藏过了" : "没有收藏该商家");
            }
            if (add) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("shop_id", shop.get("shop_id"));
                row.put("phone_uid", uid);
                store.table("shop_collects").add(row);
            } else {
                store.table("shop_collects").removeIf(row -> row.get("shop_id").equals(shop.get("shop_id")) && uid.equals(row.get("phone_uid")));
            }
            return AppServer.result(true, "");
        }
    }

    /** keeps the named parameters as a row of the table (a call to a shop) */
    static Object log(Store store, String table, Request r, String... keys) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String key : keys) {
            row.put(key, r.get(key));
        }
        row.put("time", System.currentTimeMillis() / 1000);
        synchronized (store) {
            store.table(table).add(row);
        }
        return AppServer.result(true, "");
    }

    /** shop_id, name, phone_uid, new_lng/new_lat, old_lng/old_lat, user_name, phone, addr → ret; kept for review */
    static Object modGps(Store store, Request r) {
        if (num(r.get("new_lng")) == 0 && num(r.get("new_lat")) == 0) {
            return AppServer.result(false, "新位置无效");
        }
        return log(store, "shop_gps_mods", r, "shop_id", "name", "phone_uid", "new_lng", "new_lat", "old_lng", "old_lat", "user_name", "phone", "addr");
    }

    /** user (shop id or phone), pwd (hashed), uid → ret, msg; binds the shop account to the user */
    static Object bind(Store store, Request r) {
        synchronized (store) {
            Map<String, Object> shop = null;
            for (Map<String, Object> row : store.table("shops")) {
                if (row.get("shop_id").equals(r.get("user")) || row.get("phone").equals(r.get("user"))) {
                    shop = row;
                }
            }
            if (shop == null || !shop.get("pwd").equals(r.get("pwd"))) {
                return AppServer.result(false, "商铺帐号或密码错误");
            }
            if (r.get("uid") == null || !r.get("uid").equals(Accounts.sessionUdid(store, r))) {
                return AppServer.result(false, "请先登录");
            }
            store.table("shop_binds").removeIf(row -> r.get("uid").equals(row.get("uid")));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("uid", r.get("uid"));
            row.put("shop_id", shop.get("shop_id"));
            store.table("shop_binds").add(row);
            return AppServer.result(true, "");
        }
    }

    /** keywords ({"shop_id":…}), content, phone_uid, addr → ret; a comment on a shop */
    static Object comment(Store store, Request r) {
        Map<?, ?> keywords = new Gson().fromJson(String.valueOf(r.get("keywords")), Map.class);
        String content = r.get("content");
        synchronized (store) {
            if (keywords == null || shop(store, id(keywords.get("shop_id"))) == null) {
                return AppServer.result(false, "没有这个商家");
            }
            if (content == null || content.trim().isEmpty()) {
                return AppServer.result(false, "评论不能为空");
            }
        }
        return log(store, "shop_comments", r, "keywords", "content", "phone_uid", "addr");
    }

    /**
     * shop_id, phone_uid (the session's user), user, phone, address, services ([{service_id, number}]) →
     * ret, order_id, money. The total is the sum of the shop's prices times the numbers.
     */
    static Object addOrder(Store store, Request r) {
        List<Map<String, Object>> wanted;
        try {
            wanted = new Gson().fromJson(r.get("services"), new TypeToken<List<Map<String, Object>>>() { }.getType());
        } catch (RuntimeException e) {
            wanted = null;
        }
        Map<String, Object> order;
        synchronized (store) {
            String uid = user(store, r);
            Map<String, Object> shop = shop(store, r.get("shop_id"));
            if (uid == null) {
                return AppServer.result(false, "请先登录");
            }
            if (shop == null) {
                return AppServer.result(false, "没有这个商家");
            }
            if (blank(r.get("user")) || blank(r.get("phone")) || blank(r.get("address"))) {
                return AppServer.result(false, "请填写收货人、电话和地址");
            }
            if (wanted == null || wanted.isEmpty()) {
                return AppServer.result(false, "没有选择商品");
            }
            List<Map<String, Object>> lines = new ArrayList<>();
            double money = 0;
            for (Map<String, Object> item : wanted) {
                Map<String, Object> service = service(store, shop, id(item.get("service_id")));
                int number = (int) num(item.get("number"));
                if (service == null || number <= 0) {
                    return AppServer.result(false, "商品有误：" + item.get("service_id"));
                }
                Map<String, Object> line = new LinkedHashMap<>();
                for (String key : new String[]{"service_id", "name", "price", "unit"}) {
                    line.put(key, service.get(key));
                }
                line.put("number", number);
                lines.add(line);
                money += num(service.get("price")) * number;
            }
            order = new LinkedHashMap<>();
            order.put("order_id", Integer.parseInt(store.nextId()));
            order.put("shop_id", shop.get("shop_id"));
            order.put("phone_uid", uid);
            order.put("user", r.get("user"));
            order.put("phone", r.get("phone"));
            order.put("address", r.get("address"));
            order.put("money", Math.round(money * 100) / 100.0);
            order.put("save_time", System.currentTimeMillis() / 1000);
            order.put("list", lines);
            // the shop answers: under its lowest order it refuses
            order.put("reply", true);
            order.put("refuse", money < num(shop.get("min_order")));
            order.put("reply_time", System.currentTimeMillis() / 1000);
            store.table("orders").add(order);
        }
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("kind", "shop_order_notice");
        for (String key : new String[]{"refuse", "shop_id", "order_id", "user", "money"}) {
            notice.put(key, String.valueOf(order.get(key)));
        }
        notice.put("shop_name", shopName(store, order.get("shop_id")));
        ShopPeers.deliver(store, (String) order.get("phone_uid"), notice);
        Map<String, Object> answer = AppServer.result(true, "下单成功");
        answer.put("order_id", order.get("order_id"));
        answer.put("money", order.get("money"));
        return answer;
    }

    /** phone_uid, min_id (-1: the newest), plen → ret, list of the user's orders before min_id, newest first */
    static Object orders(Store store, Request r) {
        String uid = r.get("phone_uid");
        int minId = r.getInt("min_id", -1);
        synchronized (store) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> order : store.table("orders")) {
                int id = (int) num(order.get("order_id"));
                if (order.get("phone_uid").equals(uid) && (minId < 0 || id < minId)) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (String key : new String[]{"order_id", "shop_id", "address", "user", "phone", "money", "save_time"}) {
                        row.put(key, order.get(key));
                    }
                    row.put("order_id", id);
                    row.put("shop_name", shopName(store, order.get("shop_id")));
                    row.put("reply_back", order.get("reply"));
                    row.put("refuse_back", order.get("refuse"));
                    list.add(row);
                }
            }
            list.sort(Comparator.comparingInt(row -> -(Integer) row.get("order_id")));
            Map<String, Object> answer = AppServer.result(true, "");
            answer.put("list", list.subList(0, Math.min(list.size(), r.getInt("plen", 20))));
            return answer;
        }
    }

    /** order_id → ret, the order (user, phone, address, money, reply, refuse, save_time, reply_time, list), its shop's name, phone and keywords */
    static Object orderInfo(Store store, Request r) {
        synchronized (store) {
            for (Map<String, Object> order : store.table("orders")) {
                if (String.valueOf(order.get("order_id")).equals(r.get("order_id"))) {
                    if (!order.get("phone_uid").equals(Accounts.sessionUdid(store, r))) {
                        return AppServer.result(false, "这不是您的订单");
                    }
                    Map<String, Object> shop = shop(store, (String) order.get("shop_id"));
                    Map<String, Object> answer = AppServer.result(true, "");
                    answer.putAll(order);
                    answer.put("shop_name", shop.get("name"));
                    answer.put("shop_phone", shop.get("phone"));
                    answer.put("keywords", shop.get("keywords"));
                    return answer;
                }
            }
            return AppServer.result(false, "没有这个订单");
        }
    }

    /** json_info {msg, shop_id, phone_uid, from} → ret, msg_id, save_time; the shop answers over TCP */
    static Object saveMsg(Store store, Request r) {
        Map<?, ?> info = new Gson().fromJson(String.valueOf(r.get("json_info")), Map.class);
        synchronized (store) {
            if (info == null || !String.valueOf(info.get("phone_uid")).equals(Accounts.sessionUdid(store, r))) {
                return AppServer.result(false, "请先登录");
            }
        }
        Map<String, Object> msg = userMessage(store, id(info.get("shop_id")), (String) info.get("phone_uid"), (String) info.get("msg"));
        if (msg == null) {
            return AppServer.result(false, "消息有误");
        }
        ShopPeers.deliver(store, (String) msg.get("phone_uid"), shopAnswer(store, msg));
        Map<String, Object> answer = AppServer.result(true, "");
        answer.put("msg_id", msg.get("msg_id"));
        answer.put("save_time", msg.get("save_time"));
        return answer;
    }

    /** A message from a user to a shop, kept; null when the shop or the text is missing. */
    static Map<String, Object> userMessage(Store store, String shopId, String uid, String text) {
        synchronized (store) {
            if (shop(store, shopId) == null || uid == null || blank(text)) {
                return null;
            }
            return message(store, shopId, uid, "user", text);
        }
    }

    /** The shop's answer to a user's message, kept, as the shop_im packet that carries it. */
    static Map<String, Object> shopAnswer(Store store, Map<String, Object> asked) {
        synchronized (store) {
            String shopId = (String) asked.get("shop_id");
            Map<String, Object> msg = message(store, shopId, (String) asked.get("phone_uid"), "shop",
                    "您好，" + shopName(store, shopId) + "已收到您的消息：“" + asked.get("msg") + "”");
            Map<String, Object> packet = new LinkedHashMap<>(msg);
            packet.put("kind", "shop_im");
            return packet;
        }
    }

    static Map<String, Object> message(Store store, String shopId, String uid, String from, String text) {
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("msg_id", Integer.parseInt(store.nextId()));
        msg.put("shop_id", shopId);
        msg.put("phone_uid", uid);
        msg.put("from", from);
        msg.put("msg", text);
        msg.put("save_time", System.currentTimeMillis() / 1000);
        store.table("shop_msgs").add(msg);
        return msg;
    }

    /**
     * shop_id, phone_uid, num[, min_msgid] → ret, list: the newest messages (newest first), or with
     * history those before min_msgid (oldest first; ret false when there are none).
     */
    static Object msgs(Store store, Request r, boolean history) {
        int minId = r.getInt("min_msgid", -1);
        int num = r.getInt("num", 20);
        synchronized (store) {
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> msg : store.table("shop_msgs")) {
                if (msg.get("shop_id").equals(r.get("shop_id")) && msg.get("phone_uid").equals(r.get("phone_uid"))
                        && (!history || num(msg.get("msg_id")) < minId)) {
                    all.add(msg);
                }
            }
            all.sort(Comparator.comparingDouble(msg -> -num(msg.get("msg_id"))));
            List<Map<String, Object>> list = new ArrayList<>(all.subList(0, Math.min(num, all.size())));
            if (history) {
                if (list.isEmpty()) {
                    return AppServer.result(false, "没有更早的消息");
                }
                list.sort(Comparator.comparingDouble(msg -> num(msg.get("msg_id"))));
            }
            Map<String, Object> answer = AppServer.result(true, "");
            answer.put("list", list);
            return answer;
        }
    }

    /** GET phone, pwd (hashed) → ret, phone_uid */
    static Object phoneLogin(Store store, Request r) {
        synchronized (store) {
            Map<String, Object> user = Users.byPhone(store, r.get("phone"));
            if (user == null || !user.get("pwd").equals(r.get("pwd"))) {
                return AppServer.result(false, "帐号或密码错误");
            }
            Map<String, Object> answer = AppServer.result(true, "");
            answer.put("phone_uid", user.get("phone_uid"));
            return answer;
        }
    }

    /** the phone_uid sent, when it is the user of the request's session */
    static String user(Store store, Request r) {
        String uid = r.get("phone_uid");
        return uid != null && uid.equals(Accounts.sessionUdid(store, r)) ? uid : null;
    }

    public static Map<String, Object> shop(Store store, String shopId) {
        for (Map<String, Object> shop : store.table("shops")) {
            if (shop.get("shop_id").equals(shopId)) {
                return shop;
            }
        }
        return null;
    }

    static String shopName(Store store, Object shopId) {
        synchronized (store) {
            Map<String, Object> shop = shop(store, String.valueOf(shopId));
            return shop == null ? "" : (String) shop.get("name");
        }
    }

    static Map<String, Object> service(Store store, Map<String, Object> shop, String serviceId) {
        for (Map<String, Object> service : store.table("services")) {
            if (service.get("shop_id").equals(shop.get("shop_id")) && service.get("service_id").equals(serviceId)) {
                return service;
            }
        }
        return null;
    }

    public static boolean collected(Store store, Map<String, Object> shop, String uid) {
        return used(store, "shop_collects", shop, uid);
    }

    static boolean used(Store store, String table, Map<String, Object> shop, String uid) {
        for (Map<String, Object> row : store.table(table)) {
            if (shop.get("shop_id").equals(row.get("shop_id")) && uid != null && uid.equals(row.get("phone_uid"))) {
                return true;
            }
        }
        return false;
    }

    /** an id sent as a JSON number (1.0) or string */
    static String id(Object value) {
        return value instanceof Number ? String.valueOf(((Number) value).longValue()) : String.valueOf(value);
    }

    static double num(Object value) {
        try {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
