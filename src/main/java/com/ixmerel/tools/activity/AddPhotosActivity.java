/*
 * Activity that sets no content view of its own. On first creation it launches the system picker
 * for an image, and it finishes as soon as the result arrives. toFile turns the picked item into a
 * local file: file URIs are used as they are, and anything else is copied into the app cache. The
 * file is accepted only if its bounds decode as an image. The result is set just before finishing;
 * when nothing usable comes back, the RESULT_CANCELED set at launch stays in place.
 */
package com.ixmerel.tools.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选图：打开系统相册选一张图片，作为本地文件交回给调用的界面。
 * <ul>
 * <li>换头像（extra add_head_img_action=1）：结果码 79，extra chosen_head_photo_data 为文件路径；</li>
 * <li>其他调用者：RESULT_OK，extra chosen_photo_data 为文件路径，data 为该文件的 Uri。</li>
 * </ul>
 * 没有选、相册打不开或选的不是图片时 RESULT_CANCELED。
 */
public class AddPhotosActivity extends Activity {

    /** 换头像时的结果码 */
    public static final int RESULT_HEAD_PHOTO = 79;

    /**
     * Request code checked in onActivityResult to recognise the picker's reply.
     */
    static final int REQUEST_PICK = 1;

    /**
     * Read from the launching intent on every onCreate, recreation included, so the reply form is
     * still right after a restart.
     */
    boolean headPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headPhoto = getIntent().getIntExtra("add_head_img_action", 0) == 1;
        // Default result, so finishing after a back press, a missing picker or a non-image reports
        // a cancel.
        setResult(RESULT_CANCELED);
        // After recreation the picker is already open and its result will still arrive; launching
        // it again would open a second picker.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pick.setType("image/*");
            try {
                startActivityForResult(pick, REQUEST_PICK);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "没有可用的相册", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Another request code, a cancelled pick or a reply without a URI skips to finish with
        // RESULT_CANCELED.
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            File file = toFile(data.getData());
            if (file != null) {
                Intent result = new Intent();
                if (headPhoto) {
                    result.putExtra("chosen_head_photo_data", file.getPath());
                    setResult(RESULT_HEAD_PHOTO, result);
                } else {
                    result.putExtra("chosen_photo_data", file.getPath());
                    result.setData(Uri.fromFile(file));
                    setResult(RESULT_OK, result);
                }
            } else {
                Toast.makeText(this, "选的不是图片", Toast.LENGTH_SHORT).show();
            }
        }
        // Finishes on every path, since the activity only relays a single pick.
        finish();
    }

    /** 选中的图片作为本地文件：本地文件直接用，其他的（content:// 等）复制到缓存目录；不是图片时为 null */
    File toFile(Uri uri) {
        File file;
        // A file URI already points at a readable path, so no copy is made.
        if ("file".equals(uri.getScheme())) {
            file = new File(uri.getPath());
        } else {
            File dir = new File(getCacheDir(), "picked_photos");
            // Creates the folder when it is missing and does nothing when it already exists.
            dir.mkdirs();
            // Each copy gets a new timestamped name and is not removed here. The .jpg suffix is
            // fixed, but the check below reads the contents, not the name.
            file = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
            try {
                InputStream in = getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(file);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                out.close();
                in.close();
            } catch (Exception e) {
                // Any failure to open or copy counts as not an image. This includes a null stream
                // from the resolver, which fails on read.
                return null;
            }
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // A bounds-only decode reads the header without allocating pixels; outWidth stays
        // non-positive when the file cannot be decoded.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        return bounds.outWidth > 0 ? file : null;
    }
}
