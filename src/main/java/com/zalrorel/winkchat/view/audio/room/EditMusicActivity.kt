/*
 * Shows the media list handed over through DataUtil and lets the user reorder it by dragging rows
 * up or down. Each accepted move reorders that list with insertMoveAt and posts a NotifyMusicList
 * event on RxBus2. When the drag ends the whole adapter is refreshed, and closing the screen
 * always reports RESULT_OK.
 */
package com.zalrorel.winkchat.view.audio.room

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.view.audio.room.adapter.MeLocalMedia
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.utils.DataUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.extend.insertMoveAt
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.adapter.EditMusicAdapter

import kotlinx.android.synthetic.main.activity_edit_music.*

class EditMusicActivity: BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_edit_music
    }
    override fun isUseDefaultTheme(): Boolean {
        return false
    }
    override fun monCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.darkMode(this,true)
        super.monCreate(savedInstanceState)

        tvTitle.text = R.string.Live_MusicEdit.toText()
        // If DataUtil returns null, the body below is skipped, so no adapter or drag helper is
        // attached and the list stays empty.
        val data = DataUtil.getTheData<ArrayList<MeLocalMedia>>()
        data?.let { list->
            val adapter = EditMusicAdapter(list, this)
            rv.setOrientationAdapter(adapter)

            // Drag flags are UP and DOWN and swipe flags are 0, so rows can only be reordered
            // vertically and never swiped away.
            val helper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
                    ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {

                override fun  getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                    // Only an EditMusicViewHolder whose isTouchMoveView is true gets the default
                    // flags; any other row returns 0 and cannot be dragged. For a draggable row,
                    // this call also tints the name and raises the row.
                    if (viewHolder is EditMusicAdapter.EditMusicViewHolder && viewHolder.isTouchMoveView) {
                        viewHolder.itemView.findViewById<TextView>(R.id.tvName).setTextColor(
                                Color.parseColor("#FF50E3C2"))

                        // translationZ exists only from Lollipop on, so older devices get the
                        // colour change without the lift.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            viewHolder.itemView.translationZ = 1f
                        }
                        return super.getMovementFlags(recyclerView, viewHolder)
                    }
                    return 0
                }

                override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                    //得到当拖拽的viewHolder的Position
                    val fromPosition = viewHolder.adapterPosition
                    //拿到当前拖拽到的item的viewHolder
                    val toPosition = target.adapterPosition
                    // The adapter is told about the move first, but the backing list is moved only
                    // when the target index is inside the adapter. For example, dragging row 0
                    // onto row 2 calls insertMoveAt(0, 2) and then posts one NotifyMusicList
                    // event.
                    adapter.notifyItemMoved(fromPosition, toPosition)
                    if (toPosition < adapter.itemCount) {
                        list.insertMoveAt(fromPosition, toPosition)
                        RxBus2.getInstance().post(NotifyMusicList())
                    }
                    return true
                }

                override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder ?, actionState: Int) {
                    // The idle state means the drag has ended. The full refresh is passed to post
                    // rather than run directly inside the touch callback, so rows are rebound
                    // after a drag.
                    if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                        post {
                            adapter.notifyDataSetChanged()
                        }
                    }
                    super.onSelectedChanged(viewHolder, actionState)
                }

                // Swipe flags are 0, so this is never needed and stays empty.
                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                }
            })
            helper.attachToRecyclerView(rv)
        }
    }

    override fun finish() {
        // The result is OK whether or not any row was moved.
        setResult(RESULT_OK)
        super.finish()
    }

    // A marker event with no fields; receivers learn only that the order changed, not which rows
    // moved.
    class NotifyMusicList
}
