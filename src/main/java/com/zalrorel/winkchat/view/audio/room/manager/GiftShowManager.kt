/*
 * Spreads incoming gifts over three display slots and queues the overflow. add() keys each gift by
 * hit_id plus recipient id. A gift whose key already fills a slot only adds its hits there;
 * otherwise it takes the lowest free slot and fires the callback, or waits in a FIFO list when all
 * slots are busy. showNext() frees a finished slot and moves the oldest waiting gift into it.
 */
package com.zalrorel.winkchat.view.audio.room.manager

import com.zalrorel.winkchat.model.beans.GiftInfo
import com.zalrorel.winkchat.model.beans.GiftLineInfo
import java.util.LinkedList

object GiftShowManager {
    private var callback: GiftCallback? = null

    private val giftAwaitList = LinkedList<Pair<String, GiftInfo>>()

    private val currShowGiftArray = arrayOfNulls<Pair<String, GiftInfo>>(arraySize)

    val isInitialized: Boolean
        get() = callback != null

    fun setCallback(callback: GiftCallback?) {
        this.callback = callback
    }

    fun destroy() {
        callback = null

        giftAwaitList.clear()

        for (i in 0..maxIndex) {
            currShowGiftArray[i] = null
        }
    }

    fun add(gift: GiftLineInfo) {
        val list = gift.toGiftList()

        for (info in list) {
            add(info)
        }
    }

    fun add(gift: GiftInfo) {
        // Plain concatenation: hit_id "7" sent to user 12 gives "712", and a null recipient gives
        // "7null".
        val key = "${gift.hit_id}${gift.to?.id}"
        var mayPosition = -1
        for (i in 0..maxIndex) {
            val data = currShowGiftArray[i]
            if (data == null) {
                if (mayPosition < 0) {
                    mayPosition = i
                }
            } else {
                if (data.first == key) {
                    with(data) {
                        second.hitsList.add(gift.hits)
                        // A size of 1 means the slot's hit list was empty before this add, so the
                        // animation is started again with these hits.
                        if (second.hitsList.size == 1) {
                            second.hits = gift.hits
                            callback?.showGiftAnimator(second, i)
                        }
                    }
                    return
                }
            }
        }
        val msg = key to gift
        if (mayPosition < 0) {
            val result = giftAwaitList.find {
                it.first == key
            }
            // With no free slot, a waiting gift with the same key just takes the newer hits
            // instead of being queued twice.
            if (result != null) {
                result.second.hits = gift.hits
            } else {
                giftAwaitList.add(msg)
            }
        } else {
            currShowGiftArray[mayPosition] = msg
            callback?.showGiftAnimator(gift, mayPosition)
        }
    }

    fun showNext(index: Int) {
        currShowGiftArray[index] = null

        // The freed slot is filled at once from the head of the queue, so waiting gifts keep their
        // arrival order.
        val data = giftAwaitList.removeFirstOrNull()
        if (data != null) {
            currShowGiftArray[index] = data
            callback?.showGiftAnimator(data.second, index)
        }
    }

    interface GiftCallback {
        fun showGiftAnimator(msg: GiftInfo, index: Int)
    }
}

private const val arraySize = 3

private const val maxIndex = arraySize - 1
