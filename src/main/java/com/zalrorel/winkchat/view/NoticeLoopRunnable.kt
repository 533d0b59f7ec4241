/*
 * Re-runs the notice check in a loop: each run launches NoticeBean.check, then posts the runnable
 * held in the ObjectRef after time under tag, until the activity finishes.
 */
package com.zalrorel.winkchat.view

import com.zalrorel.winkchat.model.beans.NoticeBean
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.main
import kotlin.jvm.internal.Ref

class NoticeLoopRunnable(val time: Long, val runnable: Ref.ObjectRef<Runnable?>,
                         val tag: String, val activity: MainHomeActivity) : Runnable {
  override fun run() {
    activity.main {
      NoticeBean.check(activity)
    }
    if (!activity.isFinishing) {
      // The element must be set before the first run, or this call throws.
      HandlerPool.postDelayed(time, runnable.element!!, tag)
    }
  }

}
