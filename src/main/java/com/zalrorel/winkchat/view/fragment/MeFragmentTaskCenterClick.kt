/*
 * Logs a task-center click event, starts TaskCenterActivity from the MeFragment's host activity,
 * then logs a second event, in that order.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.view.user.activity.TaskCenterActivity

/**
 * 避免快速多次点击的点击监听.
 */
class MeFragmentTaskCenterClick(
    private val view: View,
    private val time: Int,
    delay: Int,
    private val fragment: MeFragment
) : OnPreventRepeatedClickListener(delay) {
    /**
     * 点击时执行
     *
     * @param v 当前被点击的视图
     */

    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        // This is skipped when the fragment has no context. The third argument is built from two
        // strings with the imported minus operator.
        fragment.context?.let {
            actionEvent(
                    it,
                    "click_task_center",
                    "点击对象所在页面" - "我的"
            )
        }
         // This throws through !! if the fragment is detached, and then the second event is never
         // logged.
         fragment.activity!!.run {
            val intent = Intent(this, TaskCenterActivity::class.java)
            startActivity(intent)
        }
        //跳转任务中心
        fragment.context?.let {
            // Sent after startActivity returns, with no extra argument beyond the event name.
            actionEvent(
                    it,
                    "btn_enter_task"
            )
        }
    }

}
