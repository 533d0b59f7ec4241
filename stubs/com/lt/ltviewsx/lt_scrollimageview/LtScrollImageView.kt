// Stands in for LtViews' LtScrollImageView (com.lt.ltviewsx), written from the app's callers: an
// image banner on an androidx ViewPager that turns by itself every interval, endlessly, with a row
// of indicator dots (llIndicator); the app loads each page's image (OnImageViewLoadUrlListener).
package com.lt.ltviewsx.lt_scrollimageview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lt.ltviewsx.lt_listener.OnImageViewLoadUrlListener
import com.lt.ltviewsx.lt_listener.OnRvItemClickListener
import com.lt.ltviewsx.lt_recyclerview.LtRecyclerViewManager

class LtScrollImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val viewPager = ViewPager(context)

    /** The indicator dots, at the bottom centre. */
    val llIndicator: LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER
    }

    private var urls: List<String> = emptyList()
    private var interval = 0L
    private var scrollDuration = 0L
    private var focusRes = 0
    private var normalRes = 0
    private var loader: OnImageViewLoadUrlListener? = null
    private var onItemClickListener: OnRvItemClickListener? = null
    private var onScrollListener: ((Int) -> Unit)? = null
    private var touching = false
    private var scrollAnimator: ValueAnimator? = null

    private val autoScroll = object : Runnable {
        override fun run() {
            try {
                if (!touching && urls.size > 1) scrollToNext()
            } catch (e: Throwable) {
                LtRecyclerViewManager.catchError(e)
            }
            if (urls.size > 1 && interval > 0) postDelayed(this, interval)
        }
    }

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val margin = (8 * resources.displayMetrics.density).toInt()
        addView(llIndicator, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM).apply {
            bottomMargin = margin
        })
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                if (urls.isEmpty()) return
                val index = position % urls.size
                showIndicator(index)
                onScrollListener?.invoke(index)
            }
        })
    }

    /**
     * Shows urls, turning every intervalMs with a turn of durationMs; focusRes and normalRes are
     * the drawables of the current and the other indicator dots.
     */
    fun init(
        urls: List<String>,
        intervalMs: Int,
        durationMs: Int,
        focusRes: Int,
        normalRes: Int,
        loader: OnImageViewLoadUrlListener
    ) {
        removeCallbacks(autoScroll)
        scrollAnimator?.cancel()
        this.urls = ArrayList(urls)
        this.interval = intervalMs.toLong()
        this.scrollDuration = durationMs.toLong()
        this.focusRes = focusRes
        this.normalRes = normalRes
        this.loader = loader
        llIndicator.removeAllViews()
        if (this.urls.size > 1) {
            val size = (6 * resources.displayMetrics.density).toInt()
            for (i in this.urls.indices) {
                llIndicator.addView(ImageView(context), LinearLayout.LayoutParams(size, size).apply {
                    leftMargin = size / 2
                    rightMargin = size / 2
                })
            }
        }
        viewPager.adapter = BannerAdapter()
        // Endless: start in the middle of a long run of pages, on the first image.
        val start = if (this.urls.size > 1) this.urls.size * (PAGE_ROUNDS / 2) else 0
        viewPager.setCurrentItem(start, false)
        showIndicator(0)
        if (this.urls.isNotEmpty()) onScrollListener?.invoke(0)
        if (isAttachedToWindow && this.urls.size > 1 && interval > 0) postDelayed(autoScroll, interval)
    }

    fun setOnRvItemClickListener(listener: OnRvItemClickListener?) {
        onItemClickListener = listener
    }

    /** Called with the index of the image shown after each turn. */
    fun setOnScrollListener(listener: ((Int) -> Unit)?) {
        onScrollListener = listener
    }

    private fun showIndicator(index: Int) {
        for (i in 0 until llIndicator.childCount) {
            (llIndicator.getChildAt(i) as ImageView).setImageResource(if (i == index) focusRes else normalRes)
        }
    }

    private fun scrollToNext() {
        val width = viewPager.width
        if (width == 0 || scrollDuration <= 0 || !viewPager.beginFakeDrag()) {
            viewPager.setCurrentItem(viewPager.currentItem + 1, true)
            return
        }
        var last = 0
        scrollAnimator = ValueAnimator.ofInt(0, width).apply {
            duration = scrollDuration
            addUpdateListener {
                val value = it.animatedValue as Int
                if (viewPager.isFakeDragging) viewPager.fakeDragBy(-(value - last).toFloat())
                last = value
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (viewPager.isFakeDragging) viewPager.endFakeDrag()
                }
            })
            start()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                touching = true
                scrollAnimator?.cancel()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> touching = false
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        removeCallbacks(autoScroll)
        if (urls.size > 1 && interval > 0) postDelayed(autoScroll, interval)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(autoScroll)
        scrollAnimator?.cancel()
        super.onDetachedFromWindow()
    }

    private inner class BannerAdapter : PagerAdapter() {
        override fun getCount(): Int = if (urls.size > 1) urls.size * PAGE_ROUNDS else urls.size

        override fun isViewFromObject(view: View, any: Any): Boolean = view === any

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val index = position % urls.size
            val imageView = ImageView(container.context)
            imageView.setOnClickListener { onItemClickListener?.onItemClick(it, index) }
            container.addView(imageView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            try {
                loader?.onLoad(imageView, urls[index])
            } catch (e: Throwable) {
                LtRecyclerViewManager.catchError(e)
            }
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            container.removeView(any as View)
        }
    }

    private companion object {
        const val PAGE_ROUNDS = 1000
    }
}
