/*
 * Nine-image grid adapter that hands each image tap to the row holder's album preview.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.content.Context
import android.view.ViewGroup
import com.zalrorel.winkchat.module.ninegrid.ImageInfo
import com.zalrorel.winkchat.module.ninegrid.NineGridView
import com.zalrorel.winkchat.module.ninegrid.NineGridViewAdapter

class NineImageAdapter(private val holder: NearbyListViewHolder, private val imageInfo: ArrayList<ImageInfo>, context: Context, list: List<ImageInfo>) :
        NineGridViewAdapter(context, list) {

    /**
     * The imageInfo list passed in is ignored; the preview works from the grid view and the tapped
     * index.
     */
    override fun onImageItemClick(context: Context, nineGridView: NineGridView, index: Int, imageInfo: List<ImageInfo?>) {
        holder.previewAlbum(nineGridView as ViewGroup, index)
    }


}
