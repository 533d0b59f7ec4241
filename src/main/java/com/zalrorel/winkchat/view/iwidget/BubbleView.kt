/*
 * Draws a chat message bubble. Content goes into a padded inner FrameLayout whose background is a
 * stretchable image built from the bubble config. Up to four animated corner decorations sit in
 * the outer layout. init resolves a bubble id through StaticConfig and calls initData, which
 * starts one coroutine on the host activity to load the background and corners. That coroutine is
 * kept in job so a new init, a detach or a reattach can cancel it. Children added from outside
 * land in fl, and corner views use super.addView to get past that routing.
 */
package com.zalrorel.winkchat.view.iwidget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.drawable.NinePatchDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.SvgaCacheManager
import com.zalrorel.winkchat.model.beans.StaticConfig
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.utils.checkCoroutineState
import com.zalrorel.winkchat.utils.launchMain
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.withIO
import com.zalrorel.winkchat.utils.extend.getBaseActivity
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.upload
import com.zalrorel.winkchat.utils.test.ByteUtils
import com.zalrorel.winkchat.view.fragment.BaseActive
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive

class BubbleView : FrameLayout {
    /**
     * Inner container that receives every child passed to the overridden addView; its background
     * is the bubble image or the default drawable.
     */
    val fl = FrameLayout(context)
    /**
     * Lets onAttachedToWindow skip the first attach, because init has already started loading by
     * then.
     */
    var isFirstAttach: Boolean = true
    /**
     * Corner views are created lazily in initData, and each is removed and nulled when its corner
     * has no url.
     */
    var lt: SVGAImageView? = null
    var rt: SVGAImageView? = null
    var lb: SVGAImageView? = null
    var rb: SVGAImageView? = null
    /**
     * Used as padding inside fl and as margins around it, which leaves room for the corner views;
     * the top margin is half of it.
     */
    val padding = toDimenInt(R.dimen.dp10)
    fun init(userInfo: UserInfo?) {
        // A null user, effect map or bubble field all become 0, which clears the bubble.
        val bubble = userInfo?.effect_map?.bubble ?: 0
        init(bubble)
    }

    fun init(bubbleId: Int) {
        // Cancelled before any branch so that an earlier, slower load cannot paint over the new
        // bubble or over the cleared state.
        job?.cancel()
        job = null
        if (bubbleId <= 0) {
            clearAll()
            return
        }
        val bubbleMap = StaticConfig.get?.bubbleMap ?: let {
            clearAll()
            return
        }
        // The shared map is filled from the bubbles list the first time it is found empty. Null
        // items are skipped, and a repeated item_id keeps the last item.
        if (bubbleMap.isEmpty()) {
            StaticConfig.get?.bubbles?.forEach { item ->
                if (item != null) {
                    bubbleMap[item.item_id] = item
                }
            }
        }
        val bubble = bubbleMap[bubbleId] ?: let {
            clearAll()
            return
        }
        this.bubble = bubble
        initData(bubble)
    }

    /**
     * The last resolved bubble, kept so a reattach can reload it; clearAll sets it to null.
     */
    var bubble: StaticConfig.BubbleItem? = null
    var maxWidth: Int = Int.MAX_VALUE

