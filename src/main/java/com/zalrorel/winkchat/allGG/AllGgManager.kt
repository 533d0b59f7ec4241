/*
 * Plays broadcast beans one at a time. add queues a bean and calls play, and play posts the head
 * of the queue on RxBus2 only when nothing is playing. The manager also listens for that bean type
 * itself, 4500 ms late, which clears isPlaying and starts the next bean.
 */
package com.zalrorel.winkchat.allGG

import com.zalrorel.winkchat.bus.RxBus2
import java.util.LinkedList
import java.util.concurrent.TimeUnit

object AllGgManager {
    var anims = LinkedList<AllGgAnimBean>()
    private var isPlaying = false

    init {
        RxBus2.getInstance()
            .toObservable(AllGgAnimBean::class.java)
            .delay(4500, TimeUnit.MILLISECONDS)            //当前播报结束后播放下一个
            .subscribe {
                // Inside the lambda, this is the object itself, so this uses the same lock as add
                // and play.
                synchronized(this) {
                    isPlaying = false
                    play()
                }
            }
    }

    @Synchronized
    fun add(bean: AllGgAnimBean) {
        anims.add(bean)
        play()
    }

    @Synchronized
    fun play() {
        if (isPlaying) return
        if (anims.size <= 0) return
        isPlaying = true
        val animBean = anims.removeFirst()
        RxBus2.getInstance().post(animBean)
    }
}
