// Part of the stand-in for the app's server (see AppServer): the users (table "users": phone_uid, phone,
// name, pwd as the MD5 hex the app's HashUtil makes, img_id, safe_md5), the SMS codes it "sends" (table
// "sms_codes": phone, code, time, verified) and checks, login and register (which give the user's phone_uid
// and safe_md5 to Accounts so that they get sessions), finding a password, the profile, the avatar, the app
// version (table "app": ibg_kind, app_ver, desc, url, name, about) and the "more info" page.
package server;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Users {

    /** the app's R.string.cb_key: register requests carry cb_key1 = md5(cb_key + cb_key2) */
    static final String CB_KEY = "hs-cb-2014";
    /** how long a code may be used, and a checked phone may register (ms) */
    static final long CODE_LIFE = 10 * 60 * 1000;

    static final SecureRandom random = new SecureRandom();

    static void register(AppServer server) {
        Store store = server.store();
        server.route("login_auto", r -> login(store, r));
        server.route("regist_auto", r -> register(store, r));
        server.route("is_registed", r -> isRegistered(store, r));
        server.route("sms_send_code", r -> sendCode(store, r));
        server.route("check_sms_code", r -> checkCode(store, r));
        server.route("mod_user_pwd2", r -> resetPassword(store, r));
        server.route("mod_user_info", r -> modifyInfo(store, r));
        server.route("mod_user_pwd", r -> modifyPassword(store, r));
        server.route("get_user_info", r -> userInfo(store, r));
        server.route("user_save_tx_imgid", r -> saveAvatar(store, r));
        server.route("app_version", r -> appVersion(store, r));
        server.route("more_info", r -> moreInfo(store));
    }

    /** user (the phone), pwd (plain) → ret, phone_uid, safe_md5, session_id, phone, user_name, img_id */
    static Object login(Store store, Request r) {
        synchronized (store) {
            Map<String, Object> user = byPhone(store, r.get("user"));
            if (user == null || r.get("pwd") == null || !Accounts.md5(r.get("pwd")).equals(user.get("pwd"))) {
                return AppServer.result(false, "帐号或密码错误");
            }
            return loggedIn(store, user);
        }
    }

    /**
     * phone, user_name, pwd (plain), cb_key1 = md5(cb_key + cb_key2), cb_key2 → ret, phone_uid, safe_md5,
     * session_id, binded. The phone must have been checked with an SMS code (check_sms_code) shortly before.
     */
    static Object register(Store store, Request r) {
        String phone = r.get("phone");
        String name = r.get("user_name");
        String pwd = r.get("pwd");
        if (r.get("cb_key2") == null || !Accounts.md5(CB_KEY + r.get("cb_key2")).equals(r.get("cb_key1"))) {
            return AppServer.result(false, "请求签名错误");
        }
        if (phone == null || !phone.matches("1\\d{10}") || name == null || name.trim().isEmpty()
                || pwd == null || pwd.length() < 6) {
            return AppServer.result(false, "注册信息不完整");
        }
        synchronized (store) {
            if (byPhone(store, phone) != null) {
                return AppServer.result(false, "手机号码已注册");
            }
            Map<String, Object> code = code(store, phone);
            if (code == null || !Boolean.TRUE.equals(code.get("verified"))
                    || System.currentTimeMillis() - ((Number) code.get("time")).longValue() > CODE_LIFE) {
                return AppServer.result(false, "请先验证手机号码");
            }
            store.table("sms_codes").remove(code);
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("phone_uid", store.nextId());
            user.put("phone", phone);
            user.put("name", name.trim());
            user.put("pwd", Accounts.md5(pwd));
            user.put("img_id", "0");
            store.table("users").add(user);
            Map<String, Object> answer = loggedIn(store, user);
            answer.put("binded", false);
            return answer;
        }
    }

    /** phone → ret (true when the phone is registered), msg */
    static Object isRegistered(Store store, Request r) {
        synchronized (store) {
            return byPhone(store, r.get("phone")) != null
                    ? AppServer.result(true, "手机号码已注册")
                    : AppServer.result(false, "该手机号码尚未注册");
        }
    }

    /** phone, type=code → ret, msg; keeps a new six-digit code for the phone */
    static Object sendCode(Store store, Request r) {
        String phone = r.get("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return AppServer.result(false, "手机号码有误");
        }
        synchronized (store) {
            store.table("sms_codes").remove(code(store, phone));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("phone", phone);
            row.put("code", String.format("%06d", random.nextInt(1000000)));
            row.put("time", System.currentTimeMillis());
            row.put("verified", false);
            store.table("sms_codes").add(row);
        }
        return AppServer.result(true, "验证码已发送");
    }

    /** phone, code → ret, msg; a right code marks the phone as checked */
    static Object checkCode(Store store, Request r) {
        synchronized (store) {
            Map<String, Object> row = code(store, r.get("phone"));
            if (row == null) {
                return AppServer.result(false, "请先获取验证码");
            }
            if (System.currentTimeMillis() - ((Number) row.get("time")).longValue() > CODE_LIFE) {
                return AppServer.result(false, "验证码已过期，请重新获取");
            }
            if (!row.get("code").equals(r.get("code"))) {
                return AppServer.result(false, "验证码错误");
            }
            row.put("verified", true);
            row.put("time", System.currentTimeMillis());
            return AppServer.result(true, "");
        }
    }

    /** phone, pwd (hashed) → ret, msg; only after an SMS was sent to that phone (find password) */
    static Object resetPassword(Store store, Request r) {
        synchronized (store) {
            Map<String, Object> user = byPhone(store, r.get("phone"));
            if (user == null) {
                return AppServer.result(false, "该手机号码尚未注册");
            }
            Map<String, Object> code = code(store, r.get("phone"));
            if (code == null || System.currentTimeMillis() - ((Number) code.get("time")).longValue() > CODE_LIFE) {
                return AppServer.result(false, "请先发送验证短信");
            }
            if (r.get("pwd") == null || !r.get("pwd").matches("[0-9a-f]{32}")) {
                return AppServer.result(false, "密码有误");
            }
            store.table("sms_codes").remove(code);
            user.put("pwd", r.get("pwd"));
            return AppServer.result(true, "");
        }
    }

    /** phone, name, phone_uid (the user of the session) → ret, msg */
    static Object modifyInfo(Store store, Request r) {
        synchronized (store) {
            Map<String, Object> user = sessionUser(store, r);
            if (user == null) {
                return AppServer.result(false, "请先登录");
            }
            String phone = r.get("phone");
            String name = r.get("name");
            if (phone == null || !phone.matches("1\\d{10}") || name == null || name.trim().isEmpty()) {
                return AppServer.result(false, "资料格式有误");
            }
            Map<String, Object> other = byPhone(store, phone);
            if (other != null && other != user) {
                return AppServer.result(false, "手机号码已被别人使用");
            }
            user.put("phone", phone);
            user.put("name", name.trim());
            return AppServer.result(true, "");
        }
    }

    /** pwd (hashed old), new_pwd (hashed), phone_uid (the user of the session) → ret, msg */
    static Object modifyPassword(Store store, Request r) {
        synchronized (store) {
            Map<String, Object> user = sessionUser(store, r);
            if (user == null) {
                return AppServer.result(false, "请先登录");
            }
            if (!String.valueOf(user.get("pwd")).equals(r.get("pwd"))) {
                return AppServer.result(false, "原密码错误");
            }
            if (r.get("new_pwd") == null || !r.get("new_pwd").matches("[0-9a-f]{32}")) {
                return AppServer.result(false, "新密码有误");
            }
            user.put("pwd", r.get("new_pwd"));
            return AppServer.result(true, "");
        }
    }

    /** phone_uid → ret, phone_uid, name, img_id, and phone when the session is that user's */
    static Object userInfo(Store store, Request r) {
        synchronized (store) {
            Map<String, Object> user = byUid(store, r.get("phone_uid"));
            if (user == null) {
                return AppServer.result(false, "没有这个用户");
            }
            Map<String, Object> answer = AppServer.result(true, "");
            answer.put("phone_uid", user.get("phone_uid"));
            answer.put("name", user.get("name"));
            answer.put("img_id", user.get("img_id"));
            if (user.get("phone_uid").equals(Accounts.sessionUdid(store, r))) {
                answer.put("phone", user.get("phone"));
            }
            return answer;
        }
    }

    /** uid (the user of the session), img_id (an uploaded image) → ret, msg */
    static Object saveAvatar(Store store, Request r) {
        synchronized (store) {
            Map<String, Object> user = sessionUser(store, r);
            if (user == null) {
                return AppServer.result(false, "请先登录");
            }
            boolean known = false;
            for (Map<String, Object> image : store.table("images")) {
                known |= String.valueOf(image.get("id")).equals(r.get("img_id"));
            }
            if (!known) {
                return AppServer.result(false, "没有这张图片");
            }
            user.put("img_id", r.get("img_id"));
            return AppServer.result(true, "");
        }
    }

    /** ibg_kind → ret, app_ver, desc, url: the newest version of that app */
    static Object appVersion(Store store, Request r) {
        synchronized (store) {
            Map<String, Object> app = app(store, r.get("ibg_kind"));
            if (app == null) {
                return AppServer.result(false, "没有这个应用");
            }
            Map<String, Object> answer = AppServer.result(true, "");
            answer.put("app_ver", app.get("app_ver"));
            answer.put("desc", app.get("desc"));
            answer.put("url", app.get("url"));
            return answer;
        }
    }

    /** the "more info" page about the app (the seed's first app row), as HTML */
    static Object moreInfo(Store store) {
        Map<String, Object> app;
        synchronized (store) {
            app = store.table("app").isEmpty() ? null : store.table("app").get(0);
        }
        String name = app == null ? "" : String.valueOf(app.get("name"));
        String about = app == null ? "" : String.valueOf(app.get("about"));
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>关于" + name + "</title></head><body>"
                + "<h1>" + name + "</h1><p>" + about + "</p>"
                + (app == null ? "" : "<p>最新版本：" + app.get("app_ver") + "</p>") + "</body></html>";
        return AppServer.Reply.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, Object> app(Store store, String kind) {
        for (Map<String, Object> app : store.table("app")) {
            if (kind != null && kind.equals(app.get("ibg_kind"))) {
                return app;
            }
        }
        return null;
    }

    /** A new safe_md5 and session for the user: the answer to login and register. */
    static Map<String, Object> loggedIn(Store store, Map<String, Object> user) {
        String phoneUid = (String) user.get("phone_uid");
        String safeMd5 = Accounts.md5(phoneUid + ":" + UUID.randomUUID());
        user.put("safe_md5", safeMd5);
        Accounts.userDevice(store, phoneUid, safeMd5);
        @SuppressWarnings("unchecked")
        Map<String, Object> session = (Map<String, Object>) Accounts.session(store, phoneUid, safeMd5);
        Map<String, Object> answer = AppServer.result(true, "");
        answer.put("phone_uid", phoneUid);
        answer.put("safe_md5", safeMd5);
        answer.put("session_id", session.get("session_id"));
        answer.put("phone", user.get("phone"));
        answer.put("user_name", user.get("name"));
        answer.put("img_id", user.get("img_id"));
        return answer;
    }

    /** The user whose session the request carries, if it is the phone_uid (or uid) it names. */
    static Map<String, Object> sessionUser(Store store, Request r) {
        String uid = r.get("phone_uid") != null ? r.get("phone_uid") : r.get("uid");
        String udid = Accounts.sessionUdid(store, r);
        return udid != null && udid.equals(uid) ? byUid(store, uid) : null;
    }

    static Map<String, Object> byPhone(Store store, String phone) {
        for (Map<String, Object> user : store.table("users")) {
            if (phone != null && phone.equals(user.get("phone"))) {
                return user;
            }
        }
        return null;
    }

    static Map<String, Object> byUid(Store store, String uid) {
        for (Map<String, Object> user : store.table("users")) {
            if (uid != null && uid.equals(user.get("phone_uid"))) {
                return user;
            }
        }
        return null;
    }

    static Map<String, Object> code(Store store, String phone) {
        for (Map<String, Object> row : store.table("sms_codes")) {
            if (phone != null && phone.equals(row.get("phone"))) {
                return row;
            }
        }
        return null;
    }
}
