/*
 * Activity that shows one post image from the intent in an ImageListViewLayout, with the post text
 * and reply count underneath. Tapping the image finishes the activity. Tapping the text opens
 * LbbsPostViewActivity with the same post_id. The image list is paused in onDestroy.
 */
package selnotia.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import selnotia.imgtop.R;
import selnotia.lbbs.LbbsPostViewActivity;

/**
 * 一张帖子图片（extra img_middle）全屏看，下面是帖子内容（post_content）和回复数（reply_num），
 * 点它打开帖子（post_id）。
 */
public class PhotoViewPager extends Activity {

    ImageListViewLayout imageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.album_more);
        imageList = (ImageListViewLayout) findViewById(R.id.image_list);
        imageList.setImages(new String[]{getIntent().getStringExtra("img_middle")}, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, null);
        TextView contentView = (TextView) findViewById(R.id.content);
        // A missing post_content extra appears as the text "null", and a missing reply_num shows
        // as 0.
        contentView.setText(getIntent().getStringExtra("post_content") + "\n查看帖子（" + getIntent().getLongExtra("reply_num", 0) + " 回复）");
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads post_id from the intent at click time and passes it on unchanged, even
                // when it is null.
                startActivity(new Intent(PhotoViewPager.this, LbbsPostViewActivity.class)
                        .putExtra("post_id", getIntent().getStringExtra("post_id")));
            }
        });
    }

    @Override
    protected void onDestroy() {
        imageList.onPause();
        super.onDestroy();
    }
}
