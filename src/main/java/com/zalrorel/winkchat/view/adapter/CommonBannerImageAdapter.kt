/*
 * Supplies pages to a youth banner carousel, one per Banner, each showing that banner's big photo.
 */
package com.zalrorel.winkchat.view.adapter

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.model.beans.Banner
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.youth.banner.adapter.BannerAdapter

class CommonBannerImageAdapter(
    val datas: List<Banner>,
) :
    BannerAdapter<Banner, CommonBannerImageAdapter.BannerViewHolder>(datas) {

    inner class BannerViewHolder(var ivImage: ImageView) : RecyclerView.ViewHolder(ivImage)

    /**
     * The page view is a bare ImageView built in code and sized MATCH_PARENT so it fills the
     * carousel page, with no layout inflation.
     */
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val imageView = ImageView(parent.context).apply {
            layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        return BannerViewHolder(imageView)
    }

    override fun onBindView(holder: BannerViewHolder, data: Banner, position: Int, size: Int) {
        // Binding only swaps the image, so a recycled holder shows the new banner's big_url.
        holder.ivImage.loadUrlNew(data.photo.big_url)
    }

}
