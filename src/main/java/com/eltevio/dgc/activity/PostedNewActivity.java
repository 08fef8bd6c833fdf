/*
 * Lets the user write a subject, a text and up to nine pictures, and post them to one of the
 * channels saved in the user's local database. The grid list ends with an add cell, an item with
 * an empty path, while fewer than nine pictures are chosen. Tapping that cell opens
 * AddPhotosActivity, and each returned picture is inserted just before the cell and uploaded
 * unless its path already has an id. Upload replies reach onUploaded through handler; it records
 * the id in the static uploadedImages map, or on failure removes the picture and restores the add
 * cell. The static maps are cleared in onCreate and after a successful post, and submit needs a
 * chosen channel and an id for every picture.
 */
package com.eltevio.dgc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.dgc.adapter.ImageGridAdapter;
import com.eltevio.dgc.adapter.PindaoAdapter;
import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.util.DbProvider;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.ixmerel.tools.activity.AddPhotosActivity;
import com.ixmerel.tools.entity.ImageItem;
import com.ixmerel.tools.exception.DbException;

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
 * 发帖：标题、文字、最多 9 张图片（选一张就上传一张），发到自己关注的一个频道
 */
public class PostedNewActivity extends SelnotiaBaseActivity {

    /**
     * Picture limit; once the grid holds this many pictures, the add cell is dropped.
     */
    static final int MAX_IMAGES = 9;
    static final int REQUEST_PHOTO = 1;

    /** 选中的图片：原图路径 → 原图路径 */
    public static Map<String, String> selectedImages = new HashMap<String, String>();
    /** 上传好的图片：原图路径 → 图片 id */
    public static Map<String, String> uploadedImages = new HashMap<String, String>();

