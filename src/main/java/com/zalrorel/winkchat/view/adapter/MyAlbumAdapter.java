/*
 * Shows AlbumWrapper entries as a grid of AlbumItemView cells in two modes. Outside edit mode it
 * reports nine cells. Positions past the list show an upload prompt, and other cells show loaded
 * media or an upload state: progress, failed or waiting. In edit mode the count is the list size,
 * and getEditBean maps each position to the entry with that rank among entries holding media.
 * addItem and addItems stop at maxSize, setItem replaces in place, and every tap goes to the
 * Callback, which must be set before cells can be tapped.
 */
package com.zalrorel.winkchat.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.model.beans.AlbumWrapper;
import com.zalrorel.winkchat.model.beans.Media;
import com.zalrorel.winkchat.view.iwidget.AlbumItemView;
import com.xuhao.didi.socket.common.interfaces.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public class MyAlbumAdapter extends RecyclerView.Adapter<MyAlbumAdapter.ViewHolder> {
    /**
     * Changes the item count, how a bean is looked up and what clicks do; setEdit rebinds every
     * cell.
     */
    private boolean isEdit;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onSelect(int pos);
        void onSelectClick(int pos);

        void onItemClick(int adapterPosition);
    }

    private Context context;
    private List<AlbumWrapper> datas;
    private Callback callback;
    /**
     * maxSize caps how many entries addItem and addItems accept. itemHeight is the pixel height
     * forced on each cell and comes from the width argument.
     */
    private int maxSize,itemHeight;

    public MyAlbumAdapter(Context context, List<AlbumWrapper> datas, int maxSize,int width) {
        this.context = context;
        this.datas = datas;
        this.maxSize = maxSize;
        this.itemHeight = width;
        if (datas == null) {
            // A null list becomes an empty one with capacity maxSize, so later adds have a list to
            // work on.
            this.datas = new ArrayList<>(maxSize);
        }
    }
    public void setDatas(List<AlbumWrapper> datas) {
        // Replaces the list without notifying, so cells change only after the caller runs a notify
        // method.
        this.datas = datas;
    }

    public void addItem(AlbumWrapper bean) {
        // A full list drops the bean silently. A null bean is ignored too and triggers no redraw.
        if(datas.size() == maxSize){
            return;
        }
        if (bean != null) {
            datas.add(bean);
            notifyDataSetChanged();
        }
    }
    public void setItem(AlbumWrapper bean) {
        // A replacement never grows the list, so a full list takes it too. bean.position must be a
        // valid index into datas.
        if (bean != null) {
            datas.set(bean.position,bean);
            notifyDataSetChanged();
        }
    }

    public int getMaxSize() {
        return maxSize;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void notifyItemChangedWapper(int position){
        // Acts only when there are fewer entries than cells, which happens only outside edit mode,
        // and refreshes the cell after the given one. Example: 4 entries and position 3 refresh
        // cell 4. In edit mode the count equals the list size, so nothing happens.
        if(datas.size()<getItemCount()){ //添加item的时候才有
            notifyItemChanged(position+1);
        }
    }
    public void setEdit(boolean edit) {
        isEdit = edit;
        notifyDataSetChanged();
    }

    public void addItems(List<AlbumWrapper> result) {
        if (result == null) {
            return;
        }
        // Entries are copied in order until the list reaches maxSize, and the rest of result is
        // dropped. Example: with maxSize 9, 7 held and 5 offered, only the first 2 are added.
        for (int i = 0; i < result.size(); i++) {
            if(datas.size() == maxSize){
                break;
            }
            datas.add(result.get(i));
        }
        notifyDataSetChanged();
    }



    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.album_item, parent, false);
        AlbumItemView view = inflate.findViewById(R.id.album);
        view.setNewStyle(true);
        // The root has layout params because it was inflated against the parent. Its height is
        // then set to itemHeight, whatever the layout file says.
        ViewGroup.LayoutParams layoutParams = inflate.getLayoutParams();
        layoutParams.height=itemHeight;
        inflate.setLayoutParams(layoutParams);
        return new ViewHolder(inflate);
    }

        /**
         * Counts entries with media upward from -1 and returns the entry where the count first
         * equals position. Example: for [media, none, media] and position 1, the count reaches 1
         * at index 2, so that entry is returned. Returns null when there are fewer media entries
         * than position + 1.
         */
        public AlbumWrapper getEditBean(int position){
            AlbumWrapper bean = null;
            int eidtSize = -1;
            for (int i = 0; i < datas.size(); i++) {
                bean = datas.get(i);
                if(bean!=null&&bean.media!=null){
                    eidtSize++;
                }
                if(eidtSize == position){
                    return bean;
                }
            }
            return null;
        }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AlbumWrapper bean = null;
        if(isEdit){
            bean = getEditBean(position);
        }else{ //非编辑状态全量数据进行绘制
            bean = CollectionsKt.getOrNull(datas,position);
        }
        // A failed upload gets these handlers in both modes: tapping the cell calls onSelect, and
        // tapping its upload_fail view calls onItemClick.
        if(bean != null && bean.uploadFail){
            //点击选择
            holder.view.setOnClickListener(v -> callback.onSelect(holder.getAdapterPosition()));
            //点击逻辑
            holder.view.findViewById(R.id.upload_fail).setOnClickListener(v -> callback.onItemClick(holder.getAdapterPosition()));
        }else{
            if(isEdit){
                //点击选择
                holder.view.setOnClickListener(v -> callback.onSelectClick(holder.getAdapterPosition()));
            }else{
                //点击逻辑: a photo or video opens its preview, an empty cell asks what to add
                holder.view.setOnClickListener(v -> {
                    // The entry is looked up by the current adapter position at tap time.
                    // getOrNull gives null for an empty or out-of-range cell, which then goes to
                    // onSelect.
                    AlbumWrapper tapped = CollectionsKt.getOrNull(datas, holder.getAdapterPosition());
                    if (tapped != null && tapped.media != null) callback.onItemClick(holder.getAdapterPosition());
                    else callback.onSelect(holder.getAdapterPosition());
                });
            }
        }
        //添加 内容设置
        if(datas.size()<=position){ //没图片展示
            holder.view.showUploadAlert();
        }else{//显示图片
            // bean is null when, in edit mode, no media entry has this rank, or when the list
            // holds a null. The cell then keeps what the recycled view last showed.
            if(bean==null){
                return;
            }
            if (bean.media != null) {
                Media media = bean.media;
                String url = "";
                // With a photo present, the URL comes from the photo for type 1 and from the video
                // otherwise. Media without a photo starts with an empty URL.
                if (media.photo != null) {
                    if (media.type == 1) {
                        url = media.photo.getSmall_url();
                    } else {
                        if (media.video != null) {
                            url = media.video.getUrl();
                        }
                    }
                }
                //media是网络
                if(!TextUtils.isEmpty(bean.uploadPath)){//上传态的上传路径
                    url = bean.uploadPath;
                }
                //是否视频
                holder.view.setAlbumInfo(url, media.isPrivate, media.type == 2);
                //编辑模式下显示私密设置
                holder.view.setEditPrivate(isEdit);
                if(isEdit){
                    //恢复外层数据
                    holder.view.isPrivate(bean.isSelected);
                }
            }else{
                //上传中态
                if(bean!=null){
                    // These flags are checked separately, not as exclusive states. If more than
                    // one is set, each matching call runs, and waitUpload runs last.
                    if(bean.isUploading){
                        holder.view.setUploadProgress(bean.uploadProgress,bean.uploadPath);
                    }
                    if(bean.uploadFail){
                        holder.view.uploadFail(bean.uploadPath);
                    }
                    if(bean.waitUpload){
                        holder.view.waitUpload(bean.uploadPath);
                    }

                    holder.view.setEditPrivate(false);
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        // Outside edit mode the grid is fixed at nine cells, whatever maxSize is.
        return isEdit?datas.size():9;
    }

    public AlbumWrapper getItem(int i) {
        // Throws for an index outside the list, unlike the getOrNull lookups used while binding.
        return datas.get(i);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public AlbumItemView view;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView.findViewById(R.id.album);
        }
    }

    /**
     * True only outside edit mode, for an index inside the list whose entry has media, so empty
     * and uploading cells report false.
     */
    public boolean isMove(int oldPosition) {
        //不是编辑模式
        if(isEdit){
            return false;
        }
        //没有数据
        if(datas.size()<=oldPosition){
            return false;
        }
        AlbumWrapper albumWrapper = datas.get(oldPosition);
        return albumWrapper.media!=null;
    }
}
