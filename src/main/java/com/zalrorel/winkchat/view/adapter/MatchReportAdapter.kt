/*
 * Reads the report reasons once, when the adapter is built, and binds each row's title and tap.
 * The list is never reread afterwards, so later config changes do not show here.
 */
package com.zalrorel.winkchat.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Config

/**
 * The reasons for reporting a user, from the app config (flags 1 and 3, as on the report screen).
 * A tap passes the reason's id to the listener.
 */
class MatchReportAdapter(private val context: Context) : RecyclerView.Adapter<MatchReportAdapter.ViewHolder>() {

    interface ReportItemclickListener {
        fun onItemclick(position: Int)
    }

    /**
     * If the config, its result or report_reason is null, the list is empty and getItemCount
     * returns 0. Reasons with any other flag, such as 2, are dropped.
     */
    private val reasons: List<Config.result.ReportReasonBean> =
        Config.getConfig()?.result?.report_reason?.filter { it.flag == 1 || it.flag == 3 } ?: emptyList()

    private var listener: ReportItemclickListener? = null

    fun setReportItemclickListener(listener: ReportItemclickListener) {
        this.listener = listener
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val desc: TextView = itemView.findViewById(R.id.desc)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.report_content_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val reason = reasons[position]
        holder.desc.text = reason.title
        // The listener is looked up at tap time, so a listener set after binding still gets the
        // tap. With none set, the tap does nothing.
        holder.itemView.setOnClickListener { listener?.onItemclick(reason.id) }
    }

    override fun getItemCount(): Int = reasons.size
}
