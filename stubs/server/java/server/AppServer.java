// Stand-in for the app's server, which cannot be had: a small HTTP server on this machine (JDK
// com.sun.net.httpserver) that answers the paths of the app's *_url strings over an in-memory Store,
// seeded from seed.json at start. Each path has a handler that works on what the app sends.
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class AppServer {

    /** Answers one request; what it returns is sent as JSON (a String as it is), or as a Reply. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** An answer with its own status and content type: raw bytes (an image, a voice), or JSON with a status. */
    public static class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply bytes(String type, byte[] body) {
            return new Reply(200, type, body);
        }

        public static Reply json(int status, Object answer) {
            return new Reply(status, JSON, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    static final String JSON = "application/json; charset=utf-8";

    final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer http;

    public AppServer(Store store) {
        this.store = store;
        Media.register(this);
        Posts.register(this);
        Replies.register(this);
        Accounts.register(this);
        Users.register(this);
        Discover.register(this);
        Posting.register(this);
        Friends.register(this);
        Shops.register(this);
        Life.register(this);
        Portals.register(this);
        Channels.register(this);
        Acts.register(this);
    }

    public Store store() {
        return store;
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        ShopPeers.start(store, port + 1);
    }

    public void stop() {
        ShopPeers.stop(store);
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
        Handler handler = routes.get(path);
        int status = 200;
        Object answer;
        if (handler == null) {
            status = 404;
            answer = result(false, "no such path: " + path);
        } else {
            try {
                Request request = new Request(exchange);
                Object refused = Accounts.checkSession(store, path, request);
                answer = refused != null ? refused : handler.handle(request);
            } catch (Exception e) {
                status = 500;
                answer = result(false, String.valueOf(e));
            }
        }
        String type = JSON;
        byte[] body;
        if (answer instanceof Reply) {
            Reply reply = (Reply) answer;
            status = reply.status;
            type = reply.type;
            body = reply.body;
        } else {
            body = (answer instanceof String ? (String) answer : new Gson().toJson(answer))
                    .getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The {ret, msg} answer most of the app's callbacks read. */
    public static Map<String, Object> result(boolean ret, String msg) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("ret", ret);
        map.put("msg", msg);
        return map;
    }

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(Store.seeded());
        server.start(Integer.parseInt(args[0]));
        System.out.println("stand-in server on 127.0.0.1:" + args[0]);
    }
}
