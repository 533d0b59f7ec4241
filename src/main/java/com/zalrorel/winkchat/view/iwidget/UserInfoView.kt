/*
 * Shows a user's name in a horizontal row, followed by a VIP badge, a verified label that starts
 * hidden, and coin and charm level badges, in that child order. The init block builds every child
 * in code and reads the name's text size and boldness from styled attributes. The companion
 * helpers look up level badges in the shared config's icon tables. Each level badge is a 20dp
 * frame holding an icon and a small numeric tag pinned to its bottom-right corner.
 * setUserNameAndLevel runs all setters at once and hides the level badges unless it is asked to
 * show them.
 */
package com.zalrorel.winkchat.view.iwidget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toDimen
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.upload

class UserInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {
    companion object {
        /**
         * dp5 comes from a dimension resource, while the other sizes convert dp values in code and
         * truncate them to whole pixels. All of them are fixed once, when the companion is first
         * used.
         */
        private val dp5 = toDimenInt(R.dimen.dp5)
        private val dp12: Int = 12.dp().toInt()
        private val dp8: Int = 8.dp().toInt()
        private val dp20: Int = 20.dp().toInt()
        private val dp15 = R.dimen.dp15.toDimen()
        private val white = "#ffffff".toColor()

        /**
         * Returns the first coin-table entry whose lv is at least the level. This is the nearest
         * tier only when the table is sorted by ascending lv: with lv 10, 20, 30, level 15 picks
         * the lv-20 entry. Null entries and null lv count as 0, so they never match a positive
         * level. Returns null for a level of 0 or below, for a missing config, or for a level
         * above every lv.
         */
        fun getCoinLevelIcon(level: Long): Config.result.LvlBean? {
            if (level > 0) {
                val para = Config.getConfigValue()
                return para?.coinlv_icons?.find { level <= (it?.lv ?: 0) }
            }
            return null
        }

        /**
         * Same lookup as getCoinLevelIcon, run against the charm icon table with an Int level.
         */
        fun getCharmLevelIcon(level: Int): Config.result.LvlBean? {
            if (level > 0) {
                val para = Config.getConfigValue()
                return para?.charmlv_icons?.find { level <= (it?.lv ?: 0) }
            }
            return null
        }
    }

    private val tv_name: TextView = TextView(context)
    private val ivLevelCoin: ImageView = ImageView(context)
    private val tvLevelCoin: TextView = TextView(context)
    private val ivLevelCharm: ImageView = ImageView(context)
    private val tvLevelCharm: TextView = TextView(context)

    private val iv_level: ImageView = ImageView(context)

    /**
     * Assigned in init: a pill-shaped "verified" text with the verified icon stacked at the
     * frame's left edge.
     */
    private val flOfficialLayout: FrameLayout
    val flLevelCoin: FrameLayout = FrameLayout(context)
    val flLevelCharm: FrameLayout = FrameLayout(context)

    init {
        flOfficialLayout = FrameLayout(context).apply {
            // The text is added first, so the icon added next is drawn over it. The dp8 margin and
            // dp12 left padding push the text clear of where the icon sits.
            TextView(context).apply {
                val lpParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    leftMargin = dp8
                    topMargin = 0
                    rightMargin = 0
                    bottomMargin = 0
                    gravity = Gravity.CENTER_VERTICAL
                }
                layoutParams = lpParams
                background = context.getDrawable(R.drawable.friends_info_renz_background)
                setPadding(dp12, 1.dp().toInt(), dp5, 1.dp().toInt())
                text = context.getString(R.string.Verified_String)
                textSize = 10f
                setTextColor(white)
                addView(this)
            }
            ImageView(context).apply {
                val lpParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.CENTER_VERTICAL
                }
                layoutParams = lpParams
                setImageResource(R.mipmap.icon_renz)
                addView(this)
            }

