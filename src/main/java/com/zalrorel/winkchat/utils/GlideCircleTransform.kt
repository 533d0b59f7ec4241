/*
 * Crops a bitmap for Glide, either into a centered circle or into a rectangle with rounded
 * corners, chosen by the fillet string given to the constructor. transform dispatches to
 * circleCrop or filletCrop; both take a target bitmap from Glide's pool when one is available and
 * otherwise allocate one, then paint the source through a BitmapShader. filletCrop accepts one
 * radius, or four comma-separated radii in the order top-left, top-right, bottom-left,
 * bottom-right. equals, hashCode and updateDiskCacheKey all depend on fillet, so Glide's memory
 * and disk caches treat instances with the same string as the same transformation.
 */
package com.zalrorel.winkchat.utils

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.os.Build
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.util.Util
import com.zalrorel.winkchat.utils.extend.dp
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Glide圆角切图
 * android Glide圆角切图，不变形不拉伸
 * "true" = 圆形切图
 * 其他值为圆角大小，支持0,0,0,0 格式，左上，右上，左下，右下
 *
 */
@Deprecated("改为使用Glide官方库的")
class GlideCircleTransform(private val fillet: String) : BitmapTransformation() {

    /**
     * Overwritten on each circle crop with half the square side; it is not read anywhere else.
     */
    private var radius: Float = 0f
    /**
     * Mixed into hashCode and the disk cache key, so results from this class get keys that differ
     * from those of other transformations.
     */
    private val ID = "com.bumptech.glide.transformations.GlideRoundTransform"
    private val ID_BYTES: ByteArray = ID.toByteArray()

    public override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Only the exact string "true" gives a circle; any other value is parsed as a radius list
        // in filletCrop.
        return if (fillet == "true") {
            circleCrop(pool, toTransform)
        } else {
            filletCrop(pool, toTransform)
        }
    }

    private fun circleCrop(pool: BitmapPool, source: Bitmap): Bitmap {
        // Centers a square of the shorter side. For example, 300x200 gives size 200, x 50 and y 0,
        // and the circle is then drawn with radius 100 at (100,100).
        val size = Math.min(source.width, source.height)
        val x = (source.width - size) / 2
        val y = (source.height - size) / 2

        val squared = Bitmap.createBitmap(source, x, y, size, size)
        var result: Bitmap? = pool.get(size, size, Bitmap.Config.ARGB_8888)
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        }

        val canvas = Canvas(result!!)
        val paint = Paint()
        paint.shader = BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true
        radius = size / 2f
        canvas.drawCircle(radius, radius, radius, paint)
        // The square copy is needed only while drawing, so it is released before the pooled or new
        // result is returned.
        squared.recycle()
        return result
    }

    private fun filletCrop(pool: BitmapPool, source: Bitmap): Bitmap {
        val bitmapShader = Bitmap.createBitmap(source, 0, 0, source.width, source.height)
        var result: Bitmap? = pool.get(source.width, source.height, Bitmap.Config.ARGB_8888)
        if (result == null) {
            result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        }

        val canvas = Canvas(result!!)
        val paint = Paint()
        paint.shader = BitmapShader(bitmapShader, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true

        if (!fillet.contains(",")) {
            // A single value is parsed with toFloat, so a non-numeric string such as "abc" throws
            // NumberFormatException.
            drawRoundRect(canvas, 0f, 0f, source.width.toFloat(), source.height.toFloat(), fillet.toFloat().dp(), paint)
        } else {
            // At least four parts are needed; fewer make the index reads below throw.
            val filletArr = fillet.split(",").toTypedArray()
            //四角圆角半径，左上角0、右上角1、左下角2、右下角3
            val fl0 = filletArr[0].toFloat().dp()
            val fl1 = filletArr[1].toFloat().dp()
            val fl2 = filletArr[2].toFloat().dp()
            val fl3 = filletArr[3].toFloat().dp()
            paint.color = Color.BLACK

            // The whole rectangle is rounded with the largest radius, and each smaller corner is
            // then redrawn. For "8,0,0,0", v is dp(8); the top-right, bottom-left and bottom-right
            // rectangles are drawn with radius 0, which squares those corners, while the top-left
            // keeps radius v.
            val v = Math.max(Math.max(fl0, fl3), Math.max(fl1, fl2))  //取最大值为背景总大小，然后在这个背景下画四角

            drawRoundRect(canvas, 0f, 0f, source.width.toFloat(), source.height.toFloat(), v, paint)

            // Each corner rectangle stops v short of the far edges, so it covers its own corner
            // without repainting the opposite ones.
            if (fl0 != v) drawRoundRect(canvas, 0f, 0f, source.width - v, source.height - v, fl0, paint)  //左上角
            if (fl1 != v) drawRoundRect(canvas, v, 0f, source.width.toFloat(), source.height - v, fl1, paint)  //右上角
            if (fl2 != v) drawRoundRect(canvas, 0f, v, source.width - v, source.height.toFloat(), fl2, paint)  //左下角
            if (fl3 != v) drawRoundRect(canvas, v, v, source.width.toFloat(), source.height.toFloat(), fl3, paint)  //右下角

            canvas.drawBitmap(result, Rect(0, 0, source.width, source.height), Rect(0, 0, source.width, source.height), paint)
        }

        if (bitmapShader !== source) bitmapShader.recycle()
        return result
    }

    private fun drawRoundRect(canvas: Canvas, left: Float, top: Float, right: Float, bottom: Float, theFillet: Float, paint: Paint) {
        if (Build.VERSION.SDK_INT >= 21) {
            // The float overload of drawRoundRect needs API 21; older versions get an equivalent
            // RectF.
            canvas.drawRoundRect(left, top, right, bottom, theFillet, theFillet, paint)
        } else {
            canvas.drawRoundRect(RectF(left, top, right, bottom), theFillet, theFillet, paint)
        }
    }

    override fun equals(o: Any?): Boolean {
        // Two instances are equal exactly when their fillet strings match, which lets Glide reuse
        // cached results.
        return o is GlideCircleTransform && fillet == o.fillet
    }

    override fun hashCode(): Int {
        return Util.hashCode(ID.hashCode(), fillet.hashCode())
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
        // The key covers the class ID and the raw fillet text, so "8" and "8,8,8,8" are cached
        // separately even though they draw the same shape.
        messageDigest.update(fillet.toByteArray())
    }

}
