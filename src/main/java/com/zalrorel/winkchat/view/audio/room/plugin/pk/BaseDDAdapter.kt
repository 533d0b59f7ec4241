package com.zalrorel.winkchat.view.audio.room.plugin.pk

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter for two lists shown side by side in a two-span grid: even positions read
 * left[position / 2] and odd ones right[position / 2]. Both lists are read live, so a
 * notifyDataSetChanged picks up their current content. The position handed to the loaders is the
 * row, position / 2. A null entry keeps its cell but hides it.
 */
abstract class BaseDDAdapter<T>(val left: List<T?>, val right: List<T?>) :
    RecyclerView.Adapter<BaseDDAdapter<T>.ViewHolder>() {

    open inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun <V : View> findViewById(id: Int): V = itemView.findViewById(id)

        /**
         * Called for every cell, null ones included, before the adapter's loadViews.
         */
        open fun loadViews(data: T?, position: Int) {}
    }

    fun getItem(position: Int): T? =
        (if (position % 2 == 0) left else right).getOrNull(position / 2)

    abstract fun getLayoutId(data: T?): Int

    /**
     * Binds a non-null entry.
     */
    abstract fun loadViews(data: T, holder: ViewHolder, position: Int)

    /**
     * A holder of its own for an inflated cell; null uses the plain ViewHolder.
     */
    open fun getViewHolderCreate(itemView: View): ViewHolder? = null

    override fun getItemCount(): Int = 2 * maxOf(left.size, right.size)

    override fun getItemViewType(position: Int): Int = getLayoutId(getItem(position))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return getViewHolderCreate(itemView) ?: ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = getItem(position)
        holder.loadViews(data, position / 2)
        holder.itemView.visibility = if (data == null) View.INVISIBLE else View.VISIBLE
        if (data != null) loadViews(data, holder, position / 2)
    }
}
