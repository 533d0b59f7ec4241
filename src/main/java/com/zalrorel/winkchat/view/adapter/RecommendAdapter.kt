/*
 * Binds a mixed list of recommendation entries into a RecyclerView, and each item type gets its
 * own layout registered in init. convert sends types 1 and 1001 to setFeed and types 3 and 1003 to
 * setRoom. Every cover and photo load shares the trans transformation. setFeed also registers
 * child click targets on the praise and bottom_click views, so taps on them reach the base
 * adapter's child-click handling instead of being handled here.
 */
package com.zalrorel.winkchat.view.adapter

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.RecommendFeed
import com.zalrorel.winkchat.model.beans.RecommendItem
import com.zalrorel.winkchat.model.beans.RecommendRoom
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.opensource.svgaplayer.SVGAImageView
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class RecommendAdapter(val context: Context) : BaseMultiItemQuickAdapter<RecommendItem, BaseViewHolder>(arrayListOf()) {
    init {
        /**
         * 注册各条目类型对应的布局
         */
        addItemType(1, R.layout.home_recommend_item)
        addItemType(1001, R.layout.home_recommend_item2)

        addItemType(3, R.layout.home_recommend_room)
        addItemType(1003, R.layout.home_recommend_room2)
    }

    /**
     * Crops to fill the view and then rounds the corners with a 10dp radius, converted to pixels
     * for the current screen, with no margin. The same instance is reused for every Glide request
     * in both setFeed and setRoom.
     */
    private var trans = MultiTransformation(CenterCrop(), RoundedCornersTransformation(ScreenUtil.dip2px(context, 10f), 0))

    override fun convert(helper: BaseViewHolder, item: RecommendItem) {
        when (helper.itemViewType) {
            1, 1001 -> {
                setFeed(item.feed, helper)
            }
            3 -> {
                setRoom(item.room, helper)
            }
            1003 -> {
                setRoom(item.room, helper)
            }
        }
    }

    private fun setFeed(feedData: RecommendFeed, holder: BaseViewHolder) {
        val avatarImg = holder.getView<ImageView>(R.id.avatar_image)
        val avatarUrl = feedData.feed?.user?.photo?.small_url
        // Tag key -12 holds the URL last loaded into this avatar view, so a recycled row already
        // showing the same user's avatar skips a second load.
        if (avatarImg.getTag(-12) != avatarUrl) {
            avatarImg.loadUrlNew(avatarUrl, isYuan = "true")
        }
        avatarImg.setTag(-12, avatarUrl)
        val nickName = feedData.feed?.user?.name
        holder.setText(R.id.nick_name, nickName)
        holder.setText(R.id.desc, feedData.feed?.text)
        var praiseView = holder.getView<TextView>(R.id.praise)
        var svgaImg = holder.getView<SVGAImageView>(R.id.svga)
        // A recycled row starts with the animation view hidden and its -11 tag cleared.
        if (svgaImg != null) {
            svgaImg.setShow(false)
        }
        if (svgaImg != null) {
            svgaImg.setTag(-11, null)
        }

        // A missing feed or a null liked value leaves the praise view unselected.
        praiseView.isSelected = feedData.feed?.liked ?: false
        // A null or zero like count shows two spaces instead of "0". For example, likes = 12 shows
        // "12", while likes = 0 shows blank text.
        val agreementNumberStr = if ((feedData.feed?.likes ?: 0) > 0) "${feedData.feed?.likes}" else "  "
        praiseView.text = agreementNumberStr

        //添加item的点击事件
        holder.addOnClickListener(R.id.praise)
        holder.addOnClickListener(R.id.bottom_click)

        val image = holder.getView<ImageView>(R.id.image)
        val videoIcon = holder.getView<View>(R.id.video_icon)
        if (feedData.feed?.video == null) {
            // 展示指定下标的图片，下标越界时展示第一张
            val cureIndex = if (feedData.show_photo_idx in 0 until (feedData.feed?.medias?.size ?: 1)) feedData.show_photo_idx else 0
            // With 3 medias, show_photo_idx 5 falls outside 0 until 3 and becomes 0. When medias
            // is null, the range is 0 until 1, so index 0 passes the check and url comes out null.
            val url = feedData?.feed?.medias?.getOrNull(cureIndex)?.photo?.small_url
            Glide.with(context).load(url)
                    .apply(RequestOptions.bitmapTransform(trans).dontAnimate())
                    .placeholder(ColorDrawable("#f6f6f6".toColor())).into(image)
            videoIcon.visibility = View.GONE
        } else {
            // For a video, the preview_url image is preferred and the cover's small_url is the
            // fallback. Unlike the photo branch, these loads do not call dontAnimate.
            feedData.feed?.video?.run {
                if (this.preview_url != null) {
                    Glide.with(context)
                            .load(this.preview_url)
                            .apply(RequestOptions.bitmapTransform(trans))
                            .placeholder(ColorDrawable("#f6f6f6".toColor())).into(image)
                } else {
                    Glide.with(context)
                            .load(this.cover?.small_url)
                            .apply(RequestOptions.bitmapTransform(trans))
                            .placeholder(ColorDrawable("#f6f6f6".toColor())).into(image)
                }
                videoIcon.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Fills a room row with the cover image, the room name, an animated GIF from resources in
     * temp1, and the owner's name.
     */
    private fun setRoom(room: RecommendRoom, holder: BaseViewHolder) {
        val url = room?.room?.cover?.small_url
        val image = holder.getView<ImageView>(R.id.image)
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.bitmapTransform(trans).dontAnimate())
                .placeholder(ColorDrawable("#f6f6f6".toColor())).into(image)

        val roomName = room?.room?.name
        holder.setText(R.id.desc, roomName)
        val temp1 = holder.getView<ImageView>(R.id.temp1)
        Glide.with(context).asGif().load(R.mipmap.home_recomment_room).into(temp1)

        // The room's user must be present, because a null user throws at the !! operator.
        holder.setText(R.id.roomOwnerName, room.room?.user!!.name)
    }


}
