/*
 * Draws seven sign-in slots, one per zero-based day index, and picks each slot's look at bind time
 * from signData's days count and signed flag.
 */
package com.zalrorel.winkchat.view.user.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseViewHolder
import com.cuechat.voice.group.R as GroupR
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.SignItemBean
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.extend.showSvga
import com.zalrorel.winkchat.view.adapter.BaseQuickAdapter2
import com.opensource.svgaplayer.SVGAImageView

class SignTaskAdapter(val context: Context) :
    BaseQuickAdapter2<Int, BaseViewHolder>(
        R.layout.sign_layout,
        ArrayList<Int>(7).apply { for (index in 0..6) add(index) }) {

    // Read on every bind, so a new value shows only on rows bound afterwards; while it is null,
    // every slot keeps the plain look.
    var signData: SignItemBean? = null

    override fun convert2(helper: BaseViewHolder, item: Int) {
        helper.setText(GroupR.id.tvIndex, (item + 1).toString())
        val ivSign = helper.getView<SVGAImageView>(GroupR.id.ivSign)
        ivSign.isSelected = item < (signData?.days ?: 0)
        // Index 6, the seventh slot, uses the box4 images and the first six use box3, here and in
        // both branches below.
        ivSign.setImageResource(if (item < 6) R.mipmap.img_box3_n else R.mipmap.img_box4_n)
        ivSign.background = null
        signData?.also {
            // Example: days = 3 with signed false marks indexes 0 to 2 as signed and gives index 3
            // the pending look; with signed true, index 3 stays plain.
            if (it.days > item) {
                //已经签到
                ivSign.setImageResource(if (item < 6) R.mipmap.img_box3_h else R.mipmap.img_box4_h)
                helper.setImageResource(GroupR.id.ivDot, R.mipmap.icon_check_ok)
            } else if (it.days == item && !it.signed) {
                //未签到
                ivSign.background = ShapeAndSelectUtil.createShape(context, "3-#FFFBA600-1-8-#FFFCF4DF")
                ivSign.isSelected = true
                ivSign.showSvga(if (item < 6) "bluetask" else "purplrtask", 0) {}
            }
        }
    }

}