            // Starts hidden. Only setOfficialLabelVisible shows it.
            visibility = View.GONE
        }
        gravity = Gravity.CENTER_VERTICAL
        // Attributes are read by their index in the UserInfoView styleable: 2 is the text size
        // (default 15dp), 1 is the color, 0 is bold (default false).
        val a = context.obtainStyledAttributes(attrs, R.styleable.UserInfoView)
        val textSize = a.getDimension(2, dp15)
        val textColor = a.getColor(1, Color.parseColor("#333333"))
        // getDimension already returns pixels, so the size is applied as PX to avoid scaling it a
        // second time.
        tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        tv_name.apply {
            paint.apply {
                isFakeBoldText = a.getBoolean(0, false)
            }
            val layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            layoutParams.leftMargin = dp5
            this.layoutParams = layoutParams
        }
        addView(tv_name)

        val layoutParams = LayoutParams(dp20, dp20)
        layoutParams.leftMargin = dp5
        iv_level.layoutParams = layoutParams
        addView(iv_level)

        flOfficialLayout.layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        addView(flOfficialLayout)

        // Recycled after the last read. The typed array must not be used after this.
        a.recycle()

        flLevelCoin.visibility = View.GONE
        flLevelCoin.layoutParams = LayoutParams(dp20, dp20).apply { leftMargin = dp5 }
        //金币等级图标
        ivLevelCoin.layoutParams = FrameLayout.LayoutParams(dp20, dp20).apply {
            gravity = Gravity.CENTER
        }
        flLevelCoin.addView(ivLevelCoin)
        // Numeric tag: dp8 high, at least dp8 wide and growing with the text, pinned bottom-right
        // in the 20dp frame. It is raised by dp5 / 2, which uses integer division.
        FrameLayout(context).apply {
            val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp8).apply {
                gravity = Gravity.BOTTOM or Gravity.RIGHT
                bottomMargin = dp5 / 2
            }
            minimumWidth = dp8
            //FrameLayout 没有 gravity，此处设置的是外层布局
            gravity = Gravity.CENTER
            // This green background stays on the tag frame. setLevelCoin only changes the
            // background of tvLevelCoin inside it.
            setBackgroundEx("#26B063-1")
            //金币等级文字
            tvLevelCoin.includeFontPadding = false
            tvLevelCoin.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
            tvLevelCoin.setTextColor(white)
            // Sized in DIP rather than SP, so the tiny label does not grow with the system font
            // scale.
            tvLevelCoin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7f)
            addView(tvLevelCoin)
            this.layoutParams = layoutParams
            flLevelCoin.addView(this)
        }
        addView(flLevelCoin)

        flLevelCharm.visibility = View.GONE
        flLevelCharm.layoutParams = LayoutParams(dp20, dp20).apply { leftMargin = dp5 }
        //魅力等级图标
        ivLevelCharm.layoutParams = FrameLayout.LayoutParams(dp20, dp20).apply {
            gravity = Gravity.CENTER
        }
        flLevelCharm.addView(ivLevelCharm)
        FrameLayout(context).apply {
            val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp8).apply {
                gravity = Gravity.BOTTOM or Gravity.RIGHT
                bottomMargin = dp5 / 2
            }
            minimumWidth = dp8
            setBackgroundEx("#1D77FF-1")
            tvLevelCharm.includeFontPadding = false
            tvLevelCharm.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
            tvLevelCharm.setTextColor(white)
            tvLevelCharm.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7f)
            addView(tvLevelCharm)
            this.layoutParams = layoutParams
            flLevelCharm.addView(this)
        }
        addView(flLevelCharm)
    }

    /**
     * A null name hides the name view. The color comes from the vip flag of the user info held by
     * UserManager, not from any data about the name shown here. It is gold when that flag is true,
     * otherwise #333333.
     */
    fun setName(name: String?) {
        tv_name.setShow(name != null)
        tv_name.text = name
        val color: Int
        val vip = UserManager.getInstance().userInfo?.vip
        if (vip != null && vip) {
            color = resources.getColor(R.color.color_FFAD00)
        } else {
            color = resources.getColor(R.color.color_333333)
        }
        tv_name.setTextColor(color)
    }

    /**
     * A level of 0 or below hides the badge. Otherwise the badge is shown, then hidden again if no
     * config tier matches. The tag background is built from the tier's bgc as "#" + bgc + "-1". If
     * that throws, the error is reported through upload and the level text is still set, so level
     * 15 shows "15".
     */
    fun setLevelCoin(level: Long) {
        if (level <= 0) {
            flLevelCoin.visibility = View.GONE
        } else {
            flLevelCoin.visibility = View.VISIBLE
            val lvlBean = getCoinLevelIcon(level)
            if (lvlBean == null) {
                flLevelCoin.visibility = View.GONE
                return
            }
            val photo = lvlBean.icon
            ivLevelCoin.loadUrlNew(photo?.small_url)
            try {
                tvLevelCoin.setBackgroundEx("#" + lvlBean.bgc + "-1")
            } catch (e: Exception) {
                e.upload()
            }
            tvLevelCoin.text = level.toString()
        }
    }

    /**
     * Same flow as setLevelCoin, using the charm table and the blue-tagged badge.
     */
    fun setLevelCharm(level: Int) {
        if (level <= 0) {
            flLevelCharm.visibility = GONE
        } else {
            flLevelCharm.visibility = VISIBLE
            val lvlBean = getCharmLevelIcon(level)
            if (lvlBean == null) {
                flLevelCharm.visibility = View.GONE
                return
            }
            val photo = lvlBean.icon
            ivLevelCharm.loadUrlNew(photo?.small_url)
            try {
                tvLevelCharm.setBackgroundEx("#" + lvlBean.bgc + "-1")
            } catch (e: Exception) {
                e.upload()
            }
            tvLevelCharm.text = level.toString()
        }
    }

    fun setOfficialLabelVisible(visible: Boolean) {
        flOfficialLayout.visibility = when (visible) {
            true -> View.VISIBLE
            else -> View.GONE
        }
    }

    /**
     * Non-VIP clears the image and hides the badge. VIP shows it, and levels 1 to 5 pick their
     * image. Any other level keeps the 20dp slot visible but transparent.
     */
    fun setVipLevel(level: Int, isvip: Boolean) {
        if (!isvip) {
            iv_level.setImageResource(R.color.transparent)
            iv_level.setShow(false)
            return
        } else iv_level.setShow(true)

        when (level) {
            1 -> iv_level.setImageResource(R.mipmap.img_v1)
            2 -> iv_level.setImageResource(R.mipmap.img_v2)
            3 -> iv_level.setImageResource(R.mipmap.img_v3)
            4 -> iv_level.setImageResource(R.mipmap.img_v4)
            5 -> iv_level.setImageResource(R.mipmap.img_v5)
            else -> iv_level.setImageResource(R.color.transparent)
        }
    }

    @JvmOverloads
    fun setUserNameAndLevel(
        name: String?,
        coinLevel: Long,
        charmLevel: Int,
        vipLevel: Int,
        isvip: Boolean,
        isShowCoinAndCharmLevel: Boolean = false
    ) {
        setName(name)
        setLevelCoin(if (!isShowCoinAndCharmLevel) 0L else coinLevel)
        setLevelCharm(if (!isShowCoinAndCharmLevel) 0 else charmLevel)
        setVipLevel(vipLevel, isvip)
    }

    /**
     * Overrides the color chosen by setName until setName is called again.
     */
    fun setNameTextColor(color: Int) {
        tv_name.setTextColor(color)
    }

}
