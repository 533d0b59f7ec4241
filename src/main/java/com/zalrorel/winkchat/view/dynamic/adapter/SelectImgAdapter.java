/*
 * Shows a grid of chosen image paths, loaded by Glide with center crop and rounded corners. While
 * fewer than maxSize images are held, a trailing add tile follows them. Tapping the add tile calls
 * onSelect, and tapping an image calls onItemClick with its position. The delete button removes
 * that path, redraws all rows and calls onDelete. addImg sends no notification, so callers refresh
 * the adapter themselves after adding.
 */
package com.zalrorel.winkchat.view.dynamic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zalrorel.winkchat.R;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class SelectImgAdapter extends RecyclerView.Adapter<SelectImgAdapter.ViewHolder> {
  private Context context;
  private int maxSize;
  private List<String> paths;
  private SelectImgCallback callback;
  private MultiTransformation<Bitmap> multi;

  public SelectImgAdapter(Context ctx,int maxSize){
    this.context = ctx;
    this.maxSize = maxSize;
    paths = new ArrayList<>(maxSize);
    // Center crop runs first, then a corner radius of 10 with margin 0 on all four corners.
    multi = new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(10,0, RoundedCornersTransformation.CornerType.ALL));

  }


  public void setMaxSize(int maxSize){
    this.maxSize = maxSize;
    notifyDataSetChanged();
  }

  public boolean addImg(String url){
    // The limit test is equality only, so a list already longer than maxSize is not refused here.
    if(paths.size() == maxSize){
      return false;
    }
    paths.add(url);
    return true;
  }

  public List<String> getPaths(){
    return this.paths;
  }

  public void setCallback(SelectImgCallback callback) {
    this.callback = callback;
  }


  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.select_img_item,parent,false));
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    // The add tile exists only when getItemCount exceeds paths.size(); with maxSize 9 and 3 paths
    // there are 4 items and position 3 is the tile.
    if(paths.size() < getItemCount() && position== getItemCount() -1){
      // Clearing the listener and hiding delete undo what a recycled image row may have set on
      // this holder.
      holder.delete.setOnClickListener(null);
      holder.delete.setVisibility(View.INVISIBLE);
      Glide.with(context).load(R.mipmap.select_def_img_w).apply(RequestOptions.bitmapTransform(multi)).into(holder.img);
      holder.img.setOnClickListener(v->{
        if(callback!=null){
          callback.onSelect();
        }
      });
    }else{
      Glide.with(context).load(paths.get(position)).apply(RequestOptions.bitmapTransform(multi)).into(holder.img);
      holder.delete.setVisibility(View.VISIBLE);
      holder.delete.setOnClickListener(v->{
        // position is the value captured at bind time; notifyDataSetChanged rebinds every row, so
        // later taps see the shifted positions.
        paths.remove(position);
        notifyDataSetChanged();
        if(callback!=null){
          callback.onDelete();
        }
      });
      holder.img.setOnClickListener(v->{
        if(callback!=null){
          callback.onItemClick(position);
        }
      });
    }
  }

  @Override
  public int getItemCount() {
    // With maxSize 9, 9 paths give 9 items and no tile, while 3 paths give 4 items.
    return paths.size() == maxSize? maxSize:paths.size()+1;
  }

  public class ViewHolder extends RecyclerView.ViewHolder{
    public ImageView img;
    public View delete;
    public ViewHolder(@NonNull View itemView) {
      super(itemView);
      img = itemView.findViewById(com.cuechat.voice.group.R.id.img);
      delete = itemView.findViewById(com.cuechat.voice.group.R.id.delete);
    }
  }

  public interface SelectImgCallback{
    public void onSelect();
    public void onDelete();
    public void onItemClick(int pos);
  }
}
