/*
 * Backs a grid of picked images for PostedNewActivity. Each cell shows a small thumbnail of a
 * local file, or a placeholder picture for entries whose path has no slash. Each cell also shows a
 * delete button or a progress bar, chosen from the activity's static uploadedImages and
 * selectedImages maps. While binding cells, the adapter records uploaded and selected paths into
 * the static selectedPaths map, which is recreated whenever the constructor or setImages runs.
 * Each delete button gets an ImageRemoveClickListener holding this adapter and the cell's
 * position; it edits the list, then calls setImages and notifyDataSetChanged to rebind the grid.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.eltevio.dgc.activity.PostedNewActivity;
import com.eltevio.dgc.util.ImageUtil;
import com.ixmerel.tools.entity.ImageItem;

import selnotia.imgtop.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageGridAdapter extends BaseAdapter {
	
    private Context context;
    private PostedNewActivity activity;
    List<ImageItem> images;
    private LayoutInflater inflater;
    /**
     * Static, so one map is shared by every instance and can be read without an adapter reference;
     * it is rebuilt empty on construction and on setImages, then refilled cell by cell in getView.
     */
    public static Map<String, String> selectedPaths;
    /**
     * Holds the last thumbnail produced by getView and is overwritten on each bind, so it reflects
     * only the most recently drawn cell.
     */
    public Bitmap thumbnail; 
    

    public ImageGridAdapter(Context context, List<ImageItem> images) {
        this.context = context;
        // The cast requires the context to be a PostedNewActivity; any other context throws
        // ClassCastException here.
        activity = (PostedNewActivity) context;
        this.images = images;
        inflater = LayoutInflater.from(context);
        selectedPaths = new HashMap<String, String>();
    }

    public void setImages(List<ImageItem> images) {
        this.images = images;
        selectedPaths = new HashMap<String, String>();
    }

    public List<ImageItem> getImages() {
        return images;
    }

    @Override
    public int getCount() {
        return getImages() != null ? getImages().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getImages().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	  GridViewHolder holder;
          if (convertView == null) {
              convertView = inflater.inflate(R.layout.gridview_item, null);
              holder = new GridViewHolder();
              holder.thumb = (ImageView)convertView.findViewById(R.id.gridview_imgview);
              holder.deleteButton = (ImageButton)convertView.findViewById(R.id.gridview_imgbtn);
              holder.progress=(ProgressBar)convertView.findViewById(R.id.gridview_imgbtn2);
              convertView.setTag(holder);
          } else {
              holder = (GridViewHolder)convertView.getTag();
          }
          // A path containing a slash is decoded as an image file; anything else, such as the
          // empty path of an add slot, gets the placeholder drawable.
          if(images.get(position).getOrigin_path().indexOf("/") >= 0){	  
              Bitmap bitmap = ImageUtil.decodeBitmap(images.get(position).getOrigin_path(), 88, 88, ImageUtil.ScaleType.FIT);
              // Decodes to fit 88x88, center-crops to 74x74, then rotates by the item's stored
              // degrees when they are nonzero; the decoded source is recycled once the thumbnail
              // exists.
              thumbnail=ThumbnailUtils.extractThumbnail(bitmap, 74, 74);
              if(thumbnail != null && images.get(position).getRotationDegree()!=0){
            	  Matrix matrix = new Matrix();
            	  matrix.postRotate(images.get(position).getRotationDegree()); 
				  thumbnail = Bitmap.createBitmap(thumbnail, 0,0,thumbnail.getWidth(), thumbnail.getHeight(),matrix,true);
			  }
          	  if (bitmap != null) {
                  bitmap.recycle();
              }
              holder.thumb.setImageBitmap(thumbnail);
          } else {
          	  Bitmap bitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.photoshop_add1);
          	  thumbnail=ThumbnailUtils.extractThumbnail(bitmap, 74, 74);
              bitmap.recycle();
              holder.thumb.setImageBitmap(thumbnail);
          }
          holder.deleteButton.setVisibility(View.GONE);
          holder.progress.setVisibility(View.GONE);
          // An uploaded path shows the delete button and, if it is still selected, is recorded in
          // selectedPaths. A selected but not yet uploaded path shows the progress bar. Otherwise
          // both stay hidden as set just above.
          if(PostedNewActivity.uploadedImages.get(images.get(position).getOrigin_path())!=null){
        	  if(PostedNewActivity.selectedImages.get(images.get(position).getOrigin_path())!=null){
        		  selectedPaths.put(images.get(position).getOrigin_path(), images.get(position).getOrigin_path());
        	  }
        	  Log.e("---------imageUrl2",selectedPaths.size()+"");
		      holder.deleteButton.setVisibility(View.VISIBLE);
		      holder.progress.setVisibility(View.GONE);
          }else if(PostedNewActivity.selectedImages!=null&&PostedNewActivity.selectedImages.get(images.get(position).getOrigin_path())!=null&&PostedNewActivity.uploadedImages.get(images.get(position).getOrigin_path())==null){
	  			holder.progress.setVisibility(View.VISIBLE);
	  			holder.deleteButton.setVisibility(View.GONE);
          }else if(images.size()==position+1){
        	  holder.progress.setVisibility(View.GONE);
        	  holder.deleteButton.setVisibility(View.GONE);
          }

          // A new listener is attached on every bind so the captured position matches the position
          // this recycled cell now shows.
          holder.deleteButton.setOnClickListener(new ImageRemoveClickListener(this, position));
          return convertView;
    }

    public class GridViewHolder {
        public  ImageView thumb;
        public ImageButton deleteButton;
        public ProgressBar progress;

    }


}
