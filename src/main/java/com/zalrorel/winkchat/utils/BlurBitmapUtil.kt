/*
 * Blurs by shrinking the bitmap and reading its pixels into an int array. It then runs a
 * horizontal and then a vertical box pass over the array three times and writes the array into a
 * mutable ARGB_8888 copy of the shrunk bitmap. The second overload calls the first with the
 * default scale.
 */
package com.zalrorel.winkchat.utils

import android.content.Context
import android.graphics.Bitmap

/**
 * Blurred copies of bitmaps (backgrounds behind dialogs and rooms). The picture is first scaled
 * down by scale, which also makes the blur wider, then box-blurred three times.
 */
object BlurBitmapUtil {
    private const val DEFAULT_SCALE = 0.4f

    @JvmStatic
    @JvmOverloads
    fun blurBitmap(context: Context, bitmap: Bitmap, radius: Float, scale: Float = DEFAULT_SCALE): Bitmap {
        // Each side is clamped to at least one pixel; for example, a 2x2 bitmap at scale 0.2
        // rounds to 0 and becomes 1x1.
        val width = maxOf(1, Math.round(bitmap.width * scale))
        val height = maxOf(1, Math.round(bitmap.height * scale))
        val small = Bitmap.createScaledBitmap(bitmap, width, height, true)
        val pixels = IntArray(width * height)
        small.getPixels(pixels, 0, width, 0, 0, width, height)
        // The radius shrinks with the picture and never drops below 1; for example, radius 25 at
        // scale 0.4 gives r = 10.
        val r = maxOf(1, Math.round(radius * scale))
        // Repeating a box blur three times gives a result close to a Gaussian blur.
        repeat(3) {
            boxBlurHorizontal(pixels, width, height, r)
            boxBlurVertical(pixels, width, height, r)
        }
        // The copy is a separate bitmap from small, which lets small be recycled below.
        val result = small.copy(Bitmap.Config.ARGB_8888, true)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        // The identity check keeps the caller's bitmap alive in case the scaled bitmap is the same
        // object.
        if (small !== bitmap && small !== result) small.recycle()
        return result
    }

    /**
     * As above with the default scale; recycleSource frees the given bitmap afterwards.
     */
    @JvmStatic
    fun blurBitmap(context: Context, bitmap: Bitmap, radius: Float, recycleSource: Boolean): Bitmap {
        val result = blurBitmap(context, bitmap, radius)
        // The source is recycled only after blurring has finished reading it.
        if (recycleSource && result !== bitmap) bitmap.recycle()
        return result
    }

    /**
     * Each channel is averaged over a window clamped to the row, so edge pixels average fewer
     * neighbours. With r = 2, x = 0 averages 3 pixels and x = 5 averages 5. Results go into row
     * first, so later pixels in the row still read values that are not yet blurred.
     */
    private fun boxBlurHorizontal(pixels: IntArray, width: Int, height: Int, r: Int) {
        val row = IntArray(width)
        for (y in 0 until height) {
            val offset = y * width
            for (x in 0 until width) {
                var a = 0; var red = 0; var g = 0; var b = 0; var n = 0
                for (k in maxOf(0, x - r)..minOf(width - 1, x + r)) {
                    val p = pixels[offset + k]
                    a += p ushr 24; red += p shr 16 and 0xFF; g += p shr 8 and 0xFF; b += p and 0xFF; n++
                }
                row[x] = (a / n shl 24) or (red / n shl 16) or (g / n shl 8) or (b / n)
            }
            System.arraycopy(row, 0, pixels, offset, width)
        }
    }

    /**
     * This is the same averaging down each column; the column buffer keeps each pass reading the
     * values from before the pass.
     */
    private fun boxBlurVertical(pixels: IntArray, width: Int, height: Int, r: Int) {
        val column = IntArray(height)
        for (x in 0 until width) {
            for (y in 0 until height) {
                var a = 0; var red = 0; var g = 0; var b = 0; var n = 0
                for (k in maxOf(0, y - r)..minOf(height - 1, y + r)) {
                    val p = pixels[k * width + x]
                    a += p ushr 24; red += p shr 16 and 0xFF; g += p shr 8 and 0xFF; b += p and 0xFF; n++
                }
                column[y] = (a / n shl 24) or (red / n shl 16) or (g / n shl 8) or (b / n)
            }
            for (y in 0 until height) pixels[y * width + x] = column[y]
        }
    }
}
