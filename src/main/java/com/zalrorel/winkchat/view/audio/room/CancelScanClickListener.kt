/*
 * Handles a debounced tap that stops the local music scan and returns the screen to its scan-start
 * state. It raises the activity's cancel flag, drops scanLoopRunnable, and restores the title and
 * back button. It then swaps the scanning list for the scan view and picks the add-music or empty
 * view from how many entries dataList already holds.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class CancelScanClickListener(private val v: View, time: Int, delay: Int, private val activity: AddMusicActivity) : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()
        //终止扫描本地音乐
        activity.isCancelScanMusic = true
        activity.findViewById<TextView>(R.id.tvTitle).text = R.string.Live_MusicAdd.toText()
        activity.scanLoopRunnable = null
        activity.findViewById<ImageView>(R.id.ivBack).setShow(true)
        //显示开始扫描视图
        activity.findViewById<Group>(R.id.groupScan).setShow(true)
        //隐藏扫描列表视图
        activity.findViewById<Group>(R.id.groupMusicList).setShow(false)
        // A non-empty list keeps the add group and right-hand button visible; with zero entries
        // the empty-state group is shown instead.
        if (activity.dataList.size > 0) {
            activity.findViewById<Group>(R.id.groupAddMusic).setShow(true)
            activity.findViewById<TextView>(R.id.tvRight).setShow(true)
            activity.findViewById<Group>(R.id.groupNoItem).setShow(false)
        } else {
            activity.findViewById<Group>(R.id.groupAddMusic).setShow(false)
            activity.findViewById<TextView>(R.id.tvRight).setShow(false)
            activity.findViewById<Group>(R.id.groupNoItem).setShow(true)
        }
    }
}
