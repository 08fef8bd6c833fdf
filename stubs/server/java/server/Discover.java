// Part of the stand-in for the app's server (see AppServer): the 发现 tab's web pages (table "discover":
// page, title, text, next), each linking to the next and calling the page's superlink bridge, and the
// weather (table "weather": city, lng, lat, weather, temp1) for the position or the city the app sends.
package server;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Discover {

    static final String NUMBER = "-?\\d+(\\.\\d+)?";

    static void register(AppServer server) {
        Store store = server.store();
        server.route("super_link", r -> page(store, r));
        server.route("dgc_weather2", r -> weather(store, r));
    }

    /** page (default the first) → the HTML page, or 404 */
    static Object page(Store store, Request r) {
        Map<String, Object> page = null;
        synchronized (store) {
            for (Map<String, Object> row : store.table("discover")) {
                if (r.get("page") == null ? page == null : r.get("page").equals(row.get("page"))) {
                    page = row;
                }
            }
        }
        if (page == null) {
            return AppServer.Reply.json(404, AppServer.result(false, "没有这个页面"));
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page.get("title") + "</title>"
                + "<script>var SuperLink = {onSuccess: function (api, res) {"
                + " document.getElementById('result').textContent = '已上传：' + res.serverId; },"
                + " onFailure: function (api, res) { document.getElementById('result').textContent = res.msg; }};</script>"
                + "</head><body><h1>" + page.get("title") + "</h1><p>" + page.get("text") + "</p>"
                + (page.get("next") == null ? "" : "<p><a href=\"super_link?page=" + page.get("next") + "\">下一页</a></p>")
                + "<p><button onclick=\"superlink.uploadImage(1)\">上传图片</button></p><p id=\"result\"></p></body></html>";
        return AppServer.Reply.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * app_kind, gps_lng, gps_lat, addr → {weatherinfo: {city, weather, temp1}} of the city nearest the
     * position, else of the city named in addr, else of the first city
     */
    static Object weather(Store store, Request r) {
        String lng = r.get("gps_lng");
        String lat = r.get("gps_lat");
        boolean hasPosition = lng != null && lat != null && lng.matches(NUMBER) && lat.matches(NUMBER);
        String addr = r.get("addr");
        Map<String, Object> found = null;
        synchronized (store) {
            double best = Double.MAX_VALUE;
            for (Map<String, Object> row : store.table("weather")) {
                if (hasPosition) {
                    double dx = Double.parseDouble(lng) - ((Number) row.get("lng")).doubleValue();
                    double dy = Double.parseDouble(lat) - ((Number) row.get("lat")).doubleValue();
                    if (dx * dx + dy * dy < best) {
                        best = dx * dx + dy * dy;
                        found = row;
                    }
                } else if (found == null && addr != null && addr.contains((String) row.get("city"))) {
                    found = row;
                }
            }
            if (found == null && !store.table("weather").isEmpty()) {
                found = store.table("weather").get(0);
            }
        }
        if (found == null) {
            return AppServer.result(false, "没有天气");
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("city", found.get("city"));
        info.put("weather", found.get("weather"));
        info.put("temp1", found.get("temp1"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("weatherinfo", info);
        return answer;
    }
}
