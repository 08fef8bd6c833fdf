/*
 * Turns a post body string into an ordered list of text, image and audio rows, and renders them in
 * one reusable row layout. The constructor parses the body once. Image tags yield rows with an
 * image id, audio tags yield rows with an id and a length in seconds, and the text between tags
 * becomes text rows. getView shows only the widget for the row's type, and it loads images through
 * ImageLoader, which fades them in through ContentImageListener.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.eltevio.dgc.ImageUrls;
import com.selnotia.AudioPlayLayout;
import com.ixmerel.tools.bitmap.ImageLoader;
import com.ixmerel.tools.utils.ScreenUtils;
import selnotia.widget.CommTextView;

import selnotia.imgtop.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentAdapter extends BaseAdapter{

    private Context context; 
    private List<ContentItem> items;
    private HashMap<String, String> params;
    private ImageLoader imageLoader; 
    private final int TYPE_TEXT = 0;
    private final int TYPE_IMAGE = 1;
    private final int TYPE_AUDIO = 2;
    public ContentAdapter(Context context, String content, HashMap<String, String> params){
        this.context = context;
        items = new ArrayList<ContentItem>();
        this.params = params;
        imageLoader = new ImageLoader(this.context);
        // A null or empty body leaves the list empty, so the adapter reports zero rows.
        if(!TextUtils.isEmpty(content)){
            items.addAll(parseContent(content));
        }

    }



    private List<ContentItem> parseContent(String content){
        // The first branch matches an image tag [img:digits] plus any repeats of up to 20
        // characters followed by (digits); those repeats belong to the match, so they never show
        // as text. The second branch matches an audio tag [yy:id:seconds]. Digit runs are capped
        // at 15, so the seconds always fit in a long.
        String regex = "\\[img:[0-9]{1,15}\\]{1,1}(.{1,20}\\(\\d{1,15}\\))*|\\[yy:[0-9]{1,15}:[0-9]{1,15}\\]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        List<ContentItem> temp = new ArrayList<ContentItem>();
        // These hold the last parsed ids, and addItem reads only the one that matches the current
        // tag's kind. cur marks where the unconsumed text starts.
        String imageId = "";
        String audioId = "";
        long audioseconds = 0;
        int cur = 0;
        while(matcher != null && matcher.find()){

            String match = matcher.group();
            if(match.startsWith("[img")){
                // For "[img:12]", the search for ']' starts at 4 and finds it at 7, so
                // substring(5, 7) yields "12".
                int index = match.indexOf(']', "img:".length());
                imageId = match.substring("img:".length() + 1, index);
            }
            if(match.startsWith("[yy")){
                // For "[yy:5:30]", this takes "5:30", which gives id "5" and 30 seconds.
                String info = match.substring("yy:".length() + 1, match.length() - 1);
                String[] splits = info.split(":");
                // A skipped tag leaves cur where it was, so the tag's characters fall into the
                // next text row.
                if(splits.length != 2) continue;
                audioId = splits[0];
                audioseconds = Long.parseLong(splits[1]);
            }
            // range is the length of the text since the previous match. It equals the start only
            // while cur is still 0, that is, on the first match.
            int range = matcher.start() - cur;
            // This handles a first match with text before it. For "hi[img:12]x", it adds a text
            // row "hi" and then the image row.
            if(range == matcher.start() && matcher.start() != 0){
                ContentItem item = new ContentItem();
                item.type = TYPE_TEXT;
                item.text =  content.substring(0, matcher.start());
                temp.add(item);
                addItem(match, temp, imageId, audioId, audioseconds);	
            }
            else if(matcher.start() == 0)
                addItem(match, temp, imageId, audioId, audioseconds);
            // Later matches add the text gap first when there is one. Adjacent tags give a range
            // of 0 and add only the tag row.
            if(range != matcher.start() && cur > 0){
                if(range <= 0)
                    addItem(match, temp, imageId, audioId, audioseconds);
                else{
                    ContentItem item = new ContentItem();
                    item.type = TYPE_TEXT;
                    item.text = content.substring(cur, matcher.start());
                    temp.add(item);
                    addItem(match, temp, imageId, audioId, audioseconds);
                }
            }

            cur = matcher.end();
        }
        // Text after the last tag becomes the final text row, or the whole body does when no tag
        // matched. In the example above, that row is "x".
        if(cur < content.length()){
            ContentItem item = new ContentItem();
            item.type = TYPE_TEXT;
            item.text = content.substring(cur, content.length());
            temp.add(item);
        }

        return temp;
    }

    private void addItem(String match, List<ContentItem> temp, String imageId, String audioId, long audioseconds){

        if(match.startsWith("[img")){
            ContentItem item = new ContentItem();
            item.type = TYPE_IMAGE;
            item.imageId = imageId;
            temp.add(item);
        }
        if(match.startsWith("[yy")){
            ContentItem item = new ContentItem();
            item.type = TYPE_AUDIO;
            item.audioId = audioId;
            item.audioDuration = audioseconds;
            temp.add(item);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ContentHolder{
        CommTextView text;
        ImageView image;
        AudioPlayLayout audio;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentHolder holder = null;
        // New views start with all three widgets hidden, and the holder is kept in the tag so
        // recycled views skip the lookups.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.content_item_layout, null);
            holder = new ContentHolder();
            holder.text = (CommTextView) convertView.findViewById(R.id.content_item_ct);
            holder.image = (ImageView) convertView.findViewById(R.id.content_item_iv);
            holder.audio = (AudioPlayLayout) convertView.findViewById(R.id.content_item_ap);
            holder.text.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.audio.setVisibility(View.GONE);
            convertView.setTag(holder);
        }
        else{
            holder = (ContentHolder) convertView.getTag();
        }
        int type = items.get(position).type;
        // Each branch sets all three visibilities, because a recycled view may still show the
        // widget for another row type.
        switch(type){
        case TYPE_TEXT:holder.text.setVisibility(View.VISIBLE);holder.image.setVisibility(View.GONE);holder.audio.setVisibility(View.GONE);break;
        case TYPE_IMAGE:holder.text.setVisibility(View.GONE);holder.image.setVisibility(View.VISIBLE);holder.audio.setVisibility(View.GONE);break;
        case TYPE_AUDIO:holder.text.setVisibility(View.GONE);holder.image.setVisibility(View.GONE);holder.audio.setVisibility(View.VISIBLE);break;
        }
        switch(type){
        case TYPE_TEXT:holder.text.setText("" + items.get(position).text);break;
        // The image id goes in as a query parameter with fixed 540 by 960 size values. The view is
        // capped at the screen width, and adjustViewBounds keeps the picture's aspect ratio.
        case TYPE_IMAGE:String imgurl = ImageUrls.getUrl(context, R.string.comm_cut_img_url) + "?id=" + items.get(position).imageId + "&w=540&h=960";	holder.image.setAdjustViewBounds(true);
        holder.image.setMaxWidth(ScreenUtils.getScreenWidth(context));
        ContentImageListener listener = new ContentImageListener(this);
        imageLoader.display(holder.image, imgurl, listener);
        break;
        case TYPE_AUDIO:holder.audio.setAudio(items.get(position).audioId, items.get(position).audioDuration);break;
        }
        return convertView;
    }

    class ContentItem{
        public int type;
        //type: 0 text, 1 image, 2 audio
        public String text;
        public String imageId;
        public String audioId;
        public long audioDuration;
    }


    /**
     * Shared transparent first layer for the fade-in that ContentImageListener builds.
     */
    static final ColorDrawable transparent = new ColorDrawable(android.R.color.transparent);

}
