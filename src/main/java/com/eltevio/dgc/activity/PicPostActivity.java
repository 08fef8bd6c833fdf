/*
 * Lets the user write a text post with pictures and send it to the channel whose id arrives in the
 * kind_id extra. Each picture picked in AddPhotosActivity is added to items and uploaded straight
 * away. The upload reply is posted to the main thread through handler, and a successful one stores
 * the returned image id in imageIds under the picture's path. submit needs an id for every picture
 * in items; it appends each id as a PatternUtil pattern after the text and sends the post. On
 * success, onPosted closes this screen and opens the new post in LbbsPostViewActivity.
 */
package com.eltevio.dgc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.eltevio.dgc.adapter.PicSelectAdapter;
import com.eltevio.dgc.util.ImageUtil;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.ixmerel.tools.activity.AddPhotosActivity;
import com.ixmerel.tools.entity.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.http.HttpAsyncClient;
import selnotia.http.HttpCallback;
import selnotia.imageparser.PatternUtil;
import selnotia.imgtop.R;
import selnotia.lbbs.LbbsPostViewActivity;
import selnotia.widget.TitleSimpleLayout;

/**
 * 图文帖：一段文字和最多 9 张图片（选一张就上传一张），发到频道 kind_id。extra: kind_id
 */
public class PicPostActivity extends SelnotiaBaseActivity {

    /**
     * Request code for AddPhotosActivity; onActivityResult ignores results that carry any other
     * code.
     */
    static final int REQUEST_PHOTO = 1;
    /**
     * Maximum number of characters of the text used as the post subject; for example, a
     * 30-character text gives a subject made of its first 20 characters.
     */
    static final int SUBJECT_LENGTH = 20;

