/*
 * Runnable that sends the get_sessionid request through the config's shared NetworkTask. It reads
 * udid and safe_md5 from that task's local store and routes the reply to config.listener.
 */
package selnotia.http;

import com.selnotia.NetworkTask;

import selnotia.db.LocalDb;
import selnotia.imgtop.R;

/**
 * 服务地址变更后，用本机的 udid 和 safe_md5 在新服务器上重新取会话，结果交给 ServerConfig.listener。
 */
public class ReloginTask implements Runnable {

    final ServerConfig config;

    public ReloginTask(ServerConfig config) {
        this.config = config;
    }

    @Override
    public void run() {
        NetworkTask task = config.handlerHolder;
        LocalDb store = task.getStore();
        // Set before request is issued, so the reply to this request goes to config.listener.
        task.setCallback(config.listener);
        task.request(R.string.get_sessionid_url,
                "udid", store.getValue("ibg_udid"), "safe_md5", store.getValue("safe_md5"));
    }
}
