/*
 * Stores string values as one UTF-8 file per key in the kv directory that AppStorage finds. Reads
 * return null for any missing file or error, and writing null deletes the key.
 */
package selnotia.db;

import android.content.Context;

import selnotia.util.AppStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * SD 卡上的键值存储：每个键一个文件，放在应用目录的 kv 下；应用数据被清除后仍在（如设备的临时 udid）。
 */
public class SdStorage {

    final Context context;

    public SdStorage(Context context) {
        this.context = context;
    }

    File fileOf(String key) {
        String dir = AppStorage.findDistrictFile(context, "kv");
        // Returns null when the directory lookup gives none or the key is null; the key is used
        // directly as the file name.
        return dir == null || key == null ? null : new File(dir, key);
    }

    /** 没有存过或 SD 卡不可用时返回 null */
    public String readValue(String key) {
        File file = fileOf(key);
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            // The whole file is read into one array sized by its length, and the loop repeats
            // because read may return fewer bytes than asked.
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                // An early end of stream keeps the n bytes read so far.
                if (r < 0) {
                    break;
                }
                n += r;
            }
            in.close();
            return new String(data, 0, n, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 存一个值，已有的覆盖；值为 null 时删掉。
     * @param extra 附注，调用方都传空串，不保存
     */
    public boolean writeValue(String key, String value, String extra) {
        File file = fileOf(key);
        if (file == null) {
            return false;
        }
        if (value == null) {
            // Deleting a key that was never stored counts as success.
            return !file.exists() || file.delete();
        }
        try {
            // FileOutputStream truncates an existing file, so the old value is replaced rather
            // than appended to.
            FileOutputStream out = new FileOutputStream(file);
            out.write(value.getBytes("UTF-8"));
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
