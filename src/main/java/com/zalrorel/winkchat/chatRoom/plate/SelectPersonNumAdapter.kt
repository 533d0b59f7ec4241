/*
 * Binds a list of integers to plate_select_person_item rows, writing each value as text into the
 * row's content view.
 */
package com.zalrorel.winkchat.chatRoom.plate

import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.view.adapter.BaseQuickAdapter2

class SelectPersonNumAdapter(list: ArrayList<Int>) :
    BaseQuickAdapter2<Int, BaseViewHolder>(R.layout.plate_select_person_item, list) {
    override fun convert2(helper: BaseViewHolder, item: Int) {
        helper.setText(R.id.content, "$item")
    }
}
