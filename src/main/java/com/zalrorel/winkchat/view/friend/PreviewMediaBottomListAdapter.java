/*
 * Shows a horizontal strip of media thumbnails for a preview screen, binding each `Media` item to
 * an image with 4dp rounded corners and a lock overlay. It also answers the selection callbacks of
 * `AutoLocateHorizontalView`. On selection it resizes the chosen item to the size it is given and
 * shows its frame line. It shrinks the others back to 50dp. A string event bus runs alongside the
 * adapter: when an event equals a position's key, that position's lock overlay is hidden and the
 * whole list rebinds.
 */
package com.zalrorel.winkchat.view.friend;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.bus.RxBus2;
import com.zalrorel.winkchat.model.beans.Media;
import com.zalrorel.winkchat.utils.ScreenUtil;
import com.zalrorel.winkchat.view.iwidget.AutoLocateHorizontalView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class PreviewMediaBottomListAdapter extends RecyclerView.Adapter<PreviewMediaBottomListAdapter.ViewHolder> implements AutoLocateHorizontalView.IAutoLocateHorizontalView {
    private List<Media> datas;
    private ItemClick itemClick;
    private Context context;
    /**
     * Overwritten by each `onCreateViewHolder` call, so it holds the most recently inflated item
     * view, not any particular position's.
     */
    private View itemView;
    /**
     * Indexed by adapter position and kept the same length as `views`. Each slot holds "refresh-"
     * plus the item id once bound, or null while unfilled.
     */
    private List<String> keys = new ArrayList<>();
    /**
     * Holder currently bound at each position, or null. `onNext` uses it to reach the overlay of
     * the item whose key matched.
     */
    private List<ViewHolder> views = new ArrayList<>();
    private Disposable busDisposable;

    public void setItemClick(ItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public interface ItemClick {
        void onClick(int i);
    }

    /**
     * Both position lists are emptied because positions in the new list need not match the old
     * ones. `onBindViewHolder` refills them as items are bound again.
     */
    public void setDatas(List<Media> datas) {
        views.clear();
        this.datas = datas;
        notifyDataSetChanged();
        // `notifyDataSetChanged` only schedules the rebind, so clearing `keys` after it still
        // leaves it empty before any new bind refills it.
        keys.clear();
    }

    public PreviewMediaBottomListAdapter(Context context, List<Media> datas) {
        // Center crop first, then round all four corners by 4dp. It is built once here and reused
        // for every thumbnail load.
        multi = new MultiTransformation<Bitmap>(new CenterCrop(), new RoundedCornersTransformation(ScreenUtil.dip2px(context, 4f), 0, RoundedCornersTransformation.CornerType.ALL));
        this.context = context;
        this.datas = datas;

        // Subscribes once per adapter for the adapter's lifetime. The subscription is disposed
        // from `onNext`, on the first event that arrives once the context is null or its activity
        // is destroyed.
        RxBus2.getInstance().toObservable(String.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        busDisposable = d;
                    }

                    @Override
                    public void onNext(String s) {
                        if (context != null && !((Activity) context).isDestroyed()) {
                            int index = keys.indexOf(s);
                            // The index is checked against `views` because the two lists can
                            // differ in length, and a slot may be null after its holder was
                            // recycled elsewhere.
                            if (index >= 0 && views.size() > index && views.get(index) != null) {
                                views.get(index).iv_mh.setVisibility(View.GONE);
                                notifyDataSetChanged();
                            }
                        } else if (busDisposable != null) {
                            busDisposable.dispose();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Returns the last inflated item view, not necessarily the one at the selected position.
     */
    @Override
    public View getItemView() {
        return itemView;
    }

    /**
     * With `selected` true, the thumbnail, lock overlay and frame line are all set to `size` by
     * `size` and the line is shown. Otherwise the thumbnail and overlay return to 50dp and the
     * line is hidden but keeps its last size.
     */
    @Override
    public void onViewSelected(boolean selected, int pos, RecyclerView.ViewHolder viewHolder, int size) {
        ViewHolder holder = (ViewHolder) viewHolder;
        ViewGroup.LayoutParams params = holder.iv.getLayoutParams();
        ViewGroup.LayoutParams line = holder.line.getLayoutParams();
        ViewGroup.LayoutParams mh = holder.iv_mh.getLayoutParams();
        if (selected) {
            params.width = size;
            params.height = size;
            line.width = size;
            line.height = size;
            mh.width = size;
            mh.height = size;
            holder.iv.setLayoutParams(params);
            holder.iv_mh.setLayoutParams(mh);
            holder.line.setLayoutParams(line);
            holder.line.setVisibility(View.VISIBLE);
        } else {
            params.width = ScreenUtil.dip2px(context, 50);
            params.height = ScreenUtil.dip2px(context, 50);
            mh.width = ScreenUtil.dip2px(context, 50);
            mh.height = ScreenUtil.dip2px(context, 50);
            holder.iv.setLayoutParams(params);
            holder.iv_mh.setLayoutParams(mh);
            holder.line.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(context).inflate(R.layout.album_preview_bottom, parent, false);
        return new ViewHolder(itemView);
    }

    private MultiTransformation<Bitmap> multi;

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Stores at position, padding both lists as needed; a recycled holder is dropped from its
        // previous position.
        while (keys.size() <= position) keys.add(null);
        while (views.size() <= position) views.add(null);
        // A recycled holder may still sit at its previous slot. For example, a holder moved from
        // position 0 to 5 is nulled at 0, so an event for position 0's key no longer reaches this
        // view.
        int old = views.indexOf(holder);
        if (old >= 0) views.set(old, null);
        // The key matches the string an event must carry to unlock this item, e.g. id 42 gives
        // "refresh-42".
        keys.set(position, "refresh-" + datas.get(position).id);
        views.set(position, holder);
        // Type 1 loads the photo's small image. Any other type loads the video URL, or an empty
        // string when there is no video.
        String url = datas.get(position).type == 1 ? datas.get(position).photo.getSmall_url() : datas.get(position).video != null ? datas.get(position).video.getUrl() : "";

        // The overlay is shown only when the item is both private and locked.
        if (datas.get(position).isPrivate && datas.get(position).locked) {
            holder.iv_mh.setVisibility(View.VISIBLE);
        } else {
            holder.iv_mh.setVisibility(View.GONE);
        }
        Glide.with(context).load(url).apply(RequestOptions.bitmapTransform(multi)).into(holder.iv);

        // The lambda captures the position at bind time, so the click reports the index this
        // holder was last bound to.
        holder.root.setOnClickListener(v -> {
            if (itemClick != null) {
                itemClick.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv;
        private ImageView iv_mh;
        private ImageView line;
        private View root;

        public ViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            iv = itemView.findViewById(com.cuechat.voice.group.R.id.iv);
            line = itemView.findViewById(com.cuechat.voice.group.R.id.line);
            iv_mh = itemView.findViewById(R.id.iv_mh);
        }
    }
}
