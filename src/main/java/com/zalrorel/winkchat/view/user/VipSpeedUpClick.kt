/*
 * Runs the VIP speed-up flow as one suspending sequence. It fetches the speed-up offer, waits on
 * the offer dialog, asks for confirmation showing the coin price and target level, and confirms on
 * the server. It then stores the new level and plays the level-up animation in a full-screen
 * dialog that closes when the animation view is tapped.
 */
package com.zalrorel.winkchat.view.user

import android.view.Window
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.toText
import com.opensource.svgaplayer.SVGAImageView

/**
 * vip页面添加加速按钮的点击事件，点击后弹窗显示加速规则，并提示是否需要花费金币加速
 */
internal suspend fun VIPActivity.vipSpeedUpClick() {
    showLoading(this)
    val speedUpReady = iPost.speedup_ready().checkAndGet()
    DialogUtilKt.awaitDialog(
        SpeedDialogBuilder(
            this,
            R.layout.d_speed_vip,
            DialogUtilKt.DialogPosition.BOTTOM,
            this,
            speedUpReady
        )
    )

    //确认是否花费金币加速
    DialogUtilKt.aShowTipsDialog(
        this,
        toText(R.string.Vip_speedUp),
        try {
            // The target level is currVipLevel + 1, matching the offer dialog; if the localized
            // template rejects the two integer arguments, the catch falls back to a built-in
            // template with the same placeholders.
            String.format(toText(R.string.Vip_speedUpTip), speedUpReady.need_coin, currVipLevel + 1)
        } catch (e: Exception) {
            e.printStackTrace()
            String.format("هل تريد أن تدفع مقابل المال %1\$d لترقية %2\$dV ؟", speedUpReady.need_coin, currVipLevel + 1)
        }
    )

    showLoading(this)
    val speedUpData = iPost.speedup_confirm().checkAndGet()
    // This is stored before the success dialog is built, so its content text shows the new level
    // rather than the old one.
    currVipLevel = speedUpData.new_lv
    //提示加速成功
    if (!isFinishing) {
        // Filled by the initDialog lambda and read right after, the same pattern as in
        // SpeedDialogBuilder.
        lateinit var window: Window
        val dialog = DialogUtilKt.initDialog(
            this,
            DialogUtilKt.DialogPosition.MATCH_PARENT
        ) { w: Window ->
            window = w
            w.setContentView(R.layout.d_level_up_finishd)
        }
        val dV = window.decorView
        showVipUpLevelAnim(
            dV.findViewById<SVGAImageView>(R.id.svgaIvD),
            toText(R.string.Vip_speedUpSuccess),
            R.string.Vip_speedUpSuccess_content.format(currVipLevel),
            dialog,
            speedUpData.up_effect
        )
        //关闭弹窗
        dV.findViewById<SVGAImageView>(R.id.svgaIvD).setOnClickListener(VipDismissOnClickListener(dialog))
    }
}
