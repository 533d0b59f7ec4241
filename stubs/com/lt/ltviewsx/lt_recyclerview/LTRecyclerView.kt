// Stands in for LtViews' LTRecyclerView (com.lt.ltviewsx), written from the app's callers: a
// RecyclerView inside an LtRefreshLayout (pull down: OnUpAndDownListener.down), load-more through
// an LtAdapter's bottom refresh view (OnUpAndDownListener.up), a grid by span count, and a no-item
// view shown while the adapter is empty. The app reaches most members both as Kotlin properties
// and as Java-style setters that chain, hence the pairs below.
package com.lt.ltviewsx.lt_recyclerview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lt.ltviewsx.lt_listener.OnNoItemListener
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener

open class LTRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val recyclerView: RecyclerView = RecyclerView(context)

    private val ltRefreshLayout: LtRefreshLayout =
        LtRecyclerViewManager.refreshLayoutConstructorFunction?.invoke(context, null) ?: LtRefreshLayout(context)

    private var ltNoItemView: View = TextView(context).apply {
        setTextColor(LtRecyclerViewManager.noItemTextColor)
        gravity = Gravity.CENTER
        // the library's no-item view is the app's tvEmptyText, which screens look up and fill
        id = resources.getIdentifier("tvEmptyText", "id", context.packageName)
    }

    private var bottomRefreshWanted = true

    private val noItemListener = object : OnNoItemListener {
        override fun noItem() {
            ltNoItemView.visibility = View.VISIBLE
        }

        override fun haveItem() {
            ltNoItemView.visibility = View.GONE
        }
    }

    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = showNoItemIfEmpty()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = showNoItemIfEmpty()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = showNoItemIfEmpty()
    }

    init {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        ltRefreshLayout.addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(ltRefreshLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        ltNoItemView.visibility = View.GONE
        addView(ltNoItemView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        ltRefreshLayout.noItemView = ltNoItemView
        ltRefreshLayout.onRefreshListener = { onUpAndDownListener?.down() }
    }

    val refreshLayout: LtRefreshLayout
        @JvmName("refreshLayoutProperty") get() = ltRefreshLayout

    fun getRefreshLayout(): LtRefreshLayout = ltRefreshLayout

    val noItemView: View?
        @JvmName("noItemViewProperty") get() = ltNoItemView

    fun getNoItemView(): View? = ltNoItemView

    /** Always a LinearLayoutManager (a GridLayoutManager when spanCount > 1), set by this view. */
    val layoutManager: LinearLayoutManager
        get() = recyclerView.layoutManager as LinearLayoutManager

    var onUpAndDownListener: OnUpAndDownListener? = null
        @JvmName("onUpAndDownListenerProperty") set

    fun setOnUpAndDownListener(listener: OnUpAndDownListener?): LTRecyclerView {
        onUpAndDownListener = listener
        return this
    }

    var adapter: RecyclerView.Adapter<*>?
        get() = recyclerView.adapter
        @JvmName("adapterProperty") set(value) {
            setAdapter(value)
        }

    fun setAdapter(adapter: RecyclerView.Adapter<*>?): LTRecyclerView {
        val old = recyclerView.adapter
        if (old is LtAdapter<*>) {
            old.onBottomRefresh = null
            old.setOnNoItemListener(null)
        } else old?.unregisterAdapterDataObserver(dataObserver)
        if (adapter is LtAdapter<*>) {
            if (!bottomRefreshWanted) adapter.setRefresh(false)
            adapter.onBottomRefresh = Runnable {
                val listener = onUpAndDownListener
                if (listener == null) {
                    // Nothing loads more: the bottom refresh view goes.
                    adapter.setRefresh(false)
                } else if (isTopRefresh) {
                    adapter.bottomState = LtAdapter.BOTTOM_STATE_CAN_LOAD
                } else {
                    try {
                        listener.up()
                    } catch (e: Throwable) {
                        LtRecyclerViewManager.catchError(e)
                    }
                }
            }
            adapter.setOnNoItemListener(noItemListener)
        } else adapter?.registerAdapterDataObserver(dataObserver)
        recyclerView.adapter = adapter
        if (adapter !is LtAdapter<*>) showNoItemIfEmpty()
        return this
    }

    private fun showNoItemIfEmpty() {
        val adapter = recyclerView.adapter ?: return
        if (adapter.itemCount == 0) noItemListener.noItem() else noItemListener.haveItem()
    }

    /** Columns of a grid; 1 or less gives a plain vertical list. Heads and the bottom view span all. */
    var spanCount: Int
        get() = ltSpanCount
        @JvmName("spanCountProperty") set(value) {
            setSpanCount(value)
        }

    private var ltSpanCount = 1

    fun setSpanCount(spanCount: Int): LTRecyclerView {
        ltSpanCount = spanCount
        recyclerView.layoutManager = if (spanCount <= 1) LinearLayoutManager(context) else GridLayoutManager(context, spanCount).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val adapter = recyclerView.adapter as? LtAdapter<*> ?: return 1
                    val data = position - adapter.headList.size
                    return if (data < 0 || data >= adapter.ltItemCount) spanCount else 1
                }
            }
        }
        return this
    }

    /** true: refreshing (the refresh view shows); setting true starts a refresh (down) if none runs. */
    var isTopRefresh: Boolean
        get() = ltRefreshLayout.state == LtRefreshLayout.RefreshStates.STATE_REFRESHING
        @JvmName("isTopRefreshProperty") set(value) {
            setTopRefresh(value)
        }

    var topRefresh: Boolean
        get() = isTopRefresh
        @JvmName("topRefreshProperty") set(value) {
            setTopRefresh(value)
        }

    fun setTopRefresh(refresh: Boolean): LTRecyclerView {
        if (refresh) ltRefreshLayout.startRefresh() else ltRefreshLayout.finishRefresh()
        return this
    }

    /** true: more can be loaded when the list reaches its end; false: no more. */
    var isBottomRefresh: Boolean
        get() = (recyclerView.adapter as? LtAdapter<*>)?.let { it.bottomState != LtAdapter.BOTTOM_STATE_NO_MORE } ?: bottomRefreshWanted
        @JvmName("isBottomRefreshProperty") set(value) {
            setBottomRefresh(value)
        }

    var bottomRefresh: Boolean
        get() = isBottomRefresh
        @JvmName("bottomRefreshProperty") set(value) {
            setBottomRefresh(value)
        }

    fun setBottomRefresh(refresh: Boolean): LTRecyclerView {
        bottomRefreshWanted = refresh
        (recyclerView.adapter as? LtAdapter<*>)?.setRefresh(refresh)
        return this
    }

    /** Same as setBottomRefresh: whether more can be loaded at the bottom. */
    fun setShowMore(show: Boolean): LTRecyclerView = setBottomRefresh(show)

    fun adapterIsNull(): Boolean = recyclerView.adapter == null

    /** Ends a top refresh and sets whether more can be loaded at the bottom. */
    fun setRefresh(hasTop: Boolean, hasBottom: Boolean): LTRecyclerView {
        setTopRefresh(hasTop)
        setBottomRefresh(hasBottom)
        return this
    }

    /** Replaces the no-item view; it shows while the adapter is empty. */
    @JvmOverloads
    fun setNoItemView(
        view: View,
        layoutParams: LayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)
    ): LTRecyclerView {
        val visibility = ltNoItemView.visibility
        removeView(ltNoItemView)
        (view.parent as? ViewGroup)?.removeView(view)
        ltNoItemView = view
        view.visibility = visibility
        addView(view, layoutParams)
        ltRefreshLayout.noItemView = view
        return this
    }

    /** Text of the default no-item view. */
    fun setNoItemText(text: String?): LTRecyclerView {
        (ltNoItemView as? TextView)?.text = text
        return this
    }

    fun notifyDataSetChanged(): LTRecyclerView {
        recyclerView.adapter?.notifyDataSetChanged()
        return this
    }
}
