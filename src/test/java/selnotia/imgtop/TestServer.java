package selnotia.imgtop;

import java.net.URI;

import org.robolectric.RuntimeEnvironment;

import server.AppServer;
import server.Store;

/**
 * Starts the stand-in server, with its seed data, on the port of the app's shop_service_host.
 */
public class TestServer {

    public static AppServer start() throws Exception {
        String host = RuntimeEnvironment.getApplication().getString(R.string.shop_service_host);
        AppServer server = new AppServer(Store.seeded());
        server.start(URI.create(host).getPort());
        return server;
    }
}
