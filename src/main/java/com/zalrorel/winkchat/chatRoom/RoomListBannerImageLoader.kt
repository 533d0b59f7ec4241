/*
 * Sets a banner image view to center-crop scaling and then loads the given URL into it; a null
 * view skips both steps.
 */
package com.zalrorel.winkchat.chatRoom

import android.widget.ImageView
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.lt.ltviewsx.lt_listener.OnImageViewLoadUrlListener

internal object RoomListBannerImageLoader : OnImageViewLoadUrlListener {
    override fun onLoad(mOnRvImageView: ImageView?, imgUrl: String?) {
        mOnRvImageView?.scaleType = ImageView.ScaleType.CENTER_CROP
        mOnRvImageView?.loadUrl(imgUrl)
    }
}
