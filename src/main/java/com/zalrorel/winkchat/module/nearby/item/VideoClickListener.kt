/*
 * Click listener with repeat protection that opens ActivePhotosActivity for a feed's video. It
 * first writes the row position and the feed into static fields on ActivePhotosActivity. It then
 * launches the screen from AppManager's current activity, passing the feed and the image's aspect
 * ratio. On API 21 and later it adds a shared-element transition on the row's video image.
 */
package com.zalrorel.winkchat.module.nearby.item

import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.util.Pair
import android.view.View
import androidx.core.app.ActivityCompat
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.nearby.Feed
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.iwidget.RoundImageView

class VideoClickListener(
    private val view: View,
    private val time: Int,
    interval: Int,
    private val holder: NearbyListViewHolder,
    private val feed: Feed
) : OnPreventRepeatedClickListener(interval) {

    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()

        if (!holder.isDetailActivity) {
            val position = holder.layoutPosition
            // A non-empty headList counts as exactly one row above the feed items. For example,
            // layoutPosition 3 is stored as 2. A null adapter uses the raw position.
            ActivePhotosActivity.position = if (holder.mAdapter?.headList.isNullOrEmpty()) position else position - 1
        }
        ActivePhotosActivity.outBean = feed
        @Suppress("NAME_SHADOWING") val view = holder.itemView.findViewById<RoundImageView>(R.id.feed_active_video_img)
        val activity = AppManager.getAppManager().currentActivity()
        // With no current activity nothing is launched, but the static fields above are already
        // set.
        if (activity != null) {
            val options = mutableListOf(
                Pair<View, String>(view, "video")
            ).toTypedArray()

            // Scene transitions need API 21, so older devices start the activity without the
            // options bundle.
            if (Build.VERSION.SDK_INT < 21) {
                val intent =
                    Intent(activity, ActivePhotosActivity::class.java)
                        .putExtra("bean", feed)
                        .putExtra("index", 0)
                        .putExtra("isNear", holder.isNear)
                        .putExtra("isAtten", holder.isAtten)
                        .putExtra(
                            "aspectRatio",
                            view?.height!!.toFloat() / view.width
                        )
                activity.startActivity(intent)
            } else {
                // The bundle ties the video image to the "video" transition name for the
                // shared-element animation.
                ActivityCompat.startActivity(
                    activity,
                    Intent(activity, ActivePhotosActivity::class.java)
                        .putExtra("bean", feed)
                        .putExtra("index", 0)
                        .putExtra("isNear", holder.isNear)
                        .putExtra("isAtten", holder.isAtten)
                        .putExtra(
                            "aspectRatio",
                            view?.height!!.toFloat() / view.width
                        ),
                    ActivityOptions.makeSceneTransitionAnimation(activity, *options).toBundle()
                )
            }

        }
    }
}