    @JvmOverloads
    constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    ) : super(context, attrs, defStyleAttr) {
        context.obtainStyledAttributes(
            attrs, R.styleable.BubbleView
        ).apply {
            // Read from styleable index 0; the default Float.MAX_VALUE converts to Int.MAX_VALUE,
            // so with no attribute set the width is not capped.
            maxWidth = getDimension(0, Float.MAX_VALUE).toInt()
            recycle()
        }
        fl.setPadding(padding, padding, padding, padding)
        // Needs super.addView because this class's addView forwards to fl. Putting fl at index 0
        // means the corner views draw above it.
        super.addView(
            fl,
            0,
            FrameLayout.LayoutParams(-2, -2).also {
                it.topMargin = padding / 2
                it.leftMargin = padding
                it.rightMargin = padding
                it.bottomMargin = padding
            },
        )
    }

    /**
     * Only the size is capped, and the mode is kept: with AT_MOST 1000 and maxWidth 800, the child
     * measures with AT_MOST 800. Exceptions are reported through upload instead of being thrown.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        runCatching {
            if (MeasureSpec.getSize(widthMeasureSpec) > maxWidth) {
                super.onMeasure(
                    MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec)),
                    heightMeasureSpec
                )
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        }.onFailure {
            it.upload()
        }
    }

    /**
     * Restores the default background and clears the corner animations, but leaves the corner
     * views attached.
     */
    private fun clearAll() {
        bubble = null
        fl.setBackgroundResource(R.drawable.room_msg_item_content_bg)
        lt?.clear()
        rt?.clear()
        lb?.clear()
        rb?.clear()
    }

    var job: Job? = null;
    private fun initData(bubble: StaticConfig.BubbleItem) {
        // Casts the host activity to BaseActive. The returned Job is the scope passed to
        // initBackground and initSvga, so cancelling job also stops their launches.
        job = (context.getBaseActivity() as BaseActive).main {
            initBackground(this, bubble.middle)
            // Each corner follows the same pattern. With no url the view is removed; otherwise it
            // is reused or appended at 0x0 size, and its gravity picks the corner. The real size
            // is set once the animation loads.
            if (bubble.top_left?.url.isNullOrEmpty()) {
                lt?.let(::removeView)
                lt = null
            } else {
                (lt ?: SVGAImageView(context).also {
                    lt = it
                    super.addView(it, childCount, LayoutParams(0, 0))
                }).apply { initSvga(this@main, this, bubble.top_left) }
            }
            if (bubble.top_right?.url.isNullOrEmpty()) {
                rt?.let(this@BubbleView::removeView)
                rt = null
            } else {
                (rt ?: SVGAImageView(context).also {
                    rt = it
                    super.addView(it, childCount, LayoutParams(0, 0).apply {
                        gravity = Gravity.END
                    })
                }).apply { initSvga(this@main, this, bubble.top_right) }
            }
            if (bubble.bottom_left?.url.isNullOrEmpty()) {
                lb?.let(this@BubbleView::removeView)
                lb = null
            } else {
                (lb ?: SVGAImageView(context).also {
                    lb = it
                    super.addView(it, childCount, LayoutParams(0, 0).apply {
                        gravity = Gravity.BOTTOM
                    })
                }).apply { initSvga(this@main, this, bubble.bottom_left) }
            }
            if (bubble.bottom_right?.url.isNullOrEmpty()) {
                rb?.let(this@BubbleView::removeView)
                rb = null
            } else {
                (rb ?: SVGAImageView(context).also {
                    rb = it
                    super.addView(it, childCount, LayoutParams(0, 0).apply {
                        gravity = Gravity.BOTTOM or Gravity.END
                    })
                }).apply { initSvga(this@main, this, bubble.bottom_right) }
            }
        }
    }

    private fun initSvga(
        scope: CoroutineScope, lt: SVGAImageView, bs: StaticConfig.BubbleItem.BubbleSvga?,
    ) {
        // With no url nothing is started, and the view keeps whatever it showed before.
        val url = bs?.url ?: return
        scope.launchMain {
            val svgaVideoEntity = SvgaCacheManager.getSVGAVideoEntity(url)
            checkCoroutineState()
            // A failed load clears the drawable, so the corner shows nothing.
            if (svgaVideoEntity == null) {
                lt.setImageDrawable(null)
                return@launchMain
            }
            lt.layoutParams = (lt.layoutParams as LayoutParams).also {
                val density = context.resources.displayMetrics.density
                // The video size is multiplied by density / 3. For example, a 90x60 video at
                // density 2 gives 60x40 px.
                it.width = (svgaVideoEntity.videoSize.width * density / 3).toInt()
                it.height = (svgaVideoEntity.videoSize.height * density / 3).toInt()
            }
            lt.setImageDrawable(SVGADrawable(svgaVideoEntity))
            lt.loops = -1
            lt.startAnimation()
        }
    }

    private fun initBackground(scope: CoroutineScope, middle: StaticConfig.BubbleItem.Middle?) {
        val url = middle?.big_url
        // The default background is set only while the scope is active, so a cancelled job does
        // not repaint a view that has been reused.
        if (url.isNullOrEmpty()) {
            //设置兜底背景
            if (scope.isActive) {
                fl.setBackgroundResource(R.drawable.room_msg_item_content_bg)
            }
            return
        }
        scope.launchMain {
            //设置网络背景
            val bt = withIO {
                // Glide's submit().get() blocks, so it runs inside withIO. Any failure becomes
                // null and falls back to the default background.
                runCatching {
                    Glide.with(this@BubbleView).asBitmap().load(url).submit().get()
                }.getOrNull()
            } ?: let {
                //设置兜底背景
                if (isActive) {
                    fl.setBackgroundResource(R.drawable.room_msg_item_content_bg)
                }
                return@launchMain
            }
            var btScale = bt
            // For example, density 2.75 gives ds of about 0.917, so a 300 px wide bitmap becomes
            // about 275 px.
            val ds = context.resources.displayMetrics.density / 3
            if (ds != 3f) {
                val matrix = Matrix()
                matrix.postScale(ds, ds)
                btScale = Bitmap.createBitmap(
                    btScale, 0, 0, btScale.width, btScale.height, matrix, true
                )
            }
            //.9图 chunk,拉伸区域取图片中心
            val np = byteArrayOf(
                1,
                2,
                2,
                9,
                32,
                0,
                0,
                0,
                40,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                48,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                1,
                0,
                0,
                0,
                1,
                0,
                0,
                0,
                1,
                0,
                0,
                0,
                1,
                0,
                0,
                0,
                -1,
                70,
                -88,
                -77,
                1,
                0,
                0,
                0,
                1,
                0,
                0,
                0,
                1,
                0,
                0,
                0,
                1,
                0,
                0,
                0,
            )
            // Bytes 29 to 44 are overwritten with four values from the scaled bitmap: width/2,
            // width/2+1, height/2 and height/2+1. For a 200x120 bitmap these are 100, 101, 60 and
            // 61.
            val xs = ByteUtils.int2Bytes(btScale.width / 2)
            np[29] = xs[0]
            np[30] = xs[1]
            np[31] = xs[2]
            np[32] = xs[3]
            val xs2 = ByteUtils.int2Bytes(btScale.width / 2 + 1)
            np[33] = xs2[0]
            np[34] = xs2[1]
            np[35] = xs2[2]
            np[36] = xs2[3]
            val ys = ByteUtils.int2Bytes(btScale.height / 2)
            np[37] = ys[0]
            np[38] = ys[1]
            np[39] = ys[2]
            np[40] = ys[3]
            val ys2 = ByteUtils.int2Bytes(btScale.height / 2 + 1)
            np[41] = ys2[0]
            np[42] = ys2[1]
            np[43] = ys2[2]
            np[44] = ys2[3]
            // Checked after the long load so that a cancelled job never replaces the background of
            // a view that has been reinitialised or detached.
            if (isActive) {
                fl.background = NinePatchDrawable(context.resources, btScale, np, Rect(), null)
            }
        }
    }

    /**
     * The first attach follows init, so loading is already underway and is skipped here. A later
     * reattach comes after onDetachedFromWindow cancelled the load, so the stored bubble is loaded
     * again.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isFirstAttach) {
            isFirstAttach = false
            return
        }
        job?.cancel()
        job = null
        bubble?.let(::initData)
    }

    /**
     * Stops pending loads while the view is off screen; the background and corner views already
     * set stay in place.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        job?.cancel()
        job = null
    }

    /**
     * Every externally added child goes into fl, so message content sits inside the padded
     * background. The index counts positions in fl, not in this view.
     */
    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        fl.addView(child, index, params)
    }

}
