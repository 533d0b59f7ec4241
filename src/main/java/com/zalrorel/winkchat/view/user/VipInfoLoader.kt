/*
 * Fetches VIP data from the server and paints the VIP screen's header, level progress and rights
 * list from it. Used as a (ReStart) -> Unit function: a null response and a request error both
 * call restart.reStart() and leave the views unchanged. Members get one of two layouts, either
 * progress toward the next level or a full bar at the top level, while non-members get an open-VIP
 * button instead. Finally the response's VIP flag and level are copied into the UserManager user
 * info.
 */
package com.zalrorel.winkchat.view.user

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.VIPDataBean
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.ReStart
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.setProgressBarSelect
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toText

internal class VipInfoLoader(activity: VIPActivity) : (ReStart) -> Unit {

    private val activity = activity
    override fun invoke(restart: ReStart) {
        // with(activity) lets the callback reach activity members directly; the error lambda
        // ignores both of its arguments.
        with(activity) { iPost.getVipData().invoke { resp ->
            if (resp == null) {
                restart.reStart()
            } else {
                activity.findViewById<View>(R.id.vTop).loadUrlNew(resp.bg_img_url, isYuan = "8")
                // font_color is an integer written as hex and left-padded to six digits, e.g. 255
                // gives "ff", then "0000ff", which is parsed as "#0000ff".
                val colorValue =
                    resp.font_color.toString(16).let { StringBuilder(it).apply { while (length < 6) insert(0, '0') } }.let { "#$it".toColor() }
                activity.findViewById<TextView>(R.id.tv_name).setTextColor(colorValue)
                activity.findViewById<TextView>(R.id.tv).setTextColor(colorValue)
                activity.findViewById<TextView>(R.id.tvLevel).setTextColor(colorValue)
                activity.findViewById<TextView>(R.id.tvExp).setTextColor(colorValue)
                activity.findViewById<TextView>(R.id.tvLevelUpDays).setTextColor(colorValue)
                activity.isVip = resp.is_vip
                if (resp.is_vip) {
                    activity.currVipLevel = resp.vip_lvl
                    // Days still needed for the next level, e.g. 30 needed and 12 done gives 18.
                    activity.currNeedDays = resp.lvl_up_need_day - resp.curr_lvl_day
                    activity.findViewById<TextView>(R.id.tvOpen).setShow(false)
                    activity.findViewById<ProgressBar>(R.id.pb).setShow(true)
                    activity.findViewById<TextView>(R.id.tvLevelUpDays).setShow(true)
                    // expired_at is in seconds; multiplying by the Long 1000L gives milliseconds
                    // without Int overflow.
                    activity.findViewById<TextView>(R.id.tv).text = R.string.Vip_validity.toText() + DateUtils.date2yyyyMMdd(resp.expired_at * 1000L)
                    activity.findViewById<TextView>(R.id.tvOpenVip).text = activity.getString(R.string.Vip_RenewNowTitle)
                    // Same hex padding as the font color, kept as a string because both the bar
                    // and the speed-up background embed it in their style specs.
                    val progressColor =
                        resp.progress_color.toString(16).let { StringBuilder(it).apply { while (length < 6) insert(0, '0') } }
                    activity.findViewById<ProgressBar>(R.id.pb).setProgressBarSelect("#ffffff-2.25", "#$progressColor-2.25")
                    activity.findViewById<TextView>(R.id.tvSpeedUp).setBackgroundEx("#$progressColor-50")
                    // Zero days to the next level means the top level: a max and progress of 1
                    // draw a full bar, and the day hint and speed-up button are cleared.
                    if (resp.lvl_up_need_day == 0) {
                        activity.findViewById<TextView>(R.id.tvLevel).text = "V" + resp.vip_lvl
                        activity.findViewById<TextView>(R.id.tvExp).text = "MAX"
                        activity.findViewById<ProgressBar>(R.id.pb).max = 1
                        activity.findViewById<ProgressBar>(R.id.pb).progress = 1
                        activity.findViewById<TextView>(R.id.tvLevelUpDays).text = ""
                        activity.findViewById<TextView>(R.id.tvSpeedUp).setShow(false)
                    } else {
                        activity.findViewById<TextView>(R.id.tvLevel).text = "V" + resp.vip_lvl
                        // The bar fills in proportion to days done, e.g. 12 of 30 days fills 40%
                        // of it.
                        activity.findViewById<ProgressBar>(R.id.pb).max = resp.lvl_up_need_day
                        activity.findViewById<ProgressBar>(R.id.pb).progress = resp.curr_lvl_day
                        // Level 5 shows MAX as its target, and any other level shows the next one,
                        // e.g. 2 gives V3.
                        activity.findViewById<TextView>(R.id.tvExp).text = if (resp.vip_lvl == 5) "MAX" else "V" + (resp.vip_lvl + 1)
                        activity.findViewById<TextView>(R.id.tvLevelUpDays).text =
                            String.format(R.string.Vip_remain_days.toText(), resp.lvl_up_need_day - resp.curr_lvl_day, resp.vip_lvl + 1)
                        activity.findViewById<TextView>(R.id.tvSpeedUp).setShow(true)
                    }
                    activity.findViewById<ImageView>(R.id.ivVip).apply {
                        show()
                        setImageResource(VIPActivity.getVipRes(resp.vip_lvl))
                    }
                } else {
                    // Non-members see no level widgets, only the open button, which gets a new
                    // ClickFunctionListener tied to tvOpen and tvOpenVip.
                    activity.findViewById<TextView>(R.id.tvLevel).setShow(false)
                    activity.findViewById<TextView>(R.id.tvExp).setShow(false)
                    activity.findViewById<TextView>(R.id.tvLevelUpDays).setShow(false)
                    activity.findViewById<ProgressBar>(R.id.pb).setShow(false)
                    activity.findViewById<TextView>(R.id.tvOpen).setShow(true)
                    activity.findViewById<TextView>(R.id.tvSpeedUp).setShow(false)
                    activity.findViewById<TextView>(R.id.tvOpen).setBackgroundEx("#474747,#1D2027,0-20")
                    activity.findViewById<TextView>(R.id.tvOpen).setOnClickListener(
                        ClickFunctionListener(
                            activity.findViewById(R.id.tvOpen),
                            500,
                            500,
                            activity.findViewById(R.id.tvOpenVip)
                        )
                    )
                }
                // the same list instance backs both adapter arguments
                val rights = resp.rights ?: ArrayList<VIPDataBean.Rights>()
                // A null rights list becomes an empty one, so an adapter is still set, just with
                // no rows.
                activity.findViewById<RecyclerView>(R.id.rvVip).setOrientationAdapter(
                    adapter = VipRightsAdapter(
                        rights,
                        itemLayoutId = R.layout.item_vip,
                        dataList = rights,
                        layoutId = R.layout.item_vip,
                        activity = activity
                    ),
                    lineNum = 3
                )
                // Written for both members and non-members, so the cached user always matches this
                // response.
                UserManager.getInstance().userInfo.vip = resp.is_vip
                UserManager.getInstance().userInfo.viplvl = resp.vip_lvl
            }
        }.error { _, _ -> restart.reStart(); true } }
    }

}
