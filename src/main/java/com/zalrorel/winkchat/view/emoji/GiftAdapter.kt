/*
 * Splits gifts into pages of eight, each shown as a nested RecyclerView of item_gift cells, and
 * keeps the inner adapter of each bound page in emoticonView.adapters. The inner lists share
 * SelectBean objects with the full list, so one selection can be tracked across pages. Clicking a
 * cell first clears the earlier selection through the adapter of the page that holds it. It then
 * marks the new cell and passes its Gift, with isPackage set to false, to
 * emoticonView.listener.onStickerSelected.
 */
package com.zalrorel.winkchat.view.emoji

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.SelectBean
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setOrAdd
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

import kotlinx.android.extensions.LayoutContainer

class GiftAdapter(
    private val emoticonView: EmoticonView2, private val gifts: List<SelectBean<Gift>>, private val mWidth: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val recyclerView =
            RecyclerView(parent.context)
        val layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)
        recyclerView.layoutParams = layoutParams

        return object : RecyclerView.ViewHolder(recyclerView) {}
    }

    /**
     * This rounds up: 0 gifts give zero pages, 8 give one page and 9 give two.
     */
    override fun getItemCount(): Int {
        return (gifts.size + 8 - 1) / 8
    }

    /**
     * The local gifts declared below shadows the constructor field, so page n holds only indices
     * n*8..n*8+7, for example 8..15 for page 1.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // 得到指定页的数据
        val gifts: List<SelectBean<Gift>> =
            gifts.filterIndexed { index, gift -> index in position * 8..(position * 8 + 7) }
        val adapter: BaseAdapterOneType<SelectBean<Gift>> =
            object : BaseAdapterOneType<SelectBean<Gift>>(
                gifts.toMutableList(),
                R.layout.item_gift
            ) {
                override fun setData(v: ViewFind, bean: SelectBean<Gift>, position: Int, holder: BaseLtViewHolder) {
                    holder.itemView.layoutParams =
                        (holder.itemView.layoutParams as RecyclerView.LayoutParams).also {
                            // Two dp2 are taken off the width and returned as the side margins, so
                            // each cell's horizontal footprint equals mWidth.
                            it.width = mWidth - emoticonView.dp2 * 2
                            //初始化左右结尾部的宽度
                            it.leftMargin = emoticonView.dp2
                            it.topMargin = emoticonView.dp2 * 7
                            it.rightMargin = emoticonView.dp2
                            it.bottomMargin = emoticonView.dp2
                        }

                    holder.itemView.background = ShapeAndSelectUtil.createSelect(
                        holder.itemView.context,
                        holder.itemView,
                        holder.itemView.background,
                        "1-#FE708B-2-6;0"
                    )

                    // This must follow every rebind so that a recycled cell's drawable matches its
                    // current bean's flag.
                    holder.itemView.isSelected = bean.isSelect
                    val container = v as LayoutContainer
                    container.containerView!!.findViewById<ImageView>(R.id.iv)
                        .loadUrlNew(bean.t.video?.cover?.small_url, false)
                    container.containerView!!.findViewById<TextView>(R.id.tvCoin2).text =  bean.t.coin.toString()
                    container.containerView!!.findViewById<ImageView>(R.id.ivSvga).setShow(bean.t.animated)
                    container.containerView!!.findViewById<ImageView>(R.id.ivAudio).setShow(bean.t.sounded)

                    setViewClick(holder) { position1 ->
                        val adapter = this@GiftAdapter
                        var x = 0
                        val size = adapter.gifts.size
                        while (x < size) {
                            if (adapter.gifts[x].isSelect) {
                                adapter.gifts[x].isSelect = false
                                // A global index x = 13 maps to page 1, slot 5. The loop stops
                                // after the first selected entry it finds.
                                val row = x / 8
                                adapter.emoticonView.adapters[row]
                                    .notifyItemChanged(x - row * 8)
                                break
                            }
                            ++x
                        }
                        // list is the page slice, so position1 indexes within this page.
                        val currBean = list[position1]
                        currBean.isSelect = true
                        notifyItemChanged(position1)
                        val gift = currBean.t
                        // The gift is handed to the listener only after the flags are updated and
                        // both redraws are requested.
                        gift.isPackage = false
                        emoticonView.listener.onStickerSelected(gift)
                    }
                }
            }
        // Here registration happens before the adapter is attached, and it replaces any adapter
        // from an earlier bind of this page.
        emoticonView.adapters.setOrAdd(position, adapter)
        (holder.itemView as RecyclerView).setOrientationAdapter(
            adapter,
            4
        )

    }
}
