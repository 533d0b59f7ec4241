/*
 * Property delegate for the selected count that restyles the confirm button and the select-all
 * label after each change.
 */
package com.zalrorel.winkchat.view.audio.room

import android.widget.TextView
import com.zalrorel.winkchat.R
import kotlinx.android.synthetic.main.activity_add_music.*
import com.zalrorel.winkchat.utils.extend.toColor
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class SelectCountObservable(private val initialValue: Int, initial: Int, private val activity: AddMusicActivity) :
    ObservableProperty<Int>(initial) {
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        //修改右上角确定按钮的颜色
        if (newValue > 0)
            activity.tvRight.setTextColor(toColor(R.color.color_00bbff))
        else
            activity.tvRight.setTextColor(toColor(R.color.color999))
        //修改全选按钮的文字
        if (newValue == activity.dataList.size) {
            // When the count equals the list size and both are zero, the label stays as it was; a
            // full selection shows the cancel text and a partial one the select-all text.
            if (newValue != 0) {
                activity.tvSelectAll.text = activity.getString(R.string.Music_CancelSelectAll)
            }
        } else {
            activity.tvSelectAll.text = activity.getString(R.string.Live_GiftSelectAll)
        }
    }
}
