/*
 * Binds each RoomListItem into a room_list_item row, filling in the cover, owner avatar, country
 * flag, colored label, heat count, owner and room names, lock icon and an optional ranking image.
 * All the work happens in convert2, which reads three helpers held by the adapter: one lazily
 * loaded typeface, a lazily built list of solid color placeholders, and a cache of label
 * backgrounds keyed by color. The game icon is changed only when isShowGameIcon is true and the
 * item has no gift_ranking.
 */
package com.zalrorel.winkchat.view.audio.room.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.RoomListItem
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.loadGq
import com.zalrorel.winkchat.view.adapter.BaseQuickAdapter2

import kotlin.random.Random

/**
 * isShowGameIcon is nullable, and only an explicit true turns on the game icon block, so null
 * behaves like false.
 */
class RoomListAdapter(
    private val context: Context,
    val isShowGameIcon: Boolean? = false
) : BaseQuickAdapter2<RoomListItem, BaseViewHolder>(R.layout.room_list_item, arrayListOf()) {
    /**
     * Loaded from assets on the first bind, then reused for tv_label and tv_num in every row.
     */
    private val typeface by lazy { Typeface.createFromAsset(context.assets, "custom_4_1.ttf") }

    /**
     * Built once from goods_color_array. Each entry must be a string that Color.parseColor
     * accepts, or the first bind throws IllegalArgumentException. An empty array would make
     * nextInt(0) throw at the placeholder pick.
     */
    private val placeHolderArray by lazy {
        context.resources.getStringArray(R.array.goods_color_array)
            .map { Color.parseColor(it) }
            .map {
                ColorDrawable(it)
            }
    }

    //标签底色缓存，按颜色复用
    private val labelBgArray = SparseArray<GradientDrawable>()

    private val random = kotlin.random.Random

    override fun convert2(helper: BaseViewHolder, item: RoomListItem?) {
        // A null item leaves the recycled row unchanged, so it keeps whatever its previous binding
        // set.
        item?.let {
            //房间封面
            val iv = helper.getView<ImageView>(com.cuechat.voice.group.R.id.iv)
             Log.i("info","打印URL==="+item.cover)
            // The placeholder is chosen at random on every bind, so one row can show a different
            // color each time it is rebound. With three colors in the array, the index is 0, 1 or
            // 2.
            Glide.with(context)
                .load(item.cover)
                .placeholder(placeHolderArray[random.nextInt(placeHolderArray.size)])
                .error(R.drawable.nim_default_img_failed)
                .into(iv)

            //房主头像
            val ivHead = helper.getView<ImageView>(com.cuechat.voice.group.R.id.iv_head)
            Glide.with(context)
                .load(item.user_avatar)
                .placeholder(R.drawable.glide_place_holder_f6f6f6_circle)
                .error(R.drawable.nim_default_img_failed)
                .circleCrop()
                .into(ivHead)

            //国家图标
            helper.getView<ImageView>(com.cuechat.voice.group.R.id.countryImg).loadGq(item.user_cc, false)

            //标签底色构建
            val tvLabel = helper.getView<TextView>(com.cuechat.voice.group.R.id.tv_label)
            // Backgrounds are keyed by the label color int, so every label of one color shares a
            // single GradientDrawable. For example, two rows with color 0xFFFF0000 both use the
            // instance created by whichever row was bound first. The cache is never cleared and
            // grows by one entry for each distinct color.
            val bg = labelBgArray.get(item.label.color) ?: GradientDrawable().also {
                it.setColor(item.label.color)
                it.cornerRadius = 4.dp()
                labelBgArray.put(item.label.color, it)
            }
            tvLabel.background = bg
            tvLabel.typeface = typeface
            tvLabel.text = item.label.name

            //游戏图标加载
            if (isShowGameIcon == true && TextUtils.isEmpty(item.gift_ranking)) {
                val gameIcon = helper.getView<ImageView>(R.id.gameIcon)
                // Only game values 1 and 2 show an icon. Any other value, such as 0 or 3, makes
                // the icon INVISIBLE, which keeps its space in the layout.
                if (item.game in 1..2) {
                    gameIcon.visibility = View.VISIBLE
                    gameIcon.setImageResource(
                        when (item.game) {
                            1 -> R.mipmap.icon_lucky
                            2 -> R.mipmap.icon_pk2
                            else -> R.mipmap.icon_lucky
                        }
                    )
                } else {
                    gameIcon.visibility = View.INVISIBLE
                }
            }

            val tvNum = helper.getView<TextView>(com.cuechat.voice.group.R.id.tv_num)
            tvNum.typeface = typeface
            tvNum.text = item.label.name
            tvNum.text = item.heats.toString()

            //房主名称
            helper.setText(com.cuechat.voice.group.R.id.tv_name, item.user_name)

            //房间名称
            helper.setText(com.cuechat.voice.group.R.id.tv_detail, item.name)

            //设置房间密码
            helper.getView<View>(com.cuechat.voice.group.R.id.iv_lock).visibility =
                if (item.password.isNullOrEmpty()) View.GONE else View.VISIBLE

            //活动排行榜
            val userInfo = helper.getView<Group>(com.cuechat.voice.group.R.id.userInfo)
            val activityImg = helper.getView<ImageView>(com.cuechat.voice.group.R.id.activityImg)
            // An empty or null gift_ranking shows the owner info group and hides the ranking
            // image, dropping its drawable. A non-empty value swaps them and loads the image from
            // that value.
            if (item.gift_ranking.isNullOrEmpty()) {
                userInfo.visibility = View.VISIBLE
                activityImg.visibility = View.GONE
                activityImg.setImageDrawable(null)
            } else {
                userInfo.visibility = View.GONE
                activityImg.visibility = View.VISIBLE
                Glide.with(context)
                    .load(item.gift_ranking)
                    .into(activityImg)
            }
        }
    }

}
