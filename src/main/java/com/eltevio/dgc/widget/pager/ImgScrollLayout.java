/*
 * Banner view with a ViewPager of post images and a caption strip laid over its bottom edge.
 * setData supplies three lists read by the same page index (posts, captions and image ids) and
 * installs a new adapter. Page changes update the caption. startScroll and stopScroll control a
 * runnable that reposts itself on a handler, moves forward one page every three seconds and wraps
 * back to the first page. Tapping an image opens an album screen at that page, with one intent per
 * post giving its image and subject.
 */
package com.eltevio.dgc.widget.pager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.entity.MainImgsInfo;
import com.ixmerel.tools.bitmap.ImageLoader;

import selnotia.imgtop.R;
import selnotia.widget.AlbumMoreLayout;
import selnotia.widget.PhotoViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播栏：推荐帖子的图片和标题，自动翻页，点击全屏看这些图片（AlbumMoreLayout，同 HuashuoMainImagePreview2）
 */
public class ImgScrollLayout extends FrameLayout {

    /**
     * Delay in milliseconds between automatic page turns, as passed to postDelayed.
     */
    private static final long INTERVAL = 3000;

    private final ViewPager pager;
    private final TextView descView;
    private final ImageLoader imageLoader;
    /**
     * Bound to the looper of the thread that constructs the view, which is where nextPage runs.
     */
    private final Handler handler = new Handler();
    /**
     * These lists are indexed by pager position, so descs and imgIds need at least as many entries
     * as posts.
     */
    private List<MainImgsInfo> posts = new ArrayList<>();
    private List<String> descs = new ArrayList<>();
    private List<String> imgIds = new ArrayList<>();
    /**
     * True from startScroll until stopScroll. It blocks a second posting chain and stops nextPage
     * from reposting once cleared.
     */
    private boolean scrolling;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            // Pages turn only when there are two or more posts. For example, with 3 posts page 2
            // goes to (2 + 1) % 3 = 0, the first page.
            if (scrolling && posts.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % posts.size());
            }
            // Reposting keeps the timer chain going, even with one post, until stopScroll clears
            // the flag.
            if (scrolling) {
                handler.postDelayed(this, INTERVAL);
            }
        }
    };

    public ImgScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageLoader = new ImageLoader(context);
        pager = new ViewPager(context);
        // The pager is added first so that the caption, drawn after it, sits on top.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        descView = new TextView(context);
        descView.setTextColor(Color.WHITE);
        // Translucent black ARGB backdrop behind the white caption text.
        descView.setBackgroundColor(0x80000000);
        // setPadding takes raw pixels, not density-independent units.
        descView.setPadding(12, 6, 12, 6);
        addView(descView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                descView.setText(descs.get(position));
            }
        });
    }

    public void setData(List<MainImgsInfo> posts, List<String> descs, List<String> imgIds) {
        this.posts = posts;
        this.descs = descs;
        this.imgIds = imgIds;
        // A fresh adapter makes the pager rebuild its pages from the new lists.
        pager.setAdapter(new BannerAdapter());
        // The first caption is set directly because no page-selected event fires for the initial
        // page, so descs must not be empty.
        descView.setText(descs.get(0));
    }

    public void startScroll() {
        // Only one posting chain runs at a time; a second call while scrolling does nothing.
        if (!scrolling) {
            scrolling = true;
            handler.postDelayed(nextPage, INTERVAL);
        }
    }

    public void stopScroll() {
        scrolling = false;
        // Removing the pending post means no page turn happens after stopping.
        handler.removeCallbacks(nextPage);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One page per post; the size of posts, not imgIds, sets the count.
            return posts.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the ImageView itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image url is built from this page's id with the size arguments 600 and 200; the
            // loader fills the view later on the main thread.
            imageLoader.display(image, ImageUrls.getUrl(getContext(), R.string.comm_cut_img_url, imgIds.get(position), 600, 200));
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), AlbumMoreLayout.class);
                    // position is captured as final, so the album opens at the page that was
                    // tapped.
                    intent.putExtra("INIT_INDEX", position);
                    ArrayList<Intent> intentList = new ArrayList<Intent>();
                    // One intent per post, in page order, so INIT_INDEX points at the tapped
                    // post's entry.
                    for (MainImgsInfo p : posts) {
                        intentList.add(new Intent(getContext(), PhotoViewPager.class).putExtra("post_id", p.getPost_id())
                                .putExtra("img_id", p.getImg_id()).putExtra("img_small", p.getImg_id())
                                .putExtra("img_middle", p.getImg_id()).putExtra("post_content", p.getSubject()));
                    }
                    intent.putExtra("INTENT_LIST", intentList);
                    getContext().startActivity(intent);
                }
            });
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages leave the container when they scroll out of range and are rebuilt by
            // instantiateItem, which requests the image again from the loader.
            container.removeView((View) object);
        }
    }
}
