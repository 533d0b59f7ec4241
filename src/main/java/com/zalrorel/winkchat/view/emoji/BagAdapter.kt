/*
 * Splits bagGifts into pages of eight and shows each page in the outer pager as a nested
 * RecyclerView of item_gift cells. On each bind, the page's eight entries are sliced out, wrapped
 * in a new inner adapter and stored in emoticonView.adapters at the page index. The inner lists
 * hold the same SelectBean objects as bagGifts. A click can therefore find the previously selected
 * entry anywhere in bagGifts, clear it, ask that page's stored adapter to redraw it, and then mark
 * the clicked cell.
 */
package com.zalrorel.winkchat.view.emoji

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.SelectBean
import com.zalrorel.winkchat.model.beans.StaticConfig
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

class BagAdapter(
    private val emoticonView: EmoticonView2, private val bagGifts: ArrayList<SelectBean<StaticConfig.Fudai>>,
    private val mWidth: Int,
    private val bags: List<StaticConfig.Fudai?>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The outer holder is only an empty RecyclerView; its inner adapter and cells are attached
     * later in onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val recyclerView =
            RecyclerView(parent.context)
        // Every page fills the pager item in both directions.
        val layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)
        recyclerView.layoutParams = layoutParams

        return object : RecyclerView.ViewHolder(recyclerView) {}
    }

    /**
     * Page n keeps the bagGifts indices n*8 through n*8+7, so page 2 shows 16..23, and the last
     * page may hold fewer than eight.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, mPosition: Int) {
        // 每页 8 个
        val gifts: List<SelectBean<StaticConfig.Fudai>> = bagGifts
            .filterIndexed { index, gift -> index in mPosition * 8..(mPosition * 8 + 7) }


        // toMutableList makes a new list but keeps the same SelectBean objects, so flags changed
        // through list are also visible in bagGifts.
        val adapter: BaseAdapterOneType<SelectBean<StaticConfig.Fudai>> =
            object : BaseAdapterOneType<SelectBean<StaticConfig.Fudai>>(
                gifts.toMutableList(),
                R.layout.item_gift
            ) {
                override fun setData(
                    v: ViewFind,
                    bean: SelectBean<StaticConfig.Fudai>,
                    position: Int,
                    h: BaseLtViewHolder
                ) {
                    h.itemView.layoutParams =
                        (h.itemView.layoutParams as RecyclerView.LayoutParams).also {
                            // The width is reduced by two dp2 and dp2 is added back as each side
                            // margin, so a cell's full horizontal footprint equals mWidth.
                            it.width = mWidth - emoticonView.dp2 * 2
                            //初始化左右结尾部的宽度
                            it.leftMargin = emoticonView.dp2
                            it.topMargin = emoticonView.dp2 * 7
                            it.rightMargin = emoticonView.dp2
                            it.bottomMargin = emoticonView.dp2
                        }

                    // The selection drawable wraps the cell's current background; which look it
                    // shows depends on the isSelected state set next.
                    h.itemView.background = ShapeAndSelectUtil.createSelect(
                        h.itemView.context,
                        h.itemView,
                        h.itemView.background,
                        "1-#FE708B-2-6;0"
                    )
                    // This is reapplied on every bind, so a recycled cell takes the flag of its
                    // current bean, not the previous one.
                    h.itemView.isSelected = bean.isSelect
                    val container = v as LayoutContainer
                    container.containerView!!.findViewById<ImageView>(R.id.iv)
                        .loadUrlNew(bean.t?.video?.cover?.small_url, false)
                    container.containerView!!.findViewById<TextView>(R.id.tvCoin2).text = bean.t?.coin.toString()
                    container.containerView!!.findViewById<ImageView>(R.id.ivSvga).setShow(bean.t?.animated ?: false)
                    container.containerView!!.findViewById<ImageView>(R.id.ivAudio).setShow(bean.t?.sounded ?: false)
                    setViewClick(h) { position1 ->
                        // 取消其它页中已选中的项
                        var x = 0
                        val size = bagGifts.size
                        while (x < size) {
                            if (bagGifts[x].isSelect) {
                                bagGifts[x].isSelect = false
                                val row = x / 8
                                emoticonView.adapters[row]
                                    .notifyItemChanged(x - row * 8)
                                break
                            }
                            ++x
                        }
                        // list is this page's own slice, so position1 is a slot within the page,
                        // not an index into bagGifts.
                        list[position1].isSelect = true
                        notifyItemChanged(position1)
                    }
                }

            }
        (holder.itemView as RecyclerView).setOrientationAdapter(
            adapter,
            4
        )
        // Storing the adapter here replaces any adapter from an earlier bind of the same page, so
        // later clicks notify the most recently bound one.
        emoticonView.adapters.setOrAdd(mPosition, adapter)
    }

    override fun getItemCount(): Int {
        // The count is taken from bags, rounded up: 17 entries give (17+7)/8 = 3 pages. An empty
        // bags list still yields one page, which then shows no cells.
        return if (bags.isEmpty()) 1 else (bags.size + 7) / 8
    }


}
