// Part of the stand-in for the app's server (see AppServer): the posts a user has collected (收藏, the
// acts rows of bbs_act_add with op 0), listed on one's own page; bbs_act_del takes them off.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Acts {

    static void register(AppServer server) {
        Store store = server.store();
        server.route("bbs_user_acts", r -> collected(store, r));
    }

    /** uid → ret, list[{post_id, uid, subject, owner_name, img_id, create_time}]: the uid's collected posts, the last collected first */
    static Object collected(Store store, Request r) {
        synchronized (store) {
            String uid = r.get("uid");
            List<Map<String, Object>> acts = store.table("acts");
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = acts.size() - 1; i >= 0; i--) {
                Map<String, Object> act = acts.get(i);
                Map<String, Object> post = Posts.post(store, String.valueOf(act.get("post_id")));
                if (post == null || !String.valueOf(act.get("uid")).equals(uid) || Posts.number(act.get("op")) != 0) {
                    continue;
                }
                list.add(Posts.row("post_id", post.get("post_id"), "uid", uid, "subject", post.get("subject"),
                        "owner_name", post.get("user_name"), "img_id", post.get("tx_id"), "create_time", post.get("create_time")));
            }
            return Posts.ok("list", list);
        }
    }
}
