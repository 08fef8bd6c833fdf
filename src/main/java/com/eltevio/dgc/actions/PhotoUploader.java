/*
 * Uploads a local photo to the server and reports progress and the result to an UploadCallback.
 * Image ids are cached per file path in a static map shared by all instances. The path's entry is
 * set to "-1" before sending, and ImageUploadCallback later replaces or removes it. Before
 * uploading, the photo is decoded at screen size and saved as a JPEG copy. If that step fails, the
 * original file is uploaded instead.
 */
package com.eltevio.dgc.actions;

import android.content.Context;
import android.text.TextUtils;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.view.contract.UploadCallback;
import com.eltevio.dgc.util.FileUtils;
import com.eltevio.dgc.util.http.ApacheHttpRequest;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.client.HttpRequest;
import com.ixmerel.tools.util.DebugLog;
import com.ixmerel.tools.utils.ScreenUtils;
import com.ixmerel.tools.utils.bitmap.BitmapUtils;

import selnotia.imgtop.R;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Logic behind of uploading photo to server.
 *
 * Caches the image ids of uploaded photos in memory.
 */
public class PhotoUploader {
    private Context context;
    UploadCallback view;

    /**
     * Maps a source file path to its image id. The value "-1" means the upload is still in flight.
     * It is static, so the cache outlives any single uploader.
     */
    static HashMap<String, String> uploadedImageIds = new LinkedHashMap<>();

    public PhotoUploader(Context ctx, UploadCallback r) {
        context = ctx;
        view = r;
    }

    /**
     * Uses the cache; call uploadImage with check false to force a new upload.
     */
    public void upload(String path, String message) {
        uploadImage(path, message, true);
    }

    public void uploadImage(final String path, String msg, boolean check) {
        final File oldfile = TextUtils.isEmpty(path) ? null : new File(path);
        // The isEmpty test comes first, so a null oldfile is never dereferenced.
        if (TextUtils.isEmpty(path) || !oldfile.exists()) {
            view.onError("文件路径获取失败");
            return;
        }
        // A cached id is returned at once without a request. An in-flight "-1" returns without
        // calling the view at all.
        if (check && (uploadedImageIds.get(path) != null)) {
            if (!uploadedImageIds.get(path).equals("-1")) {
                view.onSuccess(uploadedImageIds.get(path));
            }
            return;
        }

        // The name comes from the device udid and msg, so repeated uploads with the same msg
        // overwrite the same copy.
        String picname = AppPrefs.getInstance().getUdid() + "_" + msg;
        File newfile;
        String newFilename = FileUtils.getPictureDir() + "/" + picname + ".jpg";
        DebugLog.debug("picName:" + picname);

        try {
            newfile = BitmapUtils.saveToFile(BitmapUtils.decodeFile(path, ScreenUtils.getScreenWidth(context),
                    ScreenUtils.getScreenHeight(context)), newFilename, 90);
            DebugLog.debug("save pic file success =-");
        } catch (Throwable e) {
            DebugLog.error(e.getMessage(), e);
            // Any decode or save error falls back to sending the original, unresized file.
            newfile = oldfile;
        }

        DebugLog.debug("file.getName():" + newfile.getName());

        // Marks the path as in flight so a checked call made before the response does not start a
        // second upload.
        uploadedImageIds.put(path, "-1");
        String url;

        ApacheHttpRequest request = new ApacheHttpRequest();
        RequestParams params = new RequestParams();
        params.addFile("file", newfile);
        url = ImageUrls.getUrl(context,R.string.comm_up_img_url);
        request.send(HttpRequest.HttpMethod.POST, url, params, new ImageUploadCallback(this,path));
    }

}
