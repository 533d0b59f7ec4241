// Stands in for LtViews' LtRecyclerViewManager (com.lt.ltviewsx), written from the app's callers:
// the app-wide settings of the LtViews lists (refresh layout maker, no-item text colour, load-more
// layout, error handler) and the default bottom refresh (load-more) view.
package com.lt.ltviewsx.lt_recyclerview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

object LtRecyclerViewManager {
    /** Receives the errors LtViews catches instead of letting them crash the app. */
    fun interface OnLtViewsCatchHandler {
        fun onCatch(e: Throwable)
    }

    private var context: Context? = null

    /** Makes the refresh layout of each new LTRecyclerView; null gives a plain LtRefreshLayout. */
    var refreshLayoutConstructorFunction: ((Context, AttributeSet?) -> LtRefreshLayout)? = null

    /** Text colour of LTRecyclerView's default no-item text. */
    var noItemTextColor: Int = Color.GRAY

    /** Layout of the default bottom refresh view; 0 builds a spinner in code. */
    var upLayoutId: Int = 0

    var onLtViewsCatchHandler: OnLtViewsCatchHandler? = null

    fun init(context: Context): LtRecyclerViewManager {
        this.context = context.applicationContext ?: context
        return this
    }

    /** A new bottom refresh view (a ViewGroup) each time: each adapter needs its own. */
    val defaultBottomRefreshView: View
        @JvmName("defaultBottomRefreshViewProperty") get() = getDefaultBottomRefreshView()

    fun getDefaultBottomRefreshView(): View {
        val context = context ?: throw IllegalStateException("LtRecyclerViewManager.init was not called")
        if (upLayoutId != 0) {
            return LayoutInflater.from(context).inflate(upLayoutId, FrameLayout(context), false)
        }
        val padding = (10 * context.resources.displayMetrics.density).toInt()
        return FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(0, padding, 0, padding)
            addView(ProgressBar(context), FrameLayout.LayoutParams(padding * 3, padding * 3, Gravity.CENTER))
        }
    }

    /** Hands e to the catch handler; without one it is thrown on. */
    internal fun catchError(e: Throwable) {
        onLtViewsCatchHandler?.onCatch(e) ?: throw e
    }
}
