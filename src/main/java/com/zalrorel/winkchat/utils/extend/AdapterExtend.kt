/*
 * Turns a list, a row layout and a bind function into a RecyclerView adapter with one view type;
 * each row's view is inflated from layoutId and filled by bind.
 */
package com.zalrorel.winkchat.utils.extend

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter showing each item of list in a view of layoutId, filled by bind.
 */
fun <T> adapterOf(list: List<T>, layoutId: Int, bind: (View, T, Int) -> Unit): RecyclerView.Adapter<RecyclerView.ViewHolder> =
    object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bind(holder.itemView, list[position], position)
        }

        override fun getItemCount(): Int = list.size
    }
