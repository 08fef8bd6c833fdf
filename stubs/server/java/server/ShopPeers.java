// Part of the stand-in for the app's server (see AppServer): the shops' message peers on this machine,
// on the port after the HTTP one (the app's udp_service_port). Over TCP, SelnotiaMsgService's PkgCodec
// frames (a 4-byte big-endian length, then the JSON in UTF-8): a keepalive names the user of the
// connection and is kept (table "msg_clients"); a shop_im message is kept and the shop's
// answer sent back; order notices and answers to messages sent over HTTP (Shops) go to the user's
// connection. Over UDP, UdpImActivity's MsgCodec datagrams (the JSON in UTF-8, then a 0 byte): a
// shop_im message is kept and answered to the sender.
package server;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShopPeers {

    private static final Map<Store, ShopPeers> running = new ConcurrentHashMap<>();

    final Store store;
    final ServerSocket tcp;
    final DatagramSocket udp;
    /** the user (phone_uid) of each TCP connection → its stream */
    final Map<String, OutputStream> users = new ConcurrentHashMap<>();
    final Map<Socket, Boolean> open = new ConcurrentHashMap<>();

    ShopPeers(Store store, int port) throws IOException {
        this.store = store;
        InetAddress local = InetAddress.getByName("127.0.0.1");
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(local, port));
        udp = new DatagramSocket(new InetSocketAddress(local, port));
        thread(this::accept);
        thread(this::receive);
    }

    static void start(Store store, int port) throws IOException {
        running.put(store, new ShopPeers(store, port));
    }

    static void stop(Store store) {
        ShopPeers peers = running.remove(store);
        if (peers != null) {
            try {
                peers.tcp.close();
            } catch (IOException ignored) {
            }
            peers.udp.close();
            for (Socket socket : peers.open.keySet()) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Sends a packet to the user's TCP connection, if the user has one. */
    static void deliver(Store store, String uid, Map<String, Object> packet) {
        ShopPeers peers = running.get(store);
        OutputStream out = peers == null || uid == null ? null : peers.users.get(uid);
        if (out != null) {
            peers.send(out, packet);
        }
    }

    private static void thread(Runnable body) {
        Thread thread = new Thread(body);
        thread.setDaemon(true);
        thread.start();
    }

    private void accept() {
        while (!tcp.isClosed()) {
            try {
                Socket socket = tcp.accept();
                thread(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        open.put(socket, true);
        try (socket; DataInputStream in = new DataInputStream(socket.getInputStream())) {
            OutputStream out = socket.getOutputStream();
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                Map<?, ?> packet = new Gson().fromJson(new String(frame, StandardCharsets.UTF_8), Map.class);
                String uid = String.valueOf(packet.get("phone_uid"));
                users.put(uid, out);
                if ("user-client-keepalive".equals(packet.get("kind"))) {
                    online(uid, packet.get("session_id"));// not answered: the app handles one packet a read, and an answer could hide a message sent with it
                } else if ("shop_im".equals(packet.get("kind"))) {
                    Map<String, Object> asked = Shops.userMessage(store, Shops.id(packet.get("shop_id")), uid, (String) packet.get("msg"));
                    if (asked != null) {
                        send(out, Shops.shopAnswer(store, asked));
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            open.remove(socket);
        }
    }

    /** keeps when each user's connection last said it is alive (table "msg_clients") */
    private void online(String uid, Object sessionId) {
        synchronized (store) {
            store.table("msg_clients").removeIf(row -> uid.equals(row.get("phone_uid")));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("phone_uid", uid);
            row.put("session_id", sessionId);
            row.put("time", System.currentTimeMillis() / 1000);
            store.table("msg_clients").add(row);
        }
    }

    private void send(OutputStream out, Map<String, ?> packet) {
        byte[] json = new Gson().toJson(packet).getBytes(StandardCharsets.UTF_8);
        synchronized (out) {
            try {
                out.write(ByteBuffer.allocate(4 + json.length).putInt(json.length).put(json).array());
                out.flush();
            } catch (IOException ignored) {
            }
        }
    }

    private void receive() {
        byte[] buffer = new byte[2048];
        while (!udp.isClosed()) {
            try {
                DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
                udp.receive(datagram);
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                for (int i = 0; i < datagram.getLength() && buffer[i] != 0; i++) {
                    text.write(buffer[i]);
                }
                Map<?, ?> packet = new Gson().fromJson(text.toString(StandardCharsets.UTF_8), Map.class);
                if ("shop_im".equals(packet.get("kind"))) {
                    Map<String, Object> asked = Shops.userMessage(store, Shops.id(packet.get("shop_id")),
                            String.valueOf(packet.get("phone_uid")), (String) packet.get("msg"));
                    if (asked != null) {
                        Map<String, Object> answer = Shops.shopAnswer(store, asked);
                        byte[] json = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
                        byte[] reply = ByteBuffer.allocate(json.length + 1).put(json).put((byte) 0).array();
                        udp.send(new DatagramPacket(reply, reply.length, datagram.getSocketAddress()));
                    }
                }
            } catch (IOException | RuntimeException e) {
                if (udp.isClosed()) {
                    return;
                }
            }
        }
    }
}
