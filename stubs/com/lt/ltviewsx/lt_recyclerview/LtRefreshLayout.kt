// Stands in for LtViews' LtRefreshLayout (com.lt.ltviewsx), written from the app's callers: the
// pull-down refresh container around LTRecyclerView's list. Subclasses supply the refresh view
// (createRefreshView) and follow the pull (onProgress) and the states (onState).
package com.lt.ltviewsx.lt_recyclerview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ProgressBar

open class LtRefreshLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attributeSet, defStyle) {

    enum class RefreshStates {
        /** Pulled less than refreshThreshold. */
        STATE_REFRESH_DOWN,
        /** Pulled past refreshThreshold: releasing refreshes. */
        STATE_REFRESH_RELEASE,
        STATE_REFRESHING,
        /** The refresh ended; the list goes back up. */
        STATE_REFRESH_FINISH,
        /** Back at rest (or going back after a pull short of the threshold). */
        STATE_BACK
    }

    /** Sits just above the top edge; onProgress moves it down with the pull. */
    val refreshView: View = createRefreshView()

    var state: RefreshStates = RefreshStates.STATE_BACK
        private set

    /** Pull distance in px past which releasing starts a refresh. */
    var refreshThreshold: Int = (64 * resources.displayMetrics.density).toInt()

    val refreshViewHeight: Int
        get() = if (refreshView.height > 0) refreshView.height else refreshView.measuredHeight

    /** LTRecyclerView's no-item view, for subclasses that move it with the pull. */
    var noItemView: View? = null
        internal set

    /** Called when a refresh starts, by a pull or by startRefresh. */
    internal var onRefreshListener: (() -> Unit)? = null

    private var progress = 0f
    private var animator: ValueAnimator? = null
    private var downY = 0f
    private var pulling = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    init {
        addView(refreshView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    open fun createRefreshView(): View = ProgressBar(context)

    /** y: the pull distance in px (0 at rest). */
    open fun onProgress(y: Float) {
        refreshView.translationY = y
    }

    open fun onState(state: RefreshStates) {
    }

    private fun changeState(newState: RefreshStates) {
        if (state == newState) return
        state = newState
        onState(newState)
    }

    private fun applyProgress(y: Float) {
        progress = y
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child !== refreshView) child.translationY = y
        }
        onProgress(y)
    }

    private fun animateTo(target: Float, end: (() -> Unit)? = null) {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(progress, target).apply {
            duration = 250
            addUpdateListener { applyProgress(it.animatedValue as Float) }
            addListener(object : AnimatorListenerAdapter() {
                private var cancelled = false
                override fun onAnimationCancel(animation: Animator) {
                    cancelled = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (!cancelled) end?.invoke()
                }
            })
            start()
        }
    }

    /** Shows the refresh view and calls the refresh listener, unless a refresh is running. */
    internal fun startRefresh() {
        if (state == RefreshStates.STATE_REFRESHING) return
        changeState(RefreshStates.STATE_REFRESHING)
        animateTo(refreshThreshold.toFloat())
        onRefreshListener?.invoke()
    }

    internal fun finishRefresh() {
        if (state != RefreshStates.STATE_REFRESHING) return
        changeState(RefreshStates.STATE_REFRESH_FINISH)
        animateTo(0f) { changeState(RefreshStates.STATE_BACK) }
    }

    private fun contentCanScrollUp(): Boolean {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child !== refreshView && child.canScrollVertically(-1)) return true
        }
        return false
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val w = refreshView.measuredWidth
        val h = refreshView.measuredHeight
        val l = (width - w) / 2
        refreshView.layout(l, -h, l + w, 0)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!isEnabled || state == RefreshStates.STATE_REFRESHING || state == RefreshStates.STATE_REFRESH_FINISH) {
            return false
        }
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                pulling = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!pulling && ev.y - downY > touchSlop && !contentCanScrollUp()) {
                    pulling = true
                    downY = ev.y - progress * 2
                    animator?.cancel()
                }
            }
        }
        return pulling
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!pulling) {
            // Touches no child took (an empty list area) may start a pull too.
            if (!isEnabled || state == RefreshStates.STATE_REFRESHING || state == RefreshStates.STATE_REFRESH_FINISH) {
                return super.onTouchEvent(event)
            }
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> downY = event.y
                MotionEvent.ACTION_MOVE -> if (event.y - downY > touchSlop && !contentCanScrollUp()) {
                    pulling = true
                    downY = event.y - progress * 2
                    animator?.cancel()
                }
            }
            return true
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                val y = ((event.y - downY) / 2).coerceAtLeast(0f)
                changeState(if (y >= refreshThreshold) RefreshStates.STATE_REFRESH_RELEASE else RefreshStates.STATE_REFRESH_DOWN)
                applyProgress(y)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                pulling = false
                if (state == RefreshStates.STATE_REFRESH_RELEASE) {
                    startRefresh()
                } else {
                    changeState(RefreshStates.STATE_BACK)
                    animateTo(0f)
                }
            }
        }
        return true
    }
}
