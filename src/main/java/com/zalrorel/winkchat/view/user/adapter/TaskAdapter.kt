/*
 * Lists tasks with a name, a reward count and a state button. The task state picks one of three
 * prebuilt styles, whose background, text color and label sit at the same index in three parallel
 * lists. Taps on the button go to the adapter's child-click listener.
 */
package com.zalrorel.winkchat.view.user.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.cuechat.voice.group.R as GroupR
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.TaskItem
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.view.adapter.BaseQuickAdapter2

class TaskAdapter : BaseQuickAdapter2<TaskItem, BaseViewHolder>(
    R.layout.task_item,
    ArrayList()
) {

    /**
     * Built once per adapter, so one drawable per style is shared by every row that shows that
     * style.
     */
    private val bgDrawables = ArrayList<GradientDrawable>(3).apply {
        for (i in 0 until 3)add(GradientDrawable().apply {
            when(i){
                0 -> setColor(Color.parseColor("#EEEEEE"))
                1 -> setColor(Color.parseColor("#FFF133"))
                else -> setColor(Color.parseColor("#00BBFF"))
            }
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 20.dp()
        })
    }
    private val tvColors = ArrayList<Int>(3).apply {
        for (i in 0 until 3)add(when(i) {
            0 -> Color.parseColor("#999999")
            1 -> Color.parseColor("#333333")
            else -> Color.parseColor("#FFFFFF")
        })
    }

    private val textResId = arrayListOf(R.string.rw_ylq, R.string.rw_qw, R.string.rw_lq)

    override fun convert2(helper: BaseViewHolder, item: TaskItem?) {
        item ?: return
        helper.setText(GroupR.id.name, item.name ?: "")
        // Shows just "x" when prize or its bean is null.
        helper.setText(R.id.jdNum, "x${item.prize?.bean ?: ""}")

        val tvProcess = helper.getView<TextView>(GroupR.id.process)
        // style index into bgDrawables, tvColors and textResId for the task state
        val idx = when(item.state) {
            // State 1 takes style 2 with label rw_lq, state 2 takes style 0 with rw_ylq, and any
            // other value takes style 1 with rw_qw.
            1 -> 2
            2 -> 0
            else -> 1
        }
        tvProcess.background = bgDrawables[idx]
        tvProcess.setTextColor(tvColors[idx])
        tvProcess.setText(textResId[idx])
        helper.addOnClickListener(GroupR.id.process)
    }


}
