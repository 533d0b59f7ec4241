/*
 * Lets the user reorder the selected images in a SelectImgAdapter2 grid by dragging; swiping is
 * never enabled. getMovementFlags allows dragging in all four directions only for positions that
 * hold a path. It allows nothing when the adapter shows a single item. onMove reorders the
 * adapter's own path list in place and then tells the adapter which item moved.
 */
package com.zalrorel.winkchat.view.dynamic.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrorel.winkchat.utils.LogUtil;

import java.util.Collections;
import java.util.List;

public class DynamicItemTouch extends ItemTouchHelper.Callback {
  private SelectImgAdapter2 selectImgAdapter;
  public DynamicItemTouch(SelectImgAdapter2 selectImgAdapter){
    this.selectImgAdapter = selectImgAdapter;
  }
  @Override
  public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
    int pos = viewHolder.getAdapterPosition();
    // One item means either the add tile alone (no paths) or a single image when maxSize is 1;
    // neither can be dragged.
    if(selectImgAdapter.getItemCount() == 1){
      return 0;
    }
    if(pos < selectImgAdapter.getPaths().size()){
      return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }
    return 0;
  }

  @Override
  public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder srcView, @NonNull RecyclerView.ViewHolder tarView) {
    // The trailing "add" item is not a valid drop target
    if (tarView.getAdapterPosition() >= selectImgAdapter.getPaths().size()) {
      return true;
    }

    // Shifts rather than swaps once: moving 0 to 2 on [a,b,c] gives [b,c,a], which matches what
    // notifyItemMoved animates.
    swapPosition(selectImgAdapter.getPaths(),srcView.getAdapterPosition(),tarView.getAdapterPosition());
    LogUtil.e("test",srcView.getAdapterPosition()+"->"+tarView.getAdapterPosition());
    selectImgAdapter.notifyItemMoved(srcView.getAdapterPosition(), tarView.getAdapterPosition());

    return true;
  }

  private void swapPosition(List<String> arrayList, int fromPosition, int toPosition) {
    if (fromPosition < toPosition) {
      for (int i = fromPosition; i < toPosition; i++) {
        Collections.swap(arrayList, i, i + 1);
      }
    }
    else {
      for (int i = fromPosition; i > toPosition; i--) {
        Collections.swap(arrayList, i, i - 1);
      }
    }
  }
  /**
   * Left empty because getMovementFlags passes 0 as swipe flags, so this is not reached by a
   * swipe.
   */
  @Override
  public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

  }
}
