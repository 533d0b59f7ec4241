/*
 * Fills in the coin-unlock bottom dialog with a white shaped background, the price from the
 * config's media.coin1, the user's coin balance and a confirm button.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.format

class GoldUnlockDialogInit (val outer: GoldUnlockClickListener) :
        InitView {


    override fun initView(contentView: View) {
        contentView.background = ShapeAndSelectUtil.createShape(outer.outer.activity, "#ffffff-20,20,0,0")
        contentView.findViewById<TextView>(R.id.tvPayCoinNum).text = Config.getConfig().result.media.coin1.toString()
        contentView.findViewById<TextView>(R.id.tv_remain_coins_num).text =
                R.string.UserInfo_Balance.toText().format(UserManager.getInstance().userInfo?.coin)
        val tvUnlockOk = contentView.findViewById<TextView>(R.id.tvUnlockOk)
        // The confirm listener receives this instance so it can reach the media and the activity;
        // the second 500 is forwarded as the repeat-click delay.
        tvUnlockOk.setOnClickListener(GoldUnlockConfirmClickListener(tvUnlockOk, 500, 500, this))
    }
}
