/*
 * Shows a list of vehicle goods in a shop page and previews the selected one as an MP4 video or an
 * SVGA animation. getInstance puts the list into the fragment arguments, and goodsList reads it
 * back lazily for the base class through getGoodsList. Each showPreview call first releases the
 * video player, then picks one of the two views. The player is released again in monStop, and
 * VideoGiftDownloader.saveToLocal runs in monDestroy.
 */
package com.zalrorel.winkchat.view.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean
import com.zalrorel.winkchat.utils.extend.lazyNONE
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.showSvgaFromUrl
import com.zalrorel.winkchat.view.iwidget.alphavideoplayer.VideoGiftDownloader
import com.zalrorel.winkchat.view.iwidget.alphavideoplayer.VideoGiftView
import com.opensource.svgaplayer.SVGAImageView

class VehicleFrameFragment : BaseGoodFragment() {

    companion object {
        /**
         * The list is stored under "good_list", which is the same key goodsList reads back.
         */
        fun getInstance(list: ArrayList<MallGoodsConfigBean>) = VehicleFrameFragment().apply {
            arguments = Bundle().apply { putParcelableArrayList("good_list", list) }
        }
    }

    /**
     * Read on first access only; with no arguments or no list under the key, the fragment shows an
     * empty list.
     */
    private val goodsList by lazyNONE {
        (arguments?.getParcelableArrayList("good_list")) ?: arrayListOf<MallGoodsConfigBean>()
    }


    override fun initView(rootView: View) {
        super.initView(rootView)
        // Puts the base class's recyclerView into this layout's rootContainer, so super.initView
        // must run first.
        requireView().findViewById<LinearLayout>(R.id.rootContainer).addView(recyclerView)
    }

    override fun showPreview(data: MallGoodsConfigBean) {
        super.showPreview(data)
        // Stops any earlier video before a new preview starts, so two previews never play over
        // each other.
        with(requireView().findViewById<VideoGiftView>(R.id.videoGiftView)) {
            detachView()
            releasePlayerController()
        }
        val mp4Url = data.video?.m4_url
        val svaUrl = data.video?.url
        // MP4 wins when both URLs are set. When both are empty, the video player is released but
        // neither view changes visibility.
        if (!TextUtils.isEmpty(mp4Url)) {
            activity?.apply {
                with(findViewById<SVGAImageView>(R.id.svgaActiveImg)) {
                    setShow(false)
                }
                with(findViewById<VideoGiftView>(R.id.videoGiftView)) {
                    setShow(true)
                    loadVideoByUrl(this@apply, this@apply, mp4Url!!)
                }
            }
        } else if (!TextUtils.isEmpty(svaUrl)) {
            with(requireView().findViewById<SVGAImageView>(R.id.svgaActiveImg)) {
                setShow(true)

            }
            with(requireView().findViewById<VideoGiftView>(R.id.videoGiftView)) {
                setShow(false)
            }
            with(requireView().findViewById<SVGAImageView>(R.id.svgaActiveImg)) {
                showSvgaFromUrl(svaUrl!!, 1)
            }
        }
    }

    override fun getGoodsList(): MutableList<MallGoodsConfigBean> {
        // toMutableList returns a new list, so changes the base makes to it leave goodsList
        // untouched.
        return goodsList.toMutableList()
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_vehicle_frame
    }


    override fun isExpandViewShow(): Boolean {
        return true
    }

    override fun monStop() {
        super.monStop()
        with(requireView().findViewById<VideoGiftView>(R.id.videoGiftView)) {
            detachView()
            releasePlayerController()
        }
    }

    override fun monDestroy() {
        super.monDestroy()
        VideoGiftDownloader.saveToLocal()
    }

    override fun getGoodType() = 1
}