    /**
     * Channel id read once in onCreate; it is sent with the post and passed on to
     * LbbsPostViewActivity.
     */
    String kindId;
    EditText textInput;
    /**
     * Pictures picked so far, in the order chosen; for each item, both its id and its origin path
     * are the file path.
     */
    final List<ImageItem> items = new ArrayList<ImageItem>();
    /** 上传好的图片：原图路径 → 图片 id */
    final Map<String, String> imageIds = new HashMap<String, String>();
    PicSelectAdapter adapter;
    /**
     * True while a post request is in flight, so a second tap on the title button does nothing;
     * onPosted clears it whatever the result.
     */
    boolean submitting = false;
    /**
     * Bound to the thread that creates the activity; HTTP callbacks post their work through it, so
     * field and view changes happen there.
     */
    final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pic_post);
        kindId = getIntent().getStringExtra("kind_id");

        TitleSimpleLayout title = (TitleSimpleLayout) findViewById(R.id.title_area);
        title.setTitle("发图文");
        title.setButtonsVisible(true, true);
        title.setRetListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The title bar's action button sends the post.
        title.setOPListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        textInput = (EditText) findViewById(R.id.pic_post_text);
        adapter = new PicSelectAdapter(this, items);
        ((GridView) findViewById(R.id.pic_post_grid)).setAdapter(adapter);
    }

    /** 点了“添加图片”格 */
    public void onImagesClick(List<ImageItem> images) {
        // Opens the photo picker; the chosen path comes back in onActivityResult under
        // REQUEST_PHOTO.
        startActivityForResult(new Intent(this, AddPhotosActivity.class), REQUEST_PHOTO);
    }

    /** 点了一张图片：大图预览，点一下关掉 */
    public void onImageClick(List<ImageItem> images, int position) {
        // The screen's pixel size is passed to decodeBitmap with FIT as the bounds for the preview
        // image.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        final Dialog preview = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView view = new ImageView(this);
        view.setImageBitmap(ImageUtil.decodeBitmap(images.get(position).getOrigin_path(), dm.widthPixels, dm.heightPixels,
                ImageUtil.ScaleType.FIT));
        // The item's rotation is applied to the view itself rather than to the decoded bitmap.
        view.setRotation(images.get(position).getRotationDegree());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preview.dismiss();
            }
        });
        preview.setContentView(view);
        preview.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled picks and results with no intent.
        if (requestCode != REQUEST_PHOTO || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        final String path = data.getStringExtra("chosen_photo_data");
        ImageItem item = new ImageItem();
        item.setOrigin_path(path);
        // The path serves as the item id and as the key in imageIds, so picking the same file
        // twice gives two grid items that share one key.
        item.setId(path);
        items.add(item);
        // Marks the picture as uploading before the request starts; the callback replaces this
        // status with success or failure.
        adapter.setUploadStatus(path, "上传中");
        // Sends the file as form field file, with the user's udid and jpg as img_fmt; the
        // callback's work is posted to handler so it runs on the activity's thread.
        new HttpAsyncClient(dataStore).uploadFile(serverUrls.getUrl(R.string.comm_up_img_url), "file", new File(path),
                new HttpCallback() {
                    @Override
                    public void onResult(final JSONObject json) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A null reply counts as a failure, as does a ret that is false or
                                // absent, because optBoolean defaults to false.
                                boolean ok = json != null && json.optBoolean("ret");
                                if (ok) {
                                    // Only successful uploads get an id, and submit refuses to
                                    // post while any item lacks one.
                                    imageIds.put(path, json.optString("img_id"));
                                }
                                adapter.setUploadStatus(path, ok ? "上传成功" : "上传失败");
                            }
                        });
                    }
                }, "uid", "" + AppPrefs.getInstance().getUdid(), "img_fmt", "jpg");
    }

    void submit() {
        String text = textInput.getText().toString().trim();
        // A repeat tap while a post is pending returns before any checks or toasts.
        if (submitting) {
            return;
        }
        // The text was trimmed, so input made only of whitespace counts as empty.
        if (text.length() == 0) {
            Toast.makeText(this, "写点文字再发吧", Toast.LENGTH_SHORT).show();
            return;
        }
        // 图片以 [img:id] 跟在文字后面，和编辑框里插入图片一样
        StringBuilder content = new StringBuilder(text);
        // Ids are appended in grid order, each wrapped in single spaces; for example, text hi with
        // two pictures gives hi, a space, the first pattern, two spaces, the second pattern, then
        // a trailing space.
        for (ImageItem item : items) {
            String imgId = imageIds.get(item.getOrigin_path());
            // Any picture that is still uploading, or whose upload failed, stops the whole submit
            // with a toast, and nothing is sent.
            if (imgId == null) {
                Toast.makeText(this, "图片还没有上传成功", Toast.LENGTH_SHORT).show();
                return;
            }
            content.append(" ").append(PatternUtil.toPattern(imgId)).append(" ");
        }
        // Set only after every check passes, so a rejected submit leaves the button usable.
        submitting = true;
        // 标题取文字的开头
        final String subject = text.length() > SUBJECT_LENGTH ? text.substring(0, SUBJECT_LENGTH) : text;
        // Sends the trimmed subject, the channel, the built content and the location and address
        // stored in AppPrefs; the reply goes to onPosted through handler.
        new HttpAsyncClient(dataStore).postJsonById(R.string.new_post_plus_url, new HttpCallback() {
                    @Override
                    public void onResult(final JSONObject json) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onPosted(json, subject);
                            }
                        });
                    }
                },
                "uid", AppPrefs.getInstance().getUdid(),
                "subject", subject,
                "kind_id", kindId,
                "content", content.toString(),
                "gps_lng", AppPrefs.getInstance().getLongitude(),
                "gps_lat", AppPrefs.getInstance().getLatitude(),
                "addr", AppPrefs.getInstance().getAddress(),
                "img_id", "0");
    }

    void onPosted(JSONObject json, String subject) {
        // Cleared first, so a failed post can be sent again.
        submitting = false;
        // A null reply or a false ret is a failure; when there is a reply, the server's msg is
        // appended to the toast.
        if (json == null || !json.optBoolean("ret")) {
            Toast.makeText(this, "发表失败！" + (json != null ? "原因：" + json.optString("msg") : ""), Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this, "发表成功！", Toast.LENGTH_SHORT).show();
        // finish only marks this activity to close, so the lines that follow still run and open
        // the new post.
        finish();
        Intent intent = new Intent(this, LbbsPostViewActivity.class);
        intent.putExtra("post_id", json.optString("post_id"));
        intent.putExtra("kind_id", kindId);
        intent.putExtra("uid", AppPrefs.getInstance().getUdid());
        intent.putExtra("subject", subject);
        startActivity(intent);
    }
}
