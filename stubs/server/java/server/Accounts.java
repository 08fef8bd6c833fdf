// Part of the stand-in for the app's server (see AppServer): devices and sessions. A device gets a
// udid and a safe_md5 for the ids it sends (phone_user_udid); a udid with its safe_md5 gets a new
// session (get_sessionid); any other request that carries an s_id the server did not issue is
// answered {"ret":false,"msg":"session_error"} (checkSession, called by AppServer for every path). A user who
// logs in or registers (Users) gets a phone_uid and safe_md5 that get sessions the same way (userDevice).
package server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class Accounts {

    /** the ids by which phone_user_udid knows a device again */
    static final String[] DEVICE_IDS = {"imei", "imsi", "serial_num", "mac", "android_id"};

    static void register(AppServer server) {
        Store store = server.store();
        server.route("phone_user_udid", r -> udid(store, r));
        server.route("get_sessionid", r -> session(store, r.get("udid"), r.get("safe_md5")));
    }

    /** The device's udid and safe_md5: the ones it was given before, or new ones. */
    static Object udid(Store store, Request r) {
        synchronized (store) {
            Map<String, Object> device = null;
            for (Map<String, Object> row : store.table("devices")) {
                if (row.get("user") != null) {
                    continue;                                   // a logged-in user's udid, not a device
                }
                boolean same = true;
                for (String id : DEVICE_IDS) {
                    same &= Objects.equals(row.get(id), r.get(id));
                }
                if (same) {
                    device = row;
                }
            }
            if (device == null) {
                device = new LinkedHashMap<>();
                for (String id : DEVICE_IDS) {
                    device.put(id, r.get(id));
                }
                String udid = store.nextId();
                device.put("udid", udid);
                device.put("safe_md5", md5(udid + ":" + UUID.randomUUID()));
                device.put("ibg_kind", r.get("ibg_kind"));
                device.put("model", r.get("model"));
                store.table("devices").add(device);
            }
            Map<String, Object> answer = AppServer.result(true, "");
            answer.put("udid", device.get("udid"));
            answer.put("safe_md5", device.get("safe_md5"));
            return answer;
        }
    }

    /** A new session for a known udid and safe_md5; an unknown pair is refused. */
    static Object session(Store store, String udid, String safeMd5) {
        synchronized (store) {
            for (Map<String, Object> device : store.table("devices")) {
                if (udid != null && udid.equals(device.get("udid")) && Objects.equals(safeMd5, device.get("safe_md5"))) {
                    String sessionId = UUID.randomUUID().toString().replace("-", "");
                    Map<String, Object> session = new LinkedHashMap<>();
                    session.put("session_id", sessionId);
                    session.put("udid", udid);
                    store.table("sessions").add(session);
                    Map<String, Object> answer = AppServer.result(true, "");
                    answer.put("session_id", sessionId);
                    return answer;
                }
            }
            return AppServer.result(false, "udid_error");
        }
    }

    /**
     * Lets a user's phone_uid and safe_md5 get sessions like a device's (login and register give them to the
     * app as its udid and safe_md5).
     */
    static void userDevice(Store store, String phoneUid, String safeMd5) {
        synchronized (store) {
            for (Map<String, Object> row : store.table("devices")) {
                if (phoneUid.equals(row.get("udid"))) {
                    row.put("safe_md5", safeMd5);
                    return;
                }
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("udid", phoneUid);
            row.put("safe_md5", safeMd5);
            row.put("user", true);
            store.table("devices").add(row);
        }
    }

    /** The udid (a device's, or a logged-in user's phone_uid) whose session the request carries, or null. */
    static String sessionUdid(Store store, Request r) {
        String sessionId = r.get("s_id");
        synchronized (store) {
            for (Map<String, Object> session : store.table("sessions")) {
                if (sessionId != null && sessionId.equals(session.get("session_id"))) {
                    return (String) session.get("udid");
                }
            }
        }
        return null;
    }

    /**
     * The answer to a request whose s_id the server did not issue, or null when it may go on. No s_id
     * (or "null", which the app's sync client sends for a missing one) means no session to check.
     */
    static Object checkSession(Store store, String path, Request r) {
        String sessionId = r.get("s_id");
        if (path.equals("phone_user_udid") || path.equals("get_sessionid")
                || sessionId == null || sessionId.isEmpty() || sessionId.equals("null")) {
            return null;
        }
        synchronized (store) {
            for (Map<String, Object> session : store.table("sessions")) {
                if (sessionId.equals(session.get("session_id"))) {
                    return null;
                }
            }
        }
        return AppServer.result(false, "session_error");
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