    EditText subjectInput;
    EditText contentInput;
    TextView pindaoView;
    /**
     * Grid contents: the chosen pictures, followed by the add cell while there are fewer than
     * MAX_IMAGES of them.
     */
    final List<ImageItem> images = new ArrayList<ImageItem>();
    ImageGridAdapter imageAdapter;
    List<PindaoInfo> pindaoList = new ArrayList<PindaoInfo>();
    /**
     * Channel tapped in the list; it stays null until the user picks one, and submit refuses to
     * post while it is null.
     */
    PindaoInfo pindao;
    boolean submitting = false;
    final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.posted_new);
        // Both maps are static, so ids from an earlier screen would otherwise remain and let an
        // old path skip its upload.
        selectedImages.clear();
        uploadedImages.clear();

        TitleSimpleLayout title = (TitleSimpleLayout) findViewById(R.id.title_area);
        title.setTitle("发帖");
        title.setButtonsVisible(true, true);
        title.setRetListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setOPListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        subjectInput = (EditText) findViewById(R.id.posted_subject);
        contentInput = (EditText) findViewById(R.id.posted_content);

        // The grid starts with only the add cell.
        images.add(addCell());
        imageAdapter = new ImageGridAdapter(this, images);
        GridView grid = (GridView) findViewById(R.id.posted_images);
        grid.setAdapter(imageAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the add cell, whose path is empty, opens the picker; tapping a picture does
                // nothing.
                if (images.get(position).getOrigin_path().length() == 0) {
                    startActivityForResult(new Intent(PostedNewActivity.this, AddPhotosActivity.class), REQUEST_PHOTO);
                }
            }
        });

        pindaoView = (TextView) findViewById(R.id.posted_pindao);
        // On a database error, the stack trace is printed and pindaoList keeps the empty list from
        // its declaration, which then shows the no-channels message.
        try {
            pindaoList = DbProvider.getUserDb(this, AppPrefs.getInstance().getUdid()).findAll(PindaoInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (pindaoList.isEmpty()) {
            pindaoView.setText("还没有关注的频道，关注频道后才能发帖");
        }
        ListView list = (ListView) findViewById(R.id.posted_pindao_list);
        list.setAdapter(new PindaoAdapter(this, pindaoList));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The channel is read from the row view's tag, not looked up by position.
                pindao = (PindaoInfo) view.getTag();
                pindaoView.setText("发到：" + pindao.getTitle());
            }
        });
    }

    /** 表格最后的“添加图片”格 */
    static ImageItem addCell() {
        // An empty path and id mark this item as the add cell; the click listener, onUploaded and
        // submit all test the path length to recognise it.
        ImageItem item = new ImageItem();
        item.setOrigin_path("");
        item.setId("");
        return item;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PHOTO || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String path = data.getStringExtra("chosen_photo_data");
        ImageItem item = new ImageItem();
        item.setOrigin_path(path);
        item.setId(path);
        // Inserts before the last element, which is the add cell; for example, with 3 pictures
        // plus the cell (size 4), the new picture goes to index 3 and the cell moves to index 4.
        images.add(images.size() - 1, item);
        // After the ninth picture is inserted, the list has ten items and index 9 is the add cell;
        // removing it leaves nine pictures and no way to pick more.
        if (images.size() > MAX_IMAGES) {
            images.remove(MAX_IMAGES);// 满 9 张，不再有添加格
        }
        selectedImages.put(path, path);
        imageAdapter.setImages(images);
        imageAdapter.notifyDataSetChanged();
        // A path that was already uploaded keeps its stored id and is not sent again.
        if (uploadedImages.get(path) == null) {
            upload(path);
        }
    }

    /**
     * Sends the file with the user's udid and jpg as img_fmt, and hands the reply to onUploaded on
     * handler's thread.
     */
    void upload(final String path) {
        new HttpAsyncClient(dataStore).uploadFile(serverUrls.getUrl(R.string.comm_up_img_url), "file", new File(path),
                new HttpCallback() {
                    @Override
                    public void onResult(final JSONObject json) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onUploaded(path, json);
                            }
                        });
                    }
                }, "uid", "" + AppPrefs.getInstance().getUdid(), "img_fmt", "jpg");
    }

    void onUploaded(String path, JSONObject json) {
        // Success needs a non-null reply with ret true; the returned img_id is stored under the
        // path.
        if (json != null && json.optBoolean("ret")) {
            uploadedImages.put(path, json.optString("img_id"));
        } else {
            Toast.makeText(this, "图片上传失败" + (json != null ? "：" + json.optString("msg") : ""), Toast.LENGTH_SHORT).show();
            // On failure, only the first grid entry with this path is removed, so a file picked
            // twice loses one of its two entries.
            selectedImages.remove(path);
            for (int i = 0; i < images.size(); i++) {
                if (path.equals(images.get(i).getOrigin_path())) {
                    images.remove(i);
                    break;
                }
            }
            // If the last item now has a path, the add cell had been dropped at nine pictures;
            // removing one frees a slot, so the cell is appended again (9 pictures become 8 plus
            // the cell).
            if (images.get(images.size() - 1).getOrigin_path().length() > 0) {
                images.add(addCell());
            }
        }
        // The grid is refreshed after both outcomes.
        imageAdapter.setImages(images);
        imageAdapter.notifyDataSetChanged();
    }

    void submit() {
        if (submitting) {
            return;
        }
        // A channel is required before the pictures are checked.
        if (pindao == null) {
            Toast.makeText(this, "请选择要发到的频道", Toast.LENGTH_SHORT).show();
            return;
        }
        // 图片以 [img:id] 跟在文字后面，和编辑框里插入图片一样
        StringBuilder content = new StringBuilder(contentInput.getText().toString());
        for (ImageItem item : images) {
            String path = item.getOrigin_path();
            // Skips the add cell.
            if (path.length() == 0) {
                continue;
            }
            // Any picture without an id stops submit; this covers uploads still in flight, since
            // failed ones were already removed from the list.
            if (uploadedImages.get(path) == null) {
                Toast.makeText(this, "图片还在上传，请稍候", Toast.LENGTH_SHORT).show();
                return;
            }
            content.append(" ").append(PatternUtil.toPattern(uploadedImages.get(path))).append(" ");
        }
        // Set only after all checks pass, so a rejected submit leaves the button usable.
        submitting = true;
        final String subject = subjectInput.getText().toString();
        // Uses the channel's id, falling back to its kind_id when the id is null; the same value
        // is passed on to onPosted for the post view.
        final String kindId = pindao.getId() == null ? pindao.getKind_id() : pindao.getId();
        new HttpAsyncClient(dataStore).postJsonById(R.string.new_post_plus_url, new HttpCallback() {
                    @Override
                    public void onResult(final JSONObject json) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onPosted(json, kindId, subject);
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

    void onPosted(JSONObject json, String kindId, String subject) {
        // Cleared first, so a failed post can be retried.
        submitting = false;
        if (json == null || !json.optBoolean("ret")) {
            Toast.makeText(this, "发表失败！" + (json != null ? "原因：" + json.optString("msg") : ""), Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this, "发表成功！", Toast.LENGTH_SHORT).show();
        // A successful post empties the shared maps, so the next screen starts without stale ids.
        selectedImages.clear();
        uploadedImages.clear();
        finish();
        Intent intent = new Intent(this, LbbsPostViewActivity.class);
        intent.putExtra("post_id", json.optString("post_id"));
        // The title of the chosen channel goes to the post view as kind.
        intent.putExtra("kind", pindao.getTitle());
        intent.putExtra("kind_id", kindId);
        intent.putExtra("uid", AppPrefs.getInstance().getUdid());
        intent.putExtra("subject", subject);
        startActivity(intent);
    }
}
