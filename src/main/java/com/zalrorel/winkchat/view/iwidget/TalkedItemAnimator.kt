/*
 * Item animator that handles only removals and moves; animateAdd and animateChange return false.
 * animateRemove and animateMove queue holders, and runPendingAnimations starts them through
 * AnimatorUtil.start. Its callback reports 0 at start and 1 at end, which triggers the matching
 * dispatch calls. Removed items slide down by the RecyclerView's height, and moved items slide
 * horizontally back from their old position. isRunning combines the last removed holder with the
 * move queue.
 */
package com.zalrorel.winkchat.view.iwidget

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.zalrorel.winkchat.utils.AnimatorUtil
import com.zalrorel.winkchat.utils.extend.addNotRepeat

class TalkedItemAnimator(val rv:RecyclerView): SimpleItemAnimator(){
    /**
     * Holds only the most recently removed holder. It is cleared when that holder's slide ends,
     * and isRunning reads it.
     */
    var holder:RecyclerView.ViewHolder? = null
    val moveList = arrayListOf<VhBean>()
    private val removeList = arrayListOf<RecyclerView.ViewHolder>()
    override fun runPendingAnimations() {
        removeList.forEach {
            remove(it)
        }
        removeList.clear()
        // moveList is cleared as soon as moves start, so during a move animation isRunning depends
        // only on holder.
        if (moveList.size != 0){
            moveList.forEach {
                move(it)
            }
            moveList.clear()
        }
    }

    override fun animateRemove(holder: RecyclerView.ViewHolder?): Boolean {
        // Removals are held until runPendingAnimations starts them.
        holder?.let { removeList.add(it) }
        this.holder = holder
        return true
    }

    override fun animateAdd(holder: RecyclerView.ViewHolder?): Boolean {
        return false
    }

    override fun animateMove(
        holder: RecyclerView.ViewHolder?,
        fromX: Int,
        fromY: Int,
        toX: Int,
        toY: Int
    ): Boolean {
        holder?.apply {
            // Offsets the view to its old X so it appears unmoved. For example, fromX 0 and toX
            // 200 give -200, which move then animates to 0; Y deltas are not applied.
            itemView.translationX = (fromX - toX).toFloat()
            moveList.addNotRepeat(VhBean(this,fromX, fromY, toX, toY))
            return true
        }
        return false
    }

    override fun isRunning(): Boolean {
        return holder != null || moveList.size != 0
    }

    override fun animateChange(
        oldHolder: RecyclerView.ViewHolder?,
        newHolder: RecyclerView.ViewHolder?,
        fromLeft: Int,
        fromTop: Int,
        toLeft: Int,
        toTop: Int
    ): Boolean {
        return false
    }

    override fun endAnimation(item: RecyclerView.ViewHolder) {}

    override fun endAnimations() {}

    // animation state callback: 0 = started, 1 = finished
    private fun move(bean: VhBean){
        val vh = bean.holder
        AnimatorUtil.start(vh.itemView,"translationX",280,*floatArrayOf(vh.itemView.translationX,0f)){
            when(it){
                0->dispatchMoveStarting(vh)
                1->{
                    dispatchMoveFinished(vh)
                    if (!isRunning)dispatchAnimationsFinished()
                }
            }
        }
    }
    private fun remove(holder:RecyclerView.ViewHolder){
        // Slides the item down by the full list height over 300, then on finish notifies the
        // adapter of a full data change.
        AnimatorUtil.start(holder.itemView,"translationY",300,*floatArrayOf(0f,rv.height.toFloat())){
            when(it){
                0->{
                    dispatchRemoveStarting(holder)
                }
                1->{
                    dispatchRemoveFinished(holder)
                    if (this.holder === holder) this.holder = null
                    if (!isRunning)dispatchAnimationsFinished()
                    rv.adapter?.notifyDataSetChanged()
                    // Reset the offset because the view is recycled.
                    holder.itemView.translationY = 0f
                }
            }
        }
    }
    /**
     * move reads only holder; the coordinates are stored alongside it.
     */
    class VhBean(val holder: RecyclerView.ViewHolder, val fromX:Int, val fromY:Int, val toX:Int, val toY:Int)
}
