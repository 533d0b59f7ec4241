/*
 * Animates RecyclerView item changes over one second each. An added item slides in from dp200 to
 * the left, a removed item slides out to the same place, and moved items glide vertically into
 * their new place. The animate calls only record holders and set starting translations;
 * runPendingAnimations then starts the queued animations and empties the queues. Each end callback
 * lowers runningCount and dispatches its holder's finish, then dispatches that all finished once
 * isRunning is false. Change animations are not run.
 */
package com.zalrorel.winkchat.view.iwidget

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.startAnimator
import com.zalrorel.winkchat.utils.extend.toDimen

class GiftItemAnimator : SimpleItemAnimator() {

    /**
     * Only one add is held. A second animateAdd before runPendingAnimations replaces it, and the
     * replaced one ends at once at its place. removeHolder works the same way.
     */
    var addHolder: RecyclerView.ViewHolder? = null

    var removeHolder: RecyclerView.ViewHolder? = null

    val time = 1000L

    /**
     * Unlike add and remove, every pending move is kept until runPendingAnimations.
     */
    val moveList = ArrayList<VhBean>()

    /** Animations that runPendingAnimations started and that have not ended yet. */
    var runningCount = 0


    val dp200 = toDimen(R.dimen.dp200)

    override fun runPendingAnimations() {
        addHolder?.run {
            val itemView = this.itemView
            // Counted before starting, so isRunning stays true after addHolder is cleared below.
            // The count, finish and final check run only when the callback gets 1. The count drops
            // first, so the last animation to end sees isRunning false.
            runningCount++
            itemView.startAnimator("translationX", time, -dp200, 0f) {
                if (it == 1) runningCount--
                if (it == 1) dispatchAddFinished(this)
                if (it == 1 && !isRunning) dispatchAnimationsFinished()
            }
            addHolder = null
        }

        removeHolder?.run {
            val itemView = this.itemView
            runningCount++
            itemView.startAnimator(
                "translationX", time, 0f, -dp200
            ) {
                if (it == 1) runningCount--
                // Back at its place, as the view is recycled.
                if (it == 1) itemView.translationX = 0f
                if (it == 1) dispatchRemoveFinished(this)
                if (it == 1 && !isRunning) dispatchAnimationsFinished()
            }
            removeHolder = null
        }

        if (moveList.size != 0) {
            moveList.forEach {
                val holder = it.holder
                val itemView = it.holder.itemView
                runningCount++
                itemView.startAnimator(
                    "translationY", time,
                    (it.fromY - it.toY).toFloat(),
                    0f
                ) {
                    if (it == 1) runningCount--
                    if (it == 1) dispatchMoveFinished(holder)
                    if (it == 1 && !isRunning) dispatchAnimationsFinished()
                }
            }
            moveList.clear()
        }
    }

    override fun animateRemove(holder: RecyclerView.ViewHolder?): Boolean {
        holder?.run {
            // A replaced remove has not been shifted yet, so it is only reported finished.
            this@GiftItemAnimator.removeHolder?.let { dispatchRemoveFinished(it) }
            this@GiftItemAnimator.removeHolder = this
            return true
        }
        return false
    }

    override fun animateMove(
        holder: RecyclerView.ViewHolder?, fromX: Int, fromY: Int, toX: Int, toY: Int
    ): Boolean {
        holder?.run {
            val itemView = this.itemView
            // Preset so the item stays drawn at its old place until runPendingAnimations starts
            // the move.
            itemView.translationY = (fromY - toY).toFloat()
            moveList.add(VhBean(this, fromX, fromY, toX, toY))
            return true
        }
        return false
    }

    override fun animateAdd(holder: RecyclerView.ViewHolder?): Boolean {
        holder?.run {
            val itemView = this.itemView
            // Hidden dp200 to the left until the slide-in starts.
            itemView.translationX = -dp200
            this@GiftItemAnimator.addHolder?.let {
                it.itemView.translationX = 0f
                dispatchAddFinished(it)
            }
            this@GiftItemAnimator.addHolder = this
            return true
        }
        return false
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

    override fun endAnimation(item: RecyclerView.ViewHolder) {

    }

    override fun endAnimations() {

    }

    override fun isRunning(): Boolean {
        // True while an add, remove or move is queued or still animating.
        return addHolder != null || moveList.size != 0 || removeHolder != null || runningCount != 0
    }

    /**
     * runPendingAnimations reads only holder, fromY and toY.
     */
    data class VhBean(
        val holder: RecyclerView.ViewHolder,
        val fromX: Int, val fromY: Int, val toX: Int, val toY: Int
    )
}
