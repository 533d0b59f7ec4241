/*
 * Builds the VIP speed-up dialog from a VIPSpeedBean and from the owning VIPActivity's current
 * level and remaining days. It returns null instead when the activity is finishing. The builder is
 * itself a function from a callback to a Dialog, so it can be passed to DialogUtilKt.awaitDialog.
 * The callback is not called here; it is handed to SpeedConfirmClick on the confirm button,
 * together with the required and owned coin counts.
 */
package com.zalrorel.winkchat.view.user

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.VIPSpeedBean
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter

/**
 * The owner supplies the strings, the current level and the needed days, and the bean supplies the
 * reward items and the coin price.
 */
internal class SpeedDialogBuilder(
    private val activity: Activity,
    private val resId: Int,
    private val position: DialogUtilKt.DialogPosition,
    private val owner: VIPActivity,
    private val bean: VIPSpeedBean
) : ((Unit) -> Unit) -> Dialog? {
    /**
     * The callback parameter is named it; inside the items block below, it is shadowed by the item
     * list, and it refers to the callback again only at the click listener.
     */
    override fun invoke(it: (Unit) -> Unit): Dialog? {
        // When the activity is finishing, takeIf yields null, so no dialog is built and the
        // callback is never wired.
        return activity.takeIf { activity: Activity -> !activity.isFinishing }?.run {
            // This is assigned inside the initDialog lambda and read right after, so it relies on
            // initDialog running that lambda before returning; otherwise reading it throws
            // UninitializedPropertyAccessException.
            lateinit var window: Window
            val dialog = DialogUtilKt.initDialog(
                activity,
                position
            ) { w: Window ->
                window = w
                w.setContentView(resId)
            }
            val dV = window.decorView
            //剩余天数
            dV.findViewById<TextView>(R.id.tvDUpLevel).text =
                owner.getString(R.string.Vip_speedUp_days).format(owner.currVipLevel + 1)
            dV.findViewById<TextView>(R.id.tvDUpLevelDay).text = owner.currNeedDays.toString()
            //升级奖励
            dV.findViewById<TextView>(R.id.tvDUpLevel2).text =
                owner.getString(R.string.Vip_speedUp_reward).format(owner.currVipLevel + 1)
            //用户的金币
            val userCoinStr = UserManager.getInstance()?.userInfo?.coin ?: "0"
            // The raw coin string is displayed, but a value that is not a whole number, such as
            // "12.5", counts as 0 coins for the confirm check.
            val userCoinInt = userCoinStr.toIntOrNull() ?: 0
            dV.findViewById<TextView>(R.id.tvDCoin).text = userCoinStr
            //确认按钮
            dV.findViewById<TextView>(R.id.tvDOk).apply {
                text = "${owner.getString(R.string.Rank_CoinNum).format(
                    bean.need_coin
                )} ${owner.getString(R.string.Vip_speedUpNow)}"
            }

            // With null items the list is left empty. The width splits the screen into two columns
            // with three 15dp gaps: if 15.dp() is 45px on a 1080px screen, each item gets (1080 -
            // 135) / 2 = 472.5px.
            bean.items?.let {
                //计算item的的宽度
                val itemW = (ScreenUtil.getScreenWidth(owner) - 15.dp() * 3f) / 2f
                //设置adapter
                dV.findViewById<RecyclerView>(R.id.rvD)
                    .setOrientationAdapter(
                        VipSpeedAdapter(
                            it,
                            R.layout.i_vip_speed,
                            it,
                            R.layout.i_vip_speed,
                            itemW,
                            intArrayOf(
                                R.drawable.shape_ring_bg1,
                                R.drawable.shape_ring_bg2,
                                R.drawable.shape_ring_bg3,
                                R.drawable.shape_ring_bg4,
                                R.drawable.shape_ring_bg5
                            )
                        ),
                        RecyclerView.VERTICAL,
                        0
                    )
            }
            //点击确认的监听
            dV.findViewById<TextView>(R.id.tvDOk)
                .setOnClickListener(
                    SpeedConfirmClick(
                        dialog,
                        needCoin = bean.need_coin,
                        userCoin = userCoinInt,
                        function = it
                    )
                )
            dialog
        }
    }
}
