/*
 * Lists AMap POI search results and reports the tapped one through SelectItemCallback. Each row
 * shows the title rendered as HTML, with every occurrence of the current search key wrapped in a
 * colored font tag. The snippet is shown below the title, or hidden when it is empty. setDatas
 * keeps the given list itself rather than copying it, so a later clearData empties the caller's
 * list.
 */
package com.zalrorel.winkchat.view.dynamic.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.zalrorel.winkchat.R;
import com.xuhao.didi.socket.common.interfaces.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchLocationAdapter extends RecyclerView.Adapter<SearchLocationAdapter.ViewHolder> {
  private List<PoiItem> datas;
  private Context context;
  private SelectItemCallback callback;
  private String key;
  public SearchLocationAdapter(Context ctx){
    this.context = ctx;
    datas = new ArrayList<>();
  }

  public  void setDatas(List<PoiItem> datas){
    this.datas = datas;
    notifyDataSetChanged();
  }

  public void clearData(){
    datas.clear();
    notifyDataSetChanged();
  }

  public void setCallback(SelectItemCallback callback) {
    this.callback = callback;
  }

  public void setKey(String key) {
    this.key = key;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.search_location_item,parent,false));
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    PoiItem poiItem = datas.get(position);
    // Without a key the title still goes through Html.fromHtml, so both branches render markup the
    // same way.
    if(TextUtils.isEmpty(key)){
      holder.name.setText(Html.fromHtml(poiItem.getTitle()));
    }else{
      replaceKey(holder.name,poiItem.getTitle(),key);
    }
    if(TextUtils.isEmpty(poiItem.getSnippet())){
      holder.desc.setVisibility(View.GONE);
    }else{
      holder.desc.setText(poiItem.getSnippet());
      holder.desc.setVisibility(View.VISIBLE);
    }

    // The listener captures this row's PoiItem at bind time; a rebind replaces it with the new
    // item.
    holder.itemView.setOnClickListener(v->{
      if (callback==null){
        return;
      }
      callback.onSelect(poiItem);
    });
  }

  /**
   * Plain case-sensitive substring replacement: key "park" in "park park" wraps both occurrences.
   */
  private void replaceKey(TextView target,String text,String key){
    text = text.replace(key,"<font color=\"#00BBFF\">"+key+"</font>");
    target.setText(Html.fromHtml(text));
  }

  @Override
  public int getItemCount() {
    return datas.size();
  }

  public interface SelectItemCallback{
    public void onSelect(PoiItem data);
  }

  public class ViewHolder extends RecyclerView.ViewHolder{
    private TextView name,desc;
    public ViewHolder(@NonNull View itemView) {
      super(itemView);
      name = itemView.findViewById(com.cuechat.voice.group.R.id.name);
      desc = itemView.findViewById(com.cuechat.voice.group.R.id.desc);
    }
  }
}
