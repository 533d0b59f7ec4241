/*
 * Shows chosen images through AlbumItemView, with a trailing upload tile while fewer than maxSize
 * paths are held, and lets the user mark images as private by path. currSelectList holds the
 * marked paths and is capped at maxPrivateSize by dropping the oldest. Every change to it is
 * reported through onItemSetPrivate. In private edit mode the delete buttons are hidden. addImg,
 * the select toggle and the image tap call the callback directly, so setCallback must come before
 * images are added or tapped.
 */
package com.zalrorel.winkchat.view.dynamic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.view.iwidget.AlbumItemView;

import java.util.ArrayList;
import java.util.List;

public class SelectImgAdapter2 extends RecyclerView.Adapter<SelectImgAdapter2.ViewHolder> {
  private Context context;
  private int maxSize;
  /**
   * Stays 0 until setMaxPrivateSize is called; at 0 any new mark is removed again at once.
   */
  private int maxPrivateSize;
  private List<String> paths;
  private SelectImgCallback callback;
  private boolean editPrivate;
  /**
   * Marks are kept by path string, so two equal paths share one private state.
   */
  private List<String> currSelectList;

  public SelectImgAdapter2(Context ctx, int maxSize){
    this.context = ctx;
    this.maxSize = maxSize;
    paths = new ArrayList<>(maxSize);
    currSelectList = new ArrayList<>();
  }

  public void setMaxPrivateSize(int maxPrivateSize) {
    this.maxPrivateSize = maxPrivateSize;
  }
  public List<String> getCurrSelectList() {
    return currSelectList;
  }
  public void setEditPrivate(boolean status){
    this.editPrivate = status;
    notifyDataSetChanged();
  }

  public boolean isEditPrivate() {
    return editPrivate;
  }

  public void setMaxSize(int maxSize){
    this.maxSize = maxSize;
    notifyDataSetChanged();
  }

  public int getMaxSize(){
    return this.maxSize;
  }

  public void clearSelect(){
    currSelectList.clear();
    notifyDataSetChanged();
  }

  public boolean addImg(String url){
    if(paths.size() == maxSize){
      return false;
    }
    paths.add(url);
    callback.onDataSizeChange();
    return true;
  }
  // Drops the oldest selection once more than maxPrivateSize are selected
  private void notifySelectPathsChange(){
    if(currSelectList.size()>maxPrivateSize){
      // Each call removes at most one entry, which suffices because a toggle adds at most one:
      // with maxPrivateSize 2 and [a,b], marking c gives [b,c].
      currSelectList.remove(0);
    }
    callback.onItemSetPrivate(currSelectList);
  }

  public List<String> getPaths(){
    return this.paths;
  }

  public void setCallback(SelectImgCallback callback) {
    this.callback = callback;
  }


  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.select_img_item2,parent,false));
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    // Set on every bind, for the upload tile and for image rows alike.
    holder.albumItemView.setSelectSrc(R.drawable.album_private_selector2);
    if(paths.size() < getItemCount() && position== getItemCount() -1){
      holder.delete.setOnClickListener(null);
      holder.delete.setVisibility(View.INVISIBLE);
      holder.albumItemView.showUploadAlert();
      holder.albumItemView.setOnClickListener(v->{
        if(callback!=null){
          callback.onSelect();
        }
      });
    }else{
      String path = paths.get(position);
      boolean status = currSelectList.contains(path);
      // The third argument is true only when maxSize is below 3.
      holder.albumItemView.setAlbumInfo(paths.get(position),status,maxSize>=3?false:true);
      holder.albumItemView.setOnClickListener(v->{
        callback.onItemClick(position);
      });
      holder.albumItemView.setSelectClick(v->{
        // Skips a tap whose captured position no longer exists because the list shrank before this
        // row was rebound.
        if(position>=paths.size()){
          return;
        }
        String item = paths.get(position);
        if(currSelectList.contains(item)){
          currSelectList.remove(item);
        }else{
          currSelectList.add(item);
        }
        notifySelectPathsChange();
        notifyDataSetChanged();
      });

      holder.albumItemView.setEditPrivate(editPrivate);
      holder.albumItemView.isPrivate(status);
      if(editPrivate){
        holder.delete.setVisibility(View.INVISIBLE);
      }else{
        holder.delete.setVisibility(View.VISIBLE);
      }
      holder.delete.setOnClickListener(v->{
        if(position>=paths.size()){
          return;
        }
        // The deleted path is unmarked and the change reported before removal, so onItemSetPrivate
        // never lists a removed image.
        String item = paths.get(position);
        if(currSelectList.contains(item)){
          currSelectList.remove(item);
        }
        notifySelectPathsChange();
        paths.remove(position);

        notifyDataSetChanged();
        if(callback!=null){
          callback.onDelete();
          callback.onDataSizeChange();
        }
      });
    }
  }

  @Override
  public int getItemCount() {
    // 2 paths with maxSize 9 give 3 items, position 2 being the upload tile; at 9 paths the tile
    // disappears.
    return paths.size() == maxSize? maxSize:paths.size()+1;
  }

  public class ViewHolder extends RecyclerView.ViewHolder{
    public AlbumItemView albumItemView;
    public View delete;
    public ViewHolder(@NonNull View itemView) {
      super(itemView);
      albumItemView = itemView.findViewById(R.id.album_item_view);
      delete = itemView.findViewById(R.id.del);
    }
  }

  public interface SelectImgCallback{
    public void onSelect();
    public void onDelete();
    public void onItemClick(int pos);
    public void onItemSetPrivate(List<String> privatePaths);
    public void onDataSizeChange();
  }
}
