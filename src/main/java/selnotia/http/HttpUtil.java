/*
 * Blocking HTTP helpers that run on the calling thread. postForJson form-encodes its arguments and
 * posts them, while getJson issues a plain GET. Both use open for the 60-second timeouts and
 * readJson for parsing. Every exception is caught and turned into null, so callers cannot tell a
 * network error from a bad status or an unparseable body.
 */
package selnotia.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 同步的 HTTP 请求，在调用线程上执行，返回服务器的 JSON；任何失败都返回 null。
 */
public class HttpUtil {

    static final int TIMEOUT = 60 * 1000;

    /** 表单 POST，keyValues 为 名,值,名,值... */
    public static JSONObject postForJson(String url, Object... keyValues) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            // Walks the arguments as name/value pairs and ignores a trailing unpaired element,
            // e.g. ("a", 1, "b") encodes to "a=1". Each value goes through "" + value, so a null
            // becomes the text "null".
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode("" + keyValues[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode("" + keyValues[i + 1], "UTF-8"));
            }
            byte[] body = form.toString().getBytes("UTF-8");

            conn = open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body length is known in advance, so fixed-length streaming sends it without
            // buffering and sets Content-Length.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            return readJson(conn);
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static JSONObject getJson(String url) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            return readJson(conn);
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    static JSONObject readJson(HttpURLConnection conn) throws Exception {
        // A non-200 status returns null rather than throwing. A body that is not a JSON object
        // makes the JSONObject constructor throw, which the callers also turn into null.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        in.close();
        // The whole body is buffered and decoded as UTF-8, whatever charset the response declares.
        return new JSONObject(buf.toString("UTF-8"));
    }
}
