// Part of the stand-in for the app's server (see AppServer): the media the app sends and fetches.
// Uploaded images and voices are kept in the store (tables "images" and "audios", the bytes under
// "data"); comm_cut_img sends an image back as PNG, cut to the size asked for; sns_get_audio sends a
// voice back as it was stored. The seed rows get their content at start: a PNG of the row's colour and
// size, a WAV tone of the row's length (ms).
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class Media {

    static final int WAV_RATE = 8000;

    static void register(AppServer server) {
        Store store = server.store();
        synchronized (store) {
            for (Map<String, Object> row : store.table("images")) {
                row.put("data", png(solid(num(row, "w"), num(row, "h"), (String) row.get("color"))));
            }
            for (Map<String, Object> row : store.table("audios")) {
                row.put("data", wav(num(row, "len")));
            }
        }
        server.route("comm_up_img", request -> upImage(store, request));
        server.route("comm_cut_img", request -> cutImage(store, request));
        server.route("comm_up_audio", request -> upAudio(store, request));
        server.route("sns_get_audio", request -> getAudio(store, request));
    }

    /** multipart "file" (or the first file part), uid → {ret, img_id, msg} */
    static Object upImage(Store store, Request request) throws IOException {
        String part = filePart(request);
        if (part == null) {
            return AppServer.result(false, "没有上传文件");
        }
        byte[] data = request.file(part);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        if (image == null) {
            return AppServer.result(false, "不是图片");
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", store.nextId());
        row.put("w", image.getWidth());
        row.put("h", image.getHeight());
        row.put("name", request.fileName(part));
        row.put("uid", request.get("uid"));
        row.put("time", Replies.now());
        row.put("data", data);
        synchronized (store) {
            store.table("images").add(row);
        }
        Map<String, Object> answer = AppServer.result(true, "上传成功");
        answer.put("img_id", row.get("id"));
        return answer;
    }

    /** id[, w, h] → the image as PNG, cut to w×h (one of them alone keeps the proportions) */
    static Object cutImage(Store store, Request request) throws IOException {
        Map<String, Object> row = find(store, "images", request.get("id"));
        if (row == null) {
            return AppServer.Reply.json(404, AppServer.result(false, "没有这张图片"));
        }
        BufferedImage image = ImageIO.read(new ByteArrayInputStream((byte[]) row.get("data")));
        int w = request.getInt("w", 0);
        int h = request.getInt("h", 0);
        if (w > 0 || h > 0) {
            image = cut(image, w, h);
        }
        return AppServer.Reply.bytes("image/png", png(image));
    }

    /** multipart file (any part), xlen → {ret, audio_id, xlen, msg}; xlen is the one sent, else the
     *  length in the file name (name.<ms>.ext, as the app renames its records), else 0 */
    static Object upAudio(Store store, Request request) {
        String part = filePart(request);
        if (part == null) {
            return AppServer.result(false, "没有上传文件");
        }
        long xlen = 0;
        Matcher named = Pattern.compile("\\.(\\d+)\\.[^.]+$").matcher(String.valueOf(request.fileName(part)));
        if (request.get("xlen") != null && !request.get("xlen").isEmpty()) {
            xlen = Long.parseLong(request.get("xlen"));
        } else if (named.find()) {
            xlen = Long.parseLong(named.group(1));
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", store.nextId());
        row.put("len", xlen);
        row.put("name", request.fileName(part));
        row.put("data", request.file(part));
        synchronized (store) {
            store.table("audios").add(row);
        }
        Map<String, Object> answer = AppServer.result(true, "上传成功");
        answer.put("audio_id", row.get("id"));
        answer.put("xlen", xlen);
        return answer;
    }

    /** id → the stored voice */
    static Object getAudio(Store store, Request request) {
        Map<String, Object> row = find(store, "audios", request.get("id"));
        if (row == null) {
            return AppServer.Reply.json(404, AppServer.result(false, "没有这段语音"));
        }
        byte[] data = (byte[]) row.get("data");
        String head = new String(data, 0, Math.min(5, data.length), StandardCharsets.ISO_8859_1);
        String type = head.startsWith("RIFF") ? "audio/wav" : head.startsWith("#!AMR") ? "audio/amr"
                : "application/octet-stream";
        return AppServer.Reply.bytes(type, data);
    }

    static String filePart(Request request) {
        if (request.files.containsKey("file")) {
            return "file";
        }
        return request.files.isEmpty() ? null : request.files.keySet().iterator().next();
    }

    static Map<String, Object> find(Store store, String table, String id) {
        synchronized (store) {
            for (Map<String, Object> row : store.table(table)) {
                if (String.valueOf(row.get("id")).equals(id)) {
                    return row;
                }
            }
        }
        return null;
    }

    static int num(Map<String, Object> row, String key) {
        return ((Number) row.get(key)).intValue();
    }

    /** scales src to cover w×h and crops the middle */
    static BufferedImage cut(BufferedImage src, int w, int h) {
        int sw = src.getWidth(), sh = src.getHeight();
        if (w <= 0) {
            w = Math.max(1, Math.round((float) h * sw / sh));
        }
        if (h <= 0) {
            h = Math.max(1, Math.round((float) w * sh / sw));
        }
        double scale = Math.max((double) w / sw, (double) h / sh);
        int dw = (int) Math.ceil(sw * scale), dh = (int) Math.ceil(sh * scale);
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, (w - dw) / 2, (h - dh) / 2, dw, dh, null);
        g.dispose();
        return out;
    }

    static BufferedImage solid(int w, int h, String color) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, w, h);
        g.dispose();
        return image;
    }

    static byte[] png(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** a 440 Hz tone, 8 kHz 16-bit mono PCM WAV, lenMs long */
    static byte[] wav(int lenMs) {
        int samples = (int) ((long) lenMs * WAV_RATE / 1000);
        ByteBuffer buf = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        buf.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                .put("WAVE".getBytes(StandardCharsets.US_ASCII))
                .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(WAV_RATE).putInt(WAV_RATE * 2)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            buf.putShort((short) (Math.sin(2 * Math.PI * 440 * i / WAV_RATE) * 8000));
        }
        return buf.array();
    }
}
