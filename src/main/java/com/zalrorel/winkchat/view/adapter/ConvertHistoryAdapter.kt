/*
 * Lists exchange-history rows: arg1 followed by the localized diamond word as the title, the
 * record time as a formatted date, and the income as text.
 */
package com.zalrorel.winkchat.view.adapter

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.GoldCoinInfoBean
import com.zalrorel.winkchat.utils.DateUtils
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlinx.android.synthetic.main.view_convert_history_item.*

class ConvertHistoryAdapter(list:List<GoldCoinInfoBean>) :
    BaseLtAdapterOneType<GoldCoinInfoBean>(list, R.layout.view_convert_history_item, null) {
    override fun setData(v: ViewFind, b: GoldCoinInfoBean, i: Int, h: BaseLtViewHolder) {
        v.tvTitle
            .setText("${b.arg1}${v.context.getString(R.string.Common_Diamond)}")
        v.tvDate.text =
            DateUtils.date2yyyyMMddHHmmss(((b.time + 0L) * 1000))

        v.tv1.text = ((b.income).toString())
    }
}
