/*
 * Binds one row of the followed-rooms list from a RoomListItem. The look of the row is chosen by
 * the item's fields: status picks the background and badge, game picks the game icon, a non-empty
 * password adds a lock, and gift_ranking shows an extra image. Because recycled rows are rebound,
 * each branch sets a view and also clears it in the other case. Label backgrounds are cached per
 * colour in labelBgArray, and the custom font is loaded once on first use.
 */
package com.zalrorel.winkchat.view.audio.room.adapter

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.RoomListItem
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.loadGq
import com.zalrorel.winkchat.view.adapter.BaseQuickAdapter2

class RoomFollowAdapter(private val context: Context):BaseQuickAdapter2<RoomListItem,BaseViewHolder>(R.layout.room_follow_item, ArrayList()){

    /**
     * Loaded lazily from assets the first time a row is bound, and then shared by all rows.
     */
    private val typeface by lazy {
        Typeface.createFromAsset(context.assets,"custom_4_1.ttf")
    }

    /**
     * Computed once instead of on every bind; it is used as the cover's corner radius.
     */
    private val dp10 = 10.dp().toInt()

    /**
     * One drawable per label colour; each row gets its own copy built from that drawable's shared
     * state.
     */
    private val labelBgArray = SparseArray<GradientDrawable>()

    override fun convert2(helper: BaseViewHolder, item: RoomListItem?) {
        // Null items are skipped without binding.
        item?:return
        // Status 0 gets the white background, and any other status gets the grey one.
        helper.itemView.setBackgroundResource(if(item.status==0)R.drawable.shape_white_6 else R.drawable.shape_f2f2f2_6)
        Glide.with(context).load(item.cover)
            .error(R.drawable.nim_default_img_failed)
            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(),RoundedCorners(dp10))))
            .into(helper.getView<ImageView>(R.id.cover))
        helper.getView<ImageView>(com.cuechat.voice.group.R.id.countryImg).loadGq(item.user_cc,false)
        val label = helper.getView<TextView>(R.id.label)
        // On a cache miss, a drawable with this colour and a 4dp radius is built and stored, so
        // later rows with the same colour reuse it.
        val labelBg = labelBgArray.get(item.label.color)?:let {
            GradientDrawable().apply {
                setColor(item.label.color)
                cornerRadius = 4.dp()
                labelBgArray.put(item.label.color,this)
            }
        }
        // newDrawable() gives each label its own drawable built from the cached state; the cached
        // instance itself is used only when it has no constant state.
        label.background = labelBg.constantState?.newDrawable() ?: labelBg
        label.typeface = typeface
        label.text = item.label.name
        helper.setText(com.cuechat.voice.group.R.id.userName,item.user_name)
        helper.setText(R.id.heat,item.heats.toString())
        Glide.with(context)
            .load(if(item.status==0) R.mipmap.home_recomment_room else R.mipmap.icon_yy_n)
            .into(helper.getView<ImageView>(R.id.yb))
        // INVISIBLE keeps the icon's space in the layout when item.game is neither 1 nor 2.
        helper.getView<ImageView>(R.id.gameIcon).run {
            when(item.game){
                2->{
                    visibility = View.VISIBLE
                    setImageResource(R.mipmap.icon_pk2)
                }
                1->{
                    visibility = View.VISIBLE
                    setImageResource(R.mipmap.plate_game_icon)
                }
                else->visibility = View.INVISIBLE
            }
        }
        helper.getView<TextView>(com.cuechat.voice.group.R.id.roomName).run {
            text = item.name
            // The lock is set as the end drawable only for rooms with a password, and passing null
            // removes a lock left on a recycled row.
            setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,if(item.password.isNullOrEmpty()) null else ContextCompat.getDrawable(
                context,
                R.mipmap.img_room_lock
            ),null)
        }
        helper.getView<ImageView>(com.cuechat.voice.group.R.id.activityImg).run {
            if(item.gift_ranking.isNullOrEmpty()){
                visibility = View.GONE
                // Clearing the image stops a recycled row from briefly showing another room's
                // picture.
                setImageDrawable(null)
            }else{
                visibility = View.VISIBLE
                Glide.with(context).load(item.gift_ranking).into(this)
            }
        }
    }
}
