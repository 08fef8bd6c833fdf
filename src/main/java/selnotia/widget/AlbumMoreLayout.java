/*
 * Full-screen pager activity: it reads a list of Intents, passes each one's img_middle extra as an
 * image id to ImageListViewLayout, and shows the current page's post_content extra below the
 * pager. Turning the page updates the text, tapping the text starts the current page's Intent, and
 * tapping an image closes the activity. onDestroy pauses the image list before the activity goes
 * away.
 */
package selnotia.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import selnotia.imgtop.R;

import java.util.ArrayList;

/**
 * 一组帖子图片的全屏相册（extra INTENT_LIST：每张图一个打开它的 Intent，INIT_INDEX：先看的一张）：
 * 左右翻看，下面是当前这张的帖子内容，点它打开这张图的页面。
 */
public class AlbumMoreLayout extends Activity {

    ArrayList<Intent> intents;
    ImageListViewLayout imageList;
    TextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.album_more);
        // A missing extra becomes an empty list, so the size checks below work on an empty list
        // instead of null.
        intents = getIntent().getParcelableArrayListExtra("INTENT_LIST");
        if (intents == null) {
            intents = new ArrayList<Intent>();
        }
        String[] ids = new String[intents.size()];
        for (int i = 0; i < ids.length; i++) {
            // Position i in ids matches position i in intents, which the page listener and the
            // text click rely on.
            ids[i] = intents.get(i).getStringExtra("img_middle");
        }
        imageList = (ImageListViewLayout) findViewById(R.id.image_list);
        contentView = (TextView) findViewById(R.id.content);
        int index = getIntent().getIntExtra("INIT_INDEX", 0);
        imageList.setImages(ids, index, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, null);
        // The page listener only reacts to later page changes; the first page gets its text from
        // the direct call at the end of onCreate.
        imageList.pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showContent(position);
            }
        });
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the Intent of whichever page is current when the tap happens.
                startActivity(intents.get(imageList.pager.getCurrentItem()));
            }
        });
        showContent(imageList.pager.getCurrentItem());
    }

    void showContent(int position) {
        // A position outside the list leaves the text unchanged.
        if (position < intents.size()) {
            contentView.setText(intents.get(position).getStringExtra("post_content"));
        }
    }

    @Override
    protected void onDestroy() {
        // The image list is paused first, while the views still exist.
        imageList.onPause();
        super.onDestroy();
    }
}
