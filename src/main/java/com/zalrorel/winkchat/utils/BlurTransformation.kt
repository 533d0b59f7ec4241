/*
 * Lets Glide apply BlurBitmapUtil with a fixed radius and scale, ignoring the requested output
 * size. equals, hashCode and the disk cache key all depend on the class name, radius and scale, so
 * instances with equal parameters share cached results.
 */
package com.zalrorel.winkchat.utils

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import java.security.MessageDigest

/**
 * Glide transformation that blurs the picture with BlurBitmapUtil (radius, scale).
 */
class BlurTransformation(private val radius: Float, private val scale: Float) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        BlurBitmapUtil.blurBitmap(SampleApplicationLike.getApp(), toTransform, radius, scale)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // For example, radius 10 and scale 0.4 add the class name followed by "10.00.4".
        messageDigest.update("${javaClass.name}$radius$scale".toByteArray())
    }

    override fun equals(other: Any?): Boolean =
        other is BlurTransformation && other.radius == radius && other.scale == scale

    override fun hashCode(): Int = javaClass.name.hashCode() * 31 + radius.hashCode() * 17 + scale.hashCode()
}
