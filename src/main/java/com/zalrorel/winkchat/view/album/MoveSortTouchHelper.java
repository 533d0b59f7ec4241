/*
 * Lets the user reorder album items by dragging them in the grid; swiping is disabled. Only
 * positions the adapter reports as movable can be picked up or dropped onto. Each accepted move
 * swaps the two entries in AlbumManager and then tells the adapter to animate the move. When a
 * drag ends, the registered callback receives the media id of the item that was picked up.
 */
package com.zalrorel.winkchat.view.album;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrorel.winkchat.manager.AlbumManager;
import com.zalrorel.winkchat.utils.LogUtil;
import com.zalrorel.winkchat.view.adapter.MyAlbumAdapter;

public class MoveSortTouchHelper extends ItemTouchHelper.Callback {

    private MyAlbumAdapter myAlbumAdapter;
    /**
     * Media id of the item picked up by the current or last drag; it stays 0 until an item with
     * media is dragged.
     */
    private long id;
    private LocationChangeCallback callback;

    public MoveSortTouchHelper(MyAlbumAdapter myAlbumAdapter) {
        this.myAlbumAdapter = myAlbumAdapter;
    }

    public void setMyAlbumAdapter(MyAlbumAdapter myAlbumAdapter) {
        this.myAlbumAdapter = myAlbumAdapter;
    }

    public void setCallback(LocationChangeCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {

        // Returning no flags stops a fixed item from being dragged at all.
        if (!myAlbumAdapter.isMove(viewHolder.getAdapterPosition())) {
            return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
        }

        int dragFlags = ItemTouchHelper.UP
                | ItemTouchHelper.DOWN
                | ItemTouchHelper.LEFT
                | ItemTouchHelper.RIGHT;

        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView,
                          @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {

        if (myAlbumAdapter.isMove(target.getAdapterPosition())) {
            int toPos = target.getAdapterPosition();
            int fromPos = viewHolder.getAdapterPosition();

            LogUtil.e("test", fromPos + "->" + toPos);

            // The swap is made in AlbumManager as well as on screen, so the stored order follows
            // the drag one step at a time.
            AlbumManager.getInstance().swap(fromPos, toPos);
            myAlbumAdapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }

        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder,
                         int direction) {
        //  不做任何操作
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

        // The idle state arrives with a null holder once the drag is released, so the id reported
        // is the one stored when the drag began.
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            if (callback != null)
                callback.onChange(id);
        }

        if (viewHolder != null)
            if (myAlbumAdapter.getItem(viewHolder.getAdapterPosition()).media != null)
                id = myAlbumAdapter.getItem(viewHolder.getAdapterPosition()).media.id;


        super.onSelectedChanged(viewHolder, actionState);
    }

    public interface LocationChangeCallback {
        void onChange(long id);

    }

}
