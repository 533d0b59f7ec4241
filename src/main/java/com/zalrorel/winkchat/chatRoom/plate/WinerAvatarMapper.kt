/*
 * Runs on an io thread and blocks on Glide's get() while fetching the winner's small photo as a
 * 180 by 180 circle-cropped bitmap. Any exception during the load falls back to the bundled
 * circle_logo resource, so a failed download still yields an image for the animation.
 */
package com.zalrorel.winkchat.chatRoom.plate

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.bumptech.glide.Glide
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.JoinPlayer
import io.reactivex.functions.Function

class WinerAvatarMapper(private val callback: SvgaParseCallback) : Function<JoinPlayer, Bitmap> {
    override fun apply(it: JoinPlayer): Bitmap {
        return try {
            Glide.with(callback.fragment)
                .asBitmap()
                .load(callback.fragment.winer.photo.small_url)
                .circleCrop()
                .submit(180, 180)
                .get()
        } catch (e: Throwable) {
            BitmapFactory.decodeResource(
                callback.fragment.resources,
                R.mipmap.circle_logo
            )
        }
    }
}
