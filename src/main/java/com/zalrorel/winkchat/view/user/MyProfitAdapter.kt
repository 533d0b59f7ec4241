/*
 * Binds a list of GoldCoinInfoBean records into RecyclerView rows built from adapter_my_profit,
 * with one row per element in list order. onCreateViewHolder inflates a row, and ViewHolder looks
 * up its text views once. onBindViewHolder then fills the time, signed income and description from
 * the bean at that position. The list reference is stored as passed.
 */
package com.zalrorel.winkchat.view.user

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.GoldCoinInfoBean
import com.zalrorel.winkchat.utils.DateUtils

class MyProfitAdapter(private val context: Context, private val datas: List<GoldCoinInfoBean>) : RecyclerView.Adapter<MyProfitAdapter.ViewHolder>() {


    //加载视图
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.adapter_my_profit, parent, false)
        return ViewHolder(itemView)
    }


    //填充数据
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        datas[position].let {
            // time is multiplied by 1000, so it is read as seconds and turned into milliseconds
            // before DateUtils formats it.
            holder.tvTime.text = DateUtils.date2yyyyMMddHHmmss((it.time.toLong() + 0) * 1000)
            // Only positive income gets an explicit plus: 50 shows "+50", 0 shows "0", and -20
            // keeps its own minus as "-20".
            holder.tvMoney.text = "${if(it.income > 0) "+" else ""}${it.income}"
            holder.typeDesc.text = it.text
        }
    }

    //数据数量
    override fun getItemCount(): Int = datas.size

    //提供自己的ViewHolder
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val typeDesc: TextView = itemView.findViewById(com.cuechat.voice.group.R.id.tvTypeDesc)
        val tvDonateUser: TextView = itemView.findViewById(com.cuechat.voice.group.R.id.tvDonateUser)
        val tvTime: TextView = itemView.findViewById(com.cuechat.voice.group.R.id.tvTime)
        val tvMoney: TextView = itemView.findViewById(com.cuechat.voice.group.R.id.tvMoney)
        val tvDiamondNum: TextView = itemView.findViewById(com.cuechat.voice.group.R.id.tvDiamondNum)
    }


    companion object {
        /**
         * Splits a count of seconds into zero-padded hours, minutes and seconds; 3725 gives h 1, m
         * 2, s 5 and "01:02:05", while hours above 99 print with as many digits as they need.
         */
        fun castTime(time: Long): String {
            val h = (time / 3600).toInt()
            val m = ((time - h * 3600) / 60).toInt()
            val s = ((time - h * 3600 - m * 60) % 60).toInt()
            var str = "${if (h > 9) "" else "0"}$h:"
            str += "${if (m > 9) "" else "0"}${m}:"
            str += if (s > 9) s.toString() else "0${s}"
            return str
        }
    }
}
