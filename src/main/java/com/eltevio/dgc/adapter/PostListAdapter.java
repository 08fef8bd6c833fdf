/*
 * Lists post summaries in one of two row styles, chosen by the type string given at construction.
 * "图片" selects a title row with one or two image slots, and any other value selects a text row
 * with author, time and a single scaled image. setPosts replaces the posts and addPosts appends to
 * them, and both ignore null or empty lists. Each getView first filters the post's images by size,
 * then binds the fields of the chosen layout and loads pictures through ImageLoader using
 * cut-image URLs.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.entity.api.PostsSimpleInfo;
import com.ixmerel.tools.bitmap.ImageLoader;
import com.ixmerel.tools.utils.ScreenUtils;
import com.ixmerel.tools.time.TimeFormatter;

import selnotia.imgtop.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PostListAdapter extends BaseAdapter{

    private Context context;
    private List<PostsSimpleInfo> posts;
    private ImageLoader imageLoader;
    /**
     * The type is fixed for the adapter's life, so every recycled view has the layout this type
     * inflates, and the holder cast matches.
     */
    private String type;
    public PostListAdapter(Context context, String type){
        this.context = context;
        posts = new ArrayList<PostsSimpleInfo>();
        imageLoader = new ImageLoader(this.context); 
        this.type = type;
    }


    @Override
    public Object getItem(int position) {
        return getPost(position);
    }



    public void setPosts(List<PostsSimpleInfo> posts){
        // An empty result does not clear the current posts, so the list keeps its old rows.
        if(posts == null || posts.size() <= 0)	return;
        this.posts.clear();
        this.posts.addAll(posts);
        notifyDataSetChanged();
    }

    public void addPosts(List<PostsSimpleInfo> posts){
        if (posts == null || posts.size() <= 0) return;
        this.posts.addAll(posts);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    public PostsSimpleInfo getPost(int position){
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    /**
     * The fields of the layout not in use stay null; only the fields for the current type are
     * read.
     */
    class PostViewHolder{
        TextView title,time,name,replyNum,praiseNum;
        LinearLayout onePicLayout;
        LinearLayout twoPicLayout;
        ImageView onePic;
        ImageView[] twoPics = new ImageView[2];
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PostsSimpleInfo data = posts.get(position);
        List<String> pics = data.getImg_list();
        // Holds the qualifying images in img_list order, keyed by image id, each with its width
        // and height.
        Map<String,Map<String,Integer>> img_wh = new LinkedHashMap<String, Map<String,Integer>>();
        //验证大小，不符合规格的直接去掉
        if(pics != null && pics.size() > 0){
            for(int i = 0; i < pics.size(); i++){
                // Sizes live in one string map keyed "w"+id and "h"+id. For example, id "p1" with
                // "wp1"="640" and "hp1"="480" is kept. A missing value counts as 0 and drops the
                // image, and present values must parse as ints.
                Map<String,String> wh = data.getImg_wh();
                if(wh == null)	continue;
                String w = wh.get("w" + pics.get(i));
                String h = wh.get("h" + pics.get(i));
                int width = 0, height = 0;
                if(w != null)	width = Integer.parseInt(w);
                if(h != null)	height = Integer.parseInt(h);
                // Images under 120 px on either side are left out of both layouts.
                if(width >= 120 && height >= 120){
                    Map<String, Integer> temp = new HashMap<String, Integer>();
                    temp.put("w", width);
                    temp.put("h", height);
                    img_wh.put(pics.get(i), temp);
                }
            }
        }

        PostViewHolder holder = null;
        if(convertView == null){
            holder = new PostViewHolder();

            if(type.equals("图片")){
                convertView = LayoutInflater.from(context).inflate(R.layout.common_posts_item, parent,false);
                holder.title = (TextView) convertView.findViewById(R.id.posts_title_tv);
                holder.onePicLayout = (LinearLayout) convertView.findViewById(R.id.posts_item_simple_one_pic);
                holder.twoPicLayout = (LinearLayout) convertView.findViewById(R.id.posts_item_simple_two_pic);
                holder.onePic = (ImageView) convertView.findViewById(R.id.posts_item_simple_one_pic_iv1);
                holder.twoPics[0] = (ImageView) convertView.findViewById(R.id.posts_item_simple_two_pic_iv1);
                holder.twoPics[1] = (ImageView) convertView.findViewById(R.id.posts_item_simple_two_pic_iv2);
                holder.replyNum = (TextView)convertView.findViewById(R.id.common_reply_num);
                holder.praiseNum = (TextView)convertView.findViewById(R.id.common_praise_num);        
                holder.onePicLayout.setVisibility(View.GONE);
                holder.twoPicLayout.setVisibility(View.GONE);
                convertView.setTag(holder);
            }
            else{//文字
                convertView = LayoutInflater.from(context).inflate(R.layout.common_posts_item2, parent,false);
                holder.title = (TextView) convertView.findViewById(R.id.common_posts_title);
                holder.onePic = (ImageView) convertView.findViewById(R.id.common_posts_pic);
                holder.name = (TextView)convertView.findViewById(R.id.common_posts_name);
                holder.time = (TextView)convertView.findViewById(R.id.common_posts_time);
                holder.replyNum = (TextView)convertView.findViewById(R.id.common_reply_num);
                holder.praiseNum = (TextView)convertView.findViewById(R.id.common_praise_num);   
                convertView.setTag(holder);

            }

        }else{
            holder = (PostViewHolder) convertView.getTag();
        }

        if(type.equals("图片")){
            holder.title.setText("" + data.getSubject());
            // A null praise count shows as 0.
            holder.praiseNum.setText("赞" + (data.getPraise_num() == null ? "0" : data.getPraise_num()));
            holder.replyNum.setText("评论" + data.getReply_num());

            // Visibility is reset on each bind, so a recycled row does not keep the image slots of
            // its previous post.
            holder.onePicLayout.setVisibility(View.GONE);
            holder.twoPicLayout.setVisibility(View.GONE);
            int count = 0;
            // With one qualifying image, the single slot is used. With two or more, the first two
            // images fill twoPics[0] and twoPics[1]. count++ compares the old value, so the loop
            // breaks right after slot 1 is filled.
            for(Map.Entry<String, Map<String,Integer>> e : img_wh.entrySet()){
                if(img_wh.size() < 2){
                    holder.onePicLayout.setVisibility(View.VISIBLE);
                    String imgUrl = ImageUrls.getUrl(context, R.string.comm_cut_img_url, e.getKey(), 500, 300);
                    imageLoader.display(holder.onePic, imgUrl);
                }
                else{
                    holder.twoPicLayout.setVisibility(View.VISIBLE);
                    String imgUrl = ImageUrls.getUrl(context, R.string.comm_cut_img_url, e.getKey(), 500, 300);
                    imageLoader.display(holder.twoPics[count], imgUrl);
                }
                if(count ++ == 1)	break;
            }
        }else{
            holder.title.setText("" + data.getSubject());
            holder.praiseNum.setText("赞" + (data.getPraise_num() == null ? "0" : data.getPraise_num()));
            // The shown comment count adds sub-replies to direct replies.
            int replyNum = posts.get(position).getReply_num() + posts.get(position).getSubr_num();
            holder.replyNum.setText("评论" + replyNum);
            holder.name.setText(data.getUser_name());
            // create_time is in seconds, and the formatter takes milliseconds.
            holder.time.setText("" + TimeFormatter.formatTimeAgo(data.getCreate_time() * 1000L));

            // The picture is hidden when no image passed the size filter.
            if(img_wh.size() <= 0){
                holder.onePic.setVisibility(View.GONE);
            }

            else
                holder.onePic.setVisibility(View.VISIBLE);
            // Only the first qualifying image is shown, because the break ends the loop after it.
            for(Map.Entry<String, Map<String,Integer>> e : img_wh.entrySet()){
                holder.onePic.setVisibility(View.VISIBLE);
                if(e.getValue().get("w") != null){
                    float width = e.getValue().get("w");
                    float height = e.getValue().get("h");
                    // The view takes the screen width and the image's ratio. For example, a 600 by
                    // 900 image on a 1080 px screen gives a height of 1.5 × 1080 = 1620.
                    float w_h = height/width;
                    int w = ScreenUtils.getScreenWidth(context);
                    String imgUrl = ImageUrls.getUrl(context, R.string.comm_cut_img_url, e.getKey(), 500, 600);
                    imageLoader.display(holder.onePic, imgUrl);
                    holder.onePic.setLayoutParams(new LinearLayout.LayoutParams(w, (int)(w_h*w) ));
                }

                break;
            }
        }

        return convertView;
    }

}
