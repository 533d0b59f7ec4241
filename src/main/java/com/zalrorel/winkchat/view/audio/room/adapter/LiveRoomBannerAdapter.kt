/*
 * Feeds a banner with room entries, loading each entry's small icon into a full-size image and
 * reporting taps by list index through itemClickCallBack.
 */
package com.zalrorel.winkchat.view.audio.room.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.youth.banner.adapter.BannerAdapter

class LiveRoomBannerAdapter(val list: List<Config.result.RoomBean.RoomH5Bean>,
                            val itemClickCallBack:((Int)->Unit))
    : BannerAdapter<Config.result.RoomBean.RoomH5Bean,LiveRoomBannerAdapter.LiveRoomBannerHolder>(list) {
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): LiveRoomBannerHolder {
        // Inflating with a null root drops the layout's own params, so match-parent params (-1,
        // -1) are set by hand.
        return LiveRoomBannerHolder(LayoutInflater.from(parent.context).inflate(R.layout.live_room_banner_layout,null).apply {
            layoutParams=ViewGroup.LayoutParams(-1,-1)
        })
    }

    override fun onBindView(holder: LiveRoomBannerHolder, data: Config.result.RoomBean.RoomH5Bean, position: Int, size: Int) {
        if(data.icon.small_url.isNullOrEmpty().not()){
            holder.imageView.loadUrlNew(data.icon.small_url, false)
            // getRealPosition maps the banner's adapter position back to an index in list before
            // the callback runs.
            setViewClick(holder, click = {
                val realPosition=getRealPosition(it)
                itemClickCallBack(realPosition)
            })
        } else {
            // A holder reused for an entry without an icon is cleared so it shows no stale image
            // and ignores taps.
            holder.imageView.setImageDrawable(null)
            holder.itemView.setOnClickListener(null)
        }
    }

    inner class LiveRoomBannerHolder(val view: View):RecyclerView.ViewHolder(view){
        var imageView:ImageView=view.findViewById(R.id.imageView)
    }
}
