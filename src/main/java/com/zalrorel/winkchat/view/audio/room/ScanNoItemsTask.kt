/*
 * Shows the no-items view and the back button when the scan finds no media. It does nothing if the
 * activity is finishing.
 */
package com.zalrorel.winkchat.view.audio.room

import android.widget.ImageView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.setShow

// 没有获取到资源文件
internal class ScanNoItemsTask(private val callback: ScanNativeMusicCallback) : () -> Unit {
    override fun invoke() {
        if (callback.activity.isFinishing) return
        callback.activity.findViewById<ImageView>(R.id.ivBack).setShow(true)
        callback.activity.showNoItemView()
    }
}
