// Part of the stand-in for the app's server (see AppServer): the shops near a position for a keyword
// (shop_nearby), from the shops table that Shops keeps, nearest first, in pages.
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Life {

    static void register(AppServer server) {
        Store store = server.store();
        server.route("shop_nearby", r -> nearby(store, r));
    }

    /**
     * keywords (words split by spaces or ';': a shop matches when one of them is in its keywords, name or
     * service), gps_lng, gps_lat, max_len (m), begin, plen → ret, list[a shop row with its gps_lng, gps_lat],
     * nearest first
     */
    static Object nearby(Store store, Request r) {
        double lng = Shops.num(r.get("gps_lng")), lat = Shops.num(r.get("gps_lat"));
        String[] words = String.valueOf(r.get("keywords")).trim().split("[;\\s\u3000]+");
        String uid = Accounts.sessionUdid(store, r);
        synchronized (store) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> shop : store.table("shops")) {
                if (r.get("keywords") != null && !matches(shop, words)) {
                    continue;
                }
                Map<String, Object> row = Shops.row(store, shop, lng, lat, uid);
                row.put("gps_lng", shop.get("gps_lng"));
                row.put("gps_lat", shop.get("gps_lat"));
                if ((Integer) row.get("distance") <= r.getInt("max_len", Integer.MAX_VALUE)) {
                    list.add(row);
                }
            }
            list.sort(Comparator.comparingInt(row -> (Integer) row.get("distance")));
            int begin = Math.min(r.getInt("begin", 0), list.size());
            int end = Math.min(begin + r.getInt("plen", 9), list.size());
            Map<String, Object> answer = AppServer.result(true, "");
            answer.put("list", new ArrayList<>(list.subList(begin, end)));
            return answer;
        }
    }

    static boolean matches(Map<String, Object> shop, String[] words) {
        String text = shop.get("keywords") + " " + shop.get("name") + " " + shop.get("service");
        for (String word : words) {
            if (!word.isEmpty() && text.contains(word)) {
                return true;
            }
        }
        return false;
    }
}
