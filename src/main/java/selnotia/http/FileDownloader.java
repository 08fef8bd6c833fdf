/*
 * Copies the body of one URL into a local file on the calling thread and reports the outcome as a
 * string rather than throwing.
 */
package selnotia.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 把一个地址的内容下载到本地文件（同步，在后台线程里调用） */
public class FileDownloader {

    /**
     * @return "success"，或失败原因的简短文字（失败时不留下文件）
     */
    public static String download(String url, String path) {
        // The target file is opened only after a 200 response, so a non-200 status (for example
        // 404, giving "http 404") leaves any existing file at path untouched.
        File file = new File(path);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return "http " + code;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return "success";
        } catch (IOException e) {
            // Removes a partly written file; a null exception message becomes the text "null".
            file.delete();
            return String.valueOf(e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
